/*
 * Runs a herding work routine each server tick for a slave with the CHOVATEL profession, inside
 * its assigned work chunk. Each tick it first handles storage problems, then deposits the carried
 * harvest when needed, then either continues the current task or scans for a new one. Scans try
 * collecting ground items, shearing sheep, milking into fluid tanks and harvesting bee hives, in
 * that order. The task fields are set by beginHerdTask and cleared by clearTarget, the blocked
 * fields exclude an unreachable target for one scan interval, and the cooldown counters pace the
 * scans. After the work step, finalizeWorkRun grants skill XP when a work run ends, and
 * tickDepositEscape teleports the slave when a deposit stalls.
 */
package cz.bravafen.entity.goal;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.SlaveSkill;
import cz.bravafen.entity.SlaveSkillProgress;
import cz.bravafen.farming.AnimalWorkHelper;
import cz.bravafen.farming.BeeWorkHelper;
import cz.bravafen.farming.ChestFinder;
import cz.bravafen.farming.FarmEscapeLocator;
import cz.bravafen.farming.FarmStuckHelper;
import cz.bravafen.farming.FluidTankHelper;
import cz.bravafen.farming.HarvestReach;
import cz.bravafen.farming.WorkChunkHelper;
import cz.bravafen.profession.SlaveProfession;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/**
 * Automatický chovatel v pracovním chunku otroka.
 *
 * <p>Nejprve uloží úlovek do úložiště, potom priorita úkolů: sběr předmětů ze země → stříhání ovcí → dojení → sklizeň úlů.</p>
 */
public class HerdInChunkGoal extends Goal {

    /**
     * Kinds of task the goal can hold. Their priority comes from the order of the tryStart calls
     * in tickHerdWork, not from the order of these constants.
     */
    private enum TaskType {
        COLLECT,
        SHEAR,
        MILK,
        BEE_HARVEST
    }

    /**
     * Ticks between attempts to auto-assign a chest while none is linked, which is 5 seconds at 20
     * ticks per second.
     */
    private static final int CHEST_SCAN_INTERVAL = 100;
    /**
     * Squared distance, so an escape stand must be at least 2 blocks from the current position.
     */
    private static final double ESCAPE_TELEPORT_MIN_DISTANCE_SQ = 4.0D;
    /**
     * Wander progress used while idle or paused. It is reset on start and whenever the slave is
     * released.
     */
    private final WorkChunkWanderHelper.State wanderState = new WorkChunkWanderHelper.State();
    private final SlaveEntity slave;
    /**
     * Handles pathing to the deposit approach position. It is reset after every successful action
     * so that stuck detection starts fresh.
     */
    private final SlaveNavigationRecovery navigationRecovery;
    /**
     * Ticks left before the next scan. A scan sets it to the scan interval, an empty scan sets it
     * to the idle interval, and beginHerdTask and a full deposit set it to 0.
     */
    private int scanCooldown;
    /**
     * Counts down only while neither a storage module nor a chest is linked, because the check in
     * tickHerdWork stops at the first false condition.
     */
    private int chestScanCooldown;
    /**
     * Ticks spent in a depositing status with a non-empty inventory since the last successful
     * deposit.
     */
    private int depositIdleTicks;
    /**
     * Current task. It is non-null only together with targetPosition, and clearTarget resets all
     * four task fields at once.
     */
    @Nullable
    private TaskType activeTask;
    /**
     * Where the slave heads. performActiveTask refreshes it each tick from the tracked entity or
     * block.
     */
    @Nullable
    private Vec3 targetPosition;
    /**
     * UUID of the entity being worked on. It is null for bee hive tasks, which target a block
     * instead.
     */
    @Nullable
    private UUID targetEntityId;
    /**
     * Hive position for a BEE_HARVEST task, otherwise null.
     */
    @Nullable
    private BlockPos targetBlockPos;
    /**
     * Entity excluded from scans while blockedTargetTicks is above zero.
     */
    @Nullable
    private UUID blockedTargetId;
    /**
     * Hive excluded from bee scans. It stays set until blockedTargetTicks runs down to zero.
     */
    @Nullable
    private BlockPos blockedBlockPos;
    /**
     * One countdown shared by both blocked fields. When it reaches zero, both are cleared
     * together.
     */
    private int blockedTargetTicks;
    /**
     * Ticks spent out of reach of the current target. It is reset on arrival and by clearTarget.
     */
    private int taskApproachTicks;
    private static final int TASK_APPROACH_TIMEOUT = 100;
    /**
     * Set by any successful collect, shear, milk or hive harvest, and consumed by
     * completeWorkCycleIfNeeded.
     */
    private boolean workCycleDidWork;
    /**
     * Result of isHerdRunActive on the previous tick, used to detect when a run ends.
     */
    private boolean wasWorkRunActive;

    public HerdInChunkGoal(SlaveEntity slave) {
        this.slave = slave;
        this.navigationRecovery = new SlaveNavigationRecovery(slave);
        // MOVE and LOOK keep the goal selector from running this goal at the same time as other
        // goals that claim those controls.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return slave.isFarmingEnabled()
                && slave.getWorkChunk() != null
                && slave.getProfession() == SlaveProfession.CHOVATEL;
    }

