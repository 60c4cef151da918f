// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.neoforged.api.distmarker.Dist;

// The host registers each @SubscribeEvent method: on the mod bus when its event is an IModBusEvent,
// else on NeoForge.EVENT_BUS; value() lists the sides it applies to.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
    String modid() default "";
    Bus bus() default Bus.GAME;

    enum Bus { GAME, MOD }
}
