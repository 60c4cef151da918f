// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ParticleTypes {
    public static final SimpleParticleType SMOKE = register("smoke");
    public static final SimpleParticleType SMALL_FLAME = register("small_flame");

    private ParticleTypes() {}

    private static SimpleParticleType register(String name) { return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType(false)); }
}
