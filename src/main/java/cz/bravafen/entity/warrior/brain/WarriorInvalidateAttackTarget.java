/*
 * Drops a warrior's attack target when WarriorCombat no longer accepts it, when pathing to it has
 * run past WarriorReachability.PATH_GIVE_UP_TICKS, or when the custom predicate fires. The
 * overridden start repeats the base checks. It also marks the target unreachable on a pathing
 * timeout and clears a look target that still tracks the dropped entity.
 */
package cz.bravafen.entity.warrior.brain;

import cz.bravafen.brain.api.core.behaviour.custom.target.InvalidateAttackTarget;
import cz.bravafen.brain.util.BrainUtils;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.warrior.WarriorCombat;
import cz.bravafen.entity.warrior.WarriorReachability;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class WarriorInvalidateAttackTarget extends InvalidateAttackTarget<SlaveEntity> {
    public WarriorInvalidateAttackTarget() {
        stopTryingToPathAfter(WarriorReachability.PATH_GIVE_UP_TICKS);
        // The predicate is the negation of isValidCombatTarget, so it fires exactly when canAttack
        // fails.
        invalidateIf((slave, target) -> !WarriorCombat.isValidCombatTarget(slave, target));
    }

    @Override
    protected boolean canAttack(SlaveEntity entity, LivingEntity target) {
        return WarriorCombat.isValidCombatTarget(entity, target);
    }

    @Override
    protected void start(SlaveEntity entity) {
        LivingEntity target = BrainUtils.getTargetOfEntity(entity);
        if (target == null) {
            entity.setTarget(null);
            return;
        }

        // Kept in a local so one answer decides both the drop and the unreachable mark.
        boolean tiredOfPathing = isTiredOfPathing(entity);
        if (isTargetInvalid(entity, target)
                || !canAttack(entity, target)
                || tiredOfPathing
                || customPredicate.test(entity, target)) {
            if (tiredOfPathing) {
                WarriorReachability.markUnreachable(entity, target);
            }

            BrainUtils.clearMemory(entity, MemoryModuleType.ATTACK_TARGET);
            entity.setTarget(null);

            // Only a look target tracking this same entity is cleared; other look targets are
            // kept.
            if (BrainUtils.getMemory(entity, MemoryModuleType.LOOK_TARGET) instanceof EntityTracker entityTracker
                    && entityTracker.getEntity() == target) {
                BrainUtils.clearMemory(entity, MemoryModuleType.LOOK_TARGET);
            }
        }
    }
}
