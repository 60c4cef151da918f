/*
 * Runs a farming slave's work inside its assigned chunk as a Minecraft AI goal. Each server tick
 * it first settles storage (linking a chest, reporting missing or full storage, restocking seeds,
 * depositing) and then works on one target at a time: harvesting crops, chopping tree blocks,
 * picking up dropped tree loot or planting seeds. Targets come from periodic scans. A scan stops
 * at the first kind of work it finds, in the order crops, tree blocks, loose loot, plant spots,
 * and stores that work in a pending queue. targetPos and targetTask hold the active target, and
 * batch flags award skill XP once a queue and its target are both finished. After every server
 * tick with a work chunk, an idle watchdog counts ticks without progress per activity and
 * teleports the slave toward its work when those counts get too high.
 */
package cz.bravafen.entity.goal;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.SlaveSkill;
import cz.bravafen.entity.SlaveSkillProgress;
import cz.bravafen.farming.AnimalWorkHelper;
import cz.bravafen.farming.ChestFinder;
import cz.bravafen.farming.CropHarvester;
import cz.bravafen.farming.CropScanner;
import cz.bravafen.farming.CropUtils;
import cz.bravafen.farming.FarmEscapeLocator;
import cz.bravafen.farming.FarmStuckHelper;
import cz.bravafen.farming.FarmerHarvestBonusReward;
import cz.bravafen.farming.FarmlandHelper;
import cz.bravafen.farming.FeedingTroughHelper;
import cz.bravafen.farming.HarvestReach;
import cz.bravafen.farming.HarvestYield;
import cz.bravafen.farming.IeHempHarvestHelper;
import cz.bravafen.farming.LumberjackLatexBonusReward;
import cz.bravafen.farming.PamHc2TreesFruitDropHelper;
import cz.bravafen.farming.SaplingPlantHelper;
import cz.bravafen.farming.SeedSlotHelper;
import cz.bravafen.farming.StemCropHelper;
import cz.bravafen.farming.StemPlantHelper;
import cz.bravafen.farming.SweetBerryHarvestHelper;
import cz.bravafen.farming.TallPlantHelper;
import cz.bravafen.farming.TreeGroundLootHelper;
import cz.bravafen.farming.TreeHarvestHelper;
import cz.bravafen.farming.TreeScanner;
import cz.bravafen.farming.WorkChunkHelper;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.profession.SlaveProfessions;
import cz.bravafen.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * All work state lives in the fields below. start() resets it; tick() and its helpers read and
 * mutate it. The pending lists, targetPos and the batch flags must stay consistent, because the
 * isXRunActive checks derive batch completion from them.
 */
public class FarmInChunkGoal extends Goal {
    /**
     * The reload value, in ticks, for chestScanCooldown. The counter fires when it has reached
     * zero and is then reloaded, so with no storage linked a link attempt happens about every five
     * seconds.
     */
    private static final int CHEST_SCAN_INTERVAL = 100;
    /**
     * Caps how many in-reach tree blocks are broken in one tick once the slave stands at a tree.
     */
    private static final int CHOP_BLOCKS_PER_TICK = 5;
    /**
     * Ticks the slave may spend walking toward one ground item before that item is blocked for a
     * while as unreachable.
     */
    private static final int COLLECT_APPROACH_TIMEOUT = 100;

    /**
     * COLLECT is the only kind whose target is an item entity UUID rather than targetPos.
     * beginCollectTask clears targetPos, so a non-null targetPos always belongs to HARVEST, CHOP
     * or PLANT.
     */
    private enum TaskType { HARVEST, PLANT, CHOP, COLLECT }

    private final SlaveEntity slave;
    private final SlaveNavigationRecovery navigationRecovery;
    /**
     * Mature crop positions from the last scan, consumed from the front. Entries whose approach
     * fails are discarded rather than requeued.
     */
    private final List<BlockPos> pendingCrops = new ArrayList<>();
    /**
     * Plant spots already sorted nearest first and capped to the seed count by findPlantableSpots.
     * Consumed from the front.
     */
    private final List<BlockPos> pendingPlantSpots = new ArrayList<>();
    /**
     * Tree blocks from the last scan. They are not consumed in order: the nearest valid block is
     * picked each time, leaves first, and it leaves the list only when chopped or pruned as
     * invalid.
     */
    private final List<BlockPos> pendingTreeBlocks = new ArrayList<>();
    /**
     * Position of the block currently being approached or worked. Null means the slave is idle or
     * collecting.
     */
    @Nullable private BlockPos targetPos;
    private TaskType targetTask = TaskType.HARVEST;
    /**
     * Ticks until the next full scan. It is decremented with a post-decrement, so it can sit
     * slightly below zero; secondsUntilNextScan clamps that to 0.
     */
    private int scanCooldown;
    private int chestScanCooldown;
    /**
     * Consecutive ticks without progress for each activity, compared against
     * FarmStuckHelper.IDLE_ESCAPE_TICKS in tickProgressEscape.
     */
    private int harvestIdleTicks;
    private int depositIdleTicks;
    private int plantIdleTicks;
    /**
     * Wander progress kept across ticks so idle wandering inside the chunk continues rather than
     * restarting every tick.
     */
    private final WorkChunkWanderHelper.State wanderState = new WorkChunkWanderHelper.State();
    /**
     * True while a scan-created batch of that kind is unfinished. Only one of the three is set by
     * a crop or tree scan, since each of those scans clears the other two.
     */
    private boolean activeHarvestBatch;
    private boolean activePlantBatch;
    private boolean activeChopBatch;
    /**
     * Set when at least one action in the batch actually produced drops or placed a plant. A batch
     * that did nothing earns no XP.
     */
    private boolean harvestBatchDidWork;
    private boolean plantBatchDidWork;
    private boolean chopBatchDidWork;
    /**
     * UUID of the ground item being collected. It is resolved to an entity every tick, so a
     * despawned or picked-up item simply ends the task.
     */
    @Nullable private UUID collectTargetId;
    private int collectApproachTicks;
    /**
     * Item skipped by collect searches until blockedCollectTargetTicks counts down to zero in
     * tick.
     */
    @Nullable private UUID blockedCollectTargetId;
    private int blockedCollectTargetTicks;
    /**
     * Whether the work chunk held melon or pumpkin stems at the last full scan. They decide which
     * stem fruits outside the chunk border are harvestable, and they are only refreshed when a
     * scan runs.
     */
    private boolean chunkHasMelonStem;
    private boolean chunkHasPumpkinStem;

    /**
     * Squared distance, so an escape teleport must move the slave at least 2 blocks. Both the
     * stand locators and isMeaningfulEscapeStand use it.
     */
    private static final double ESCAPE_TELEPORT_MIN_DISTANCE_SQ = 4.0;

