// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_SPEED = register("generic.attack_speed", 4.0, 0.0, 1024.0);

    private Attributes() {
    }

    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.withDefaultNamespace(name), new RangedAttribute("attribute.name." + name, defaultValue, min, max));
    }
}
