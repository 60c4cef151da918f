package cz.bravafen.entity;
import cz.bravafen.brain.api.BrainOwner;
import cz.bravafen.brain.util.BrainUtils;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.goal.WarriorWanderHelper;
import cz.bravafen.entity.warrior.WarriorCombat;
import cz.bravafen.entity.warrior.WarriorGuardLantern;
import cz.bravafen.entity.warrior.WarriorOrder;
import cz.bravafen.entity.warrior.WarriorPatrol;
import cz.bravafen.farming.BeeHarvestMode;
import cz.bravafen.farming.BeeWorkHelper;
import cz.bravafen.farming.ChestFinder;
import cz.bravafen.farming.ChestRouting;
import cz.bravafen.farming.FarmerHydratedChunks;
import cz.bravafen.farming.FluidTankHelper;
import cz.bravafen.farming.NetworkModuleStorage;
import cz.bravafen.menu.SlaveMenu;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModItems;
import cz.bravafen.world.SlaveWorkChunkLoader;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;

public class SlaveEntity extends PathfinderMob implements MenuProvider, BrainOwner<SlaveEntity> {

    /**
     * These values are synchronized to clients through entity data.
     */
    private static final EntityDataAccessor<Boolean> DATA_SHOW_WORK_CHUNK = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_FARMING_STATUS = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_NEXT_SCAN_SECONDS = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.INT);

    private WarriorOrder warriorOrder = WarriorOrder.PATROL;
    private final WarriorWanderHelper.State warriorPatrolState = new WarriorWanderHelper.State();
    /**
     * Starts at -100 so the first kickstart passes the 10-tick throttle even at tickCount 0, since
     * 0 - (-100) = 100.
     */
    private int lastPatrolKickstartTick = -100;
    /** Work chunk the slave is linked to. */
    @Nullable
    private ChunkPos workChunk;

    /** Patrol centre chunk. */
    @Nullable
    private ChunkPos wanderOriginChunk;

    @Nullable
    private BlockPos wanderCombatReturnPos;
    @Nullable
    private BlockPos guardPostPos;
    @Nullable
    private BlockPos guardLanternLightPos;
    @Nullable
    private ChunkPos registeredHydrationChunk;
    @Nullable
    private ChunkPos forcedWorkChunk;
    /** Optional main chest inside the work chunk (null = no main chest found). */
    @Nullable
    private BlockPos linkedChest;

    /** Nearest owned storage module for the work chunk. */
    @Nullable
    private BlockPos linkedStorageModule;

    /** Food inventory (1 slot). */
    private final SimpleContainer foodInventory = new SimpleContainer(1);

    /** Bottle inventory for beekeepers (1 slot). */
    private final SimpleContainer bottleInventory = new SimpleContainer(1);

    /** Skill levels/XP indexed by SlaveSkill.ordinal(). */
    private final int[] skillLevels = new int[SlaveSkill.values().length];
    private final int[] skillXp = new int[SlaveSkill.values().length];

    /** When true, the slave has been released and its AI is disabled. */
    private boolean released;

    @Nullable
    private UUID ownerUuid;

    private boolean autoSeedRestock = true;
    private boolean autoPlanting = true;
    private boolean autoFoodRestock = true;
    private BeeHarvestMode beeHarvestMode = BeeHarvestMode.HONEY_BOTTLE;

    private final Set<UUID> menuViewers = new HashSet<>();
    private final Set<UUID> adminMenuViewers = new HashSet<>();

    /** Toggles LivingEntity no-AI from the released flag. */
    public void refreshFarmingAi() {
        // A released slave has its AI switched off, and any other slave has it switched back on.
        setNoAi(released);
    }

    public boolean isPausedByMenu() {
        return !menuViewers.isEmpty();
    }

    /**
     * Active statuses are 1, 7 to 13, 17 and the depositing statuses 5 and 14 to 16. Farming must
     * also be enabled.
     */
    public boolean isActivelyFarming() {
        if (!isFarmingEnabled()) {
            return false;
        }
        int status = getFarmingStatus();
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

    public boolean isKeeperProfession() {
        return getProfession() == SlaveProfession.CHOVATEL;
    }

    public boolean isButcherProfession() {
        return getProfession() == SlaveProfession.BUTCHER;
    }

    /**
     * An open menu pauses wandering only while the farming status is not one of the active ones.
     */
    public boolean shouldPauseWanderingForMenu() {
        return isPausedByMenu() && !isActivelyFarming();
    }

    /** Records the viewer and stops navigation while the menu pauses wandering. */
    public void onMenuOpenedBy(Player player) {
        // A Set, so the same player opening twice counts once, and a single close removes them.
        menuViewers.add(player.getUUID());
        if (shouldPauseWanderingForMenu()) {
            getNavigation().stop();
        }
    }

    /** Removes the viewer and restarts an idle patrolling warrior. */
    public void onMenuClosedBy(Player player) {
        menuViewers.remove(player.getUUID());
        adminMenuViewers.remove(player.getUUID());
        // Both viewer sets are cleared first. Only a server-side warrior goes on to the patrol
        // restart.
        if (level().isClientSide() || !isWarriorProfession()) {
            return;
        }
        // Restarts only an idle patroller: PATROL order, no live target, no waypoint, and no
        // combat return position. hasActiveCombatTarget() may also clear stale targets here.
        if (getWarriorOrder() != WarriorOrder.PATROL || hasActiveCombatTarget()
                || getWarriorPatrolState().getPatrolWaypoint() != null
                || getWanderCombatReturnPos() != null) {
            return;
        }
        kickstartWarriorPatrol();
    }

    @Nullable
    public ChunkPos getWorkChunk() {
        return workChunk;
    }

    @Nullable
    public ChunkPos getWanderOriginChunk() {
        return wanderOriginChunk;
    }

    /**
     * Patrol territory centre; null unless the warrior order is PATROL.
     */
    @Nullable
    public ChunkPos getPatrolOriginChunk() {
        return warriorOrder == WarriorOrder.PATROL ? wanderOriginChunk : null;
    }

    public boolean hasWanderOriginChunk() {
        return wanderOriginChunk != null;
    }

    public void initializeWanderOriginChunk(BlockPos position) {
        wanderOriginChunk = new ChunkPos(position);
    }

    /**
     * Sets the patrol origin to the chunk of the current block position.
     */
    public void anchorPatrolOriginChunk() {
        initializeWanderOriginChunk(blockPosition());
    }

    public double getWarriorWanderSpeed() {
        return 0.75;
    }

    public double getWarriorCombatSpeed() {
        // 1.3 times the skill-based navigation speed. For example, a navigation speed of 1.0 gives
        // 1.3.
        return SlaveSkillModifiers.getNavigationSpeed(this) * 1.3;
    }

    @Nullable
    public BlockPos getWanderCombatReturnPos() {
        return wanderCombatReturnPos;
    }

    public void setWanderCombatReturnPos(BlockPos position) {
        // Stored as an immutable copy, so a mutable position passed in cannot move the stored
        // return point later.
        wanderCombatReturnPos = position.immutable();
    }

    public void clearWanderCombatReturnPos() {
        wanderCombatReturnPos = null;
    }

    @Nullable
    public BlockPos getGuardPostPos() {
        return guardPostPos;
    }

    public boolean hasGuardPostPos() {
        return guardPostPos != null;
    }

    public void setGuardPostPos(BlockPos position) {
        guardPostPos = position.immutable();
    }

    public void clearGuardPostPos() {
        guardPostPos = null;
    }

    @Nullable
    public BlockPos getGuardLanternLightPos() {
        return guardLanternLightPos;
    }

    public void setGuardLanternLightPos(@Nullable BlockPos position) {
        guardLanternLightPos = position == null ? null : position.immutable();
    }

    public void clearWanderCombatState() {
        wanderCombatReturnPos = null;
        resetWarriorOrderState();
    }

    /** Stops navigation and clears the Brain walk memories. */
    public void clearWarriorBrainMovementState() {
        getNavigation().stop();
        clearWarriorBrainWalkMemories();
    }

    public void clearWarriorBrainWalkMemories() {
        BrainUtils.clearMemories(this,
                MemoryModuleType.WALK_TARGET,
                MemoryModuleType.PATH,
                MemoryModuleType.LOOK_TARGET,
                MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
    }

    /**
     * Clears both the vanilla target and the Brain ATTACK_TARGET, so neither AI system keeps
     * fighting after an order change.
     */
    public void resetWarriorOrderState() {
        getNavigation().stop();
        clearWanderCombatReturnPos();
        clearGuardPostPos();
        setTarget(null);
        BrainUtils.clearMemory(this, MemoryModuleType.ATTACK_TARGET);
        clearWarriorBrainMovementState();
        warriorPatrolState.reset();
    }

    /**
     * Not a pure query: stale targets are cleared first. Then either a live vanilla target or a
     * live Brain ATTACK_TARGET counts as active.
     */
    public boolean hasActiveCombatTarget() {
        refreshStaleWarriorCombatTarget();

        LivingEntity target = getTarget();
        LivingEntity brainTarget = BrainUtils.getTargetOfEntity(this);
        return (target != null && target.isAlive() && !target.isRemoved())
                || (brainTarget != null && brainTarget.isAlive() && !brainTarget.isRemoved());
    }

    /**
     * Only for entities using the warrior brain. A living target is kept if the warrior is
     * retaliating against it or it is a valid combat target.
     */
    private void refreshStaleWarriorCombatTarget() {
        if (!usesWarriorBrain()) {
            return;
        }
        LivingEntity target = getTarget();
        if (target != null) {
            if (!target.isAlive() || target.isRemoved()) {
                setTarget(null);
            } else if (!WarriorCombat.isRetaliatingAgainst(this, target)
                    && !WarriorCombat.isValidCombatTarget(this, target)) {
                setTarget(null);
            }
        }
        LivingEntity brainTarget = BrainUtils.getTargetOfEntity(this);
        if (brainTarget != null) {
            if (!brainTarget.isAlive() || brainTarget.isRemoved()) {
                BrainUtils.clearMemory(this, MemoryModuleType.ATTACK_TARGET);
            } else if (!WarriorCombat.isRetaliatingAgainst(this, brainTarget)
                    && !WarriorCombat.isValidCombatTarget(this, brainTarget)) {
                BrainUtils.clearMemory(this, MemoryModuleType.ATTACK_TARGET);
                setTarget(null);
            }
        }
    }

    /**
     * Throttles kickstarts to one per 10 ticks. For example, after a run at tick 50, a call at
     * tick 59 is ignored and a call at tick 60 runs.
     */
    private void kickstartWarriorPatrol() {
        if (tickCount - lastPatrolKickstartTick < 10) {
            return;
        }
        lastPatrolKickstartTick = tickCount;
        WarriorPatrol.kickstart(this);
    }

    /** Starts the warrior patrol, limited to once every 10 ticks. */
    public void kickstartWarriorPatrolAfterSpawn() {
        kickstartWarriorPatrol();
    }

    /**
     * Links are dropped only when switching between two different non-null chunks. The field is
     * assigned before the server-side refresh because those calls read workChunk.
     */
    public void setWorkChunk(ChunkPos workChunk) {
        if (this.workChunk != null && workChunk != null
                && !this.workChunk.equals(workChunk)) {
            linkedChest = null;
            linkedStorageModule = null;
        }
        this.workChunk = workChunk;
        if (level() instanceof ServerLevel sl) {
            tryAssignLinkedChest(sl);
            updateWorkChunkForceLoad();
            refreshFarmerHydrationRegistration();
        }
    }

    /**
     * The chunk stays loaded only while the config allows it, the slave is not released, a work
     * chunk is set, and the slave is satiated.
     */
    public boolean keepsWorkChunkLoaded() {
        return SlavesConfig.WORK_CHUNK_FORCE_LOAD_ENABLED.get() && !released && workChunk != null && isSatiated();
    }

    /**
     * Runs only on the server. forcedWorkChunk always mirrors the single chunk this slave has
     * asked SlaveWorkChunkLoader to keep loaded.
     */
    public void updateWorkChunkForceLoad() {
        if (!(level() instanceof ServerLevel sl) || level().isClientSide) {
            return;
        }
        boolean shouldForce = keepsWorkChunkLoaded();
        ChunkPos target = shouldForce ? workChunk : null;
        // Releases the previously forced chunk before forcing a new one, so this slave never holds
        // a force-load on more than one chunk. A chunk change or losing keepsWorkChunkLoaded()
        // clears it here.
        if (forcedWorkChunk != null && (target == null || !forcedWorkChunk.equals(target))) {
            SlaveWorkChunkLoader.clear(sl, this, forcedWorkChunk);
            forcedWorkChunk = null;
        }
        // Forces only when the target differs from what is already held, so repeated calls with
        // the same chunk do not force it again.
        if (target != null && (forcedWorkChunk == null || !forcedWorkChunk.equals(target))) {
            SlaveWorkChunkLoader.force(sl, this, target);
            forcedWorkChunk = target;
        }
    }

    /**
     * Off the server, or with nothing forced, the field is only reset and SlaveWorkChunkLoader is
     * not called.
     */
    private void clearWorkChunkForceLoad() {
        if (!(level() instanceof ServerLevel sl) || forcedWorkChunk == null) {
            forcedWorkChunk = null;
            return;
        }
        SlaveWorkChunkLoader.clear(sl, this, forcedWorkChunk);
        forcedWorkChunk = null;
    }

    /**
     * Drops the hydration registration, the force-load and the guard lantern before the entity
     * leaves the level, so none of them outlive it.
     */
    @Override
    public void remove(Entity.RemovalReason reason) {
        clearFarmerHydrationRegistration();
        clearWorkChunkForceLoad();
        WarriorGuardLantern.clear(this);
        super.remove(reason);
    }

    /**
     * Only a FARMER with a work chunk registers. Objects.equals treats two nulls as equal, so an
     * unchanged or still-absent chunk is a no-op.
     */
    private void refreshFarmerHydrationRegistration() {
        if (level().isClientSide || !(level() instanceof ServerLevel sl)) {
            return;
        }
        ChunkPos target = getProfession() == SlaveProfession.FARMER ? workChunk : null;
        if (Objects.equals(registeredHydrationChunk, target)) {
            return;
        }
        // Unregisters the old chunk before registering the new one, so each slave holds at most
        // one hydration registration.
        if (registeredHydrationChunk != null) {
            FarmerHydratedChunks.unregister(sl, registeredHydrationChunk);
        }
        registeredHydrationChunk = target;
        if (target != null) {
            FarmerHydratedChunks.register(sl, target);
        }
    }

    private void clearFarmerHydrationRegistration() {
        if (registeredHydrationChunk != null && level() instanceof ServerLevel sl) {
            FarmerHydratedChunks.unregister(sl, registeredHydrationChunk);
            registeredHydrationChunk = null;
        }
    }

    @Nullable
    public BlockPos getLinkedChest() {
        return linkedChest;
    }

    @Nullable
    public BlockPos getLinkedStorageModule() {
        return linkedStorageModule;
    }

    /**
     * Links the nearest owned storage module and the main chest of the work chunk when not yet linked.
     */
    public void tryAssignLinkedChest(ServerLevel level) {
        // Professions without farm work, and slaves without a work chunk, lose both links.
        if (!getProfessionDefinition().usesFarmWork()) {
            linkedChest = null;
            linkedStorageModule = null;
            return;
        }
        if (workChunk == null) {
            linkedChest = null;
            linkedStorageModule = null;
            return;
        }
        // A storage module is looked up only when an owner is known. An existing module link is
        // kept until validateLinkedStorageModule drops it.
        if (linkedStorageModule == null) {
            UUID ownerUuid = getOwnerUuid();
            if (ownerUuid != null) {
                linkedStorageModule = NetworkModuleStorage
                        .findNearestStorageModule(level, workChunk, position(), ownerUuid);
            }
        }
        // An existing chest link is never replaced here. Only validateLinkedChest or a work-chunk
        // change clears it.
        if (linkedChest != null) {
            return;
        }
        linkedChest = ChestFinder.findMainChestInChunk(level, workChunk, position());
    }

    public void validateLinkedStorageModule(ServerLevel level) {
        if (linkedStorageModule == null) {
            return;
        }
        UUID ownerUuid = getOwnerUuid();
        if (ownerUuid == null
                || !NetworkModuleStorage.isOwnedStorageModule(level, linkedStorageModule, ownerUuid)) {
            linkedStorageModule = null;
        }
    }

    /**
     * Drops the storage module link, then the main chest link, when they are no longer valid.
     */
    public void validateLinkedWorkStorage(ServerLevel level) {
        validateLinkedStorageModule(level);
        validateLinkedChest(level);
    }

    public void validateLinkedChest(ServerLevel level) {
        if (linkedChest == null) {
            return;
        }
        // A linked chest is dropped once its block has no inventory or it has become a routed
        // chest.
        if (!ChestFinder.hasInventory(level, linkedChest)
                || ChestRouting.isRoutedChest(level, linkedChest)) {
            linkedChest = null;
        }
    }
    @Deprecated
    public void refreshLinkedChest(ServerLevel level) {
        tryAssignLinkedChest(level);
    }

    // ── Auto restock ────────────────────────────────────────────────────────

    public boolean isAutoSeedRestock() {
        return autoSeedRestock;
    }

    public void setAutoSeedRestock(boolean autoSeedRestock) {
        // For CHOVATEL, turning restock on requires a fluid tank in the work chunk. Otherwise
        // players are told and the flag stays off. Turning it off is always allowed.
        if (autoSeedRestock && !this.autoSeedRestock
                && getProfession() == SlaveProfession.CHOVATEL) {
            ChunkPos workChunk = this.workChunk;
            if (workChunk == null || !(level() instanceof ServerLevel sl)
                    || !FluidTankHelper.hasTankInChunk(sl, workChunk)) {
                notifyNearbyPlayers("message.slaves.slave.needs_fluid_tank");
                return;
            }
        }
        this.autoSeedRestock = autoSeedRestock;
    }

    public boolean isAutoPlanting() {
        return autoPlanting;
    }

    public void setAutoPlanting(boolean autoPlanting) {
        this.autoPlanting = autoPlanting;
    }

    public boolean isAutoFoodRestock() {
        return autoFoodRestock;
    }

    public void setAutoFoodRestock(boolean autoFoodRestock) {
        this.autoFoodRestock = autoFoodRestock;
    }

    /** Beekeeper hive harvest mode; HONEY_BOTTLE by default. */
    public BeeHarvestMode getBeeHarvestMode() {
        return beeHarvestMode;
    }

    public void cycleBeeHarvestMode() {
        beeHarvestMode = beeHarvestMode.toggle();
    }

    /**
     * Switches a beekeeper from HONEY_BOTTLE to HONEYCOMB mode when a full hive is waiting
     * but cannot be harvested in the current mode, and tells nearby players. Returns true
     * when the mode was switched.
     */
    public boolean tryFallbackFromHoneyBottleMode(ServerLevel level, ChunkPos chunk) {
        if (getProfession() != SlaveProfession.CHOVATEL
                || getBeeHarvestMode() != BeeHarvestMode.HONEY_BOTTLE) {
            return false;
        }
        if (BeeWorkHelper.findNearestFullBeeHive(level, chunk, position(), null) == null) {
            return false;
        }
        if (BeeWorkHelper.canHarvestWithMode(this, level, chunk)) {
            return false;
        }
        // Open menus are resynced so viewers see the switch to HONEYCOMB.
        notifyNearbyPlayers("message.slaves.slave.needs_bottles_for_honey");
        beeHarvestMode = BeeHarvestMode.HONEYCOMB;
        syncOpenSlaveMenus(level);
        return true;
    }

    /** Re-broadcasts menu state to players viewing this slave. */
    private void syncOpenSlaveMenus(ServerLevel level) {
        for (UUID viewerId : menuViewers) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(viewerId);
            // The player may have since opened another menu, so only a SlaveMenu bound to this
            // slave is updated.
            if (player != null
                    && player.containerMenu instanceof SlaveMenu menu
                    && menu.getSlave() == this) {
                menu.syncState();
                menu.broadcastChanges();
            }
        }
    }

    public Container getBottleInventory() {
        return bottleInventory;
    }

    public int getBottleCount() {
        ItemStack stack = bottleInventory.getItem(0);
        return stack.isEmpty() ? 0 : stack.getCount();
    }

    public void addBottles(int amount) {
        // Amounts of zero or less are ignored.
        if (amount <= 0) return;
        ItemStack stack = bottleInventory.getItem(0);
        if (stack.isEmpty()) {
            stack = new ItemStack(
                    Items.GLASS_BOTTLE, Math.min(amount, 64));
        } else {
            // Cap the stack at 64
            int space = 64 - stack.getCount();
            stack.grow(Math.min(amount, space));
        }
        // setItem stores the new or grown stack back in the slot.
        bottleInventory.setItem(0, stack);
    }

    public boolean consumeBottle() {
        ItemStack stack = bottleInventory.getItem(0);
        if (stack.isEmpty() || stack.getCount() <= 0) return false;
        stack.shrink(1);
        // The last bottle empties the slot, and false is returned only when there was nothing to
        // take.
        if (stack.isEmpty()) {
            bottleInventory.setItem(0, ItemStack.EMPTY);
        } else {
            bottleInventory.setItem(0, stack);
        }
        return true;
    }

    // ── Food Inventory ─────────────────────────────────────────────────────

    /** Returns the count of items in the food slot. */
    public int getFoodStackCount() {
        ItemStack stack = getFoodStack();
        return stack.isEmpty() ? 0 : stack.getCount();
    }

    // ── Trough Feeding ─────────────────────────────────────────────────────

    /**
     * Adds slops to the slave's food slot from a trough.
     */
    public void addSlopsFromTrough(int amount) {
        if (amount <= 0) return;
        ItemStack stack = getFoodStack();
        // A non-food item in the slot blocks the add, and the slops from this call are not stored.
        if (!stack.isEmpty() && !canUseAsFood(stack)) {
            return; // The slot holds something that is not food.
        }
        if (stack.isEmpty()) {
            stack = new ItemStack(
                    ModItems.SLOPS.get(), amount);
        } else {
            // The stack is copied before growing, so the slot contents change only through
            // setItem.
            stack = stack.copy();
            stack.grow(amount);
        }
        foodInventory.setItem(0, stack);
        // Called after the slot changes so the displayed food updates.
        syncFoodDisplayIfChanged();
    }

    // ── Work-chunk outline (synced to client) ───────────────────────────────

    public boolean isWorkChunkVisible() {
        return entityData.get(DATA_SHOW_WORK_CHUNK);
    }

    public void setWorkChunkVisible(boolean visible) {
        entityData.set(DATA_SHOW_WORK_CHUNK, visible);
    }

    // ── Farming status (synced) ─────────────────────────────────────────────

    public int getFarmingStatus() {
        return entityData.get(DATA_FARMING_STATUS);
    }

    public void setFarmingStatus(int status) {
        entityData.set(DATA_FARMING_STATUS, status);
    }

    /** Status 5 and 14–16 mean the slave is on its way to deposit. */
    public static boolean isDepositingStatus(int status) {
        return status == 5
                || status == 14
                || status == 15
                || status == 16;
    }

    public void setDepositingStatus(ServerLevel level, ChestFinder.DepositDestination destination) {
        // Maps the destination to status 14, 15 or 16. The switch covers every DepositDestination
        // value.
        int status = switch (destination) {
            case STORAGE_MODULE -> 14;
            case DRAWER -> 15;
            case CHEST -> 16;
        };
        setFarmingStatus(status);
    }

    public void setDepositingStatusAt(ServerLevel level, BlockPos approachPos) {
        setDepositingStatus(level, ChestFinder.DepositDestination.at(level, approachPos));
    }

    /** Sets the depositing status from the place the harvest would be deposited. */
    public void updateDepositingStatus(ServerLevel level) {
        ChunkPos workChunk = this.workChunk;
        // Without a work chunk, the status falls back to 16, the CHEST destination.
        if (workChunk == null) {
            setFarmingStatus(16);
            return;
        }
        BlockPos approachPos = ChestFinder.findDepositApproachPos(
                level, workChunk, linkedChest, position(), getDepositInventory(), ownerUuid);
        // A found approach position decides the destination from the block there. Otherwise the
        // harvest destination lookup is used.
        if (approachPos != null) {
            setDepositingStatusAt(level, approachPos);
            return;
        }
        setDepositingStatus(level, ChestFinder.DepositDestination.forHarvest(level, workChunk, position(),
                linkedChest, getDepositInventory(), ownerUuid));
    }

    // ── Scan progress (synced, seconds until next scan) ──────────────────────

    public int getNextScanSeconds() {
        return entityData.get(DATA_NEXT_SCAN_SECONDS);
    }

    public void setNextScanSeconds(int seconds) {
        // Negative values are clamped to 0.
        entityData.set(DATA_NEXT_SCAN_SECONDS, Math.max(seconds, 0));
    }

    // ── Skills ──────────────────────────────────────────────────────────────

    public int getSkillLevel(SlaveSkill skill) {
        // Clients read the packed synced value. The server reads the arrays indexed by ordinal.
        if (level().isClientSide) {
            return SlaveSkillProgress.unpackLevel(getSkillPacked(skill));
        }
        return skillLevels[skill.ordinal()];
    }

    public int getSkillXp(SlaveSkill skill) {
        if (level().isClientSide) {
            return SlaveSkillProgress.unpackXp(getSkillPacked(skill));
        }
        return skillXp[skill.ordinal()];
    }

}
