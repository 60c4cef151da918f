// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }
}