    @Override
    public boolean canContinueToUse() {
        // Re-checks the start conditions every tick, so the goal stops as soon as farming is
        // disabled, the work chunk is cleared or the profession changes.
        return canUse();
    }

    @Override
    public void start() {
        // Zeroed cooldowns make the first tick check for a chest and scan for work straight away.
        this.scanCooldown = 0;
        this.chestScanCooldown = 0;
        this.depositIdleTicks = 0;
        this.activeTask = null;
        this.targetPosition = null;
        this.targetEntityId = null;
        this.targetBlockPos = null;
        this.blockedTargetId = null;
        this.blockedBlockPos = null;
        this.blockedTargetTicks = 0;
        this.taskApproachTicks = 0;
        this.workCycleDidWork = false;
        this.wasWorkRunActive = false;
        this.wanderState.reset();
        this.navigationRecovery.reset();
        slave.setNextScanSeconds(0);
    }

    @Override
    public void stop() {
        // Cooldowns and wander state are left as they are here, because start resets them before
        // the next run.
        this.activeTask = null;
        this.targetPosition = null;
        this.targetEntityId = null;
        this.targetBlockPos = null;
        this.blockedTargetId = null;
        this.blockedBlockPos = null;
        this.blockedTargetTicks = 0;
        this.workCycleDidWork = false;
        this.wasWorkRunActive = false;
        this.navigationRecovery.reset();
        slave.setNextScanSeconds(0);
    }

    @Override
    public void tick() {
        // Work touches blocks, entities and inventories, so it runs only on the server. The
        // pattern binding also supplies the ServerLevel.
        if (slave.level().isClientSide() || !(slave.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        ChunkPos workChunk = slave.getWorkChunk();
        // Covers a work chunk that is null at tick time, which shows the NO_WORK_CHUNK status
        // instead of working.
        if (workChunk == null) {
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_NO_WORK_CHUNK);
            slave.setNextScanSeconds(0);
            return;
        }

        // The finally block lets the stall and teleport check run on every tick, including ticks
        // where the work step returns early or throws.
        try {
            tickWork(serverLevel, workChunk);
        } finally {
            tickDepositEscape(serverLevel, workChunk);
        }
    }

    private void tickWork(ServerLevel level, ChunkPos workChunk) {
        // finalizeWorkRun runs after every work step, whichever branch returned, so the end of a
        // run is never missed.
        try {
            tickHerdWork(level, workChunk);
        } finally {
            finalizeWorkRun(level, workChunk);
        }
    }

    private void tickHerdWork(ServerLevel level, ChunkPos workChunk) {
        // For example, with no linked storage, an assignment is tried on the first tick and then
        // every 100 ticks until a chest or module is linked.
        if (slave.getLinkedStorageModule() == null && slave.getLinkedChest() == null && chestScanCooldown-- <= 0) {
            this.chestScanCooldown = CHEST_SCAN_INTERVAL;
            slave.tryAssignLinkedChest(level);
        }

        BlockPos linkedChest = slave.getLinkedChest();
        // Storage is checked only when shearing, milking or collection is enabled, or when a
        // harvestable hive exists. Otherwise, a missing chest does not stop work.
        boolean needsChestStorage = slave.isAutoSeedRestock()
                || slave.isAutoPlanting()
                || BeeWorkHelper.hasHarvestableBeeHive(level, workChunk);
        // When hasUnstorableHarvestItems reports items with nowhere to go, all work pauses and the
        // slave only wanders. NO_CHEST is set together with the missing-chest notice.
        if (needsChestStorage
                && ChestFinder.hasUnstorableHarvestItems(
                        level,
                        workChunk,
                        slave.position(),
                        linkedChest,
                        slave.getHarvestInventory(),
                        slave.getOwnerUuid())) {
            slave.validateLinkedWorkStorage(level);
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_NO_CHEST);
            slave.setNextScanSeconds(secondsUntilNextChestScan());
            slave.notifyNearbyPlayersAboutMissingChest();
            slave.getNavigation().stop();
            maybeWanderInsideWorkChunk(level, workChunk);
            return;
        }

        // With a load in hand and storage reported exhausted, work pauses. CHEST_FULL is set
        // together with the full-chest notice.
        if (!slave.isHarvestInventoryEmpty()
                && ChestFinder.isStorageExhausted(
                        level,
                        workChunk,
                        linkedChest,
                        slave.position(),
                        slave.getHarvestInventory(),
                        slave.getOwnerUuid())) {
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_CHEST_FULL);
            slave.setNextScanSeconds(secondsUntilNextScan());
            slave.notifyNearbyPlayersAboutFullChest();
            slave.getNavigation().stop();
            maybeWanderInsideWorkChunk(level, workChunk);
            return;
        }

        // Depositing comes before continuing a task, so a full inventory is emptied before more
        // work starts.
        if (shouldDepositNow(level, workChunk)) {
            slave.updateDepositingStatus(level);
            slave.setNextScanSeconds(0);
            depositToChest(level);
            return;
        }

