// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.neoforged.api.distmarker.Dist;

// Marks a mod's entry class; the host calls its (IEventBus, ModContainer) constructor.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();
    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
