package cz.bravafen.brain.api.core.behaviour.custom.target;

import com.mojang.datafixers.util.Pair;

import cz.bravafen.brain.api.core.behaviour.ExtendedBehaviour;
import cz.bravafen.brain.object.MemoryTest;
import cz.bravafen.brain.util.BrainUtils;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

import org.jetbrains.annotations.Nullable;

/**
 * Picks a new attack target: the nearest visible entity the attackable predicate accepts (none by
 * default), else whoever last hurt the entity.
 */
public class TargetOrRetaliate<E extends Mob> extends ExtendedBehaviour<E> {
    private static final MemoryTest MEMORY_REQUIREMENTS = MemoryTest.builder(4)
            .usesMemory(MemoryModuleType.ATTACK_TARGET)
            .usesMemory(MemoryModuleType.HURT_BY_ENTITY)
            .usesMemory(MemoryModuleType.NEAREST_LIVING_ENTITIES)
            .usesMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);

    /**
     * Chosen by the start condition, set as the target by start.
     */
    protected @Nullable LivingEntity toTarget;
    private Predicate<LivingEntity> attackablePredicate = target -> false;

    public TargetOrRetaliate<E> attackablePredicate(Predicate<LivingEntity> attackablePredicate) {
        this.attackablePredicate = attackablePredicate;
        return this;
    }

    @Override
    protected List<Pair<MemoryModuleType<?>, MemoryStatus>> getMemoryRequirements() {
        return MEMORY_REQUIREMENTS;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, E owner) {
        if (!super.checkExtraStartConditions(level, owner)) {
            return false;
        }
        this.toTarget = getTarget(owner, level, BrainUtils.getTargetOfEntity(owner));
        return this.toTarget != null;
    }

    /**
     * Null when there is no candidate or it is already the target.
     */
    protected @Nullable LivingEntity getTarget(E owner, ServerLevel level, @Nullable LivingEntity existingTarget) {
        LivingEntity newTarget = null;
        List<LivingEntity> nearby = BrainUtils.getMemory(owner, MemoryModuleType.NEAREST_LIVING_ENTITIES);
        if (nearby != null) {
            // The list is sorted nearest first.
            for (LivingEntity candidate : nearby) {
                if (this.attackablePredicate.test(candidate) && owner.hasLineOfSight(candidate)) {
                    newTarget = candidate;
                    break;
                }
            }
        }
        if (newTarget == null) {
            newTarget = BrainUtils.getMemory(owner, MemoryModuleType.HURT_BY_ENTITY);
        }
        return newTarget == existingTarget ? null : newTarget;
    }

    /**
     * Sets both the ATTACK_TARGET memory and the mob's own target, and drops the unreachable mark
     * left from the previous target.
     */
    @Override
    protected void start(E entity) {
        BrainUtils.setTargetOfEntity(entity, this.toTarget);
        entity.setTarget(this.toTarget);
        BrainUtils.clearMemory(entity, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        this.toTarget = null;
    }
}
