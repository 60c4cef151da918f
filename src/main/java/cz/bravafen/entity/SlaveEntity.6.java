package cz.bravafen.entity;

import cz.bravafen.block.SlaveMasterBlock;
import cz.bravafen.block.entity.SlaveMasterBlockEntity;
import cz.bravafen.brain.api.BrainOwner;
import cz.bravafen.entity.runner.RunnerProgress;
import cz.bravafen.entity.runner.RunnerStat;
import cz.bravafen.farming.FarmSurfaceLocator;
import cz.bravafen.profession.SlaveProfession;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SlaveEntity extends PathfinderMob implements MenuProvider, BrainOwner<SlaveEntity> {
    private static final EntityDataAccessor<Integer> DATA_SKILL_HARVEST_SPEED = SynchedEntityData.defineId(SlaveEntity.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SKILL_YIELD_BONUS = SynchedEntityData.defineId(SlaveEntity.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SKILL_MOVEMENT_SPEED = SynchedEntityData.defineId(SlaveEntity.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SKILL_FASTING = SynchedEntityData.defineId(SlaveEntity.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RUNNER_LEVEL = SynchedEntityData.defineId(SlaveEntity.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RUNNER_XP = SynchedEntityData.defineId(SlaveEntity.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RUNNER_FREE_POINTS = SynchedEntityData.defineId(SlaveEntity.class,
            EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RUNNER_STATS_PACKED = SynchedEntityData.defineId(SlaveEntity.class,
            EntityDataSerializers.INT);

    private int runnerLevel = 0;
    private int runnerXp = 0;
    private int runnerFreePoints = 0;
    /**
     * Indexed by RunnerStat ordinal. Saves use the stat names, but syncRunnerData packs only
     * ENDURANCE and PRODUCTIVITY, so a new stat would not reach clients.
     */
    private final int[] runnerStatPoints = new int[RunnerStat.values().length];
    private int runnerRunTicksRemaining;
    private int runnerRestTicksRemaining;
    private boolean runnerOnTreadmill;
    private boolean runnerNeedsTreadmillReattach;
    @Nullable
    private BlockPos linkedTreadmillPos;
    private final int[] skillLevels = new int[SlaveSkill.values().length];
    private final int[] skillXp = new int[SlaveSkill.values().length];
    @Nullable
    private Vec3 lastMovementSamplePos;
    private double movementDistanceAccumulator;

    /**
     * At the level cap of 10 there is no next level, so 0 is returned.
     */
    public int getSkillXpForNextLevel(SlaveSkill skill) {
        int level = getSkillLevel(skill);
        if (level >= 10) {
            return 0;
        }
        return SlaveSkillProgress.xpRequiredForLevel(skill, level);
    }

    public boolean isSkillMaxed(SlaveSkill skill) {
        return getSkillLevel(skill) >= 10;
    }

    /**
     * Server only, and non-positive amounts are ignored. One grant can cross several levels, and
     * the remainder is kept. Unlike runner xp, the remainder is not cleared at level 10.
     */
    public void addSkillXp(SlaveSkill skill, int amount) {
        if (level().isClientSide || amount <= 0) {
            return;
        }

        int index = skill.ordinal();
        int level = skillLevels[index];
        if (level >= 10) {
            return;
        }

        skillXp[index] += amount;
        while (level < 10) {
            int required = SlaveSkillProgress.xpRequiredForLevel(skill, level);
            if (skillXp[index] < required) {
                break;
            }
            skillXp[index] -= required;
            level++;
        }
        skillLevels[index] = level;
        syncSkillData(skill);
    }

    private boolean earnsMovementSkillXp() {
        if (!isFarmingEnabled()
                || shouldPauseWanderingForMenu()) {
            return false;
        }
        int status = getFarmingStatus();
        // Only these farming statuses count as working movement. Menu pauses and disabled farming
        // earn nothing.
        return status == 1
                || status == 7
                || status == 8
                || isDepositingStatus(status)
                || status == 9
                || status == 10
                || status == 11
                || status == 12
                || status == 13
                || status == 17;
    }

    /**
     * Distance counts only while a qualifying status holds. Otherwise the sample is dropped, so
     * the first tick after resuming only sets a baseline. Fractions carry over: steps of 0.4, 0.4
     * and 0.4 give 1 xp and keep 0.2.
     */
    private void trackMovementSkillXp() {
        if (!earnsMovementSkillXp()) {
            lastMovementSamplePos = null;
            movementDistanceAccumulator = 0.0;
            return;
        }

        Vec3 currentPos = position();
        if (lastMovementSamplePos == null) {
            lastMovementSamplePos = currentPos;
            return;
        }

        double distance = currentPos.distanceTo(lastMovementSamplePos);
        lastMovementSamplePos = currentPos;
        // Steps under 0.001 are discarded, not accumulated.
        if (distance < 0.001) {
            return;
        }

        movementDistanceAccumulator += distance;
        int blocks = (int) movementDistanceAccumulator;
        if (blocks <= 0) {
            return;
        }
        movementDistanceAccumulator -= blocks;
        addSkillXp(SlaveSkill.MOVEMENT_SPEED, blocks);
    }

    private int getSkillPacked(SlaveSkill skill) {
        return switch (skill) {
            case HARVEST_SPEED -> (Integer) entityData.get(DATA_SKILL_HARVEST_SPEED);
            case YIELD_BONUS -> (Integer) entityData.get(DATA_SKILL_YIELD_BONUS);
            case MOVEMENT_SPEED -> (Integer) entityData.get(DATA_SKILL_MOVEMENT_SPEED);
            case FASTING -> (Integer) entityData.get(DATA_SKILL_FASTING);
        };
    }

    private void syncSkillData(SlaveSkill skill) {
        int index = skill.ordinal();
        int packed = SlaveSkillProgress.pack(skillLevels[index], skillXp[index]);
        // Each SlaveSkill needs its own case here. A constant with no case is silently not synced.
        switch (skill) {
            case HARVEST_SPEED -> entityData.set(DATA_SKILL_HARVEST_SPEED, packed);
            case YIELD_BONUS -> entityData.set(DATA_SKILL_YIELD_BONUS, packed);
            case MOVEMENT_SPEED -> entityData.set(DATA_SKILL_MOVEMENT_SPEED, packed);
            case FASTING -> entityData.set(DATA_SKILL_FASTING, packed);
        }
    }

    private void syncAllSkillData() {
        for (SlaveSkill skill : SlaveSkill.values()) {
            syncSkillData(skill);
        }
    }

    public boolean isWarriorProfession() {
        return getProfession() == SlaveProfession.WARRIOR;
    }

    public boolean isCarrierProfession() {
        return getProfession() == SlaveProfession.CARRIER;
    }

    public boolean isRunnerProfession() {
        return getProfession() == SlaveProfession.RUNNER;
    }

    /**
     * The client reads synced data, and the server reads the authoritative fields.
     */
    public int getRunnerLevel() {
        if (level().isClientSide) {
            return entityData.get(DATA_RUNNER_LEVEL);
        }
        return runnerLevel;
    }

    public int getRunnerXp() {
        if (level().isClientSide) {
            return entityData.get(DATA_RUNNER_XP);
        }
        return runnerXp;
    }

    public int getRunnerXpForNextLevel() {
        return RunnerProgress.xpRequiredForLevel(getRunnerLevel());
    }

    public boolean isRunnerLevelMaxed() {
        return getRunnerLevel() >= 10;
    }

    public int getRunnerFreePoints() {
        if (level().isClientSide) {
            return entityData.get(DATA_RUNNER_FREE_POINTS);
        }
        return runnerFreePoints;
    }

    public int getRunnerStatInvested(RunnerStat stat) {
        if (level().isClientSide) {
            return RunnerProgress.unpackStat(stat, entityData.get(DATA_RUNNER_STATS_PACKED));
        }
        return runnerStatPoints[stat.ordinal()];
    }

    public int getRunnerStatDisplayValue(RunnerStat stat) {
        return RunnerProgress.displayValue(getRunnerStatInvested(stat));
    }

    public int getRunnerEndurance() {
        return getRunnerStatInvested(RunnerStat.ENDURANCE);
    }

    public int getRunnerProductivity() {
        return getRunnerStatInvested(RunnerStat.PRODUCTIVITY);
    }

    /**
     * Each stat takes at most 10 points.
     */
    public boolean canAllocateRunnerStat(RunnerStat stat) {
        return getRunnerFreePoints() > 0 && getRunnerStatInvested(stat) < 10;
    }

    public void resetRunnerProgress() {
        runnerLevel = 0;
        runnerXp = 0;
        runnerFreePoints = 0;
        for (int i = 0; i < runnerStatPoints.length; i++) {
            runnerStatPoints[i] = 0;
        }
        runnerRunTicksRemaining = 0;
        runnerRestTicksRemaining = 0;
        runnerOnTreadmill = false;
        linkedTreadmillPos = null;
        syncRunnerData();
    }

    /**
     * Server only, and only for runners. Each level gained also gives one free stat point.
     * Leftover xp carries over, e.g. 250 xp against a 100 then 200 requirement gives one level and
     * 150 xp. At level 10, xp is zeroed.
     */
    public void addRunnerXp(int amount) {
        if (level().isClientSide || amount <= 0 || !isRunnerProfession()) {
            return;
        }
        if (isRunnerLevelMaxed()) {
            return;
        }

        runnerXp += amount;
        while (!isRunnerLevelMaxed()) {
            int required = RunnerProgress.xpRequiredForLevel(runnerLevel);
            if (runnerXp < required) {
                break;
            }
            runnerXp -= required;
            runnerLevel++;
            runnerFreePoints++;
        }
        if (isRunnerLevelMaxed()) {
            runnerXp = 0;
        }
        syncRunnerData();
    }

    public boolean allocateRunnerStatPoint(RunnerStat stat) {
        if (level().isClientSide || !canAllocateRunnerStat(stat)) {
            return false;
        }
        // Endurance is read before the increment so the run or rest change can be worked out from
        // old and new values.
        int previousEndurance = getRunnerEndurance();
        runnerStatPoints[stat.ordinal()]++;
        runnerFreePoints--;
        syncRunnerData();
        if (stat == RunnerStat.ENDURANCE) {
            applyEnduranceAllocationDelta(previousEndurance, getRunnerEndurance());
        } else if (stat == RunnerStat.PRODUCTIVITY) {
            refreshLinkedTreadmillRates();
        }
        return true;
    }

    /**
     * This only acts when endurance rose. On a treadmill, the current run is lengthened. While
     * resting, the rest is cut by the drop in rest duration: old rest 600, new rest 400 and 500
     * left gives 300 left. With only 150 left it ends the rest at once and status 2 is set.
     */
    private void applyEnduranceAllocationDelta(int previousEndurance, int newEndurance) {
        if (previousEndurance >= newEndurance) {
            return;
        }

        if (runnerOnTreadmill) {
            if (RunnerProgress.isUnlimitedRun(newEndurance)) {
                runnerRunTicksRemaining = Integer.MAX_VALUE;
            } else {
                int oldRun = RunnerProgress.runDurationTicks(previousEndurance);
                int newRun = RunnerProgress.runDurationTicks(newEndurance);
                // A negative run duration means unlimited, so oldRun must be positive. The
                // remaining run is extended only for a finite run in progress: old run 400, new
                // run 600 and 100 left gives 300 left. The MAX_VALUE sentinel is never added to,
                // since that would overflow.
                if (oldRun > 0 && newRun > oldRun && runnerRunTicksRemaining > 0
                        && runnerRunTicksRemaining != Integer.MAX_VALUE) {
                    runnerRunTicksRemaining += newRun - oldRun;
                }
            }
            syncRunnerActionCountdown();
            return;
        }

        if (runnerRestTicksRemaining <= 0) {
            return;
        }
        int oldRest = RunnerProgress.restDurationTicks(previousEndurance);
        int newRest = RunnerProgress.restDurationTicks(newEndurance);
        int shrink = Math.max(0, oldRest - newRest);
        runnerRestTicksRemaining = Math.max(0, runnerRestTicksRemaining - shrink);
        if (runnerRestTicksRemaining <= 0) {
            runnerRestTicksRemaining = 0;
            if (isFarmingEnabled()) {
                setFarmingStatus(2);
            }
        } else if (isFarmingEnabled()) {
            setFarmingStatus(18);
        }
        syncRunnerActionCountdown();
    }

    private void refreshLinkedTreadmillRates() {
        if (!runnerOnTreadmill || linkedTreadmillPos == null) {
            return;
        }
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (serverLevel.getBlockEntity(linkedTreadmillPos) instanceof SlaveMasterBlockEntity machine) {
            machine.refreshFromRunner(this);
        }
    }

    /**
     * Raises exactly one level and grants one point, discarding xp toward the next level.
     */
    public boolean adminGrantRunnerLevel() {
        if (level().isClientSide || !isRunnerProfession() || isRunnerLevelMaxed()) {
            return false;
        }
        runnerLevel++;
        runnerFreePoints++;
        runnerXp = 0;
        syncRunnerData();
        return true;
    }

    public boolean isRunnerResting() {
        return isRunnerProfession() && runnerRestTicksRemaining > 0;
    }

    public boolean isRunnerOnAnyTreadmill() {
        return runnerOnTreadmill;
    }

    public boolean isRunnerOnTreadmill(BlockPos machinePos) {
        return runnerOnTreadmill && linkedTreadmillPos != null && linkedTreadmillPos.equals(machinePos);
    }

    @Nullable
    public BlockPos getLinkedTreadmillPos() {
        return linkedTreadmillPos;
    }

    public void beginRunnerTreadmill(BlockPos machinePos) {
        // No run can start while resting.
        if (isRunnerResting()) {
            return;
        }
        // Returning to the same machine with run ticks left resumes the old countdown. Any other
        // machine, or a run at zero, starts a fresh run.
        boolean resume = linkedTreadmillPos != null && linkedTreadmillPos.equals(machinePos)
                && runnerRunTicksRemaining > 0;
        linkedTreadmillPos = machinePos.immutable();
        runnerOnTreadmill = true;
        if (!resume) {
            int runTicks = RunnerProgress.runDurationTicks(getRunnerEndurance());
            // A negative duration from RunnerProgress is stored as the Integer.MAX_VALUE sentinel,
            // which tickRunnerRun never counts down.
            runnerRunTicksRemaining = runTicks < 0 ? Integer.MAX_VALUE : runTicks;
        }
        setFarmingStatus(19);
        syncRunnerActionCountdown();
    }

    /**
     * Returns true once a limited run has reached zero, and keeps doing so on later calls until
     * the runner is detached. Unlimited runs always return false.
     */
    public boolean tickRunnerRun() {
        if (!runnerOnTreadmill) {
            return false;
        }
        if (RunnerProgress.isUnlimitedRun(getRunnerEndurance())) {
            syncRunnerActionCountdown();
            return false;
        }
        if (runnerRunTicksRemaining == Integer.MAX_VALUE) {
            syncRunnerActionCountdown();
            return false;
        }
        if (runnerRunTicksRemaining > 0) {
            runnerRunTicksRemaining--;
        }
        syncRunnerActionCountdown();
        return runnerRunTicksRemaining <= 0;
    }

    /**
     * XP is awarded before detaching, and rest is set from current endurance. Status 18 is set
     * even when farming is off, while status 2 needs farming enabled.
     */
    public void completeRunnerRun() {
        addRunnerXp(15);
        detachFromTreadmill(true);
        int restTicks = RunnerProgress.restDurationTicks(getRunnerEndurance());
        runnerRestTicksRemaining = restTicks;
        if (restTicks > 0) {
            setFarmingStatus(18);
        } else if (isFarmingEnabled()) {
            setFarmingStatus(2);
        }
        syncRunnerActionCountdown();
    }

    /**
     * Any rest countdown already running is kept, and only the run is cleared.
     */
    public void abortRunnerTreadmill(boolean awardXp) {
        if (!runnerOnTreadmill && linkedTreadmillPos == null) {
            return;
        }

        detachFromTreadmill(true);

        runnerRunTicksRemaining = 0;
        setSprinting(false);

        if (isFarmingEnabled()) {
            setFarmingStatus(
                    runnerRestTicksRemaining > 0
                            ? 18
                            : 2);
        } else {
            setFarmingStatus(0);
        }
        syncRunnerActionCountdown();
    }

    /**
     * Link state is cleared before the machine is stopped, so a re-entrant abortRunnerTreadmill
     * call during stopRunning sees no treadmill and no link and returns at once.
     */
    private void detachFromTreadmill(boolean stopMachine) {
        BlockPos machinePos = linkedTreadmillPos;
        runnerOnTreadmill = false;
        linkedTreadmillPos = null;
        runnerRunTicksRemaining = 0;
        setSprinting(false);
        if (machinePos == null || !(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (stopMachine && serverLevel.getBlockEntity(machinePos) instanceof SlaveMasterBlockEntity machine) {
            machine.stopRunning(false);
        }
        placeBesideTreadmill(serverLevel, machinePos);
    }

    /**
     * Tries two blocks out to the right, left, back and front of the facing, checking feet heights
     * from one above down to two below. If none can be stood on, it falls back to the right side
     * at the machine's own height without any check.
     */
    private void placeBesideTreadmill(ServerLevel level, BlockPos machinePos) {
        BlockState state = level.getBlockState(machinePos);
        if (!(state.getBlock() instanceof SlaveMasterBlock)) {
            return;
        }
        Direction facing = state.getValue(SlaveMasterBlock.FACING);
        Direction[] sides = {
                facing.getClockWise(),
                facing.getCounterClockWise(),
                facing.getOpposite(),
                facing
        };
        for (Direction side : sides) {
            BlockPos base = machinePos.relative(side, 2);
            for (int dy = 1; dy >= -2; dy--) {
                BlockPos feet = base.offset(0, dy, 0);
                if (!FarmSurfaceLocator.canStand(level, feet)) {
                    continue;
                }
                teleportTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
                setDeltaMovement(Vec3.ZERO);
                getNavigation().stop();
                // Marks the velocity change so the zeroed motion is sent to clients.
                hurtMarked = true;
                return;
            }
        }
        BlockPos fallback = machinePos.relative(facing.getClockWise(), 2);
        teleportTo(fallback.getX() + 0.5, machinePos.getY(), fallback.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
        getNavigation().stop();
        hurtMarked = true;
    }

    private void tickRunnerRest() {
        if (runnerRestTicksRemaining <= 0) {
            return;
        }
        runnerRestTicksRemaining--;
        syncRunnerActionCountdown();
        if (!isFarmingEnabled()) {
            return;
        }
        if (runnerRestTicksRemaining <= 0) {
            setFarmingStatus(2);
        } else {
            setFarmingStatus(18);
        }
    }

    /**
     * The countdown is shown in whole seconds, rounded up: 21 ticks show 2, 20 show 1, 0 shows 0.
     * The Integer.MAX_VALUE run sentinel is left out because it means unlimited, and adding 19 to
     * it would overflow.
     */
    private void syncRunnerActionCountdown() {
        int ticks;
        if (runnerOnTreadmill && runnerRunTicksRemaining > 0 && runnerRunTicksRemaining != Integer.MAX_VALUE
                && !RunnerProgress.isUnlimitedRun(getRunnerEndurance())) {
            ticks = runnerRunTicksRemaining;
        } else if (runnerRestTicksRemaining > 0) {
            ticks = runnerRestTicksRemaining;
        } else {
            ticks = 0;
        }
        setNextScanSeconds((ticks + 19) / 20);
    }

    private void syncRunnerData() {
        entityData.set(DATA_RUNNER_LEVEL, runnerLevel);
        entityData.set(DATA_RUNNER_XP, runnerXp);
        entityData.set(DATA_RUNNER_FREE_POINTS, runnerFreePoints);
        entityData.set(
                DATA_RUNNER_STATS_PACKED,
                RunnerProgress.packStats(
                        runnerStatPoints[RunnerStat.ENDURANCE.ordinal()],
                        runnerStatPoints[RunnerStat.PRODUCTIVITY.ordinal()]));
    }

    /**
     * Stats are stored by enum name, so reordering RunnerStat keeps saves, but renaming a constant
     * loses its points.
     */
    private void saveRunnerProgress(CompoundTag tag) {
        tag.putInt("RunnerLevel", runnerLevel);
        tag.putInt("RunnerXp", runnerXp);
        tag.putInt("RunnerFreePoints", runnerFreePoints);
        tag.putInt("RunnerRunTicks", runnerRunTicksRemaining);
        tag.putInt("RunnerRestTicks", runnerRestTicksRemaining);
        tag.putBoolean("RunnerOnTreadmill", runnerOnTreadmill);
        if (linkedTreadmillPos != null) {
            tag.putInt("LinkedTreadmillX", linkedTreadmillPos.getX());
            tag.putInt("LinkedTreadmillY", linkedTreadmillPos.getY());
            tag.putInt("LinkedTreadmillZ", linkedTreadmillPos.getZ());
        }
        CompoundTag statsTag = new CompoundTag();
        for (RunnerStat stat : RunnerStat.values()) {
            statsTag.putInt(stat.name(), runnerStatPoints[stat.ordinal()]);
        }
        tag.put("RunnerStats", statsTag);
    }

    /**
     * Missing keys read as 0. Level and each stat are clamped to 0..10, while other counters are
     * only kept non-negative. A link needs only the X key to be restored.
     */
    private void loadRunnerProgress(CompoundTag tag) {
        runnerLevel = Math.max(0, Math.min(tag.getInt("RunnerLevel"), 10));
        runnerXp = Math.max(0, tag.getInt("RunnerXp"));
        runnerFreePoints = Math.max(0, tag.getInt("RunnerFreePoints"));
        runnerRunTicksRemaining = Math.max(0, tag.getInt("RunnerRunTicks"));
        runnerRestTicksRemaining = Math.max(0, tag.getInt("RunnerRestTicks"));
        for (int i = 0; i < runnerStatPoints.length; i++) {
            runnerStatPoints[i] = 0;
        }
        // 10 is the NBT compound tag type.
        if (tag.contains("RunnerStats", 10)) {
            CompoundTag statsTag = tag.getCompound("RunnerStats");
            for (RunnerStat stat : RunnerStat.values()) {
                runnerStatPoints[stat.ordinal()] = Math.max(0, Math.min(statsTag.getInt(stat.name()), 10));
            }
        }
        if (isRunnerLevelMaxed()) {
            runnerXp = 0;
        }

        runnerOnTreadmill = tag.getBoolean("RunnerOnTreadmill");
        if (tag.contains("LinkedTreadmillX")) {
            linkedTreadmillPos = new BlockPos(
                    tag.getInt("LinkedTreadmillX"),
                    tag.getInt("LinkedTreadmillY"),
                    tag.getInt("LinkedTreadmillZ"));
        } else {
            linkedTreadmillPos = null;
            runnerOnTreadmill = false;
        }
        if (runnerOnTreadmill && linkedTreadmillPos == null) {
            runnerOnTreadmill = false;
        }
        // Reattaching to the saved machine is deferred, since only the position is known at load
        // time.
        runnerNeedsTreadmillReattach = runnerOnTreadmill && linkedTreadmillPos != null;
        syncRunnerData();
        syncRunnerActionCountdown();
    }
}
