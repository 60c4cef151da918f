/*
 * Walks a slave toward a task block through a list of stand spots, nearest first, and recovers
 * when it stops moving. navigate() is called repeatedly. A new goal rebuilds the list, each call
 * keeps or advances the current path, and position samples every 20 ticks measure progress. After
 * 20 seconds without progress it teleports to a recovery stand, at most once per 10 seconds.
 * Harvest and plant goals that cannot be recovered are blacklisted for 3 minutes. It tracks one
 * slave and one goal at a time.
 */
package cz.bravafen.entity.goal;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.farming.FarmEscapeLocator;
import cz.bravafen.farming.FarmSurfaceLocator;
import cz.bravafen.farming.HarvestReach;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class SlaveNavigationRecovery {
    /**
     * 400 ticks; since progress is counted in 20-tick steps, the limit is hit after 20 stationary
     * samples in a row.
     */
    private static final int STUCK_TIMEOUT_TICKS = 20 * 20;
    private static final int PROGRESS_CHECK_INTERVAL = 20;
    private static final int BLACKLIST_DURATION_TICKS = 3 * 60 * 20;
    private static final int TELEPORT_COOLDOWN_TICKS = 10 * 20;
    /**
     * Squared threshold: a sample counts as movement once the slave is 0.2 blocks or more from the
     * last anchored position.
     */
    private static final double MIN_MOVEMENT_SQ = 0.04;

    private final SlaveEntity slave;
    /**
     * Keyed by BlockPos.asLong; the value is the slave tick at which the entry expires.
     */
    private final Map<Long, Integer> blacklistedUntilTick = new HashMap<>();

    @Nullable
    private BlockPos trackedGoal;
    @Nullable
    private Vec3 lastSamplePos;
    /**
     * Stand spots, sorted nearest first when collected. destinationIndex may run past the end,
     * which marks the list as used up.
     */
    private List<BlockPos> activeDestinations = List.of();
    private int destinationIndex;
    private int ticksWithoutProgress;
    /**
     * Starts at 0, so the first trackStuck call samples at once, then every 20 calls after that.
     */
    private int progressCheckCooldown;
    /**
     * Integer.MIN_VALUE lets the first recovery teleport happen without a cooldown.
     */
    private int lastTeleportTick = Integer.MIN_VALUE;

    SlaveNavigationRecovery(SlaveEntity slave) {
        this.slave = slave;
    }

    /**
     * The blacklist and the teleport cooldown survive a reset; only the goal and path state are
     * cleared.
     */
    void reset() {
        this.trackedGoal = null;
        this.lastSamplePos = null;
        this.activeDestinations = List.of();
        this.destinationIndex = 0;
        this.ticksWithoutProgress = 0;
        this.progressCheckCooldown = 0;
        this.slave.getNavigation().stop();
    }

    boolean isBlacklisted(BlockPos pos) {
        this.pruneBlacklist();
        Integer untilTick = this.blacklistedUntilTick.get(pos.asLong());
        return untilTick != null && this.slave.tickCount < untilTick;
    }

    void blacklist(BlockPos pos) {
        // Blacklisting again replaces the expiry; at tick 1000 it becomes 4600.
        this.blacklistedUntilTick.put(pos.asLong(), this.slave.tickCount + BLACKLIST_DURATION_TICKS);
    }

    /**
     * Storage module goals use the profession's storage reach; other blocks use the reach
     * HarvestReach picks for the state.
     */
    private boolean isWithinTaskReach(ServerLevel level, BlockPos goal) {
        BlockState state = level.getBlockState(goal);
        if (HarvestReach.isStorageModuleBlock(state)) {
            double reach = this.slave.getProfessionDefinition().storageReach();
            return HarvestReach.canReachBlock(this.slave.position(), goal, state, null, reach);
        }
        return HarvestReach.canReachBlock(this.slave.position(), goal, state);
    }

    /**
     * Returns true while the slave is in reach, moving, or has just recovered. It returns false
     * when the goal is blacklisted, has just been given up, or no path could start for 400 ticks.
     */
    boolean navigate(ServerLevel level, BlockPos goal, double speed, RecoveryMode mode) {
        if (this.isBlacklisted(goal)) {
            return false;
        }

        if (this.trackedGoal == null || !this.trackedGoal.equals(goal)) {
            this.beginTracking(level, goal);
        }

        // Reach is checked before any path is issued, so a slave already close enough never moves.
        if (this.isWithinTaskReach(level, goal)) {
            this.slave.getNavigation().stop();
            return true;
        }

        this.reopenDestinationsIfExhausted(level, goal);

        // Entered only when no path can start: the list is empty or every remaining spot refused a
        // path. The slave then only builds up stuck time until a recovery teleport is possible.
        if (!this.issueMovement(speed) && !this.tryNextDestination(speed)) {
            this.trackStuck();
            if (this.ticksWithoutProgress >= STUCK_TIMEOUT_TICKS && this.tryRecover(level, goal, mode)) {
                this.beginTracking(level, goal);
                this.issueMovement(speed);
            }
            // Without a recovery this stays true until 400 stuck ticks, then becomes false without
            // blacklisting.
            return this.ticksWithoutProgress < STUCK_TIMEOUT_TICKS;
        }

        this.trackStuck();
        // A path that finished with the slave still out of reach moves on to the next spot, or
        // rebuilds the list once all spots are used.
        if (this.slave.getNavigation().isDone() && !this.isWithinTaskReach(level, goal)) {
            if (!this.tryNextDestination(speed)) {
                this.reopenDestinations(level, goal);
            }
        }

        if (this.ticksWithoutProgress < STUCK_TIMEOUT_TICKS) {
            return true;
        }

        if (this.tryRecover(level, goal, mode)) {
            this.beginTracking(level, goal);
            this.issueMovement(speed);
            return true;
        }

        // Only harvest and plant goals are dropped. CHEST keeps retrying with a rebuilt list;
        // because ticksWithoutProgress is not reset, each later call tries recovery again, limited
        // by the teleport cooldown.
        if (mode == RecoveryMode.HARVEST || mode == RecoveryMode.PLANT) {
            this.blacklist(goal);
            this.reset();
            return false;
        }

        this.reopenDestinations(level, goal);
        return true;
    }

    private boolean issueMovement(double speed) {
        if (this.activeDestinations.isEmpty()) {
            return false;
        }
        // A running path is left alone rather than requested again each tick.
        if (!this.slave.getNavigation().isDone()) {
            return true;
        }
        return this.moveToCurrentDestination(speed);
    }

    private boolean tryNextDestination(double speed) {
        // The index is advanced even past the end, so reopenDestinationsIfExhausted can detect a
        // used-up list.
        this.destinationIndex++;
        if (this.destinationIndex >= this.activeDestinations.size()) {
            return false;
        }
        this.slave.getNavigation().stop();
        return this.moveToCurrentDestination(speed);
    }

    private boolean moveToCurrentDestination(double speed) {
        if (this.destinationIndex >= this.activeDestinations.size()) {
            return false;
        }

        BlockPos destination = this.activeDestinations.get(this.destinationIndex);
        // Targets the block's x/z centre at its base y and returns whether navigation produced a
        // path.
        return this.slave.getNavigation().moveTo(
                destination.getX() + 0.5,
                destination.getY(),
                destination.getZ() + 0.5,
                speed);
    }

    /**
     * Restarts progress sampling from the current position, so time spent on a previous goal never
     * counts toward this one.
     */
    private void beginTracking(ServerLevel level, BlockPos goal) {
        this.trackedGoal = goal.immutable();
        this.activeDestinations = this.collectDestinations(level, goal);
        this.destinationIndex = 0;
        this.lastSamplePos = this.slave.position();
        this.ticksWithoutProgress = 0;
        this.progressCheckCooldown = 0;
        this.slave.getNavigation().stop();
    }

    private void reopenDestinationsIfExhausted(ServerLevel level, BlockPos goal) {
        if (this.destinationIndex < this.activeDestinations.size()) {
            return;
        }
        if (this.slave.getNavigation().isDone() && !this.isWithinTaskReach(level, goal)) {
            this.reopenDestinations(level, goal);
        }
    }

    private void reopenDestinations(ServerLevel level, BlockPos goal) {
        this.destinationIndex = 0;
        this.slave.getNavigation().stop();
        this.activeDestinations = this.collectDestinations(level, goal);
    }

    private void trackStuck() {
        this.progressCheckCooldown--;
        if (this.progressCheckCooldown > 0) {
            return;
        }
        this.progressCheckCooldown = PROGRESS_CHECK_INTERVAL;

        Vec3 currentPos = this.slave.position();
        // The anchor moves only after real movement, so slow creep adds up. Two moves of 0.1
        // blocks reach 0.2 from the anchor, squared 0.04, which is not below the threshold, so the
        // second sample counts as progress.
        if (hasNotMoved(this.lastSamplePos, currentPos)) {
            this.ticksWithoutProgress += PROGRESS_CHECK_INTERVAL;
        } else {
            this.lastSamplePos = currentPos;
            this.ticksWithoutProgress = 0;
        }
    }

    /**
     * A null last sample counts as movement, which just records the first anchor.
     */
    private static boolean hasNotMoved(@Nullable Vec3 last, Vec3 current) {
        return last != null && last.distanceToSqr(current) < MIN_MOVEMENT_SQ;
    }

    private boolean tryRecover(ServerLevel level, BlockPos goal, RecoveryMode mode) {
        // Written as a sum so the initial Integer.MIN_VALUE cannot overflow the comparison.
        if (this.slave.tickCount < this.lastTeleportTick + TELEPORT_COOLDOWN_TICKS) {
            return false;
        }
        // True exactly when a stand was found and the slave teleported; only then does the
        // cooldown start.
        BlockPos stand = this.findRecoveryStand(level, goal, mode);
        if (stand != null) {
            this.teleportToStand(this.avoidCurrentPosition(level, stand, goal));
        }
        return stand != null;
    }

    @Nullable
    private BlockPos findRecoveryStand(ServerLevel level, BlockPos goal, RecoveryMode mode) {
        BlockState goalState = level.getBlockState(goal);
        double goalReach = HarvestReach.isStorageModuleBlock(goalState)
                ? this.slave.getProfessionDefinition().storageReach()
                : HarvestReach.getReach(goalState);

        BlockPos stand = null;
        // Search order: a storage-specific stand, then the nearest destination that reaches the
        // goal from its centre, then the nearest destination of any kind, then the goal column's
        // surface.
        if (HarvestReach.isStorageModuleBlock(goalState)) {
            stand = FarmEscapeLocator.findStandNearStorage(level, goal, this.slave.position(), goalReach);
        }
        if (stand == null) {
            stand = this.activeDestinations.stream()
                    .filter(pos -> HarvestReach.canReachBlock(
                            Vec3.atCenterOf(pos), goal, goalState, null, goalReach))
                    .min(Comparator.comparingDouble(pos -> this.slave.distanceToSqr(
                            pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5)))
                    .or(() -> this.activeDestinations.stream()
                            .min(Comparator.comparingDouble(pos -> this.slave.distanceToSqr(
                                    pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5))))
                    .orElse(null);
        }

        if (stand == null) {
            stand = FarmSurfaceLocator.findSurfaceFeet(level, goal);
        }
        return stand;
    }

    private BlockPos avoidCurrentPosition(ServerLevel level, BlockPos stand, BlockPos goal) {
        // Teleporting into the block the slave already occupies would change nothing, so a
        // neighbour is tried instead.
        BlockPos currentFeet = this.slave.blockPosition();
        if (!stand.equals(currentFeet)) {
            return stand;
        }

        BlockState goalState = level.getBlockState(goal);
        double goalReach = HarvestReach.isStorageModuleBlock(goalState)
                ? this.slave.getProfessionDefinition().storageReach()
                : HarvestReach.getReach(goalState);

        // Checks the four horizontal neighbours at the same level and one up. For storage goals
        // the neighbour must also keep the goal within storage reach; other goals take the first
        // standable one.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int dy = 0; dy <= 1; dy++) {
                BlockPos candidate = currentFeet.relative(direction).offset(0, dy, 0);
                if (!FarmSurfaceLocator.canStand(level, candidate)) {
                    continue;
                }
                if (!HarvestReach.isStorageModuleBlock(goalState)
                        || HarvestReach.canReachBlock(
                                Vec3.atCenterOf(candidate), goal, goalState, null, goalReach)) {
                    return candidate;
                }
            }
        }
        // With no suitable neighbour, the original stand is returned even though it is the current
        // block.
        return stand;
    }

    private void teleportToStand(BlockPos stand) {
        this.slave.teleportTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
        this.slave.setDeltaMovement(Vec3.ZERO);
        this.slave.getNavigation().stop();
        this.slave.hurtMarked = true;
        // Recording the tick starts the cooldown, and the new anchor makes progress count from the
        // landing spot.
        this.lastTeleportTick = this.slave.tickCount;
        this.lastSamplePos = this.slave.position();
    }

    private List<BlockPos> collectDestinations(ServerLevel level, BlockPos goal) {
        BlockState goalState = level.getBlockState(goal);
        double reach = HarvestReach.isStorageModuleBlock(goalState)
                ? this.slave.getProfessionDefinition().storageReach()
                : HarvestReach.getReach(goalState);

        // Approach stands within reach plus the goal column's surface, added only if not already
        // present, then sorted by squared distance from the slave to each spot's bottom centre.
        List<BlockPos> destinations = new ArrayList<>(
                FarmSurfaceLocator.findApproachStands(level, goal, reach));
        BlockPos surface = FarmSurfaceLocator.findSurfaceFeet(level, goal);
        if (!destinations.contains(surface)) {
            destinations.add(surface);
        }
        destinations.sort(Comparator.comparingDouble(
                pos -> this.slave.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5)));
        return destinations;
    }

    private void pruneBlacklist() {
        int currentTick = this.slave.tickCount;
        // Drops entries whose expiry tick has been reached, matching the strict less-than test in
        // isBlacklisted.
        this.blacklistedUntilTick.entrySet().removeIf(entry -> entry.getValue() <= currentTick);
    }

    /**
     * Picks what follows a failed recovery: HARVEST and PLANT blacklist the goal, while CHEST
     * keeps retrying.
     */
    enum RecoveryMode {
        HARVEST,
        PLANT,
        CHEST
    }
}
