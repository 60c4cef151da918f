/*
 * Keeps a mob facing whatever its LOOK_TARGET tracker points at. It starts only when the memory
 * exists and the tracker reports the target visible. Each tick passes the tracker's current
 * position to the look control. It stops once visibility fails or the memory is gone, and stopping
 * clears LOOK_TARGET, so something must set it again before this behaviour can restart.
 */
package cz.bravafen.brain.api.core.behaviour.custom.look;

import com.mojang.datafixers.util.Pair;

import cz.bravafen.brain.api.core.behaviour.ExtendedBehaviour;
import cz.bravafen.brain.object.MemoryTest;
import cz.bravafen.brain.util.BrainUtils;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.PositionTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/**
 * Turns the head toward the LOOK_TARGET memory while it stays visible, and forgets it on stop.
 */
public class LookAtTarget<E extends Mob> extends ExtendedBehaviour<E> {
    private static final MemoryTest MEMORY_REQUIREMENTS = MemoryTest.builder(1).hasMemory(MemoryModuleType.LOOK_TARGET);

    @Override
    protected List<Pair<MemoryModuleType<?>, MemoryStatus>> getMemoryRequirements() {
        return MEMORY_REQUIREMENTS;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, E entity) {
        // This reuses the keep-running test, so the behaviour never starts on a target it would
        // drop at once.
        return super.checkExtraStartConditions(level, entity) && shouldKeepRunning(entity);
    }

    @Override
    protected void tick(E entity) {
        PositionTracker lookTarget = BrainUtils.getMemory(entity, MemoryModuleType.LOOK_TARGET);
        // The memory was required only at start, and by tick time another behaviour may have
        // cleared it.
        if (lookTarget != null) {
            entity.getLookControl().setLookAt(lookTarget.currentPosition());
        }
    }

    @Override
    protected boolean shouldKeepRunning(E entity) {
        PositionTracker lookTarget = BrainUtils.getMemory(entity, MemoryModuleType.LOOK_TARGET);
        return lookTarget != null && lookTarget.isVisibleBy(entity);
    }

    @Override
    protected void stop(E entity) {
        // The memory is cleared on every stop, including stops caused only by lost sight.
        BrainUtils.clearMemory(entity, MemoryModuleType.LOOK_TARGET);
    }
}
