/*
 * Drives a mob along a path to its WALK_TARGET memory. The start check drops a target that is
 * already reached and otherwise computes a path, which start stores in PATH and hands to
 * navigation. The noMemory(PATH) requirement keeps the behaviour from starting while a path is
 * already recorded. Each tick it re-paths if the target has moved, and it runs until navigation
 * finishes or the target is reached or forgotten. findPath fills path, lastTargetPos and
 * speedModifier for start to use.
 */
package cz.bravafen.brain.api.core.behaviour.custom.move;

import com.mojang.datafixers.util.Pair;

import cz.bravafen.brain.api.core.behaviour.ExtendedBehaviour;
import cz.bravafen.brain.object.MemoryTest;
import cz.bravafen.brain.util.BrainUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.level.pathfinder.Path;

import org.jetbrains.annotations.Nullable;

/**
 * Walks a path to the WALK_TARGET memory, which is forgotten once reached. While no path reaches
 * the target, CANT_REACH_WALK_TARGET_SINCE holds the game time the trouble began.
 */
public class MoveToWalkTarget<E extends Mob> extends ExtendedBehaviour<E> {
    /**
     * CANT_REACH_WALK_TARGET_SINCE is read and written here but not required.
     */
    private static final MemoryTest MEMORY_REQUIREMENTS = MemoryTest.builder(3)
            .hasMemory(MemoryModuleType.WALK_TARGET)
            .noMemory(MemoryModuleType.PATH)
            .usesMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);

    /**
     * Set by findPath and read by start, so findPath must run before each start.
     */
    private @Nullable Path path;
    private @Nullable BlockPos lastTargetPos;
    private float speedModifier;

    @Override
    protected List<Pair<MemoryModuleType<?>, MemoryStatus>> getMemoryRequirements() {
        return MEMORY_REQUIREMENTS;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, E entity) {
        if (!super.checkExtraStartConditions(level, entity)) {
            return false;
        }
        // The hasMemory requirement is checked before this method, so walkTarget is present here.
        WalkTarget walkTarget = BrainUtils.getMemory(entity, MemoryModuleType.WALK_TARGET);
        if (hasReached(entity, walkTarget)) {
            // A reached target is cleared so it stops prompting new walks.
            BrainUtils.clearMemory(entity, MemoryModuleType.WALK_TARGET);
            return false;
        }
        // A partial path still starts the walk; only a null path refuses to start.
        return findPath(entity, walkTarget);
    }

    @Override
    protected void start(E entity) {
        BrainUtils.setMemory(entity, MemoryModuleType.PATH, this.path);
        // speedModifier comes from the walk target, read in findPath.
        entity.getNavigation().moveTo(this.path, this.speedModifier);
    }

    @Override
    protected void tick(E entity) {
        WalkTarget walkTarget = BrainUtils.getMemory(entity, MemoryModuleType.WALK_TARGET);
        // A target that moved more than 2 blocks from where the path leads gets a new path.
        if (walkTarget != null
                && walkTarget.getTarget().currentBlockPosition().distSqr(this.lastTargetPos) > 4.0D
                && findPath(entity, walkTarget)) {
            // Calling start again stores the new path in PATH and restarts navigation with it.
            start(entity);
        }
    }

    @Override
    protected boolean shouldKeepRunning(E entity) {
        WalkTarget walkTarget = BrainUtils.getMemory(entity, MemoryModuleType.WALK_TARGET);
        // The behaviour also ends when navigation reports done, even if the target wasn't reached.
        return walkTarget != null && !entity.getNavigation().isDone() && !hasReached(entity, walkTarget);
    }

    @Override
    protected void stop(E entity) {
        WalkTarget walkTarget = BrainUtils.getMemory(entity, MemoryModuleType.WALK_TARGET);
        // Only a reached target is cleared; one abandoned for another reason stays for the next
        // start.
        if (walkTarget != null && hasReached(entity, walkTarget)) {
            BrainUtils.clearMemory(entity, MemoryModuleType.WALK_TARGET);
        }
        entity.getNavigation().stop();
        BrainUtils.clearMemory(entity, MemoryModuleType.PATH);
        // Dropped so a stale path isn't reused by a later start.
        this.path = null;
    }

    /**
     * A partial path is still walked, but only a path that reaches the target clears the
     * unreachable mark.
     */
    private boolean findPath(E entity, WalkTarget walkTarget) {
        this.lastTargetPos = walkTarget.getTarget().currentBlockPosition();
        this.speedModifier = walkTarget.getSpeedModifier();
        // An accuracy of 0 asks for a path that ends at the target block itself.
        this.path = entity.getNavigation().createPath(this.lastTargetPos, 0);
        if (this.path != null && this.path.canReach()) {
            BrainUtils.clearMemory(entity, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
        } else if (!BrainUtils.hasMemory(entity, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE)) {
            BrainUtils.setMemory(entity, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE, entity.level().getGameTime());
        }
        return this.path != null;
    }

    private static boolean hasReached(Mob entity, WalkTarget walkTarget) {
        // Uses Manhattan distance: a target 2 blocks east and 1 up, with closeEnoughDist 3, gives
        // 3 <= 3, so it counts as reached.
        return walkTarget.getTarget().currentBlockPosition().distManhattan(entity.blockPosition()) <= walkTarget.getCloseEnoughDist();
    }
}
