/*
 * Turns an attack target into movement and gaze. On start it wraps the attack target in entity
 * trackers and writes them to LOOK_TARGET and WALK_TARGET, for look and walk behaviours such as
 * LookAtTarget and MoveToWalkTarget to act on. It has no tick, and the inherited shouldKeepRunning
 * is false, so each run lasts one tick and rewrites both memories. Speed and close-enough distance
 * are computed per target from the chained functions.
 */
package cz.bravafen.brain.api.core.behaviour.custom.path;

import com.mojang.datafixers.util.Pair;

import cz.bravafen.brain.api.core.behaviour.ExtendedBehaviour;
import cz.bravafen.brain.object.MemoryTest;
import cz.bravafen.brain.util.BrainUtils;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;

/**
 * Each tick it runs, points WALK_TARGET and LOOK_TARGET at the ATTACK_TARGET.
 */
public class SetWalkTargetToAttackTarget<E extends LivingEntity> extends ExtendedBehaviour<E> {
    private static final MemoryTest MEMORY_REQUIREMENTS = MemoryTest.builder(3)
            .hasMemory(MemoryModuleType.ATTACK_TARGET)
            .usesMemory(MemoryModuleType.WALK_TARGET)
            .usesMemory(MemoryModuleType.LOOK_TARGET);

    /**
     * With the defaults of speed 1.0 and distance 0, the walk ends only when the entity stands in
     * the target's own block.
     */
    private BiFunction<E, LivingEntity, Float> speedMod = (entity, target) -> 1.0F;
    private BiFunction<E, LivingEntity, Integer> closeEnoughDist = (entity, target) -> 0;

    public SetWalkTargetToAttackTarget<E> speedMod(BiFunction<E, LivingEntity, Float> speedMod) {
        this.speedMod = speedMod;
        return this;
    }

    /**
     * The walk ends once the entity is within this many blocks (Manhattan distance) of the target.
     */
    public SetWalkTargetToAttackTarget<E> closeEnoughDist(BiFunction<E, LivingEntity, Integer> closeEnoughDist) {
        this.closeEnoughDist = closeEnoughDist;
        return this;
    }

    @Override
    protected List<Pair<MemoryModuleType<?>, MemoryStatus>> getMemoryRequirements() {
        return MEMORY_REQUIREMENTS;
    }

    @Override
    protected void start(E entity) {
        LivingEntity target = BrainUtils.getTargetOfEntity(entity);
        // true makes the look tracker aim at the target's eye height.
        BrainUtils.setMemory(entity, MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));
        // false makes the walk tracker follow the target's position rather than its eyes.
        BrainUtils.setMemory(entity, MemoryModuleType.WALK_TARGET, new WalkTarget(new EntityTracker(target, false),
                this.speedMod.apply(entity, target), this.closeEnoughDist.apply(entity, target)));
    }
}
