/*
 * Runs a butcher-profession slave's work inside its assigned chunk on the server. Each tick it
 * first checks storage. If harvest items have nowhere to go, or storage is exhausted while items
 * are held, it reports that status and wanders. Otherwise it restocks feed, then either deposits
 * the harvest inventory or works: it continues an active item-collect task, or on a scan it starts
 * a collect task, feeds all feedable animals, or kills one overpopulated animal. After the work
 * step, finalizeWorkRun grants skill XP when a run that did work ends, and tickDepositEscape
 * teleports the slave if it stays stuck in a depositing status. The task, target and
 * blocked-target fields are shared by these methods and cleared in start and stop.
 */
package cz.bravafen.entity.goal;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.SlaveSkill;
import cz.bravafen.entity.SlaveSkillProgress;
import cz.bravafen.farming.AnimalButcherHelper;
import cz.bravafen.farming.AnimalWorkHelper;
import cz.bravafen.farming.ChestFinder;
import cz.bravafen.farming.FarmEscapeLocator;
import cz.bravafen.farming.FarmStuckHelper;
import cz.bravafen.farming.HarvestReach;
import cz.bravafen.farming.WorkChunkHelper;
import cz.bravafen.profession.SlaveProfession;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public class ButcherInChunkGoal extends Goal {
	private final SlaveEntity slave;
	private final SlaveNavigationRecovery navigationRecovery;
	/**
	 * Kept across ticks so the wander helper can continue its movement between calls; only start
	 * resets it.
	 */
	private final WorkChunkWanderHelper.State wanderState = new WorkChunkWanderHelper.State();
	/**
	 * Tick countdown between scans. It is decremented after each comparison, so it can reach -1.
	 * It is set to the normal or the idle scan interval, and beginTask sets it to 0.
	 */
	private int scanCooldown;
	/**
	 * Ticks until the next attempt to auto-link a chest. Because of short-circuit evaluation, it
	 * is only decremented while neither a storage module nor a chest is linked.
	 */
	private int chestScanCooldown;
	/**
	 * Consecutive ticks spent in a depositing status with a non-empty harvest inventory. A
	 * successful deposit or an escape teleport resets it.
	 */
	private int depositIdleTicks;
	private static final int CHEST_SCAN_INTERVAL = 100;
	/**
	 * Squared distance, so the escape stand must be at least 2 blocks from the slave's current
	 * position.
	 */
	private static final double ESCAPE_TELEPORT_MIN_DISTANCE_SQ = 4.0;
	/**
	 * Ticks the slave may spend outside collect reach of its target before the target is blocked;
	 * 100 ticks is 5 seconds at 20 ticks per second.
	 */
	private static final int TASK_APPROACH_TIMEOUT = 100;
	@Nullable
	private TaskType activeTask;
	@Nullable
	private Vec3 targetPosition;
	@Nullable
	private UUID targetEntityId;
	/**
	 * Entity id skipped by loot searches while blockedTargetTicks is positive; tickButcherWork
	 * clears it when the counter reaches zero.
	 */
	@Nullable
	private UUID blockedTargetId;
	private int blockedTargetTicks;
	private int taskApproachTicks;
	/**
	 * Set by a kill, a feeding or a collected item, and consumed by completeWorkCycleIfNeeded when
	 * a run ends.
	 */
	private boolean workCycleDidWork;
	/**
	 * Run-active result from the previous tick, used to detect the active-to-inactive transition.
	 */
	private boolean wasWorkRunActive;

	public ButcherInChunkGoal(SlaveEntity slave) {
		this.slave = slave;
		this.navigationRecovery = new SlaveNavigationRecovery(slave);
		// Claims movement and look control so other goals using those flags do not run at the same
		// time.
		this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	/**
	 * canContinueToUse re-evaluates the same condition, so the goal stops as soon as farming is
	 * disabled, the chunk is unset or the profession changes.
	 */
	public boolean canUse() {
		return this.slave.isFarmingEnabled() && this.slave.getWorkChunk() != null
				&& this.slave.getProfession() == SlaveProfession.BUTCHER;
	}

	public boolean canContinueToUse() {
		return this.canUse();
	}

	/**
	 * Zeroing both cooldowns makes the first tick scan for work and try to link a chest
	 * immediately.
	 */
	public void start() {
		this.scanCooldown = 0;
		this.chestScanCooldown = 0;
		this.depositIdleTicks = 0;
		this.activeTask = null;
		this.targetPosition = null;
		this.targetEntityId = null;
		this.blockedTargetId = null;
		this.blockedTargetTicks = 0;
		this.taskApproachTicks = 0;
		this.workCycleDidWork = false;
		this.wasWorkRunActive = false;
		this.wanderState.reset();
		this.navigationRecovery.reset();
		this.slave.setNextScanSeconds(0);
	}

	/**
	 * Clears task state but keeps the scan cooldowns, depositIdleTicks and wanderState; start
	 * resets those on the next run.
	 */
	public void stop() {
		this.activeTask = null;
		this.targetPosition = null;
		this.targetEntityId = null;
		this.blockedTargetId = null;
		this.blockedTargetTicks = 0;
		this.workCycleDidWork = false;
		this.wasWorkRunActive = false;
		this.navigationRecovery.reset();
		this.slave.setNextScanSeconds(0);
	}

	public void tick() {
		// All work runs on the server level only, since the helpers need a ServerLevel.
		if (!this.slave.level().isClientSide && this.slave.level() instanceof ServerLevel serverLevel) {
			ChunkPos workChunk = this.slave.getWorkChunk();
			if (workChunk == null) {
				this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_NO_WORK_CHUNK);
				this.slave.setNextScanSeconds(0);
				return;
			}
			// The finally block makes the deposit-escape check run after the work step even if
			// that step throws.
			try {
				this.tickWork(serverLevel, workChunk);
			} finally {
				this.tickDepositEscape(serverLevel, workChunk);
			}
		}
	}

	/**
	 * finalizeWorkRun runs after every tickButcherWork call, including its early returns, so
	 * run-end detection sees every tick.
	 */
	private void tickWork(ServerLevel level, ChunkPos workChunk) {
		try {
			this.tickButcherWork(level, workChunk);
		} finally {
			this.finalizeWorkRun(level, workChunk);
		}
	}

	private void tickButcherWork(ServerLevel level, ChunkPos workChunk) {
		// Post-decrement check: at 0 the test passes and the cooldown is reset to 100. The next
		// attempt therefore comes when 0 is seen again, 101 ticks later.
		if (this.slave.getLinkedStorageModule() == null && this.slave.getLinkedChest() == null && this.chestScanCooldown-- <= 0) {
			this.chestScanCooldown = CHEST_SCAN_INTERVAL;
			this.slave.tryAssignLinkedChest(level);
		}
		BlockPos linkedChest = this.slave.getLinkedChest();
		if (ChestFinder.hasUnstorableHarvestItems(level, workChunk, this.slave.position(), linkedChest,
				this.slave.getHarvestInventory(), this.slave.getOwnerUuid())) {
			this.slave.validateLinkedWorkStorage(level);
			// NO_CHEST is used while some harvest items have nowhere to go. CHEST_FULL is used below
			// when storage is exhausted while items are held.
			this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_NO_CHEST);
			this.slave.setNextScanSeconds(this.secondsUntilNextChestScan());
			this.slave.notifyNearbyPlayersAboutMissingChest();
			this.slave.getNavigation().stop();
			this.maybeWanderInsideWorkChunk(level, workChunk);
		} else if (!this.slave.isHarvestInventoryEmpty()
				&& ChestFinder.isStorageExhausted(level, workChunk, linkedChest, this.slave.position(),
				this.slave.getHarvestInventory(), this.slave.getOwnerUuid())) {
			this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_CHEST_FULL);
			this.slave.setNextScanSeconds(this.secondsUntilNextScan());
			this.slave.notifyNearbyPlayersAboutFullChest();
			this.slave.getNavigation().stop();
			this.maybeWanderInsideWorkChunk(level, workChunk);
		} else {
			// Feed is restocked on every tick where storage is usable, before the deposit-or-work
			// decision.
			this.restockFeed(level, workChunk, linkedChest);
			if (!this.shouldDepositNow(level, workChunk)) {
				// performActiveTask returns false when the target is lost or blocked. In that case
				// this same tick falls through to a fresh scan.
				if (this.targetPosition != null && this.activeTask != null && this.performActiveTask(level, workChunk)) {
					return;
				}

				// The block timer only counts down on ticks where no task continued.
				if (this.blockedTargetTicks > 0) {
					--this.blockedTargetTicks;
					if (this.blockedTargetTicks <= 0) {
						this.blockedTargetId = null;
					}
				}

				// While the cooldown is positive, the scan is skipped unless a run is active, in
				// which case it scans at once. For example, a cooldown of 2 with nothing to do
				// waits on two ticks and scans on the third.
				if (this.scanCooldown-- > 0) {
					if (!this.isButcherRunActive(level, workChunk)) {
						this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
						this.slave.setNextScanSeconds(this.secondsUntilNextScan());
						this.maybeWanderInsideWorkChunk(level, workChunk);
						return;
					}
				}

				// Priority order is loot collection, then feeding, then culling; the first action
				// that succeeds ends the tick.
				this.scanCooldown = this.slave.getScanIntervalTicks();
				this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
				this.slave.setNextScanSeconds(this.secondsUntilNextScan());
				if (this.tryStartCollectTask(level, workChunk)) {
					return;
				}
				if (this.tryFeedAllInChunk(level, workChunk)) {
					return;
				}
				if (this.tryKillOverpopulatedInChunk(level, workChunk)) {
					return;
				}
				// Nothing to do, so the next scan uses the idle interval and the slave wanders
				// meanwhile.
				this.scanCooldown = this.slave.getIdleScanIntervalTicks();
				this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
				this.slave.setNextScanSeconds(this.secondsUntilNextScan());
				this.maybeWanderInsideWorkChunk(level, workChunk);
			} else {
				this.slave.updateDepositingStatus(level);
				this.slave.setNextScanSeconds(0);
				this.depositToChest(level);
			}
		}
	}

	/**
	 * A run counts as active if a task is in progress, unblocked loot lies in the chunk, any
	 * species exceeds the population threshold, or auto-planting is on and usable feed has a
	 * feedable animal. The result drives scan skipping, the deposit decision and run-end
	 * detection.
	 */
	private boolean isButcherRunActive(ServerLevel level, ChunkPos workChunk) {
		if (this.activeTask != null) {
			return true;
		}
		int threshold = this.slave.getButcherPopulationThreshold();
		Vec3 from = this.slave.position();
		java.util.UUID blockedId = this.blockedTargetTicks > 0 ? this.blockedTargetId : null;
		if (AnimalButcherHelper.findNearestLootItem(level, workChunk, from, blockedId) != null) {
			return true;
		}
		if (AnimalButcherHelper.hasOverpopulatedAnimals(level, workChunk, threshold)) {
			return true;
		}
		if (this.slave.isAutoPlanting() && this.slave.hasUsableFeed()) {
			return AnimalButcherHelper.hasFeedableAnimals(level, workChunk, this.slave.getSeedStack());
		}
		return false;
	}

	/**
	 * Deposits only while holding items and when the slave is already depositing (so a trip
	 * continues across ticks), the inventory is full, or no work remains.
	 */
	private boolean shouldDepositNow(ServerLevel level, ChunkPos workChunk) {
		if (this.slave.isHarvestInventoryEmpty()) {
			return false;
		} else if (SlaveEntity.isDepositingStatus(this.slave.getFarmingStatus())) {
			return true;
		} else if (this.slave.isHarvestInventoryFull()) {
			return true;
		} else {
			return !this.isButcherRunActive(level, workChunk);
		}
	}

	/**
	 * An item already within reach is preferred and compared to the blocked id here. Otherwise the
	 * nearest loot search itself excludes the blocked id.
	 */
	private boolean tryStartCollectTask(ServerLevel level, ChunkPos workChunk) {
		java.util.UUID blockedId = this.blockedTargetTicks > 0 ? this.blockedTargetId : null;
		Vec3 from = this.slave.position();

		ItemEntity item = AnimalButcherHelper.findNearestLootItemWithinReach(level, workChunk, from);
		if (item != null && (blockedId == null || !item.getUUID().equals(blockedId))) {
			return this.beginCollectTask(item);
		}

		item = AnimalButcherHelper.findNearestLootItem(level, workChunk, from, blockedId);
		if (item == null) {
			return false;
		}
		return this.beginCollectTask(item);
	}

	/**
	 * Always returns true so the caller ends the tick after starting the task.
	 */
	private boolean beginCollectTask(ItemEntity item) {
		// clearTarget turns COLLECTING back to WAITING.
		this.beginTask(TaskType.COLLECT, item.position(), item.getUUID(), SlaveEntity.FARMING_STATUS_COLLECTING);
		return true;
	}

	/**
	 * Kills at most one animal per call. It skips dead animals, babies and animals outside the
	 * harvest border with margin 1. If the inventory is full, it switches to a depositing status
	 * and stops looking.
	 */
	private boolean tryKillOverpopulatedInChunk(ServerLevel level, ChunkPos workChunk) {
		int threshold = this.slave.getButcherPopulationThreshold();
		java.util.List<LivingEntity> animals = AnimalButcherHelper.findOverpopulatedAnimalsToKill(level, workChunk, threshold);
		if (animals.isEmpty()) {
			return false;
		}

		this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_KILLING);
		this.slave.setNextScanSeconds(0);

		boolean killed = false;
		for (LivingEntity animal : animals) {
			if (!animal.isAlive() || animal.isBaby()) continue;
			if (!WorkChunkHelper.isInHarvestBorder(workChunk, animal.blockPosition(), 1)) continue;
			if (!this.slave.isHarvestInventoryFull()) {
				if (this.killAnimal(level, animal)) {
					killed = true;
					break;
				}
				continue;
			}
			this.slave.updateDepositingStatus(level);
			break;
		}

		if (killed) {
			// Each successful kill gives one yield-bonus XP, separate from the run-completion XP.
			this.slave.addSkillXp(SlaveSkill.YIELD_BONUS, 1);
			this.markWorkCycleProgress();
			this.slave.swing(InteractionHand.MAIN_HAND);
			this.scanCooldown = this.slave.getScanIntervalTicks();
			this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
			this.slave.setNextScanSeconds(this.secondsUntilNextScan());
			return true;
		}

		if (!SlaveEntity.isDepositingStatus(this.slave.getFarmingStatus())) {
			this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
		}
		return false;
	}

	/**
	 * Returns false for a dead animal or an empty drop list. The drop position is read before
	 * killAndLoot, so any overflow that does not fit the harvest inventory spawns where the animal
	 * stood.
	 */
	private boolean killAnimal(ServerLevel level, LivingEntity animal) {
		if (!animal.isAlive()) {
			return false;
		}
		Vec3 dropPos = animal.position();
		List<net.minecraft.world.item.ItemStack> drops = AnimalButcherHelper.killAndLoot(level, animal, this.slave, this.slave.getHarvestYieldMultiplier());
		if (drops.isEmpty()) {
			return false;
		}
		for (net.minecraft.world.item.ItemStack drop : drops) {
			net.minecraft.world.item.ItemStack remaining = this.slave.insertHarvestItem(drop);
			if (!remaining.isEmpty()) {
				ItemEntity groundItem = new ItemEntity(level, dropPos.x, dropPos.y, dropPos.z, remaining);
				level.addFreshEntity(groundItem);
			}
		}
		return true;
	}

	/**
	 * Feeds every feedable animal in one tick while feed lasts, one item per animal. If consuming
	 * the item fails after the feed effects were applied, the animal's love state is reset and
	 * feeding stops.
	 */
	private boolean tryFeedAllInChunk(ServerLevel level, ChunkPos workChunk) {
		if (!this.slave.isAutoPlanting() || !this.slave.hasUsableFeed()) {
			return false;
		}
		net.minecraft.world.item.ItemStack feedStack = this.slave.getSeedStack();
		java.util.List<LivingEntity> animals = AnimalButcherHelper.findAllFeedableAnimals(level, workChunk, feedStack);
		if (animals.isEmpty()) {
			return false;
		}

		this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_FEEDING);
		this.slave.setNextScanSeconds(0);

		int fedCount = 0;
		for (LivingEntity animal : animals) {
			if (!this.slave.hasUsableFeed()) break;
			if (!AnimalButcherHelper.canFeed(animal, feedStack)) continue;
			if (!AnimalButcherHelper.applyFeedEffects(level, animal)) continue;
			if (!this.slave.consumeFeedItem(1)) {
				AnimalButcherHelper.resetLove(animal);
				break;
			}
			++fedCount;
		}

		if (fedCount > 0) {
			this.markWorkCycleProgress();
			this.slave.swing(InteractionHand.MAIN_HAND);
			this.scanCooldown = this.slave.getScanIntervalTicks();
			this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
			this.slave.setNextScanSeconds(this.secondsUntilNextScan());
			return true;
		}

		this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
		return false;
	}

	/**
	 * A zero scan cooldown means a scan happens on the first tick after this task ends.
	 */
	private void beginTask(TaskType taskType, Vec3 targetPosition, java.util.UUID targetEntityId, int farmingStatus) {
		this.activeTask = taskType;
		this.targetPosition = targetPosition;
		this.targetEntityId = targetEntityId;
		this.scanCooldown = 0;
		this.slave.setFarmingStatus(farmingStatus);
		this.slave.setNextScanSeconds(0);
	}

	/**
	 * Follows the live entity's position each tick. Out of reach, it counts approach ticks and
	 * blocks the target at the timeout or when moveTo finds no path. In reach, it resets the
	 * counter and collects.
	 */
	private boolean performActiveTask(ServerLevel level, ChunkPos workChunk) {
		if (this.targetEntityId != null) {
			Entity tracked = level.getEntity(this.targetEntityId);
			if (tracked == null || !tracked.isAlive()) {
				this.clearTarget();
				return false;
			}
			this.targetPosition = tracked.position();
		}

		if (this.targetPosition != null && this.activeTask != null) {
			if (!AnimalWorkHelper.isWithinCollectReach(this.slave.position(), this.targetPosition)) {
				++this.taskApproachTicks;
				if (this.taskApproachTicks >= TASK_APPROACH_TIMEOUT) {
					this.blockUnreachableTarget();
					return false;
				}
				if (!this.approachTarget(this.targetPosition)) {
					this.blockUnreachableTarget();
					return false;
				}
				return true;
			}
			this.taskApproachTicks = 0;
			return this.collectGroundItem(level, workChunk);
		}

		this.clearTarget();
		return false;
	}

	/**
	 * Returns true even when nothing fit, so the tick ends. For example, a ground stack of 16 with
	 * room for 10 collects 10 and leaves 6 on the ground. A full inventory switches to depositing
	 * instead.
	 */
	private boolean collectGroundItem(ServerLevel level, ChunkPos workChunk) {
		ItemEntity item = this.resolveTargetItem(level);
		if (item == null) {
			this.clearTarget();
			return false;
		}
		if (!WorkChunkHelper.isInHarvestBorder(workChunk, item.blockPosition(), 1)) {
			this.clearTarget();
			return false;
		}
		if (!AnimalWorkHelper.isWithinCollectReach(this.slave.position(), item.position())) {
			this.blockUnreachableTarget();
			return false;
		}
		if (this.slave.isHarvestInventoryFull()) {
			this.slave.updateDepositingStatus(level);
			this.clearTarget();
			return true;
		}
		// The insert works on a copy, and the ground entity is then updated from the difference in
		// counts.
		net.minecraft.world.item.ItemStack stack = item.getItem().copy();
		int originalCount = stack.getCount();
		net.minecraft.world.item.ItemStack remaining = this.slave.insertHarvestItem(stack);
		int collected = originalCount - remaining.getCount();
		if (collected > 0) {
			net.minecraft.world.item.ItemStack onGround = item.getItem().copy();
			onGround.shrink(collected);
			if (onGround.isEmpty()) {
				item.discard();
			} else {
				item.setItem(onGround);
			}
			this.slave.swing(InteractionHand.MAIN_HAND);
			this.markWorkCycleProgress();
		}
		this.clearTarget();
		this.navigationRecovery.reset();
		return true;
	}

	@Nullable
	private ItemEntity resolveTargetItem(ServerLevel level) {
		if (this.targetEntityId == null) {
			return null;
		}
		Entity entity = level.getEntity(this.targetEntityId);
		if (entity instanceof ItemEntity item && item.isAlive() && !item.getItem().isEmpty() && AnimalButcherHelper.isCollectibleLootItem(item.getItem())) {
			return item;
		}
		return null;
	}

	/**
	 * Locked slots only top up their existing feed. Unlocked slots keep feed that a chunk animal
	 * accepts, topping it up if needed. Otherwise the method withdraws the first usable item from
	 * the chunk's feed demand and returns after one successful withdrawal.
	 */
	private void restockFeed(ServerLevel level, ChunkPos workChunk, @Nullable BlockPos chestPos) {
		if (!this.slave.isAutoPlanting()) {
			return;
		} else if (this.slave.isSeedSlotLocked()) {
			this.restockLockedFeed(level, workChunk, chestPos);
			return;
		} else {
			net.minecraft.world.item.ItemStack currentFeed = this.slave.getSeedStack();
			if (!currentFeed.isEmpty() && this.slave.canUseAsFeed(currentFeed)
					&& AnimalButcherHelper.hasFeedableAnimals(level, workChunk, currentFeed)) {
				if (this.slave.needsFeedRestock()) {
					this.restockLockedFeed(level, workChunk, chestPos);
				}
				return;
			}
			if (!AnimalButcherHelper.hasAnyFeedableAnimals(level, workChunk)) {
				return;
			}
			Iterable<Map.Entry<Item, Integer>> demands = AnimalButcherHelper.computeFeedDemand(level, workChunk);
			for (Map.Entry<Item, Integer> demand : demands) {
				net.minecraft.world.item.ItemStack template = new net.minecraft.world.item.ItemStack(demand.getKey());
				if (!this.slave.canUseAsFeed(template)) {
					continue;
				}
				// The amount is capped by the slot target, the item's max stack and the demand.
				// For example, a max stack of 16 and a demand of 5 gives 5 when the target is at
				// least 5.
				int target = Math.min(SlaveEntity.SEED_SLOT_TARGET_COUNT, template.getMaxStackSize());
				int withdrawAmount = Math.min(target, demand.getValue());
				if (withdrawAmount <= 0) {
					continue;
				}
				int withdrawn = ChestFinder.withdrawMatchingRouted(level, workChunk, this.slave.position(), chestPos, this.slave.getOwnerUuid(), template, withdrawAmount, 0);
				if (withdrawn <= 0) {
					continue;
				}
				net.minecraft.world.item.ItemStack acquired = template.copyWithCount(withdrawn);
				// A matching item merges into the current stack. Otherwise the feed held so far goes
				// to the harvest inventory (or the ground) and slot 0 is set to the withdrawn stack.
				if (!currentFeed.isEmpty() && net.minecraft.world.item.ItemStack.isSameItemSameComponents(currentFeed, acquired)) {
					currentFeed.grow(withdrawn);
				} else {
					if (!currentFeed.isEmpty()) {
						net.minecraft.world.item.ItemStack leftover = this.slave.insertHarvestItem(currentFeed.copy());
						if (!leftover.isEmpty()) {
							level.addFreshEntity(new ItemEntity(level, this.slave.getX(), this.slave.getY(), this.slave.getZ(), leftover));
						}
					}
					this.slave.getSeedInventory().setItem(0, acquired);
				}
				return;
			}
		}
	}

	/**
	 * needed is the gap to the target; for example, a target of 16 with 10 held requests 6. The
	 * stack grows by what was actually withdrawn. The reserve passed is 1 for a locked slot and 0
	 * for the unlocked top-up path.
	 */
	private void restockLockedFeed(ServerLevel level, ChunkPos workChunk, @Nullable BlockPos chestPos) {
		if (!this.slave.needsFeedRestock()) {
			return;
		}
		net.minecraft.world.item.ItemStack feedStack = this.slave.getSeedStack();
		int target = Math.min(SlaveEntity.SEED_SLOT_TARGET_COUNT, feedStack.getMaxStackSize());
		int needed = target - feedStack.getCount();
		if (needed <= 0) {
			return;
		}
		int reserve = this.slave.isSeedSlotLocked() ? 1 : 0;
		int withdrawn = ChestFinder.withdrawMatchingRouted(level, workChunk, this.slave.position(), chestPos, this.slave.getOwnerUuid(), feedStack, needed, reserve);
		feedStack.grow(withdrawn);
	}

	/**
	 * Re-validates storage each call, links a chest if none is linked, then walks toward the
	 * deposit approach point until it is within the profession's storage reach. Only then does it
	 * deposit, with CHEST_FULL reported when depositRouted fails.
	 */
	private void depositToChest(ServerLevel level) {
		ChunkPos workChunk = this.slave.getWorkChunk();
		this.slave.validateLinkedWorkStorage(level);
		BlockPos linkedChest = this.slave.getLinkedChest();
		if (workChunk != null) {
			if (ChestFinder.hasUnstorableHarvestItems(level, workChunk, this.slave.position(), linkedChest, this.slave.getHarvestInventory(), this.slave.getOwnerUuid())) {
				this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_NO_CHEST);
				this.slave.setNextScanSeconds(this.secondsUntilNextChestScan());
				this.slave.notifyNearbyPlayersAboutMissingChest();
				this.slave.getNavigation().stop();
			} else {
				if (linkedChest == null) {
					this.slave.tryAssignLinkedChest(level);
					linkedChest = this.slave.getLinkedChest();
				}
				if (ChestFinder.isStorageExhausted(level, workChunk, linkedChest, this.slave.position(), this.slave.getHarvestInventory(), this.slave.getOwnerUuid())) {
					this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_CHEST_FULL);
					this.slave.setNextScanSeconds(0);
					this.slave.notifyNearbyPlayersAboutFullChest();
					this.slave.getNavigation().stop();
					return;
				}
				BlockPos approachPos = ChestFinder.findDepositApproachPos(level, workChunk, linkedChest, this.slave.position(), this.slave.getHarvestInventory(), this.slave.getOwnerUuid());
				if (approachPos == null) {
					this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_NO_CHEST);
					this.slave.setNextScanSeconds(0);
					this.slave.notifyNearbyPlayersAboutMissingChest();
					this.slave.getNavigation().stop();
				} else if (!HarvestReach.canReachBlock(
						this.slave.position(), approachPos, level.getBlockState(approachPos), null, this.slave.getProfessionDefinition().storageReach())) {
					this.slave.setDepositingStatusAt(level, approachPos);
					this.slave.setNextScanSeconds(0);
					// The CHEST recovery mode is used here so that navigation toward storage can
					// recover if it gets stuck.
					this.navigationRecovery.navigate(level, approachPos, this.slave.getFarmNavigationSpeed(), SlaveNavigationRecovery.RecoveryMode.CHEST);
				} else if (!ChestFinder.depositRouted(level, workChunk, linkedChest, this.slave.position(), this.slave.getHarvestInventory(), this.slave.getOwnerUuid())) {
					this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_CHEST_FULL);
					this.slave.setNextScanSeconds(0);
					this.slave.getNavigation().stop();
				} else {
					this.markDepositProgress();
					// A partial deposit keeps the depositing status so that the next tick
					// continues. Only an emptied inventory grants XP and returns to WAITING.
					if (!this.slave.isHarvestInventoryEmpty()) {
						this.slave.updateDepositingStatus(level);
						this.slave.setNextScanSeconds(0);
					} else {
						this.slave.addSkillXp(SlaveSkill.HARVEST_SPEED, SlaveSkillProgress.HARVEST_SPEED_XP_PER_ACTION);
						this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
						this.slave.setNextScanSeconds(0);
						this.navigationRecovery.reset();
						this.slave.getNavigation().stop();
					}
				}
			}
		}
	}

	/**
	 * Returns the result of moveTo, which is false when no path is found; performActiveTask then
	 * blocks the target.
	 */
	private boolean approachTarget(Vec3 target) {
		return this.slave.getNavigation().moveTo(target.x, target.y, target.z, this.slave.getFarmNavigationSpeed());
	}

	/**
	 * The failed target is skipped for one scan interval's worth of ticks.
	 */
	private void blockUnreachableTarget() {
		this.blockedTargetId = this.targetEntityId;
		this.blockedTargetTicks = this.slave.getScanIntervalTicks();
		this.clearTarget();
	}

	private void clearTarget() {
		this.activeTask = null;
		this.targetPosition = null;
		this.targetEntityId = null;
		this.taskApproachTicks = 0;
		if (this.slave.getFarmingStatus() == SlaveEntity.FARMING_STATUS_COLLECTING) {
			this.slave.setFarmingStatus(SlaveEntity.FARMING_STATUS_WAITING);
		}
	}

	private void markDepositProgress() {
		this.depositIdleTicks = 0;
	}

	private void markWorkCycleProgress() {
		this.workCycleDidWork = true;
	}

	/**
	 * Completion fires only on the tick where the run goes from active to inactive, not on every
	 * idle tick.
	 */
	private void finalizeWorkRun(ServerLevel level, ChunkPos workChunk) {
		boolean workRunActive = this.isButcherRunActive(level, workChunk);
		if (this.wasWorkRunActive && !workRunActive) {
			this.completeWorkCycleIfNeeded();
		}
		this.wasWorkRunActive = workRunActive;
	}

	/**
	 * Grants harvest-speed XP once per completed run, and only if that run killed, fed or
	 * collected something.
	 */
	private void completeWorkCycleIfNeeded() {
		if (!this.workCycleDidWork) {
			return;
		}
		this.slave.addSkillXp(SlaveSkill.HARVEST_SPEED, SlaveSkillProgress.HARVEST_SPEED_XP_PER_ACTION);
		this.workCycleDidWork = false;
	}

	private void maybeWanderInsideWorkChunk(ServerLevel level, ChunkPos workChunk) {
		WorkChunkWanderHelper.tick(this.slave, level, workChunk, this.wanderState);
	}

	/**
	 * The counter only grows while the slave is depositing with items held. If teleporting fails
	 * after the threshold, it keeps growing and the teleport is retried every tick.
	 */
	private void tickDepositEscape(ServerLevel level, ChunkPos workChunk) {
		if (!this.isDepositEscapeActive()) {
			this.depositIdleTicks = 0;
		} else {
			++this.depositIdleTicks;
			// Teleport out after staying stuck in the depositing state for IDLE_ESCAPE_TICKS
			if (this.depositIdleTicks >= FarmStuckHelper.IDLE_ESCAPE_TICKS && this.teleportToDepositTarget(level, workChunk)) {
				this.depositIdleTicks = 0;
			}
		}
	}

	private boolean isDepositEscapeActive() {
		return SlaveEntity.isDepositingStatus(this.slave.getFarmingStatus()) && !this.slave.isHarvestInventoryEmpty();
	}

	/**
	 * Looks for a stand within storage reach of the linked chest and at least 2 blocks from the
	 * slave, then resets navigation recovery after teleporting.
	 */
	private boolean teleportToDepositTarget(ServerLevel level, ChunkPos workChunk) {
		BlockPos stand = FarmEscapeLocator.findDepositEscapeStand(
				level,
				workChunk,
				this.slave.position(),
				this.slave.getLinkedChest(),
				this.slave.getProfessionDefinition().storageReach(),
				ESCAPE_TELEPORT_MIN_DISTANCE_SQ,
				this.slave.getOwnerUuid());
		if (stand != null) {
			this.slave.teleportToFarmStand(stand);
			this.navigationRecovery.reset();
			return true;
		}
		return false;
	}

	/**
	 * Integer division by 20 ticks per second, floored at zero; for example, 45 ticks displays as
	 * 2.
	 */
	private int secondsUntilNextScan() {
		return Math.max(0, this.scanCooldown / 20);
	}

	private int secondsUntilNextChestScan() {
		return Math.max(0, this.chestScanCooldown / 20);
	}

	/**
	 * Only one task type exists, so activeTask being non-null always means item collection.
	 */
	private enum TaskType {
		COLLECT
	}
}
