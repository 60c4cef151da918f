/*
 * While an attack target is held, each start checks it against every reason to give up and clears
 * ATTACK_TARGET if any reason holds. Because shouldKeepRunning stays false, the behaviour can
 * start again and recheck the target on each tick. The checks are protected methods plus a
 * protected predicate field, so subclasses can change them. The pathing check reads the
 * unreachable mark that MoveToWalkTarget writes.
 */
package cz.bravafen.brain.api.core.behaviour.custom.target;

import com.mojang.datafixers.util.Pair;

import cz.bravafen.brain.api.core.behaviour.ExtendedBehaviour;
import cz.bravafen.brain.object.MemoryTest;
import cz.bravafen.brain.util.BrainUtils;

import java.util.List;
import java.util.function.BiPredicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/**
 * Forgets the ATTACK_TARGET once it is invalid, can't be attacked, has been out of reach for too
 * long, or matches the custom predicate.
 */
public class InvalidateAttackTarget<E extends LivingEntity> extends ExtendedBehaviour<E> {
    private static final MemoryTest MEMORY_REQUIREMENTS = MemoryTest.builder(2)
            .hasMemory(MemoryModuleType.ATTACK_TARGET)
            .usesMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);

    /**
     * The default never invalidates a target.
     */
    protected BiPredicate<E, LivingEntity> customPredicate = (entity, target) -> false;
    /**
     * 200 ticks is 10 seconds at 20 ticks per second.
     */
    private long pathingTimeout = 200L;

    /**
     * Gives up on a target that no path has reached for more than this many ticks.
     */
    public InvalidateAttackTarget<E> stopTryingToPathAfter(long ticks) {
        this.pathingTimeout = ticks;
        return this;
    }

    public InvalidateAttackTarget<E> invalidateIf(BiPredicate<E, LivingEntity> predicate) {
        this.customPredicate = predicate;
        return this;
    }

    @Override
    protected List<Pair<MemoryModuleType<?>, MemoryStatus>> getMemoryRequirements() {
        return MEMORY_REQUIREMENTS;
    }

    @Override
    protected void start(E entity) {
        LivingEntity target = BrainUtils.getTargetOfEntity(entity);
        // The checks short-circuit in this order, so the custom predicate runs only if the
        // built-in checks all pass.
        if (target != null
                && (isTargetInvalid(entity, target)
                || !canAttack(entity, target)
                || isTiredOfPathing(entity)
                || this.customPredicate.test(entity, target))) {
            BrainUtils.clearMemory(entity, MemoryModuleType.ATTACK_TARGET);
        }
    }

    protected boolean canAttack(E entity, LivingEntity target) {
        return entity.canAttack(target);
    }

    /**
     * Dead, removed, or in another level.
     */
    protected boolean isTargetInvalid(E entity, LivingEntity target) {
        return !target.isAlive() || target.isRemoved() || target.level() != entity.level();
    }

    protected boolean isTiredOfPathing(E entity) {
        Long unreachableSince = BrainUtils.getMemory(entity, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        // For example, with the mark set at game time 1000 and a timeout of 200, time 1200 gives a
        // difference of 200, which keeps the target, and time 1201 clears it.
        return unreachableSince != null && entity.level().getGameTime() - unreachableSince > this.pathingTimeout;
    }
}