        // A false result means the task ended or failed without using the tick, so control falls
        // through to a fresh scan in the same tick.
        if (targetPosition != null && activeTask != null) {
            if (performActiveTask(level, workChunk)) {
                return;
            }
        }

        // This countdown advances only on ticks that reach this point. It is frozen while the
        // slave deposits or while an active task uses the tick.
        if (blockedTargetTicks > 0) {
            blockedTargetTicks--;
            if (blockedTargetTicks <= 0) {
                blockedTargetId = null;
                blockedBlockPos = null;
            }
        }

        // The decrement runs on every tick that reaches here. If a run is active, the wait is
        // skipped and a scan happens now. For example, a cooldown of 3 waits 3 ticks and then
        // scans when it reads 0.
        if (scanCooldown-- > 0 && !isHerdRunActive(level, workChunk)) {
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
            slave.setNextScanSeconds(secondsUntilNextScan());
            maybeWanderInsideWorkChunk(level, workChunk);
            return;
        }
        // Set before the tryStart calls. beginHerdTask overrides it with 0 when a task is found.
        this.scanCooldown = slave.getScanIntervalTicks();
        slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
        slave.setNextScanSeconds(secondsUntilNextScan());

        if (tryStartCollectTask(level, workChunk)) {
            return;
        }
        if (tryStartShearTask(level, workChunk)) {
            return;
        }
        if (tryStartMilkTask(level, workChunk)) {
            return;
        }
        if (tryStartBeeHarvestTask(level, workChunk)) {
            return;
        }

