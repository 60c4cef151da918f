/*
 * Lets a slave that is neither a carrier nor warrior-driven roam its work chunk on the server
 * while it is not following a player, not released and not paused for a menu; with farming on,
 * only a resting runner qualifies. One check gates both start and continuation. Each tick hands
 * the work chunk and this goal's own cooldown state to WorkChunkWanderHelper.tick.
 */
package cz.bravafen.entity.goal;

import cz.bravafen.entity.SlaveEntity;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public class WorkChunkWanderGoal extends Goal {
    private final SlaveEntity slave;
    private final WorkChunkWanderHelper.State wanderState = new WorkChunkWanderHelper.State();

    public WorkChunkWanderGoal(SlaveEntity slave) {
        this.slave = slave;
        // Only MOVE is claimed, so goals that just turn the head can run alongside.
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return canWander();
    }

    @Override
    public boolean canContinueToUse() {
        return canWander();
    }

    private boolean canWander() {
        if (slave.isCarrierProfession() || slave.usesWarriorBrain()) return false;
        if (slave.isFollowingPlayer() || slave.isReleased()) return false;
        if (slave.shouldPauseWanderingForMenu()) return false;
        if (slave.getWorkChunk() == null || !(slave.level() instanceof ServerLevel)) return false;
        return allowsWanderWhileWorking();
    }

    /** Without farming, idle slaves wander their chunk. With farming, only a resting runner roams. */
    private boolean allowsWanderWhileWorking() {
        if (!slave.isFarmingEnabled()) return true;
        return slave.isRunnerProfession() && slave.isRunnerResting();
    }

    @Override
    public void stop() {
        // Zeroing the cooldown makes the next run pick a target on its first tick with idle
        // navigation.
        this.wanderState.reset();
    }

    @Override
    public void tick() {
        Level level = slave.level();
        if (!(level instanceof ServerLevel serverLevel)) return;

        WorkChunkWanderHelper.tick(slave, serverLevel, slave.getWorkChunk(), wanderState);
    }
}
