// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    protected SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter); }

    @Override
    public SimpleParticleType getType() { return this; }
}
