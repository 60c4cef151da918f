/*
 * Moves a runner slave through a loop: find a free master treadmill segment in its work chunk,
 * walk to it, then hold the slave on it while the run cycle ticks. Each tick() checks state in a
 * fixed order. An active treadmill run is serviced first, then a linked machine that is still
 * available is remounted directly. After that the waiting phase counts down, and otherwise the
 * approach phase paths to the target, or after ten seconds teleports onto a free machine. The
 * farming status and the next-scan countdown are written onto the slave as phases change, and
 * stop() ends any treadmill run and clears all goal state.
 */
package cz.bravafen.entity.goal;

import cz.bravafen.block.SlaveMasterBlock;
import cz.bravafen.block.SlaveMasterSegment;
import cz.bravafen.block.entity.SlaveMasterBlockEntity;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.runner.RunnerProgress;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Full-time treadmill run. Walk towards the machine only until the stand spot is reached, then
 * teleport there, rotate into the belt, pace a sprint animation and wait for the run cycle to finish.
 * If the destination is unreachable in time, snap onto the machine and run anyway. If no machine can
 * be reached at all, idle up to one minute before scanning again.
 */
public class RunnerOnTreadmillGoal extends Goal {
    /**
     * Squared distance to the machine's block centre at which mounting starts, so within 2 blocks;
     * it is measured to the machine, not to the stand spot that navigation aims at.
     */
    private static final double MOUNT_DISTANCE_SQR = 4.0D;
    /**
     * 200 ticks of walking, ten seconds at 20 ticks per second, before the goal stops pathing and
     * teleports onto a free machine.
     */
    private static final int APPROACH_TIMEOUT_TICKS = 10 * 20;
    /**
     * 1200 ticks of idling after a scan found nothing; the next scan happens only when this runs
     * out.
     */
    private static final int WAIT_FOR_FREE_TICKS = 60 * 20;
    /**
     * The timeout teleport lands the slave at the machine block's x/z centre, half a block above
     * its base, before mountTreadmill moves it to the stand spot.
     */
    private static final double TELEPORT_HEIGHT_ABOVE_CENTER = 0.5D;

    /**
     * Tracks only whether the goal is walking or idling; being mounted is read from the slave
     * itself and is not stored here.
     */
    private enum Phase {
        APPROACHING,
        WAITING_FOR_FREE
    }

    private final SlaveEntity slave;
    private Phase phase = Phase.APPROACHING;
    /**
     * Machine the slave is walking to. A null value means the next approaching tick rescans the
     * work chunk. It is cleared whenever mounting fails or a run completes.
     */
    @Nullable
    private BlockPos targetMachinePos;
    /**
     * Counts out-of-range approach ticks toward APPROACH_TIMEOUT_TICKS; it is reset on each new
     * target and on mounting.
     */
    private int approachTicks;
    /**
     * Counts idle ticks in WAITING_FOR_FREE. It is reset when the wait expires even if the rescan
     * finds nothing, so the slave then waits another full minute.
     */
    private int waitTicks;

