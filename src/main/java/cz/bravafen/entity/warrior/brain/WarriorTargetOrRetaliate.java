/*
 * Picks an attack target for a warrior according to its order and starts combat on it. FOLLOW
 * first looks for a monster that hurt the followed player, then the nearest engageable monster,
 * then the nearest engageable cockroach. GUARD skips the player check, and PATROL reads only the
 * HURT_BY_ENTITY memory. Every order falls back to that memory. Monster and cockroach targets are
 * then handed to WarriorCombat in start instead of the base start.
 */
package cz.bravafen.entity.warrior.brain;

import cz.bravafen.brain.api.core.behaviour.custom.target.TargetOrRetaliate;
import cz.bravafen.brain.util.BrainUtils;
import cz.bravafen.entity.CockroachEntity;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.warrior.WarriorCombat;
import cz.bravafen.entity.warrior.WarriorOrder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class WarriorTargetOrRetaliate extends TargetOrRetaliate<SlaveEntity> {
    public WarriorTargetOrRetaliate() {
        // && binds tighter than ||, so this reads as a living Monster or a living CockroachEntity.
        attackablePredicate(target -> target instanceof Monster monster && monster.isAlive()
                || target instanceof CockroachEntity cockroach && cockroach.isAlive());
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, SlaveEntity owner) {
        return WarriorCombat.canRunBrain(owner) && super.checkExtraStartConditions(level, owner);
    }

    @Override
    protected @Nullable LivingEntity getTarget(SlaveEntity owner, ServerLevel level, @Nullable LivingEntity existingTarget) {
        Brain<?> brain = owner.getBrain();

        LivingEntity newTarget = null;
        if (owner.getWarriorOrder() == WarriorOrder.FOLLOW) {
            newTarget = findOwnerThreat(owner);

            if (newTarget == null) {
                Monster nearby = WarriorCombat.findNearestMonsterInRange(owner);
                if (nearby != null && WarriorCombat.canEngageMonster(owner, nearby)) {
                    newTarget = nearby;
                }
            }

            if (newTarget == null) {
                CockroachEntity cockroach = WarriorCombat.findNearestCockroachInRange(owner);
                if (cockroach != null && WarriorCombat.canEngageCockroach(owner, cockroach)) {
                    newTarget = cockroach;
                }
            }
        } else if (owner.getWarriorOrder() == WarriorOrder.GUARD) {
            Monster nearby = WarriorCombat.findNearestMonsterInRange(owner);
            if (nearby != null && WarriorCombat.canEngageMonster(owner, nearby)) {
                newTarget = nearby;
            }
            if (newTarget == null) {
                CockroachEntity cockroach = WarriorCombat.findNearestCockroachInRange(owner);
                if (cockroach != null && WarriorCombat.canEngageCockroach(owner, cockroach)) {
                    newTarget = cockroach;
                }
            }
        } else if (owner.getWarriorOrder() == WarriorOrder.PATROL) {
            // PATROL has no nearby search, so when this memory is empty the fallback below reads
            // the same memory again.
            newTarget = BrainUtils.getMemory(brain, MemoryModuleType.HURT_BY_ENTITY);
        }

        if (newTarget == null) {
            newTarget = BrainUtils.getMemory(brain, MemoryModuleType.HURT_BY_ENTITY);
        }

        // A candidate equal to the existing target returns null, as does one failing both checks
        // below.
        if (newTarget != null && newTarget != existingTarget) {
            // isRetaliatingAgainst lets an attacker through even when isValidCombatTarget rejects
            // it.
            if (WarriorCombat.isRetaliatingAgainst(owner, newTarget)
                    || WarriorCombat.isValidCombatTarget(owner, newTarget)) {
                return newTarget;
            }

            return null;
        }

        return null;
    }

    @Override
    protected void start(SlaveEntity entity) {
        if (this.toTarget instanceof Monster monster) {
            WarriorCombat.engageMonster(entity, monster);
            // toTarget is cleared after engaging, and the base start is skipped for this target.
            this.toTarget = null;
            // Clearing this memory drops any earlier can't-reach timestamp, so reachability timing
            // begins fresh for the new target.
            BrainUtils.clearMemory(entity, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);

            return;
        }

        if (this.toTarget instanceof CockroachEntity cockroach) {
            WarriorCombat.engageCockroach(entity, cockroach);
            this.toTarget = null;
            BrainUtils.clearMemory(entity, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);

            return;
        }

        // Anything else, such as a hurt-by attacker that is neither type, goes through the base
        // start.
        super.start(entity);
    }

    private static @Nullable LivingEntity findOwnerThreat(SlaveEntity owner) {
        Player player = owner.getFollowTargetPlayer();
        if (player == null) {
            return null;
        }

        // Only a living Monster that last hurt the player and passes isFollowOwnerThreat counts;
        // other attackers, including players, are ignored here.
        LivingEntity attacker = player.getLastHurtByMob();
        if (attacker instanceof Monster monster) {
            boolean valid = monster.isAlive()
                    && WarriorCombat.isFollowOwnerThreat(owner, monster);
            if (valid) {
                return monster;
            }
        }

        return null;
    }
}