        // Nothing was found, so the longer idle interval replaces the normal scan interval.
        this.scanCooldown = slave.getIdleScanIntervalTicks();
        slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
        slave.setNextScanSeconds(secondsUntilNextScan());
        maybeWanderInsideWorkChunk(level, workChunk);
    }

    /** Ukládá úlovek, pokud ukládání už probíhá, inventář je plný nebo v chunku není žádná práce. */
    private boolean shouldDepositNow(ServerLevel level, ChunkPos workChunk) {
        if (slave.isHarvestInventoryEmpty()) {
            return false;
        }
        // Once a depositing status is set, depositing continues until the inventory is empty, even
        // if new work appears meanwhile.
        if (SlaveEntity.isDepositingStatus(slave.getFarmingStatus())) {
            return true;
        }
        if (slave.isHarvestInventoryFull()) {
            return true;
        }
        // With items in hand and no work left in the chunk, the slave deposits instead of waiting.
        return !isHerdRunActive(level, workChunk);
    }

    /**
     * Mirrors the tryStart conditions, including their flags and the blocked exclusions, so this
     * reports work only where a scan could start a task. It drives the deposit decision, skips the
     * scan wait and detects the end of a run.
     */
    private boolean isHerdRunActive(ServerLevel level, ChunkPos workChunk) {
        if (activeTask != null) {
            return true;
        }
        Vec3 from = slave.position();
        // A blocked UUID counts only while its countdown is running, the same rule the tryStart
        // methods use.
        UUID blockedId = blockedTargetTicks > 0 ? blockedTargetId : null;
        if (slave.isAutoPlanting()
                && AnimalWorkHelper.findNearestCollectibleItem(level, workChunk, from, blockedId) != null) {
            return true;
        }
        if (slave.isAutoSeedRestock()
                && AnimalWorkHelper.findNearestShearableSheep(level, workChunk, from, blockedId) != null) {
            return true;
        }
        if (slave.isAutoSeedRestock()
                && FluidTankHelper.hasTankWithMilkSpaceInChunk(level, workChunk)
                && hasMilkableAnimalInChunk(level, workChunk, from, blockedId)) {
            return true;
        }
        // The hive counts only if the current harvest mode can be used as well, matching
        // tryStartBeeHarvestTask before any mode fallback.
        if (BeeWorkHelper.findNearestFullBeeHive(level, workChunk, from, blockedBlockPos) != null
                && BeeWorkHelper.canHarvestWithMode(slave, level, workChunk)) {
            return true;
        }
        return false;
    }

    private boolean hasMilkableAnimalInChunk(
            ServerLevel level, ChunkPos workChunk, Vec3 from, @Nullable UUID blockedId) {
        // Checks cows, then goats, then mooshrooms, stopping at the first match. This is the same
        // order tryStartMilkTask uses.
        return AnimalWorkHelper.findNearestMilkableCow(level, workChunk, from, blockedId) != null
                || AnimalWorkHelper.findNearestMilkableGoat(level, workChunk, from, blockedId) != null
                || AnimalWorkHelper.findNearestMilkableMushroomCow(level, workChunk, from, blockedId) != null;
    }

    private void beginHerdTask(TaskType taskType, Vec3 targetPosition, UUID targetEntityId, int farmingStatus) {
        // Entity-targeted tasks have no block position.
        beginHerdTask(taskType, targetPosition, targetEntityId, null, farmingStatus);
    }

    private void beginHerdTask(
            TaskType taskType,
            Vec3 targetPosition,
            @Nullable UUID targetEntityId,
            @Nullable BlockPos targetBlockPos,
            int farmingStatus) {
        this.activeTask = taskType;
        this.targetPosition = targetPosition;
        this.targetEntityId = targetEntityId;
        this.targetBlockPos = targetBlockPos;
        // A cooldown of 0 means that, once this task clears, the next tick can scan again without
        // waiting.
        this.scanCooldown = 0;
        slave.setFarmingStatus(farmingStatus);
        slave.setNextScanSeconds(0);
    }

    /**
     * Returns true when the tick was used, either by approaching or by acting, and false when the
     * task ended without action. On arrival, it dispatches to the handler for the task type.
     */
    private boolean performActiveTask(ServerLevel level, ChunkPos workChunk) {
        Vec3 from = slave.position();
        if (targetEntityId != null) {
            // The entity is looked up again each tick by UUID, so a moving animal is followed, and
            // a dead or unloaded one drops the task without blocking it.
            Entity tracked = level.getEntity(targetEntityId);
            if (tracked == null || !tracked.isAlive()) {
                clearTarget();
                return false;
            }
            targetPosition = tracked.position();
        } else if (targetBlockPos != null) {
            targetPosition = Vec3.atCenterOf(targetBlockPos);
        }

        // Reached when the task has neither an entity nor a block to refresh from and no stored
        // position.
        if (targetPosition == null) {
            activeTask = null;
            return false;
        }

        // Each tick out of reach counts toward the timeout. On the 100th such tick, the target is
        // blocked for one scan interval.
        if (!isWithinTaskReach(from, targetPosition)) {
            taskApproachTicks++;
            if (taskApproachTicks >= TASK_APPROACH_TIMEOUT) {
                blockUnreachableTarget();
                return false;
            }
            // If moveTo returns false, no path could be started, so the target is blocked at once
            // instead of waiting for the timeout.
            if (!approachTarget(level, targetPosition)) {
                blockUnreachableTarget();
                return false;
            }
            return true;
        }

        taskApproachTicks = 0;
        return switch (activeTask) {
            case COLLECT -> collectGroundItem(level, workChunk);
            case SHEAR -> shearTargetSheep(level, workChunk);
            case MILK -> milkTargetAnimal(level, workChunk);
            case BEE_HARVEST -> harvestTargetBeeHive(level, workChunk);
            default -> false;
        };
    }

    /**
     * Collection is gated on the auto-planting flag. An item already within collect reach is
     * preferred over a nearer one that would need walking.
     */
    private boolean tryStartCollectTask(ServerLevel level, ChunkPos workChunk) {
        if (!slave.isAutoPlanting()) {
            return false;
        }
        UUID blockedId = blockedTargetTicks > 0 ? blockedTargetId : null;
        ItemEntity item = AnimalWorkHelper.findNearestCollectibleItemWithinReach(level, workChunk, slave.position());
        // The within-reach search takes no blocked id, so a still-blocked item is filtered out
        // here.
        if (item != null && (blockedId == null || !item.getUUID().equals(blockedId))) {
            return beginCollectTask(item);
        }

        // Falls back to the nearest collectible item anywhere in the chunk, with the blocked item
        // excluded by the helper.
        item = AnimalWorkHelper.findNearestCollectibleItem(level, workChunk, slave.position(), blockedId);
        if (item == null) {
            return false;
        }
        return beginCollectTask(item);
    }

    private boolean beginCollectTask(ItemEntity item) {
        beginHerdTask(TaskType.COLLECT, item.position(), item.getUUID(), SlaveEntity.FARMING_STATUS_COLLECTING);
        return true;
    }

    /**
     * Shearing is gated on the auto seed restock flag.
     */
    private boolean tryStartShearTask(ServerLevel level, ChunkPos workChunk) {
        if (!slave.isAutoSeedRestock()) {
            return false;
        }
        Sheep sheep = AnimalWorkHelper.findNearestShearableSheep(
                level, workChunk, slave.position(), blockedTargetTicks > 0 ? blockedTargetId : null);
        if (sheep == null) {
            return false;
        }
        beginHerdTask(TaskType.SHEAR, sheep.position(), sheep.getUUID(), SlaveEntity.FARMING_STATUS_SHEARING);
        return true;
    }

    private boolean tryStartMilkTask(ServerLevel level, ChunkPos workChunk) {
        // Milking also needs a tank in the chunk with room for milk, because milk goes straight
        // into a tank instead of the inventory.
        if (!slave.isAutoSeedRestock() || !FluidTankHelper.hasTankWithMilkSpaceInChunk(level, workChunk)) {
            return false;
        }
        Vec3 from = slave.position();
        UUID blockedId = blockedTargetTicks > 0 ? blockedTargetId : null;

        Cow cow = AnimalWorkHelper.findNearestMilkableCow(level, workChunk, from, blockedId);
        if (cow != null) {
            beginHerdTask(TaskType.MILK, cow.position(), cow.getUUID(), SlaveEntity.FARMING_STATUS_MILKING);
            return true;
        }

        Goat goat = AnimalWorkHelper.findNearestMilkableGoat(level, workChunk, from, blockedId);
        if (goat != null) {
            beginHerdTask(TaskType.MILK, goat.position(), goat.getUUID(), SlaveEntity.FARMING_STATUS_MILKING);
            return true;
        }

        MushroomCow mushroomCow = AnimalWorkHelper.findNearestMilkableMushroomCow(level, workChunk, from, blockedId);
        if (mushroomCow != null) {
            beginHerdTask(
                    TaskType.MILK, mushroomCow.position(), mushroomCow.getUUID(), SlaveEntity.FARMING_STATUS_MILKING);
            return true;
        }

        return false;
    }

    private boolean tryStartBeeHarvestTask(ServerLevel level, ChunkPos workChunk) {
        // The blocked hive is passed in without checking blockedTargetTicks, which is safe because
        // it is cleared when that countdown reaches zero.
        BlockPos hivePos = BeeWorkHelper.findNearestFullBeeHive(level, workChunk, slave.position(), blockedBlockPos);
        if (hivePos == null) {
            return false;
        }
        if (!BeeWorkHelper.canHarvestWithMode(slave, level, workChunk)) {
            // If the current mode cannot harvest, the slave tries to fall back from the honey
            // bottle mode. When the fallback succeeds, the search runs again under the new mode.
            if (slave.tryFallbackFromHoneyBottleMode(level, workChunk)) {
                return tryStartBeeHarvestTask(level, workChunk);
            }
            return false;
        }
        beginHerdTask(
                TaskType.BEE_HARVEST,
                Vec3.atCenterOf(hivePos),
                null,
                hivePos,
                SlaveEntity.FARMING_STATUS_BEE_HARVESTING);
        return true;
    }

    /**
     * The checks run in order: the target exists, it lies in the harvest border, the hive is still
     * full, and it is in storage reach. A failed check drops the task, and only the reach failure
     * blocks the hive. A full inventory switches to depositing and keeps the tick.
     */
    private boolean harvestTargetBeeHive(ServerLevel level, ChunkPos workChunk) {
        if (targetBlockPos == null) {
            clearTarget();
            return false;
        }
        if (!WorkChunkHelper.isInHarvestBorder(workChunk, targetBlockPos, 1)) {
            clearTarget();
            return false;
        }
        if (!BeeWorkHelper.isFullBeeHive(level.getBlockState(targetBlockPos))) {
            clearTarget();
            return false;
        }
        if (!HarvestReach.canReachBlock(
                slave.position(),
                targetBlockPos,
                level.getBlockState(targetBlockPos),
                null,
                slave.getProfessionDefinition().storageReach())) {
            blockUnreachableBlockTarget();
            return false;
        }
        // updateDepositingStatus is called before clearTarget. The depositing status is not one of
        // the four task statuses, so clearTarget leaves it in place.
        if (slave.isHarvestInventoryFull()) {
            slave.updateDepositingStatus(level);
            clearTarget();
            return true;
        }
        // Bottles are refilled just before the harvest, so a bottle mode has a supply when
        // harvestBeeHive runs.
        BeeWorkHelper.refillBottles(slave, level, workChunk);
        if (!BeeWorkHelper.harvestBeeHive(slave, level, workChunk, targetBlockPos)) {
            clearTarget();
            return false;
        }
        markWorkCycleProgress();
        clearTarget();
        navigationRecovery.reset();
        return true;
    }

    /**
     * This is the block version of blockUnreachableTarget. The hive position, not an entity id, is
     * excluded for one scan interval.
     */
    private void blockUnreachableBlockTarget() {
        blockedBlockPos = targetBlockPos;
        blockedTargetTicks = slave.getScanIntervalTicks();
        clearTarget();
    }

    /**
     * Returns true when the tick was used. An item that is gone, has left the border or lies
     * beyond collect reach drops the task, and only the last case blocks it.
     */
    private boolean collectGroundItem(ServerLevel level, ChunkPos workChunk) {
        ItemEntity item = resolveTargetItem(level);
        if (item == null) {
            clearTarget();
            return false;
        }
        if (!WorkChunkHelper.isInHarvestBorder(workChunk, item.blockPosition(), 1)) {
            clearTarget();
            return false;
        }
        if (!AnimalWorkHelper.isWithinCollectReach(slave.position(), item.position())) {
            blockUnreachableTarget();
            return false;
        }
        if (slave.isHarvestInventoryFull()) {
            slave.updateDepositingStatus(level);
            clearTarget();
            return true;
        }

        // The entity's stack is only changed once the amount taken is known. For example, if 64
        // items lie on the ground and 40 fit, then 40 are collected and 24 stay on the ground. If
        // all 64 fit, the item entity is discarded.
        ItemStack stack = item.getItem().copy();
        int originalCount = stack.getCount();
        ItemStack remaining = slave.insertHarvestItem(stack);
        int collected = originalCount - remaining.getCount();
        if (collected > 0) {
            ItemStack onGround = item.getItem().copy();
            onGround.shrink(collected);
            if (onGround.isEmpty()) {
                item.discard();
            } else {
                item.setItem(onGround);
            }
            slave.swing(InteractionHand.MAIN_HAND);
        }
        markWorkCycleProgress();
        clearTarget();
        navigationRecovery.reset();
        return true;
    }

    /**
     * A sheep that has become unshearable or has gone drops the task. Being out of reach also
     * drops it without blocking, because the task only gets here once reach was confirmed.
     */
    private boolean shearTargetSheep(ServerLevel level, ChunkPos workChunk) {
        Sheep sheep = resolveTargetSheep(level);
        if (sheep == null || !sheep.readyForShearing()) {
            clearTarget();
            return false;
        }

        if (!AnimalWorkHelper.isWithinReach(slave.position(), sheep.position())) {
            clearTarget();
            return false;
        }

        if (slave.isHarvestInventoryFull()) {
            slave.updateDepositingStatus(level);
            clearTarget();
            return true;
        }

        // The drop size comes from the sheep and the slave's harvest yield multiplier. It is
        // inserted before the sheep is marked sheared, so nothing is lost if storage rejects it.
        ItemStack wool = AnimalWorkHelper.createWoolDrop(sheep, slave.getHarvestYieldMultiplier());
        int woolCount = wool.getCount();
        ItemStack remaining = slave.insertHarvestItem(wool);
        // If none of the wool drop fit, the sheep stays shearable, and the tick still counts as
        // spent. A part that did not fit is dropped at the sheep, and the sheep is sheared.
        if (remaining.getCount() >= woolCount) {
            clearTarget();
            return true;
        }
        if (!remaining.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, sheep.getX(), sheep.getY(), sheep.getZ(), remaining));
        }

        // Each shearing grants 1 YIELD_BONUS XP, separate from the HARVEST_SPEED XP granted at the
        // end of a run.
        sheep.setSheared(true);
        AnimalWorkHelper.playShearSound(level, sheep);
        slave.addSkillXp(SlaveSkill.YIELD_BONUS, 1);
        slave.swing(InteractionHand.MAIN_HAND);
        markWorkCycleProgress();
        clearTarget();
        navigationRecovery.reset();
        return true;
    }

    private boolean milkTargetAnimal(ServerLevel level, ChunkPos workChunk) {
        // Tank space is checked again on arrival, because a tank may have filled while the slave
        // walked.
        if (!FluidTankHelper.hasTankWithMilkSpaceInChunk(level, workChunk)) {
            clearTarget();
            return false;
        }

        LivingEntity animal = resolveTargetAnimal(level);
        if (animal == null) {
            clearTarget();
            return false;
        }

        return tryMilkAnimal(level, workChunk, slave.position(), animal);
    }

    /**
     * If the animal is out of reach, this returns false without clearing the target, so the next
     * tick approaches again. Milking is allowed only when canMilk permits it at the current game
     * time, and markMilked records that time.
     */
    private boolean tryMilkAnimal(ServerLevel level, ChunkPos workChunk, Vec3 from, @Nullable LivingEntity animal) {
        if (animal == null || !AnimalWorkHelper.isWithinReach(from, animal.position())) {
            return false;
        }
        if (!AnimalWorkHelper.canMilk(animal, level.getGameTime())) {
            clearTarget();
            return false;
        }
        // When no tank takes the milk, the tick still counts as used, but the animal is not marked
        // as milked.
        if (!FluidTankHelper.tryDepositMilk(level, workChunk, from)) {
            clearTarget();
            return true;
        }

        AnimalWorkHelper.markMilked(animal, level.getGameTime());
        AnimalWorkHelper.playMilkSound(level, animal.position());
        slave.swing(InteractionHand.MAIN_HAND);
        markWorkCycleProgress();
        clearTarget();
        navigationRecovery.reset();
        return true;
    }

    /**
     * Deposit steps in order: check the stored link, stop if items have nowhere to go, try to
     * assign a chest, stop if storage is exhausted, find an approach position, walk there until in
     * storage reach, then run the routed deposit.
     */
    private void depositToChest(ServerLevel level) {
        ChunkPos workChunk = slave.getWorkChunk();
        // The link is checked before it is read, so a stale chest position is not used below.
        slave.validateLinkedWorkStorage(level);
        BlockPos linkedChest = slave.getLinkedChest();

        if (workChunk == null) {
            return;
        }

        if (ChestFinder.hasUnstorableHarvestItems(
                level,
                workChunk,
                slave.position(),
                linkedChest,
                slave.getHarvestInventory(),
                slave.getOwnerUuid())) {
            // Caps the auto-assign wait at 20 ticks, so a new chest is looked for within about a
            // second while storage is missing.
            if (this.chestScanCooldown > 20) {
                this.chestScanCooldown = 20;
            }
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_NO_CHEST);
            slave.setNextScanSeconds(secondsUntilNextChestScan());
            slave.notifyNearbyPlayersAboutMissingChest();
            slave.getNavigation().stop();
            return;
        }

        // An auto-assign attempt is made here without waiting for chestScanCooldown, because items
        // are waiting to be stored.
        if (linkedChest == null) {
            slave.tryAssignLinkedChest(level);
            linkedChest = slave.getLinkedChest();
        }

        if (ChestFinder.isStorageExhausted(
                level,
                workChunk,
                linkedChest,
                slave.position(),
                slave.getHarvestInventory(),
                slave.getOwnerUuid())) {
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_CHEST_FULL);
            slave.setNextScanSeconds(0);
            slave.notifyNearbyPlayersAboutFullChest();
            slave.getNavigation().stop();
            return;
        }

        BlockPos approachPos = ChestFinder.findDepositApproachPos(
                level,
                workChunk,
                linkedChest,
                slave.position(),
                slave.getHarvestInventory(),
                slave.getOwnerUuid());
        if (approachPos == null) {
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_NO_CHEST);
            slave.setNextScanSeconds(0);
            slave.notifyNearbyPlayersAboutMissingChest();
            slave.getNavigation().stop();
            return;
        }

        double storageReach = slave.getProfessionDefinition().storageReach();
        // While out of reach, the status is pointed at the approach position and the navigation
        // recovery walks there in CHEST mode. The deposit is tried on a later tick.
        if (!HarvestReach.canReachBlock(slave.position(), approachPos, level.getBlockState(approachPos), null, storageReach)) {
            slave.setDepositingStatusAt(level, approachPos);
            slave.setNextScanSeconds(0);
            navigationRecovery.navigate(
                    level,
                    approachPos,
                    slave.getFarmNavigationSpeed(),
                    SlaveNavigationRecovery.RecoveryMode.CHEST);
            return;
        }

        // A false result means the routed deposit could not place the load, which is reported as a
        // full chest.
        if (!ChestFinder.depositRouted(
                level,
                workChunk,
                linkedChest,
                slave.position(),
                slave.getHarvestInventory(),
                slave.getOwnerUuid())) {
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_CHEST_FULL);
            slave.setNextScanSeconds(0);
            slave.notifyNearbyPlayersAboutFullChest();
            slave.getNavigation().stop();
            return;
        }

        // Any successful routed deposit resets the stall counter used by tickDepositEscape.
        markDepositProgress();

        // If items remain after a partial deposit, another approach position is found for the
        // rest. If none is found, updateDepositingStatus picks the status again.
        if (!slave.isHarvestInventoryEmpty()) {
            slave.setNextScanSeconds(0);
            BlockPos retryApproach = ChestFinder.findDepositApproachPos(
                    level,
                    workChunk,
                    linkedChest,
                    slave.position(),
                    slave.getHarvestInventory(),
                    slave.getOwnerUuid());
            if (retryApproach != null) {
                slave.setDepositingStatusAt(level, retryApproach);
                if (!HarvestReach.canReachBlock(slave.position(), retryApproach, level.getBlockState(retryApproach), null, storageReach)) {
                    navigationRecovery.navigate(
                            level,
                            retryApproach,
                            slave.getFarmNavigationSpeed(),
                            SlaveNavigationRecovery.RecoveryMode.CHEST);
                }
            } else {
                slave.updateDepositingStatus(level);
            }
            return;
        }

        // A full empty grants HARVEST_SPEED XP. It also zeroes the scan cooldown, so the next tick
        // looks for work straight away.
        slave.addSkillXp(SlaveSkill.HARVEST_SPEED, SlaveSkillProgress.HARVEST_SPEED_XP_PER_ACTION);
        slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
        this.scanCooldown = 0;
        slave.setNextScanSeconds(0);
        this.navigationRecovery.reset();
        slave.getNavigation().stop();
    }

    /**
     * Excludes the current target entity from scans for one scan interval, then drops the task.
     */
    private void blockUnreachableTarget() {
        blockedTargetId = targetEntityId;
        blockedTargetTicks = slave.getScanIntervalTicks();
        clearTarget();
    }

    /**
     * The counter resets on any tick that is not depositing with items, so only an unbroken stall
     * can trigger a teleport.
     */
    private void tickDepositEscape(ServerLevel level, ChunkPos workChunk) {
        if (!isDepositEscapeActive()) {
            depositIdleTicks = 0;
            return;
        }

        depositIdleTicks++;
        // After IDLE_ESCAPE_TICKS in a depositing status with items and no
        // successful deposit, the slave teleports to an escape stand. If no stand is found, the
        // counter keeps rising and a teleport is tried every tick.
        if (depositIdleTicks >= FarmStuckHelper.IDLE_ESCAPE_TICKS && teleportToDepositTarget(level, workChunk)) {
            depositIdleTicks = 0;
        }
    }

    private boolean isDepositEscapeActive() {
        return SlaveEntity.isDepositingStatus(slave.getFarmingStatus()) && !slave.isHarvestInventoryEmpty();
    }

    private void markDepositProgress() {
        depositIdleTicks = 0;
    }

    private void markWorkCycleProgress() {
        workCycleDidWork = true;
    }

    /**
     * Detects a run ending as a change from active on the last tick to inactive now. For example,
     * if the last sheep is sheared, the next call finds no work, and the XP is granted once.
     */
    private void finalizeWorkRun(ServerLevel level, ChunkPos workChunk) {
        boolean workRunActive = isHerdRunActive(level, workChunk);
        if (wasWorkRunActive && !workRunActive) {
            completeWorkCycleIfNeeded();
        }
        wasWorkRunActive = workRunActive;
    }

    /**
     * A run in which no task succeeded grants nothing. The flag is cleared after granting, so one
     * run yields XP at most once.
     */
    private void completeWorkCycleIfNeeded() {
        if (!workCycleDidWork) {
            return;
        }
        slave.addSkillXp(SlaveSkill.HARVEST_SPEED, SlaveSkillProgress.HARVEST_SPEED_XP_PER_ACTION);
        workCycleDidWork = false;
    }

    /**
     * The stand is searched near the linked chest within storage reach, at least 2 blocks from the
     * current position. The navigation recovery is reset after the teleport, so old stuck state
     * does not carry over.
     */
    private boolean teleportToDepositTarget(ServerLevel level, ChunkPos workChunk) {
        BlockPos stand = FarmEscapeLocator.findDepositEscapeStand(
                level,
                workChunk,
                slave.position(),
                slave.getLinkedChest(),
                slave.getProfessionDefinition().storageReach(),
                ESCAPE_TELEPORT_MIN_DISTANCE_SQ,
                slave.getOwnerUuid());
        if (stand == null) {
            return false;
        }
        slave.teleportToFarmStand(stand);
        navigationRecovery.reset();
        return true;
    }

    private boolean approachTarget(ServerLevel level, Vec3 target) {
        // The result is what moveTo returns, and performActiveTask treats false as unreachable.
        return slave.getNavigation().moveTo(target.x, target.y, target.z, slave.getFarmNavigationSpeed());
    }

    /**
     * Collection uses the collect reach, hive harvesting uses block reach with the profession's
     * storage reach, and all other tasks use the general animal reach.
     */
    private boolean isWithinTaskReach(Vec3 from, Vec3 target) {
        if (activeTask == TaskType.COLLECT) {
            return AnimalWorkHelper.isWithinCollectReach(from, target);
        }
        if (activeTask == TaskType.BEE_HARVEST && targetBlockPos != null) {
            return HarvestReach.canReachBlock(
                    from,
                    targetBlockPos,
                    slave.level().getBlockState(targetBlockPos),
                    null,
                    slave.getProfessionDefinition().storageReach());
        }
        return AnimalWorkHelper.isWithinReach(from, target);
    }

    /**
     * The blocked fields are kept, so a target blocked just before this call stays excluded.
     */
    private void clearTarget() {
        activeTask = null;
        targetPosition = null;
        targetEntityId = null;
        targetBlockPos = null;
        taskApproachTicks = 0;
        // Only the four task statuses are replaced with WAITING. Statuses set just before this
        // call, such as depositing, are kept.
        if (isHerdWorkStatus(slave.getFarmingStatus())) {
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
        }
    }

    /**
     * These are the statuses passed to beginHerdTask. They must stay in step with those calls, or
     * clearTarget leaves a stale task status.
     */
    private boolean isHerdWorkStatus(int status) {
        return status == SlaveEntity.FARMING_STATUS_COLLECTING
                || status == SlaveEntity.FARMING_STATUS_SHEARING
                || status == SlaveEntity.FARMING_STATUS_MILKING
                || status == SlaveEntity.FARMING_STATUS_BEE_HARVESTING;
    }

    @Nullable
    private ItemEntity resolveTargetItem(ServerLevel level) {
        if (targetEntityId == null) {
            return null;
        }
        Entity entity = level.getEntity(targetEntityId);
        if (!(entity instanceof ItemEntity item) || !item.isAlive() || item.getItem().isEmpty()) {
            return null;
        }
        if (!AnimalWorkHelper.isCollectibleGroundItem(item.getItem())) {
            return null;
        }
        return item;
    }

    @Nullable
    private Sheep resolveTargetSheep(ServerLevel level) {
        LivingEntity entity = resolveTargetAnimal(level);
        return entity instanceof Sheep sheep ? sheep : null;
    }

    @Nullable
    private LivingEntity resolveTargetAnimal(ServerLevel level) {
        if (targetEntityId == null) {
            return null;
        }
        Entity entity = level.getEntity(targetEntityId);
        if (entity instanceof LivingEntity living && living.isAlive()) {
            return living;
        }
        return null;
    }

    /**
     * A released slave stops moving and has its wander progress discarded instead of wandering.
     */
    private void maybeWanderInsideWorkChunk(ServerLevel level, ChunkPos workChunk) {
        if (slave.isReleased()) {
            wanderState.reset();
            slave.getNavigation().stop();
            return;
        }
        WorkChunkWanderHelper.tick(slave, level, workChunk, wanderState);
    }

    private int secondsUntilNextScan() {
        // Rounds ticks up to whole seconds for display. For example, 21 ticks becomes (21+19)/20 =
        // 2. The floor of 0 covers the negative values left by the post-decrement in tickHerdWork.
        return Math.max(0, (scanCooldown + 19) / 20);
    }

    private int secondsUntilNextChestScan() {
        // Uses the same rounding up as secondsUntilNextScan, applied to the chest auto-assign
        // countdown.
        return Math.max(0, (chestScanCooldown + 19) / 20);
    }
}