    public RunnerOnTreadmillGoal(SlaveEntity slave) {
        this.slave = slave;
        // Claiming MOVE, LOOK and JUMP keeps other goals that use these flags from running while
        // the slave walks or is pinned on the belt.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        // Every condition must hold. canContinueToUse reuses this, so the goal stops, and stop()
        // ends the treadmill run, as soon as any one fails, such as the runner starting to rest.
        return this.slave.isRunnerProfession()
                && this.slave.isFarmingEnabled()
                && !this.slave.isReleased()
                && !this.slave.isFollowingPlayer()
                && this.slave.getWorkChunk() != null
                && this.slave.level() instanceof ServerLevel
                && !this.slave.isRunnerResting();
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public void start() {
        // Each activation starts with no target, so the first tick either remounts the linked
        // machine or scans afresh.
        this.targetMachinePos = null;
        this.phase = Phase.APPROACHING;
        this.approachTicks = 0;
        this.waitTicks = 0;
    }

    @Override
    public void stop() {
        // An interrupted run is ended through the slave before the local state is cleared.
        if (this.slave.isRunnerOnAnyTreadmill()) {
            this.slave.abortRunnerTreadmill(false);
        }
        this.targetMachinePos = null;
        this.phase = Phase.APPROACHING;
        this.approachTicks = 0;
        this.waitTicks = 0;
        // Zeroing the next-scan value keeps a waiting-phase countdown from outliving the goal.
        this.slave.setNextScanSeconds(0);
        this.slave.getNavigation().stop();
        this.slave.setSprinting(false);
    }

    @Override
    public void tick() {
        // All work is server-side; on a client level the tick does nothing.
        if (!(this.slave.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // A running slave is handled only by tickMounted and skips the remount, wait and approach
        // branches.
        if (this.slave.isRunnerOnAnyTreadmill()) {
            this.tickMounted(serverLevel);
            return;
        }

        // Remount the linked machine directly while it is still available.
        if (this.slave.getLinkedTreadmillPos() != null && this.slave.getFarmingStatus() == SlaveEntity.FARMING_STATUS_RUNNER_RUNNING) {
            BlockPos linked = this.slave.getLinkedTreadmillPos();
            // Remounting here skips both the wait and the approach walk and snaps straight to the
            // stand spot. If the machine is gone or taken, control falls through to the normal
            // phases.
            if (this.isMachineAvailable(serverLevel, linked)) {
                BlockState linkedState = serverLevel.getBlockState(linked);
                Direction linkedFacing = linkedState.getValue(SlaveMasterBlock.FACING);
                Vec3 linkedStand = SlaveMasterBlock.getStandPosition(linked, linkedFacing);
                this.mountTreadmill(serverLevel, linked, linkedFacing, linkedStand);
                return;
            }
        }

        if (this.phase == Phase.WAITING_FOR_FREE) {
            this.tickWaitingForFree(serverLevel);
            return;
        }

        this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
        this.slave.setNextScanSeconds(0);
        this.tickApproaching(serverLevel);
    }

    private void tickWaitingForFree(ServerLevel serverLevel) {
        this.slave.getNavigation().stop();
        // The countdown is rounded up to whole seconds. waitTicks 0 gives (1200+19)/20 = 60, and
        // waitTicks 1181 leaves 19 ticks, giving (19+19)/20 = 1.
        int remainingTicks = Math.max(0, WAIT_FOR_FREE_TICKS - this.waitTicks);
        this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_RUNNER_WAITING_MACHINE);
        this.slave.setNextScanSeconds((remainingTicks + 19) / 20);
        this.waitTicks++;

        if (this.waitTicks < WAIT_FOR_FREE_TICKS) {
            return;
        }

        // Reset before scanning, so a failed scan starts another full 1200-tick wait while the
        // phase stays WAITING_FOR_FREE.
        this.waitTicks = 0;
        BlockPos free = this.findNearestFreeSlaveMaster(serverLevel);
        if (free == null) {
            return;
        }
        this.beginApproach(free);
        this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
        this.slave.setNextScanSeconds(0);
    }

    private void tickApproaching(ServerLevel serverLevel) {
        // A missing or no longer available target triggers a fresh scan. Finding nothing switches
        // to waiting instead of rescanning every tick.
        if (this.targetMachinePos == null || !this.isMachineAvailable(serverLevel, this.targetMachinePos)) {
            BlockPos free = this.findNearestFreeSlaveMaster(serverLevel);
            if (free == null) {
                this.enterWaitingForFree();
                return;
            }
            this.beginApproach(free);
        }

        BlockState state = serverLevel.getBlockState(this.targetMachinePos);
        // Guards the FACING lookup below, which would throw for a block without that property.
        if (!(state.getBlock() instanceof SlaveMasterBlock)) {
            this.targetMachinePos = null;
            return;
        }

        Direction facing = state.getValue(SlaveMasterBlock.FACING);
        Vec3 stand = SlaveMasterBlock.getStandPosition(this.targetMachinePos, facing);
        double distSqr = this.slave.position().distanceToSqr(Vec3.atCenterOf(this.targetMachinePos));
        // Within 2 blocks of the machine centre the slave mounts at once, even if navigation has
        // not reached the stand spot.
        if (distSqr <= MOUNT_DISTANCE_SQR) {
            this.slave.getNavigation().stop();
            this.mountTreadmill(serverLevel, this.targetMachinePos, facing, stand);
            return;
        }

        // Ticks count only while out of range; at the 200th the slave is placed onto a machine
        // without walking.
        this.approachTicks++;
        if (this.approachTicks >= APPROACH_TIMEOUT_TICKS) {
            this.onApproachTimeout(serverLevel);
            return;
        }

        // The path to the stand spot is reissued every tick at normal speed.
        this.slave.getNavigation().moveTo(stand.x, stand.y, stand.z, 1.0D);
    }

    private void onApproachTimeout(ServerLevel serverLevel) {
        // The timeout rescans instead of reusing the old target, so the slave may be placed onto a
        // different free machine that is now nearest.
        BlockPos free = this.findNearestFreeSlaveMaster(serverLevel);
        if (free == null) {
            this.enterWaitingForFree();
            return;
        }

        this.beginApproach(free);
        BlockState state = serverLevel.getBlockState(free);
        Direction facing = state.getValue(SlaveMasterBlock.FACING);
        Vec3 stand = SlaveMasterBlock.getStandPosition(free, facing);
        // Teleport first, then mount. If mountTreadmill fails, the slave stays on top of the
        // machine with its target cleared, and the next tick rescans.
        this.teleportAboveMachine(free);
        this.mountTreadmill(serverLevel, free, facing, stand);
    }

    private void beginApproach(BlockPos machinePos) {
        // Storing an immutable copy keeps a mutable position from the caller from changing the
        // target later.
        this.targetMachinePos = machinePos.immutable();
        this.phase = Phase.APPROACHING;
        this.approachTicks = 0;
        this.waitTicks = 0;
    }

    private void enterWaitingForFree() {
        this.targetMachinePos = null;
        this.phase = Phase.WAITING_FOR_FREE;
        this.approachTicks = 0;
        this.waitTicks = 0;
        this.slave.getNavigation().stop();
        this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_RUNNER_WAITING_MACHINE);
        // Shows the full 60-second countdown at once; tickWaitingForFree refreshes it every tick
        // after that.
        this.slave.setNextScanSeconds(60);
    }

    private void tickMounted(ServerLevel serverLevel) {
        // The linked position comes from the slave, not from targetMachinePos, so a run survives
        // the goal being restarted.
        BlockPos machinePos = this.slave.getLinkedTreadmillPos();
        // A broken, replaced or claimed machine ends the run and returns to approaching with no
        // target.
        if (machinePos == null || !this.isMachineAvailable(serverLevel, machinePos)) {
            this.slave.abortRunnerTreadmill(false);
            this.targetMachinePos = null;
            this.phase = Phase.APPROACHING;
            this.approachTicks = 0;
            return;
        }

        BlockState state = serverLevel.getBlockState(machinePos);
        Direction facing = state.getValue(SlaveMasterBlock.FACING);
        Vec3 stand = SlaveMasterBlock.getStandPosition(machinePos, facing);
        // Position, heading and velocity are pinned again every tick, so outside pushes or
        // navigation cannot move the slave off the belt.
        this.slave.setPos(stand.x, stand.y, stand.z);
        this.applyStandRotation(facing);
        this.slave.setDeltaMovement(Vec3.ZERO);
        this.slave.getNavigation().stop();

        // Sprinting is recomputed each tick from current productivity, so a change mid-run takes
        // effect at once.
        int productivity = this.slave.getRunnerProductivity();
        this.slave.setSprinting(RunnerProgress.shouldSprint(productivity));
        this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_RUNNER_RUNNING);

        // Only when tickRunnerRun returns true is the run completed and the target cleared.
        if (this.slave.tickRunnerRun()) {
            this.slave.completeRunnerRun();
            this.targetMachinePos = null;
            this.phase = Phase.APPROACHING;
            this.approachTicks = 0;
        }
    }

