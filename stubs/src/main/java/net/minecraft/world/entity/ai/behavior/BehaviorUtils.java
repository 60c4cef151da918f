// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public final class BehaviorUtils {
    private BehaviorUtils() { }

    public static void lookAtEntity(LivingEntity entity, LivingEntity target) { entity.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true)); }

    /**
     * Melee only; Minecraft measures held projectile weapons' range minus cooldownTicks.
     */
    public static boolean isWithinAttackRange(Mob mob, LivingEntity target, int cooldownTicks) { return mob.isWithinMeleeAttackRange(target); }
}
