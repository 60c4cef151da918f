/*
 * Fills an empty LOOK_TARGET memory with a point level with the eyes and one block away from them
 * in a random direction on the x–z plane, so the entity turns its head toward it.
 */
package cz.bravafen.brain.api.core.behaviour.custom.target;

import com.mojang.datafixers.util.Pair;

import cz.bravafen.brain.api.core.behaviour.ExtendedBehaviour;
import cz.bravafen.brain.object.MemoryTest;
import cz.bravafen.brain.util.BrainUtils;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/**
 * With no LOOK_TARGET, sets one a block away from the eyes in a random horizontal direction.
 */
public class SetRandomLookTarget<E extends LivingEntity> extends ExtendedBehaviour<E> {
    /**
     * Starting needs only this one condition, so the behaviour can't start while any look target
     * is held.
     */
    private static final MemoryTest MEMORY_REQUIREMENTS = MemoryTest.builder(1).noMemory(MemoryModuleType.LOOK_TARGET);

    @Override
    protected List<Pair<MemoryModuleType<?>, MemoryStatus>> getMemoryRequirements() {
        return MEMORY_REQUIREMENTS;
    }

    @Override
    protected void start(E entity) {
        // The angle is uniform in [0, 2π), and its cos and sin give a unit offset. For example,
        // π/2 gives (0, 0, 1), one block toward +z.
        double angle = entity.getRandom().nextDouble() * Math.PI * 2.0D;
        // Set with no expiry, so the point stays until something else replaces or clears it.
        BrainUtils.setMemory(entity, MemoryModuleType.LOOK_TARGET,
                new BlockPosTracker(entity.getEyePosition().add(Math.cos(angle), 0.0D, Math.sin(angle))));
    }
}