    /**
     * Claims MOVE and LOOK, so the goal selector will not run this goal alongside another goal
     * that needs either flag.
     */
    public FarmInChunkGoal(SlaveEntity slave) {
        this.slave = slave;
        this.navigationRecovery = new SlaveNavigationRecovery(slave);
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Requires farming enabled, a work chunk, and a profession whose definition uses farm work,
     * excluding CHOVATEL and BUTCHER.
     */
    @Override
    public boolean canUse() {
        if (!slave.isFarmingEnabled() || slave.getWorkChunk() == null) {
            return false;
        }
        return SlaveProfessions.get(slave.getProfession()).usesFarmWork()
                && slave.getProfession() != SlaveProfession.CHOVATEL
                && slave.getProfession() != SlaveProfession.BUTCHER;
    }

    /**
     * Re-checking canUse means the goal stops on the first tick that farming is disabled, the work
     * chunk is cleared or the profession changes.
     */
    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    /**
     * Zeroes both cooldowns, so the first tick can try to link storage and scan right away, and
     * drops every queue, target and batch from an earlier run.
     */
    @Override
    public void start() {
        targetPos = null;
        pendingCrops.clear();
        pendingPlantSpots.clear();
        pendingTreeBlocks.clear();
        targetTask = TaskType.HARVEST;
        scanCooldown = 0;
        chestScanCooldown = 0;
        harvestIdleTicks = 0;
        depositIdleTicks = 0;
        plantIdleTicks = 0;
        wanderState.reset();
        activeHarvestBatch = false;
        activePlantBatch = false;
        activeChopBatch = false;
        harvestBatchDidWork = false;
        plantBatchDidWork = false;
        chopBatchDidWork = false;
        collectTargetId = null;
        collectApproachTicks = 0;
        blockedCollectTargetId = null;
        blockedCollectTargetTicks = 0;
        navigationRecovery.reset();
        slave.setNextScanSeconds(0);
    }

    /**
     * Clears targets, queues, batches and collect state. Unlike start it leaves the scan
     * cooldowns, idle counters and wander state untouched; start resets those on the next run.
     */
    @Override
    public void stop() {
        navigationRecovery.reset();
        targetPos = null;
        pendingCrops.clear();
        pendingPlantSpots.clear();
        pendingTreeBlocks.clear();
        activeHarvestBatch = false;
        activePlantBatch = false;
        activeChopBatch = false;
        harvestBatchDidWork = false;
        plantBatchDidWork = false;
        chopBatchDidWork = false;
        collectTargetId = null;
        collectApproachTicks = 0;
        blockedCollectTargetId = null;
        blockedCollectTargetTicks = 0;
        slave.setNextScanSeconds(0);
    }

    /**
     * The steps run in priority order and each returns once it has acted: storage problems, seed
     * restock, deposit, collect, the current target, pending queues, batch completion, then a new
     * scan. The finally block runs the idle watchdog whichever step returned.
     */
    @Override
    public void tick() {
        // This return sits outside the try, so client-side calls never reach the watchdog.
        if (slave.level().isClientSide || !(slave.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        ChunkPos workChunk = slave.getWorkChunk();
        try {
        if (workChunk == null) {
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_NO_WORK_CHUNK);
            slave.setNextScanSeconds(0);
            return;
        }

        // Only while no storage module and no chest is linked does the chest counter run. A linked
        // slave keeps whatever value it last had.
        if (slave.getLinkedStorageModule() == null && slave.getLinkedChest() == null) {
            if (chestScanCooldown-- <= 0) {
                chestScanCooldown = CHEST_SCAN_INTERVAL;
                slave.tryAssignLinkedChest(serverLevel);
            }
        }

        net.minecraft.core.BlockPos linkedChest = slave.getLinkedChest();
        // Unstorable harvest items block all work: the slave stops, reports NO_CHEST, shows the
        // chest-scan countdown and only wanders until the state clears.
        boolean hasUnstorableHarvest = ChestFinder.hasUnstorableHarvestItems(serverLevel, workChunk, slave.position(),
                linkedChest, slave.getDepositInventory(), slave.getOwnerUuid());
        if (hasUnstorableHarvest) {
            // Linked storage is revalidated first so the status reflects the current world before
            // players are notified.
            slave.validateLinkedWorkStorage(serverLevel);
            linkedChest = slave.getLinkedChest();
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_NO_CHEST);
            slave.setNextScanSeconds(secondsUntilNextChestScan());
            slave.notifyNearbyPlayersAboutMissingChest();
            slave.getNavigation().stop();
            maybeWanderInsideWorkChunk(serverLevel, workChunk);
            return;
        }

        // Runs only when something is waiting to be deposited and every storage option is reported
        // exhausted. Work pauses instead of filling the inventory further.
        if (slave.hasPendingDepositItems() && ChestFinder.isStorageExhausted(serverLevel, workChunk, linkedChest, slave.position(),
                slave.getDepositInventory(), slave.getOwnerUuid())) {
            // The idle interval is loaded only on entering CHEST_FULL. While the slave stays in
            // CHEST_FULL the cooldown only counts down to 0, which feeds the shown seconds, and
            // nothing reloads it here.
            if (slave.getFarmingStatus() != SlaveEntity.FARMING_STATUS_CHEST_FULL) {
                scanCooldown = slave.getIdleScanIntervalTicks();
            } else if (scanCooldown > 0) {
                scanCooldown--;
            }
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_CHEST_FULL);
            slave.setNextScanSeconds(secondsUntilNextScan());
            slave.notifyNearbyPlayersAboutFullChest();
            slave.getNavigation().stop();
            maybeWanderInsideWorkChunk(serverLevel, workChunk);
            return;
        }

        // Seeds are restocked from storage before deciding on deposits, so planting later in this
        // run can use them.
        restockSeeds(serverLevel, workChunk, linkedChest);

        // A deposit trip takes the whole tick. depositToChest either walks toward storage or
        // performs the deposit.
        if (shouldDepositNow()) {
            slave.updateDepositingStatus(serverLevel);
            slave.setNextScanSeconds(0);
            depositToChest(serverLevel);
            return;
        }

        // Counts the block on an unreachable ground item down to zero, then forgets it so that
        // item can be targeted again.
        if (blockedCollectTargetTicks > 0) {
            blockedCollectTargetTicks--;
            if (blockedCollectTargetTicks <= 0) {
                blockedCollectTargetId = null;
            }
        }

        // If the collect target vanished, performCollectTask returns false and the same tick falls
        // through to other work.
        if (targetTask == TaskType.COLLECT && performCollectTask(serverLevel, workChunk)) {
            return;
        }

        // A target from an earlier tick is revalidated each tick, because the world can change
        // while the slave walks.
        if (targetPos != null) {
            if (targetTask == TaskType.HARVEST) {
                slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_HARVESTING);
                slave.setNextScanSeconds(0);
                // A crop that is gone or no longer mature is dropped without re-queueing. The
                // pending queue supplies the next one.
                if (!isValidCropTarget(serverLevel, targetPos, workChunk)) {
                    targetPos = null;
                    return;
                }
                // At the crop with a full inventory, the slave deposits first and keeps targetPos,
                // so it returns to the same crop afterwards.
                if (isWithinHarvestReach(serverLevel, targetPos)) {
                    if (slave.isHarvestInventoryFull()) {
                        slave.updateDepositingStatus(serverLevel);
                        slave.setNextScanSeconds(0);
                        depositToChest(serverLevel);
                        return;
                    }
                    slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_HARVESTING);
                    slave.setNextScanSeconds(0);
                    // Harvesting takes one tick. Clearing the target lets the next tick pick the
                    // next crop from the queue.
                    harvestCrop(serverLevel, targetPos);
                    navigationRecovery.reset();
                    targetPos = null;
                    return;
                }
                // A failed approach abandons this crop. navigationRecovery may also blacklist the
                // position, which later scans filter out.
                if (!approachGoal(serverLevel, targetPos, SlaveNavigationRecovery.RecoveryMode.HARVEST)) {
                    targetPos = null;
                }
                return;
            }
            // Chop targets can change from tick to tick because the nearest valid tree block is
            // re-chosen, leaves before logs.
            if (targetTask == TaskType.CHOP) {
                slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_CHOPPING);
                slave.setNextScanSeconds(0);
                // Pruning before refreshing means refreshChopTarget never picks a block that was
                // already chopped or blacklisted.
                pruneInvalidPendingTreeBlocks(serverLevel, workChunk);
                refreshChopTarget(serverLevel, workChunk);
                // refreshChopTarget clears targetPos when no valid block remains, which ends the
                // chop run.
                if (targetPos == null) {
                    return;
                }
                if (!isValidTreeTarget(serverLevel, targetPos, workChunk)) {
                    removePendingTreeBlock(targetPos);
                    targetPos = null;
                    return;
                }
                // When one tree block is in reach, up to CHOP_BLOCKS_PER_TICK in-reach blocks are
                // chopped together, not just the target.
                if (isWithinHarvestReach(serverLevel, targetPos)) {
                    if (slave.isHarvestInventoryFull()) {
                        slave.updateDepositingStatus(serverLevel);
                        slave.setNextScanSeconds(0);
                        depositToChest(serverLevel);
                        return;
                    }
                    slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_CHOPPING);
                    slave.setNextScanSeconds(0);
                    chopTreeBlocksInReach(serverLevel, workChunk);
                    navigationRecovery.reset();
                    // Loot dropped by the chopping is picked up before moving to the next tree
                    // block.
                    if (tryStartCollectTask(serverLevel, workChunk)) {
                        return;
                    }
                    // After chopping, the nearest remaining block may already be in reach. In that
                    // case it is chopped next tick without moving; otherwise the slave walks
                    // toward it.
                    refreshChopTarget(serverLevel, workChunk);
                    if (targetPos != null
                            && !isWithinHarvestReach(serverLevel, targetPos)
                            && !approachChopGoal(serverLevel, targetPos)) {
                        targetPos = null;
                    }
                    return;
                }
                if (!approachChopGoal(serverLevel, targetPos)) {
                    targetPos = null;
                }
                return;
            }
            // Any remaining target here is a plant target. If auto-planting was turned off
            // meanwhile, the target and queued spots are discarded.
            if (slave.isAutoPlanting()) {
                slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_PLANTING);
                slave.setNextScanSeconds(0);
                if (!isValidPlantTarget(serverLevel, targetPos, workChunk)) {
                    targetPos = null;
                    return;
                }
                // Reach is judged against the block state the seed would place, not the current
                // block.
                if (isWithinHarvestReach(serverLevel, targetPos, getPlantActionState())) {
                    plantSeed(serverLevel, targetPos);
                    navigationRecovery.reset();
                    targetPos = null;
                    return;
                }
                if (!approachGoal(serverLevel, targetPos, SlaveNavigationRecovery.RecoveryMode.PLANT)) {
                    targetPos = null;
                }
                return;
            }
            targetPos = null;
            pendingPlantSpots.clear();
        }

        // With no active target, the queues are tried in the fixed order crops, trees, collect,
        // plant, so only one activity runs at a time.
        if (tryStartNextPendingCrop(serverLevel)) {
            return;
        }
        if (tryStartNextPendingTreeBlock(serverLevel)) {
            return;
        }
        if (tryStartCollectTask(serverLevel, workChunk)) {
            return;
        }
        if (tryStartNextPendingPlantSpot(serverLevel)) {
            return;
        }

        // Finishes any batch whose queue and target are both empty, awarding XP where it did work.
        // A finished plant batch also forces an immediate rescan.
        completeHarvestBatchIfNeeded();
        completeChopBatchIfNeeded();
        completePlantBatchIfNeeded();

        // Leftover queued entries could not be started above. They are retried once; if none
        // start, the scan timer is reloaded and the entries stay queued for later ticks.
        if (!pendingCrops.isEmpty() || !pendingTreeBlocks.isEmpty() || !pendingPlantSpots.isEmpty()) {
            if (!tryStartNextPendingCrop(serverLevel)
                    && !tryStartNextPendingTreeBlock(serverLevel)
                    && !tryStartCollectTask(serverLevel, workChunk)
                    && !tryStartNextPendingPlantSpot(serverLevel)) {
                scanCooldown = slave.getScanIntervalTicks();
                slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
                slave.setNextScanSeconds(secondsUntilNextScan());
            }
            return;
        }

        // Between scans the slave waits and wanders. The post-decrement means the scan fires on
        // the tick the counter is read at zero.
        if (scanCooldown-- > 0) {
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
            slave.setNextScanSeconds(secondsUntilNextScan());
            maybeWanderInsideWorkChunk(serverLevel, workChunk);
            return;
        }

        // The cooldown is reloaded before scanning, so an empty scan result falls back to waiting
        // for a full scan interval.
        scanCooldown = slave.getScanIntervalTicks();
        slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
        slave.setNextScanSeconds(secondsUntilNextScan());
        // Stem flags are refreshed at each scan so border fruit checks reflect stems currently in
        // the chunk.
        refreshStemPresence(serverLevel, workChunk);
        // Crops are searched only for professions that can harvest them. Blacklisted positions are
        // removed before queueing.
        List<BlockPos> crops = slave.getProfessionDefinition().canHarvestCrops()
                ? withoutBlacklisted(CropScanner.findMatureCrops(serverLevel, workChunk, slave.blockPosition(), 8))
                : List.of();
        // A crop scan replaces the tree queue and resets the chop and plant batches, so a harvest
        // batch runs alone.
        if (!crops.isEmpty()) {
            pendingCrops.clear();
            pendingCrops.addAll(crops);
            pendingTreeBlocks.clear();
            activeHarvestBatch = true;
            harvestBatchDidWork = false;
            activeChopBatch = false;
            chopBatchDidWork = false;
            activePlantBatch = false;
            plantBatchDidWork = false;
            if (tryStartNextPendingCrop(serverLevel)) {
                return;
            }
            scanCooldown = slave.getScanIntervalTicks();
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
            slave.setNextScanSeconds(secondsUntilNextScan());
            return;
        }

        // Tree blocks are scanned only when no mature crops were found, using the profession's
        // border around the chunk.
        List<BlockPos> treeBlocks = slave.getProfessionDefinition().canChopTrees()
                ? withoutBlacklisted(TreeScanner.findChoppableBlocks(
                serverLevel,
                workChunk,
                slave.getProfessionDefinition().treeHarvestBorder()))
                : List.of();
        if (!treeBlocks.isEmpty()) {
            pendingTreeBlocks.clear();
            pendingTreeBlocks.addAll(treeBlocks);
            activeChopBatch = true;
            chopBatchDidWork = false;
            activeHarvestBatch = false;
            harvestBatchDidWork = false;
            activePlantBatch = false;
            plantBatchDidWork = false;
            if (tryStartNextPendingTreeBlock(serverLevel)) {
                return;
            }
            scanCooldown = slave.getScanIntervalTicks();
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
            slave.setNextScanSeconds(secondsUntilNextScan());
            return;
        }

        // Loose tree loot on the ground is checked only after both crop and tree scans came back
        // empty.
        if (tryStartCollectTask(serverLevel, workChunk)) {
            return;
        }

        // Plant spots depend on the current seed slot and are capped to how many seeds can be
        // planted.
        List<BlockPos> plantSpots = slave.isAutoPlanting()
                ? withoutBlacklisted(findPlantableSpots(serverLevel, workChunk))
                : List.of();
        if (!plantSpots.isEmpty()) {
            pendingPlantSpots.clear();
            pendingPlantSpots.addAll(plantSpots);
            activePlantBatch = true;
            plantBatchDidWork = false;
            // Unlike the crop and tree branches, a failure to start reports PLANTING instead of
            // WAITING.
            if (tryStartNextPendingPlantSpot(serverLevel)) {
                return;
            }
            scanCooldown = slave.getScanIntervalTicks();
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_PLANTING);
            slave.setNextScanSeconds(secondsUntilNextScan());
            return;
        }

        // Nothing to do at all: the longer idle interval applies and wandering restarts from a
        // fresh state.
        scanCooldown = slave.getIdleScanIntervalTicks();
        slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
        slave.setNextScanSeconds(secondsUntilNextScan());
        wanderState.reset();
        maybeWanderInsideWorkChunk(serverLevel, workChunk);
        } finally {
            // Also runs after early returns, so idle counters advance on deposit, storage-problem
            // and waiting ticks.
            if (workChunk != null) {
                tickProgressEscape(serverLevel, workChunk);
            }
        }
    }

    /** Wanders inside the work chunk unless the slave has been released. */
    private void maybeWanderInsideWorkChunk(ServerLevel level, ChunkPos workChunk) {
        // A released slave stops moving instead of wandering, and its wander state is reset so any
        // later wander starts fresh.
        if (slave.isReleased()) {
            wanderState.reset();
            slave.getNavigation().stop();
            return;
        }
        WorkChunkWanderHelper.tick(slave, level, workChunk, wanderState);
    }

    /**
     * A run counts as active while its queue has entries or the current target is of its kind.
     */
    private boolean isHarvestRunActive() {
        return !pendingCrops.isEmpty() || (targetPos != null && targetTask == TaskType.HARVEST);
    }

    private boolean isPlantRunActive() {
        return !pendingPlantSpots.isEmpty() || (targetPos != null && targetTask == TaskType.PLANT);
    }

    private boolean isChopRunActive() {
        return !pendingTreeBlocks.isEmpty() || (targetPos != null && targetTask == TaskType.CHOP);
    }

    /**
     * Collect has no queue, so only a live collect target keeps that run active.
     */
    private boolean isCollectRunActive() {
        return targetTask == TaskType.COLLECT && collectTargetId != null;
    }

    /**
     * Deposits happen when the inventory is full, when a farmer bonus item is waiting, or between
     * runs. Planting runs never hold a deposit back.
     */
    private boolean shouldDepositNow() {
        if (!slave.hasPendingDepositItems()) {
            return false;
        }
        return slave.isHarvestInventoryFull()
                || slave.hasFarmerBonusItemPending()
                || (!isHarvestRunActive() && !isChopRunActive() && !isCollectRunActive());
    }

    /**
     * Teleports the slave closer to its current work when depositing, planting or
     * harvesting/chopping/collecting has made no progress for a while.
     */
    private void tickProgressEscape(ServerLevel level, ChunkPos workChunk) {
        // Activities are checked in priority order: deposit, then plant, then harvest. Only the
        // first active one counts idle ticks, and the counters of inactive activities reset. A
        // failed teleport keeps the count and retries every tick past the threshold.
        if (isDepositEscapeActive()) {
            depositIdleTicks++;
            if (depositIdleTicks >= FarmStuckHelper.IDLE_ESCAPE_TICKS
                    && teleportToDepositTarget(level, workChunk)) {
                depositIdleTicks = 0;
            }
            return;
        }
        depositIdleTicks = 0;

        if (isPlantEscapeActive()) {
            plantIdleTicks++;
            if (plantIdleTicks >= FarmStuckHelper.IDLE_ESCAPE_TICKS
                    && teleportToPlantTarget(level, workChunk)) {
                plantIdleTicks = 0;
            }
            return;
        }
        plantIdleTicks = 0;

        if (isHarvestEscapeActive()) {
            harvestIdleTicks++;
            if (harvestIdleTicks >= FarmStuckHelper.IDLE_ESCAPE_TICKS
                    && teleportToHarvestTarget(level, workChunk)) {
                harvestIdleTicks = 0;
            }
        } else {
            harvestIdleTicks = 0;
        }
    }

    /**
     * Counts as stuck on deposit only while the status is a depositing one and there is still
     * something to deposit.
     */
    private boolean isDepositEscapeActive() {
        return SlaveEntity.isDepositingStatus(slave.getFarmingStatus()) && slave.hasPendingDepositItems();
    }

    /**
     * Chopping and collecting share the harvest idle counter and the harvest escape.
     */
    private boolean isHarvestEscapeActive() {
        int status = slave.getFarmingStatus();
        return status == SlaveEntity.FARMING_STATUS_HARVESTING
                || status == SlaveEntity.FARMING_STATUS_CHOPPING
                || status == SlaveEntity.FARMING_STATUS_COLLECTING;
    }

    private boolean isPlantEscapeActive() {
        return slave.getFarmingStatus() == SlaveEntity.FARMING_STATUS_PLANTING;
    }

    /**
     * These resets are called on real progress (a drop, a deposit, a planted seed), so a slave
     * that keeps working never teleports.
     */
    private void markHarvestProgress() {
        harvestIdleTicks = 0;
    }

    private void markDepositProgress() {
        depositIdleTicks = 0;
    }

    private void markPlantProgress() {
        plantIdleTicks = 0;
    }

    /**
     * Asks for a standing spot near harvest work, including tree blocks when the profession chops
     * trees, that is at least 2 blocks from the slave.
     */
    private boolean teleportToHarvestTarget(ServerLevel level, ChunkPos workChunk) {
        boolean includeTrees = slave.getProfessionDefinition().canChopTrees();
        int treeBorder = slave.getProfessionDefinition().treeHarvestBorder();
        BlockPos stand = FarmEscapeLocator.findHarvestEscapeStand(
                level, workChunk, slave.position(), includeTrees, treeBorder, ESCAPE_TELEPORT_MIN_DISTANCE_SQ);
        // Rejects stands that would not actually move the slave, so a teleport counts as an escape
        // only when it makes real distance.
        if (stand == null || !isMeaningfulEscapeStand(stand)) {
            return false;
        }
        slave.teleportToFarmStand(stand);
        navigationRecovery.reset();
        return true;
    }

    /**
     * Finds a stand within storage reach of the linked chest or the owner's storage, with the same
     * minimum distance.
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
        if (stand == null || !isMeaningfulEscapeStand(stand)) {
            return false;
        }
        slave.teleportToFarmStand(stand);
        navigationRecovery.reset();
        return true;
    }

    /**
     * Tries a stand near storage first, then one by a feeding trough, then one near current plant
     * spots. The first non-null result wins.
     */
    private boolean teleportToPlantTarget(ServerLevel level, ChunkPos workChunk) {
        net.minecraft.world.phys.Vec3 from = slave.position();
        double storageReach = slave.getProfessionDefinition().storageReach();
        BlockPos stand = FarmEscapeLocator.findDepositEscapeStand(
                level, workChunk, from, slave.getLinkedChest(), storageReach,
                ESCAPE_TELEPORT_MIN_DISTANCE_SQ, slave.getOwnerUuid());
        if (stand == null) {
            stand = FeedingTroughHelper.findTroughEscapeStand(level, workChunk, from, ESCAPE_TELEPORT_MIN_DISTANCE_SQ);
        }
        if (stand == null) {
            stand = FarmEscapeLocator.findPlantEscapeStand(
                    level, findPlantableSpots(level, workChunk), from, ESCAPE_TELEPORT_MIN_DISTANCE_SQ);
        }
        if (stand == null || !isMeaningfulEscapeStand(stand)) {
            return false;
        }
        slave.teleportToFarmStand(stand);
        navigationRecovery.reset();
        return true;
    }

    /**
     * Measured from the slave to the centre of the stand block's floor. For example, a stand 1.5
     * blocks away horizontally gives 2.25, which is below 4.0 and is rejected.
     */
    private boolean isMeaningfulEscapeStand(BlockPos stand) {
        return slave.distanceToSqr(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5)
                >= ESCAPE_TELEPORT_MIN_DISTANCE_SQ;
    }

    /**
     * Picks the status of the first non-empty queue, crops before trees. With both empty it
     * reports PLANTING.
     */
    private int pendingFarmingStatus() {
        if (!pendingCrops.isEmpty()) {
            return SlaveEntity.FARMING_STATUS_HARVESTING;
        }
        if (!pendingTreeBlocks.isEmpty()) {
            return SlaveEntity.FARMING_STATUS_CHOPPING;
        }
        return SlaveEntity.FARMING_STATUS_PLANTING;
    }

    /**
     * Awards HARVEST_SPEED XP once per chop batch, and only if at least one block produced drops.
     */
    private void completeChopBatchIfNeeded() {
        if (activeChopBatch && !isChopRunActive()) {
            if (chopBatchDidWork) {
                slave.addSkillXp(SlaveSkill.HARVEST_SPEED, SlaveSkillProgress.HARVEST_SPEED_XP_PER_ACTION);
            }
            activeChopBatch = false;
            chopBatchDidWork = false;
        }
    }

    /**
     * A harvest batch that did work also gets a chance at the farmer harvest bonus item.
     * shouldDepositNow then deposits that item promptly.
     */
    private void completeHarvestBatchIfNeeded() {
        if (activeHarvestBatch && !isHarvestRunActive()) {
            if (harvestBatchDidWork) {
                slave.addSkillXp(SlaveSkill.HARVEST_SPEED, SlaveSkillProgress.HARVEST_SPEED_XP_PER_ACTION);
                FarmerHarvestBonusReward.tryAwardOnHarvestBatchComplete(slave);
            }
            activeHarvestBatch = false;
            harvestBatchDidWork = false;
        }
    }

    /**
     * Awards XP once per plant batch that placed at least one plant.
     */
    private void completePlantBatchIfNeeded() {
        if (activePlantBatch && !isPlantRunActive()) {
            if (plantBatchDidWork) {
                slave.addSkillXp(SlaveSkill.HARVEST_SPEED, SlaveSkillProgress.HARVEST_SPEED_XP_PER_ACTION);
            }
            activePlantBatch = false;
            plantBatchDidWork = false;
            // Rescan right away once a plant batch is finished.
            scanCooldown = 0;
        }
    }

    /**
     * Returns false when navigationRecovery gives up on the goal. Callers treat that as dropping
     * the target.
     */
    private boolean approachGoal(ServerLevel level, BlockPos goal, SlaveNavigationRecovery.RecoveryMode mode) {
        return navigationRecovery.navigate(level, goal, slave.getFarmNavigationSpeed(), mode);
    }

    /**
     * Chopping walks at the chop speed but uses the HARVEST recovery mode.
     */
    private boolean approachChopGoal(ServerLevel level, BlockPos goal) {
        return navigationRecovery.navigate(
                level, goal, slave.getChopNavigationSpeed(), SlaveNavigationRecovery.RecoveryMode.HARVEST);
    }

    /**
     * Pops crops until one can be approached. Blacklisted crops and crops whose approach fails are
     * discarded. With a full inventory the queue is left untouched so work resumes after
     * depositing.
     */
    private boolean tryStartNextPendingCrop(ServerLevel level) {
        if (slave.isHarvestInventoryFull()) {
            return false;
        }
        while (!pendingCrops.isEmpty()) {
            targetPos = pendingCrops.removeFirst();
            if (navigationRecovery.isBlacklisted(targetPos)) {
                targetPos = null;
                continue;
            }
            targetTask = TaskType.HARVEST;
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_HARVESTING);
            slave.setNextScanSeconds(0);
            // Returns true on the first crop whose approach starts. Its status and target are
            // already set for the next tick.
            if (approachGoal(level, targetPos, SlaveNavigationRecovery.RecoveryMode.HARVEST)) {
                return true;
            }
            targetPos = null;
        }
        return false;
    }

    /**
     * Tree blocks are not popped. The nearest valid one becomes the target and stays queued until
     * chopped or pruned.
     */
    private boolean tryStartNextPendingTreeBlock(ServerLevel level) {
        if (slave.isHarvestInventoryFull()) {
            return false;
        }
        final ChunkPos workChunk = slave.getWorkChunk();
        if (workChunk == null) {
            return false;
        }
        pruneInvalidPendingTreeBlocks(level, workChunk);
        BlockPos nearest = findNearestPendingTreeBlock(level, workChunk);
        if (nearest == null) {
            return false;
        }
        targetPos = nearest;
        targetTask = TaskType.CHOP;
        slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_CHOPPING);
        slave.setNextScanSeconds(0);
        // If the approach fails, targetPos still holds the block for this tick, and tick clears it
        // on the next pass through the CHOP branch.
        return approachChopGoal(level, targetPos);
    }

    /**
     * Without auto-planting or seeds the whole plant queue is dropped, since none of it could be
     * used.
     */
    private boolean tryStartNextPendingPlantSpot(ServerLevel level) {
        if (!slave.isAutoPlanting()) {
            pendingPlantSpots.clear();
            return false;
        }
        if (!slave.hasSeedsForPlanting()) {
            pendingPlantSpots.clear();
            return false;
        }

        while (!pendingPlantSpots.isEmpty()) {
            // Seeds are rechecked on every iteration because the queue can outlast the seed
            // supply.
            if (!slave.hasSeedsForPlanting()) {
                pendingPlantSpots.clear();
                return false;
            }
            targetPos = pendingPlantSpots.removeFirst();
            if (navigationRecovery.isBlacklisted(targetPos)) {
                targetPos = null;
                continue;
            }
            targetTask = TaskType.PLANT;
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_PLANTING);
            slave.setNextScanSeconds(0);
            if (approachGoal(level, targetPos, SlaveNavigationRecovery.RecoveryMode.PLANT)) {
                return true;
            }
            targetPos = null;
        }
        return false;
    }


    /**
     * Returns a new list without blacklisted positions. The input list is left unchanged.
     */
    private List<BlockPos> withoutBlacklisted(List<BlockPos> positions) {
        List<BlockPos> filtered = new ArrayList<>();
        for (BlockPos pos : positions) {
            if (!navigationRecovery.isBlacklisted(pos)) {
                filtered.add(pos);
            }
        }
        return filtered;
    }

    /**
     * Each call does at most one step: report a storage problem, walk toward the deposit spot, or
     * deposit.
     */
    private void depositToChest(ServerLevel level) {
        ChunkPos workChunk = slave.getWorkChunk();
        // Linked storage is revalidated before every deposit attempt so a removed chest is
        // noticed.
        slave.validateLinkedWorkStorage(level);
        net.minecraft.core.BlockPos linkedChest = slave.getLinkedChest();
        if (ChestFinder.hasUnstorableHarvestItems(level, workChunk, slave.position(), linkedChest, slave.getDepositInventory(),
                slave.getOwnerUuid())) {
            // Shortens the chest-link wait to at most 20 ticks, so tick retries linking storage
            // within a second.
            chestScanCooldown = Math.min(chestScanCooldown, 20);
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_NO_CHEST);
            slave.setNextScanSeconds(secondsUntilNextChestScan());
            slave.notifyNearbyPlayersAboutMissingChest();
            slave.getNavigation().stop();
            return;
        }
        // With no chest linked, one immediate link attempt is made before checking capacity.
        if (linkedChest == null) {
            slave.tryAssignLinkedChest(level);
            linkedChest = slave.getLinkedChest();
        }
        if (ChestFinder.isStorageExhausted(level, workChunk, linkedChest, slave.position(), slave.getDepositInventory(),
                slave.getOwnerUuid())) {
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_CHEST_FULL);
            slave.setNextScanSeconds(0);
            slave.notifyNearbyPlayersAboutFullChest();
            slave.getNavigation().stop();
            return;
        }
        // A null approach position means no reachable storage was found, which is reported as
        // NO_CHEST.
        BlockPos approachPos = ChestFinder.findDepositApproachPos(level, workChunk, linkedChest, slave.position(),
                slave.getDepositInventory(), slave.getOwnerUuid());
        if (approachPos == null) {
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_NO_CHEST);
            slave.setNextScanSeconds(0);
            slave.notifyNearbyPlayersAboutMissingChest();
            slave.getNavigation().stop();
            return;
        }
        BlockState approachState = level.getBlockState(approachPos);
        // Out of storage reach the slave walks toward the approach position. The deposit happens
        // on a later tick once it is in reach.
        if (!HarvestReach.canReachBlock(slave.position(), approachPos, approachState, null,
                slave.getProfessionDefinition().storageReach())) {
            slave.setDepositingStatusAt(level, approachPos);
            slave.setNextScanSeconds(0);
            navigationRecovery.navigate(
                    level, approachPos, slave.getFarmNavigationSpeed(),
                    SlaveNavigationRecovery.RecoveryMode.CHEST);
            return;
        }
        // A failed routed deposit at the storage is treated the same as full storage (CHEST_FULL).
        if (!ChestFinder.depositRouted(level, workChunk, linkedChest, slave.position(), slave.getDepositInventory(),
                slave.getOwnerUuid())) {
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_CHEST_FULL);
            slave.setNextScanSeconds(0);
            slave.notifyNearbyPlayersAboutFullChest();
            slave.getNavigation().stop();
            return;
        }
        // Some items remain after a successful deposit. The next approach position is looked up
        // and walked to unless it is already in reach.
        markDepositProgress();
        if (slave.hasPendingDepositItems()) {
            slave.setNextScanSeconds(0);
            BlockPos retryApproach = ChestFinder.findDepositApproachPos(level, workChunk, linkedChest, slave.position(),
                    slave.getDepositInventory(), slave.getOwnerUuid());
            if (retryApproach != null) {
                slave.setDepositingStatusAt(level, retryApproach);
                BlockState retryState = level.getBlockState(retryApproach);
                if (!HarvestReach.canReachBlock(
                        slave.position(), retryApproach, retryState, null, slave.getProfessionDefinition().storageReach())) {
                    navigationRecovery.navigate(
                            level,
                            retryApproach,
                            slave.getFarmNavigationSpeed(),
                            SlaveNavigationRecovery.RecoveryMode.CHEST);
                }
            } else {
                // No further storage position was found, so only the depositing status is
                // refreshed.
                slave.updateDepositingStatus(level);
            }
            return;
        }
        // Everything was deposited: the trip earns HARVEST_SPEED XP and navigation is reset for
        // new work.
        slave.addSkillXp(SlaveSkill.HARVEST_SPEED, SlaveSkillProgress.HARVEST_SPEED_XP_PER_ACTION);
        slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
        slave.setNextScanSeconds(0);
        navigationRecovery.reset();
        slave.getNavigation().stop();
    }

    /**
     * The inventory check is repeated here because drops must have somewhere to go.
     */
    private void harvestCrop(ServerLevel level, BlockPos pos) {
        if (slave.isHarvestInventoryFull()) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        // The replant callback lets the harvester spend one matching seed from the slave's seed
        // slot.
        List<ItemStack> drops = CropHarvester.harvest(level, pos, state, this::tryConsumeReplantSeed);
        if (!drops.isEmpty()) {
            markHarvestProgress();
            // YIELD_BONUS XP is per harvested crop, while HARVEST_SPEED XP is per finished batch.
            slave.addSkillXp(SlaveSkill.YIELD_BONUS, 1);
            harvestBatchDidWork = true;
        }
        // The yield multiplier is applied after the XP check, so it changes only how much is
        // stored, not whether progress is counted.
        drops = HarvestYield.applyMultiplier(drops, slave.getHarvestYieldMultiplier());
        // Drops go to the seed slot first and then to the harvest inventory. Whatever does not
        // fit is dropped at the crop position.
        for (ItemStack drop : drops) {
            ItemStack remaining = slave.insertSeedItem(drop);
            if (!remaining.isEmpty()) {
                remaining = slave.insertHarvestItem(remaining);
            }
            if (!remaining.isEmpty()) {
                Block.popResource(level, pos, remaining);
            }
        }
        // The slave stops moving after each harvest so the next tick's target choice starts from
        // its current position.
        slave.swing(InteractionHand.MAIN_HAND);
        slave.getNavigation().stop();
    }

    /**
     * Succeeds only when the seed slot holds the same item with the same components as the
     * template and more than the reserved count. For example, with a reserve of 1 a stack of 1 is
     * refused and a stack of 3 drops to 2.
     */
    private boolean tryConsumeReplantSeed(ItemStack seedTemplate) {
        if (seedTemplate.isEmpty()) {
            return false;
        }
        ItemStack seedStack = slave.getSeedStack();
        if (seedStack.isEmpty() || !ItemStack.isSameItemSameComponents(seedStack, seedTemplate)) {
            return false;
        }
        int reserve = slave.getSeedSlotPlayerWithdrawReserve();
        if (seedStack.getCount() <= reserve) {
            return false;
        }
        // The shrunk stack is written back into slot 0, and an emptied stack is replaced with
        // EMPTY.
        seedStack.shrink(1);
        if (seedStack.isEmpty()) {
            slave.getSeedInventory().setItem(0, ItemStack.EMPTY);
        } else {
            slave.getSeedInventory().setItem(0, seedStack);
        }
        return true;
    }

    /**
     * Chops the nearest in-reach blocks, leaves first, until the per-tick cap is hit, the queue
     * empties or the inventory fills.
     */
    private void chopTreeBlocksInReach(ServerLevel level, ChunkPos workChunk) {
        int chopped = 0;
        while (chopped < CHOP_BLOCKS_PER_TICK && !pendingTreeBlocks.isEmpty() && !slave.isHarvestInventoryFull()) {
            BlockPos next = findNearestPendingTreeBlockInReach(level, workChunk);
            if (next == null) {
                break;
            }
            // Only successful chops count toward the cap. Every tried block is removed from the
            // queue, so the loop always ends and a block that cannot be chopped is not retried.
            if (chopTreeBlock(level, next)) {
                chopped++;
            }
            removePendingTreeBlock(next);
        }
        // Swing, progress mark and stop happen once per tick, not once per block.
        if (chopped > 0) {
            markHarvestProgress();
            slave.swing(InteractionHand.MAIN_HAND);
            slave.getNavigation().stop();
        }
    }

    /**
     * Switching to a different nearest block resets navigation recovery so the earlier target's
     * failures do not count against the new one.
     */
    private void refreshChopTarget(ServerLevel level, ChunkPos workChunk) {
        BlockPos nearest = findNearestPendingTreeBlock(level, workChunk);
        if (nearest == null) {
            targetPos = null;
            return;
        }
        if (targetPos == null || !targetPos.equals(nearest)) {
            targetPos = nearest;
            targetTask = TaskType.CHOP;
            navigationRecovery.reset();
        }
    }

    /**
     * Leaves and Pam fruit blocks always win over logs, whatever the distance. For example, a leaf
     * at squared distance 30 beats a log at 2, so canopies are cleared before trunks. Blacklisted
     * and invalid blocks are skipped.
     */
    @Nullable
    private BlockPos findNearestPendingTreeBlock(ServerLevel level, ChunkPos workChunk) {
        net.minecraft.world.phys.Vec3 from = slave.position();
        BlockPos nearestLeaf = null;
        double nearestLeafDist = Double.MAX_VALUE;
        BlockPos nearestLog = null;
        double nearestLogDist = Double.MAX_VALUE;
        for (BlockPos pos : pendingTreeBlocks) {
            if (navigationRecovery.isBlacklisted(pos) || !isValidTreeTarget(level, pos, workChunk)) {
                continue;
            }
            double dist = HarvestReach.distanceSqToBlock(from, pos);
            BlockState state = level.getBlockState(pos);
            if (TreeHarvestHelper.isLeaves(state) || PamHc2TreesFruitDropHelper.isPamFruitBlock(state)) {
                if (dist < nearestLeafDist) {
                    nearestLeafDist = dist;
                    nearestLeaf = pos;
                }
            } else if (dist < nearestLogDist) {
                nearestLogDist = dist;
                nearestLog = pos;
            }
        }
        return nearestLeaf != null ? nearestLeaf : nearestLog;
    }

    /**
     * Same leaf-first choice as findNearestPendingTreeBlock, limited to blocks the slave can reach
     * from where it stands.
     */
    @Nullable
    private BlockPos findNearestPendingTreeBlockInReach(ServerLevel level, ChunkPos workChunk) {
        net.minecraft.world.phys.Vec3 from = slave.position();
        BlockPos nearestLeaf = null;
        double nearestLeafDist = Double.MAX_VALUE;
        BlockPos nearestLog = null;
        double nearestLogDist = Double.MAX_VALUE;
        for (BlockPos pos : pendingTreeBlocks) {
            if (navigationRecovery.isBlacklisted(pos)
                    || !isValidTreeTarget(level, pos, workChunk)
                    || !isWithinHarvestReach(level, pos)) {
                continue;
            }
            double dist = HarvestReach.distanceSqToBlock(from, pos);
            BlockState state = level.getBlockState(pos);
            if (TreeHarvestHelper.isLeaves(state) || PamHc2TreesFruitDropHelper.isPamFruitBlock(state)) {
                if (dist < nearestLeafDist) {
                    nearestLeafDist = dist;
                    nearestLeaf = pos;
                }
            } else if (dist < nearestLogDist) {
                nearestLogDist = dist;
                nearestLog = pos;
            }
        }
        return nearestLeaf != null ? nearestLeaf : nearestLog;
    }

    /**
     * Drops blacklisted blocks and blocks that are no longer choppable or have fallen outside the
     * tree border.
     */
    private void pruneInvalidPendingTreeBlocks(ServerLevel level, ChunkPos workChunk) {
        pendingTreeBlocks.removeIf(pos -> navigationRecovery.isBlacklisted(pos)
                || !isValidTreeTarget(level, pos, workChunk));
    }

    /**
     * Removes the first equal entry.
     */
    private void removePendingTreeBlock(BlockPos pos) {
        pendingTreeBlocks.remove(pos);
    }

    /**
     * Returns false without side effects when the inventory is full or the block is not choppable.
     * Otherwise it returns true, even when the chop yields no drops.
     */
    private boolean chopTreeBlock(ServerLevel level, BlockPos pos) {
        if (slave.isHarvestInventoryFull()) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        if (!TreeHarvestHelper.isChoppableForLumberjack(state)) {
            return false;
        }
        // Checked before chopping because the block is gone afterwards.
        boolean rubberLog = state.is(ModBlocks.RUBBER_LOG.get());
        List<ItemStack> drops = TreeHarvestHelper.chopForLumberjack(level, pos, state);
        if (!drops.isEmpty()) {
            markHarvestProgress();
            slave.addSkillXp(SlaveSkill.YIELD_BONUS, 1);
            chopBatchDidWork = true;
        }
        drops = HarvestYield.applyMultiplier(drops, slave.getHarvestYieldMultiplier());
        for (ItemStack drop : drops) {
            // Loot is normalized before storing. Items that fit neither the seed slot nor the
            // harvest inventory are dropped at the block.
            ItemStack normalized = TreeGroundLootHelper.normalizeCollectibleLoot(drop);
            ItemStack remaining = slave.insertSeedItem(normalized);
            if (!remaining.isEmpty()) {
                remaining = slave.insertHarvestItem(remaining);
            }
            if (!remaining.isEmpty()) {
                Block.popResource(level, pos, remaining);
            }
        }
        // A rubber log chop can award a latex bonus even when no drops were produced.
        if (rubberLog) {
            LumberjackLatexBonusReward.tryAwardOnRubberLogChop(slave);
        }
        return true;
    }

    /**
     * Reach with no action state, meaning the block as it currently stands.
     */
    private boolean isWithinHarvestReach(ServerLevel level, BlockPos targetPos) {
        return isWithinHarvestReach(level, targetPos, null);
    }

    /**
     * actionState lets planting check reach against the plant that will be placed rather than the
     * current block.
     */
    private boolean isWithinHarvestReach(ServerLevel level, BlockPos targetPos, @Nullable BlockState actionState) {
        BlockState blockState = level.getBlockState(targetPos);
        return HarvestReach.canReachBlock(slave.position(), targetPos, blockState, actionState);
    }

    /**
     * Null when the seed slot holds nothing placeable.
     */
    @Nullable
    private BlockState getPlantActionState() {
        return SeedSlotHelper.getPlantState(slave.getSeedStack());
    }

    /**
     * Records separately whether melon stems and pumpkin stems are present in the chunk.
     */
    private void refreshStemPresence(ServerLevel level, ChunkPos chunk) {
        chunkHasMelonStem = StemCropHelper.hasMelonStemInChunk(level, chunk);
        chunkHasPumpkinStem = StemCropHelper.hasPumpkinStemInChunk(level, chunk);
    }

    /**
     * Inside the chunk any supported crop type counts. Outside it, only stem fruits in the melon
     * and pumpkin border count, and only when the last scan found a matching stem in the chunk.
     */
    private boolean isValidCropTarget(ServerLevel level, BlockPos pos, ChunkPos chunk) {
        BlockState state = level.getBlockState(pos);
        if (WorkChunkHelper.isInsideChunk(chunk, pos)) {
            return CropUtils.isHarvestableCrop(state)
                    || IeHempHarvestHelper.isHarvestable(level, pos, state)
                    || SweetBerryHarvestHelper.isHarvestable(state)
                    || StemCropHelper.isStemFruit(state)
                    || TallPlantHelper.isHarvestableColumn(level, pos, state);
        }
        if (!WorkChunkHelper.isInMelonPumpkinHarvestBorder(chunk, pos)) {
            return false;
        }
        return StemCropHelper.isStemFruit(state)
                && StemCropHelper.shouldHarvestBorderFruit(state, chunkHasMelonStem, chunkHasPumpkinStem);
    }

    /**
     * Tree blocks may lie in a profession-defined border around the chunk, not just inside it.
     */
    private boolean isValidTreeTarget(ServerLevel level, BlockPos pos, ChunkPos chunk) {
        int border = slave.getProfessionDefinition().treeHarvestBorder();
        if (!WorkChunkHelper.isInHarvestBorder(chunk, pos, border)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        return TreeHarvestHelper.isChoppableForLumberjack(state);
    }

    /**
     * Rounds ticks up to whole seconds. For example, 21 ticks gives 2, 20 gives 1, and 0 or
     * negative gives 0.
     */
    private int secondsUntilNextScan() {
        return Math.max(0, (scanCooldown + 19) / 20);
    }

    /**
     * Same rounding as secondsUntilNextScan, applied to the chest link counter.
     */
    private int secondsUntilNextChestScan() {
        return Math.max(0, (chestScanCooldown + 19) / 20);
    }

    /**
     * Scans every column of the chunk from 8 blocks below to 8 blocks above the slave, clamped to
     * the build height. Candidates are sorted nearest first and capped to the plantable seed
     * count. For example, 40 spots and 12 seeds give the nearest 12.
     */
    private List<BlockPos> findPlantableSpots(ServerLevel level, ChunkPos chunk) {
        ItemStack seedStack = slave.getSeedStack();
        BlockState plantState = SeedSlotHelper.getPlantState(seedStack);
        // No placeable seed, or the slave may not use or plant it, means no spots at all.
        if (plantState == null || !slave.canUseAsSeed(seedStack) || !slave.canPlantSeeds()) {
            return List.of();
        }

        List<BlockPos> spots = new ArrayList<>();
        BlockPos origin = slave.blockPosition();
        int minY = Math.max(level.getMinBuildHeight(), origin.getY() - 8);
        int maxY = Math.min(level.getMaxBuildHeight() - 1, origin.getY() + 8);
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                for (int y = minY; y <= maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (canPlantAt(level, pos, plantState, chunk)) {
                        spots.add(pos.immutable());
                    }
                }
            }
        }
        Vec3 from = Vec3.atCenterOf(origin);
        spots.sort(Comparator.comparingDouble(pos -> from.distanceToSqr(Vec3.atCenterOf(pos))));
        int maxSpots = Math.min(spots.size(), slave.getPlantableSeedCount());
        // The result is a view backed by the freshly built list. Callers copy it into the pending
        // queue.
        return spots.subList(0, maxSpots);
    }

    /**
     * Re-run before each plant step because the target must still be in the work chunk and
     * plantable with whatever seed is currently held.
     */
    private boolean isValidPlantTarget(ServerLevel level, BlockPos pos, ChunkPos chunk) {
        if (!chunk.equals(new ChunkPos(pos))) {
            return false;
        }
        ItemStack seedStack = slave.getSeedStack();
        BlockState plantState = SeedSlotHelper.getPlantState(seedStack);
        if (plantState == null) {
            return false;
        }
        return canPlantAt(level, pos, plantState, chunk);
    }

    /**
     * Checks cheapest first: open dry space, then soil that holds the plant or can be tilled, then
     * root rules. Cactus, saplings and stem plants each get their own placement rule.
     */
    private boolean canPlantAt(ServerLevel level, BlockPos pos, BlockState plantState, ChunkPos workChunk) {
        BlockState currentState = level.getBlockState(pos);
        if (!FarmlandHelper.isPlantableSpace(currentState) || !level.getFluidState(pos).isEmpty()) {
            return false;
        }
        if (!hasViablePlantingConditions(level, pos, plantState)) {
            return false;
        }
        if (!TallPlantHelper.isValidRootPlantPos(level, pos, plantState.getBlock())) {
            return false;
        }
        if (TallPlantHelper.isCactus(plantState.getBlock())) {
            return TallPlantHelper.canPlantCactusAt(level, pos);
        }
        if (SeedSlotHelper.isSaplingBlock(plantState.getBlock())) {
            // Saplings and stems are refused when no work chunk is known, because their spacing
            // rules are defined relative to the chunk.
            return workChunk != null && SaplingPlantHelper.canPlantSaplingAt(workChunk, pos);
        }
        if (StemCropHelper.isStemPlant(plantState.getBlock())) {
            if (workChunk == null || !StemPlantHelper.canPlantStemAt(workChunk, pos)) {
                return false;
            }
            return StemCropHelper.canPlantStemAt(level, pos, plantState, false);
        }
        // Ordinary crops go through the same StemCropHelper check with its default arguments.
        return StemCropHelper.canPlantStemAt(level, pos, plantState);
    }

    /**
     * A spot counts as viable if the plant survives there now or the soil can be tilled for it
     * first.
     */
    private boolean hasViablePlantingConditions(ServerLevel level, BlockPos pos, BlockState plantState) {
        if (plantState.canSurvive(level, pos)) {
            return true;
        }
        return FarmlandHelper.canTillForPlant(level, pos, plantState);
    }

    /**
     * Validation runs again right before placing. If soil preparation fails, nothing is placed and
     * no seed is spent.
     */
    private void plantSeed(ServerLevel level, BlockPos pos) {
        ItemStack seedStack = slave.getSeedStack();
        BlockState plantState = SeedSlotHelper.getPlantState(seedStack);
        if (plantState == null || !slave.canPlantSeeds()) {
            return;
        }
        if (!canPlantAt(level, pos, plantState, slave.getWorkChunk())) {
            return;
        }
        FarmlandHelper.clearPlantObstacle(level, pos);
        if (!FarmlandHelper.prepareSoilForPlanting(level, pos, plantState)) {
            return;
        }
        level.setBlockAndUpdate(pos, plantState);
        // One seed is spent per placed plant and the slot is written back, replacing an emptied
        // stack with EMPTY.
        seedStack.shrink(1);
        if (seedStack.isEmpty()) {
            slave.getSeedInventory().setItem(0, ItemStack.EMPTY);
        } else {
            slave.getSeedInventory().setItem(0, seedStack);
        }
        markPlantProgress();
        plantBatchDidWork = true;
        slave.swing(InteractionHand.MAIN_HAND);
        slave.getNavigation().stop();
    }

    /**
     * Runs only when auto-planting and auto-restock are on and the slave reports it needs seeds.
     */
    private void restockSeeds(ServerLevel level, ChunkPos workChunk, @Nullable BlockPos chestPos) {
        if (!slave.isAutoPlanting() || !slave.isAutoSeedRestock() || !slave.needsSeedRestock()) {
            return;
        }
        ItemStack seedStack = slave.getSeedStack();
        // Fills toward SEED_SLOT_TARGET_COUNT, capped at the stack's own maximum. For example, a
        // target of 32 with 10 held requests 22.
        int target = Math.min(SlaveEntity.SEED_SLOT_TARGET_COUNT, seedStack.getMaxStackSize());
        int needed = target - seedStack.getCount();
        if (needed <= 0) {
            return;
        }
        // A locked seed slot passes a reserve of 1 to the withdrawal; otherwise it is 0.
        int reserve = slave.isSeedSlotLocked() ? 1 : 0;
        int withdrawn = ChestFinder.withdrawMatchingRouted(
                level, workChunk, slave.position(), chestPos, slave.getOwnerUuid(), seedStack, needed, reserve);
        // The withdrawn count is added straight to the seed slot's stack.
        seedStack.grow(withdrawn);
    }

    /**
     * Only tree-chopping professions collect, and only when there is room in the harvest
     * inventory.
     */
    private boolean tryStartCollectTask(ServerLevel level, ChunkPos workChunk) {
        if (!slave.getProfessionDefinition().canChopTrees() || slave.isHarvestInventoryFull()) {
            return false;
        }
        int border = slave.getProfessionDefinition().treeHarvestBorder();
        net.minecraft.world.phys.Vec3 from = slave.position();
        // The blocked item is ignored only while its timer runs.
        UUID blockedId = blockedCollectTargetTicks > 0 ? blockedCollectTargetId : null;
        ItemEntity item = TreeGroundLootHelper.findNearestWithinReach(level, workChunk, border, from);
        // An item already in reach is preferred. If there is none, or it is the blocked one, the
        // nearest item anywhere in the border is used instead, excluding the blocked one.
        if (item == null || (blockedId != null && item.getUUID().equals(blockedId))) {
            item = TreeGroundLootHelper.findNearest(level, workChunk, border, from, blockedId);
            if (item == null) {
                return false;
            }
        }
        return beginCollectTask(item);
    }

    /**
     * Clears targetPos so the CHOP and PLANT logic does not run while collecting. The approach
     * timer restarts for the new item.
     */
    private boolean beginCollectTask(ItemEntity item) {
        targetPos = null;
        targetTask = TaskType.COLLECT;
        collectTargetId = item.getUUID();
        collectApproachTicks = 0;
        slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_COLLECTING);
        slave.setNextScanSeconds(0);
        return true;
    }

    /**
     * Returns true when this tick was spent approaching or collecting. False lets tick go on to
     * other work the same tick.
     */
    private boolean performCollectTask(ServerLevel level, ChunkPos workChunk) {
        if (collectTargetId == null) {
            clearCollectTarget();
            return false;
        }
        ItemEntity item = resolveCollectTargetItem(level);
        if (item == null) {
            clearCollectTarget();
            return false;
        }
        if (!AnimalWorkHelper.isWithinCollectReach(slave.position(), item.position())) {
            collectApproachTicks++;
            // After COLLECT_APPROACH_TIMEOUT ticks out of reach, or when no path starts, the item
            // is blocked for one scan interval.
            if (collectApproachTicks >= COLLECT_APPROACH_TIMEOUT) {
                blockUnreachableCollectTarget();
                return false;
            }
            if (!slave.getNavigation().moveTo(
                    item.getX(), item.getY(), item.getZ(), slave.getFarmNavigationSpeed())) {
                blockUnreachableCollectTarget();
                return false;
            }
            return true;
        }
        // In reach, the approach timer resets and the pickup runs this tick.
        collectApproachTicks = 0;
        return collectGroundItem(level, workChunk, item);
    }

    /**
     * Re-checks the border and reach, because the item may have moved since the approach step.
     */
    private boolean collectGroundItem(ServerLevel level, ChunkPos workChunk, ItemEntity item) {
        int border = slave.getProfessionDefinition().treeHarvestBorder();
        if (!WorkChunkHelper.isInHarvestBorder(workChunk, item.blockPosition(), border)) {
            clearCollectTarget();
            return false;
        }
        if (!AnimalWorkHelper.isWithinCollectReach(slave.position(), item.position())) {
            blockUnreachableCollectTarget();
            return false;
        }
        // With a full inventory the collect task ends and the depositing status is set, so the
        // deposit logic takes over.
        if (slave.isHarvestInventoryFull()) {
            slave.updateDepositingStatus(level);
            clearCollectTarget();
            return true;
        }
        ItemStack stack = item.getItem().copy();
        stack = TreeGroundLootHelper.normalizeCollectibleLoot(stack);
        int originalCount = stack.getCount();
        ItemStack remaining = slave.insertHarvestItem(stack);
        // Collected is measured on the normalized stack. For example, a ground stack of 10 where 7
        // fit leaves 3 lying on the ground.
        int collected = originalCount - remaining.getCount();
        if (collected > 0) {
            // The ground item is shrunk by what was taken, and discarded when nothing is left, so
            // a partial pickup leaves the remainder in place.
            ItemStack onGround = item.getItem().copy();
            onGround.shrink(collected);
            if (onGround.isEmpty()) {
                item.discard();
            } else {
                item.setItem(onGround);
            }
            slave.swing(InteractionHand.MAIN_HAND);
            markHarvestProgress();
        }
        clearCollectTarget();
        navigationRecovery.reset();
        // Chains straight to the next loose item so a pile of drops is gathered without waiting
        // for a scan.
        if (!slave.isHarvestInventoryFull() && tryStartCollectTask(level, workChunk)) {
            return true;
        }
        return true;
    }

    /**
     * Null once the entity is gone, dead, empty, or no longer counts as collectible tree loot.
     */
    @Nullable
    private ItemEntity resolveCollectTargetItem(ServerLevel level) {
        if (collectTargetId == null) {
            return null;
        }
        Entity entity = level.getEntity(collectTargetId);
        if (entity instanceof ItemEntity item && item.isAlive() && !item.getItem().isEmpty()) {
            if (!TreeGroundLootHelper.isCollectibleTreeLoot(item.getItem())) {
                return null;
            }
            return item;
        }
        return null;
    }

    private void clearCollectTarget() {
        collectTargetId = null;
        collectApproachTicks = 0;
        // The task falls back to HARVEST, and COLLECTING falls back to WAITING, so no stale collect state
        // remains.
        if (targetTask == TaskType.COLLECT) {
            targetTask = TaskType.HARVEST;
        }
        if (slave.getFarmingStatus() == SlaveEntity.FARMING_STATUS_COLLECTING) {
            slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
        }
    }

    /**
     * Remembers the current item for one scan interval so collect searches pick another item
     * meanwhile.
     */
    private void blockUnreachableCollectTarget() {
        blockedCollectTargetId = collectTargetId;
        blockedCollectTargetTicks = slave.getScanIntervalTicks();
        clearCollectTarget();
    }
}