    /**
     * Sets both current and previous-tick yaw for entity, head and body, so client interpolation
     * shows no swing from the old heading.
     */
    private void applyStandRotation(Direction facing) {
        float yRot = SlaveMasterBlock.getStandYRot(facing);
        this.slave.setYRot(yRot);
        this.slave.yRotO = yRot;
        this.slave.setYHeadRot(yRot);
        this.slave.yHeadRotO = yRot;
        this.slave.yBodyRot = yRot;
        this.slave.yBodyRotO = yRot;
    }

    /**
     * Rechecks the block entity itself and does not move the slave on failure; it only clears the
     * target, so the approach phase rescans.
     */
    private void mountTreadmill(ServerLevel serverLevel, BlockPos machinePos, Direction facing, Vec3 stand) {
        BlockEntity blockEntity = serverLevel.getBlockEntity(machinePos);
        if (!(blockEntity instanceof SlaveMasterBlockEntity machine) || !machine.isAvailableFor(this.slave)) {
            this.targetMachinePos = null;
            return;
        }

        int productivity = this.slave.getRunnerProductivity();
        // Belt speed and FE per tick both come from the slave's productivity and are passed to the
        // machine, which can still refuse.
        float beltSpeed = RunnerProgress.beltSpeedMultiplier(productivity);
        int fe = RunnerProgress.fePerTick(productivity);
        if (!machine.tryStartRunning(this.slave, beltSpeed, fe)) {
            this.targetMachinePos = null;
            return;
        }

        // The slave is marked as running on this machine only after the machine accepted it, then
        // snapped to the stand spot and heading.
        this.slave.beginRunnerTreadmill(machinePos);
        this.slave.setPos(stand.x, stand.y, stand.z);
        this.applyStandRotation(facing);
        this.slave.setSprinting(RunnerProgress.shouldSprint(productivity));
        this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_RUNNER_RUNNING);
        this.approachTicks = 0;
    }

    private void teleportAboveMachine(BlockPos machinePos) {
        this.slave.teleportTo(
                machinePos.getX() + 0.5D,
                machinePos.getY() + TELEPORT_HEIGHT_ABOVE_CENTER,
                machinePos.getZ() + 0.5D);
        this.slave.setDeltaMovement(Vec3.ZERO);
        this.slave.getNavigation().stop();
        // Setting hurtMarked makes the server resend the entity's motion, so clients get the
        // zeroed velocity at once.
        this.slave.hurtMarked = true;
    }

    /**
     * True only for the master segment of a machine whose block entity accepts this slave; other
     * segments are rejected.
     */
    private boolean isMachineAvailable(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof SlaveMasterBlock)) {
            return false;
        }
        if (!state.getValue(SlaveMasterBlock.SEGMENT).isMaster()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity instanceof SlaveMasterBlockEntity machine && machine.isAvailableFor(this.slave);
    }

    /**
     * Full scan of the work chunk's 16 by 16 columns over a 32-layer band around the slave, with
     * up to 8192 block reads. Candidates pass the same checks as isMachineAvailable. The result is
     * null when nothing qualifies or there is no work chunk.
     */
    @Nullable
    private BlockPos findNearestFreeSlaveMaster(ServerLevel level) {
        ChunkPos workChunk = this.slave.getWorkChunk();
        if (workChunk == null) {
            return null;
        }

        BlockPos nearest = null;
        double nearestDist = Double.MAX_VALUE;
        Vec3 slavePos = this.slave.position();
        int minX = workChunk.getMinBlockX();
        int minZ = workChunk.getMinBlockZ();
        int maxX = workChunk.getMaxBlockX();
        int maxZ = workChunk.getMaxBlockZ();
        int minY = Math.max(level.getMinBuildHeight(), (int) this.slave.getY() - 16);
        // The loop treats maxY as exclusive. For a slave at y 64 the band is 48 to 79, clamped to
        // the build limits.
        int maxY = Math.min(level.getMaxBuildHeight(), (int) this.slave.getY() + 16);

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y < maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState machineState = level.getBlockState(pos);
                    if (!(machineState.getBlock() instanceof SlaveMasterBlock)) {
                        continue;
                    }
                    if (!machineState.getValue(SlaveMasterBlock.SEGMENT).isMaster()) {
                        continue;
                    }

                    BlockEntity blockEntity = level.getBlockEntity(pos);
                    if (!(blockEntity instanceof SlaveMasterBlockEntity machine) || !machine.isAvailableFor(this.slave)) {
                        continue;
                    }

                    double dist = slavePos.distanceToSqr(Vec3.atCenterOf(pos));
                    // The strict comparison keeps the first hit on ties: lowest x, then z, then y.
                    if (dist < nearestDist) {
                        nearestDist = dist;
                        nearest = pos.immutable();
                    }
                }
            }
        }
        return nearest;
    }
}
