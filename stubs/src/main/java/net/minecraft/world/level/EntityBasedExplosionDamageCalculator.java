// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class EntityBasedExplosionDamageCalculator extends ExplosionDamageCalculator {
    private final Entity source;

    public EntityBasedExplosionDamageCalculator(Entity source) { this.source = source; }

    public Entity getSource() { return source; }
}
