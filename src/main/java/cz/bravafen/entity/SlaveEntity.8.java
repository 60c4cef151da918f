package cz.bravafen.entity;
import cz.bravafen.brain.api.BrainOwner;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.warrior.WarriorOrder;
import cz.bravafen.farming.BeeHarvestMode;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModItems;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

public class SlaveEntity extends PathfinderMob implements MenuProvider, BrainOwner<SlaveEntity> {
    /**
     * These flags are synced to clients, so each save-load path also sets them through entityData.
     */
    private static final EntityDataAccessor<Boolean> DATA_FARMING_ENABLED = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_FOLLOWING_PLAYER = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_RELEASED = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_WARRIOR_ORDER = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.INT);

    private WarriorOrder warriorOrder = WarriorOrder.PATROL;

    private int runnerRunTicksRemaining;
    private int runnerRestTicksRemaining;
    private boolean runnerOnTreadmill;

    /**
     * Butcher population threshold; clamped to 2..20 when loaded from a save.
     */
    private int butcherPopulationThreshold = 10;

    @Nullable
    private ChunkPos workChunk;
    @Nullable
    private ChunkPos wanderOriginChunk;
    @Nullable
    private BlockPos wanderCombatReturnPos;
    /** Warrior guard-post anchor. */
    @Nullable
    private BlockPos guardPostPos;
    @Nullable
    private BlockPos linkedChest;
    @Nullable
    private BlockPos linkedStorageModule;

    private final SimpleContainer harvestInventory = new SimpleContainer(36);
    private final SimpleContainer farmerBonusInventory = new SimpleContainer(1);

    // Game time at which the farmer and lumberjack bonus reward cooldowns end.
    private long farmerBonusRewardCooldownUntilGameTime;
    private long lumberjackLatexBonusCooldownUntilGameTime;
    private final SimpleContainer personalInventory = new SimpleContainer(36);
    private int starvationTicksRemaining;
    /** Ticks until next feeding bite from personal food. */
    private int foodBiteTicksRemaining;
    /** Fasting skill: ticks accumulated toward extra XP. */
    private int fastingXpTicksUntilReward;
    private boolean released;
    private int releaseTicksRemaining;
    private boolean releaseCockroachSwarm;
    @Nullable
    private UUID followTargetUuid;
    @Nullable
    private UUID ownerUuid;
    private boolean autoSeedRestock = true;
    private boolean seedSlotLocked = false;
    private boolean autoPlanting = true;
    private boolean autoFoodRestock = true;
    private BeeHarvestMode beeHarvestMode = BeeHarvestMode.HONEY_BOTTLE;
    private SlaveProfession profession = SlaveProfession.DEFAULT;

    /**
     * Walks the slots in order, merging into matching stacks until the first empty slot, which
     * takes the whole remaining stack. The passed stack is modified: it ends empty when everything
     * fit, otherwise the same object is returned holding the leftover count.
     */
    public ItemStack insertHarvestItem(ItemStack stack) {
        for (int i = 0; i < harvestInventory.getContainerSize(); i++) {
            ItemStack slot = harvestInventory.getItem(i);
            if (slot.isEmpty()) {
                harvestInventory.setItem(i, stack.copy());
                stack.setCount(0);
                return ItemStack.EMPTY;
            }
            if (ItemStack.isSameItemSameComponents(slot, stack)) {
                // For example, a slot holding 60 of a 64 stack and an incoming 10 moves 4, leaving
                // 6 for the next slots.
                int transfer = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                if (transfer > 0) {
                    slot.grow(transfer);
                    stack.shrink(transfer);
                    harvestInventory.setItem(i, slot);
                }
            }
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
        }
        return stack;
    }

    /**
     * Same fill order and stack mutation as insertHarvestItem, applied to the personal inventory.
     */
    public ItemStack insertPersonalItem(ItemStack stack) {
        for (int i = 0; i < personalInventory.getContainerSize(); i++) {
            ItemStack slot = personalInventory.getItem(i);
            if (slot.isEmpty()) {
                personalInventory.setItem(i, stack.copy());
                stack.setCount(0);
                return ItemStack.EMPTY;
            }
            if (ItemStack.isSameItemSameComponents(slot, stack)) {
                int transfer = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                if (transfer > 0) {
                    slot.grow(transfer);
                    stack.shrink(transfer);
                    personalInventory.setItem(i, slot);
                }
            }
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
        }
        return stack;
    }

    /**
     * Full only when every slot is at its max stack size; one empty or partial slot makes it not
     * full, whatever the item to insert.
     */
    public boolean isPersonalInventoryFull() {
        for (int i = 0; i < personalInventory.getContainerSize(); i++) {
            ItemStack stack = personalInventory.getItem(i);
            if (stack.isEmpty() || stack.getCount() < stack.getMaxStackSize()) {
                return false;
            }
        }
        return true;
    }

    public ItemStack getFarmerBonusStack() {
        return farmerBonusInventory.getItem(0);
    }

    public boolean isFarmerBonusInventoryEmpty() {
        return getFarmerBonusStack().isEmpty();
    }

    public boolean hasFarmerBonusItemPending() {
        return !isFarmerBonusInventoryEmpty();
    }

    /**
     * A configured cooldown of zero or less disables the check, regardless of any stored end time.
     */
    public boolean isFarmerBonusRewardOnCooldown() {
        int cooldown = SlavesConfig.getFarmerBonusRewardCooldownTicks();
        if (cooldown <= 0) {
            return false;
        }
        return level().getGameTime() < farmerBonusRewardCooldownUntilGameTime;
    }

    public void startFarmerBonusRewardCooldown() {
        int cooldown = SlavesConfig.getFarmerBonusRewardCooldownTicks();
        if (cooldown <= 0) {
            return;
        }
        // The end is stored as absolute game time, e.g. game time 1000 with a 600-tick cooldown
        // ends at 1600.
        farmerBonusRewardCooldownUntilGameTime = level().getGameTime() + cooldown;
    }

    public boolean isLumberjackLatexBonusOnCooldown() {
        int cooldown = SlavesConfig.getLumberjackBonusRewardCooldownTicks();
        if (cooldown <= 0) {
            return false;
        }
        return level().getGameTime() < lumberjackLatexBonusCooldownUntilGameTime;
    }

    public void startLumberjackLatexBonusCooldown() {
        int cooldown = SlavesConfig.getLumberjackBonusRewardCooldownTicks();
        if (cooldown <= 0) {
            return;
        }
        lumberjackLatexBonusCooldownUntilGameTime = level().getGameTime() + cooldown;
    }

    public boolean tryInsertFarmerBonusItem(ItemStack stack) {
        // Accepts a stack only while the single bonus slot is empty and the item is one of the two
        // bonus items.
        if (stack.isEmpty() || !isFarmerBonusInventoryEmpty()) {
            return false;
        }
        if (!isFarmerBonusItem(stack)) {
            return false;
        }
        // Only a copy is stored; the caller's stack keeps its count and must be reduced by the
        // caller.
        farmerBonusInventory.setItem(0, stack.copy());
        return true;
    }

    /**
     * True when any deposit slot (harvest grid or bonus slot) still holds items.
     */
    public boolean hasPendingDepositItems() {
        return !isHarvestInventoryEmpty() || hasFarmerBonusItemPending();
    }

    /**
     * Harvest grid and bonus slot; combined into one container only when both hold items.
     */
    public Container getDepositInventory() {
        if (isFarmerBonusInventoryEmpty()) {
            return harvestInventory;
        }
        if (isHarvestInventoryEmpty()) {
            return farmerBonusInventory;
        }
        // The bonus slot comes first in the combined container, so index 0 is the bonus item and
        // indices 1 to 36 are the harvest grid; a new wrapper is built on every call.
        return new CompoundContainer(farmerBonusInventory, harvestInventory);
    }

    private static boolean isFarmerBonusItem(ItemStack stack) {
        return stack.is(ModItems.STELLAR_SHARD.get()) || stack.is(ModItems.RESONANCE_CRYSTAL.get());
    }

    public boolean isHarvestInventoryEmpty() {
        for (int i = 0; i < harvestInventory.getContainerSize(); i++) {
            if (!harvestInventory.getItem(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean isHarvestInventoryFull() {
        for (int i = 0; i < harvestInventory.getContainerSize(); i++) {
            ItemStack stack = harvestInventory.getItem(i);
            if (stack.isEmpty() || stack.getCount() < stack.getMaxStackSize()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasPendingHarvestTask() {
        return hasPendingDepositItems();
    }

    /**
     * Restock is requested only while both auto-planting and auto-seed-restock are on and some
     * seeds are already held; an empty seed stack never asks for more.
     */
    public boolean needsSeedRestock() {
        if (!autoPlanting || !autoSeedRestock) {
            return false;
        }

        ItemStack seeds = getSeedStack();
        if (seeds.isEmpty()) {
            return false;
        }

        // For example, seeds with a max stack of 64 held at 40 need restocking, and a 16-max item
        // is topped up to 16.
        int targetAmount = Math.min(64, seeds.getMaxStackSize());
        return seeds.getCount() < targetAmount;
    }

    /**
     * Returns 0 without a work chunk, which matches chunk 0; check hasWorkChunk first.
     */
    public int getWorkChunkX() {
        return workChunk != null ? workChunk.x : 0;
    }

    public int getWorkChunkZ() {
        return workChunk != null ? workChunk.z : 0;
    }

    public boolean hasWorkChunk() {
        return workChunk != null;
    }

    /**
     * Integer.MIN_VALUE marks that no storage module is linked.
     */
    public int getLinkedStorageModuleX() {
        return linkedStorageModule != null ? linkedStorageModule.getX() : Integer.MIN_VALUE;
    }

    public int getLinkedStorageModuleY() {
        return linkedStorageModule != null ? linkedStorageModule.getY() : Integer.MIN_VALUE;
    }

    public int getLinkedStorageModuleZ() {
        return linkedStorageModule != null ? linkedStorageModule.getZ() : Integer.MIN_VALUE;
    }

    /**
     * Integer.MIN_VALUE marks that no chest is linked.
     */
    public int getLinkedChestX() {
        return linkedChest != null ? linkedChest.getX() : Integer.MIN_VALUE;
    }

    public int getLinkedChestY() {
        return linkedChest != null ? linkedChest.getY() : Integer.MIN_VALUE;
    }

    public int getLinkedChestZ() {
        return linkedChest != null ? linkedChest.getZ() : Integer.MIN_VALUE;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("FarmingEnabled", isFarmingEnabled());
        tag.putInt("FarmingStatus", getFarmingStatus());
        tag.putBoolean("ShowWorkChunk", isWorkChunkVisible());
        if (workChunk != null) {
            tag.putInt("WorkChunkX", workChunk.x);
            tag.putInt("WorkChunkZ", workChunk.z);
        }
        if (linkedChest != null) {
            tag.putInt("LinkedChestX", linkedChest.getX());
            tag.putInt("LinkedChestY", linkedChest.getY());
            tag.putInt("LinkedChestZ", linkedChest.getZ());
        }
        if (linkedStorageModule != null) {
            tag.putInt("LinkedStorageModuleX", linkedStorageModule.getX());
            tag.putInt("LinkedStorageModuleY", linkedStorageModule.getY());
            tag.putInt("LinkedStorageModuleZ", linkedStorageModule.getZ());
        }
        saveHarvestInventory(tag);
        saveFarmerBonusInventory(tag);
        savePersonalInventory(tag);
        saveCargoInventory(tag);
        saveSeedInventory(tag);
        saveFoodInventory(tag);
        saveWarriorPotionState(tag);
        saveSkills(tag);
        saveWarriorProgress(tag);
        saveRunnerProgress(tag);
        tag.putInt("StarvationTicks", starvationTicksRemaining);
        tag.putInt("FoodBiteTicks", foodBiteTicksRemaining);
        tag.putInt("FastingXpTicksUntilReward", fastingXpTicksUntilReward);
        tag.putBoolean("FoodSatietyAtStart", true);
        tag.putBoolean("FollowingPlayer", isFollowingPlayer());
        tag.putBoolean("AutoSeedRestock", autoSeedRestock);
        tag.putBoolean("SeedSlotLocked", seedSlotLocked);
        tag.putBoolean("AutoPlanting", autoPlanting);
        tag.putBoolean("AutoFoodRestock", autoFoodRestock);
        // Stored as the enum ordinal, so reordering BeeHarvestMode changes what existing saves
        // load as.
        tag.putInt("BeeHarvestMode", beeHarvestMode.ordinal());
        saveBottleInventory(tag);
        tag.putInt("ButcherPopulationThreshold", butcherPopulationThreshold);
        tag.putLong("FarmerBonusRewardCooldownUntil", farmerBonusRewardCooldownUntilGameTime);
        tag.putLong("LumberjackLatexBonusCooldownUntil", lumberjackLatexBonusCooldownUntilGameTime);
        if (followTargetUuid != null) {
            tag.putUUID("FollowTarget", followTargetUuid);
        }
        tag.putBoolean("Released", released);
        tag.putInt("ReleaseTicks", releaseTicksRemaining);
        tag.putBoolean("ReleaseCockroachSwarm", releaseCockroachSwarm);
        tag.putString("Profession", profession.getSerializedName());
        tag.putString("SkinId", getSkinId());
        // Stored by name, so it survives reordering of WarriorOrder, unlike the synced ordinal.
        tag.putString("WarriorOrder", warriorOrder.name());
        if (wanderOriginChunk != null) {
            tag.putInt("WanderOriginChunkX", wanderOriginChunk.x);
            tag.putInt("WanderOriginChunkZ", wanderOriginChunk.z);
        }
        if (wanderCombatReturnPos != null) {
            tag.putInt("WanderCombatReturnX", wanderCombatReturnPos.getX());
            tag.putInt("WanderCombatReturnY", wanderCombatReturnPos.getY());
            tag.putInt("WanderCombatReturnZ", wanderCombatReturnPos.getZ());
        }
        if (guardPostPos != null) {
            tag.putInt("GuardPostX", guardPostPos.getX());
            tag.putInt("GuardPostY", guardPostPos.getY());
            tag.putInt("GuardPostZ", guardPostPos.getZ());
        }
        if (ownerUuid != null) {
            tag.putUUID("OwnerUuid", ownerUuid);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Profession is read first because the auto-seed and auto-planting defaults further down
        // depend on it when their keys are missing.
        loadProfessionFromTag(tag);
        if (tag.contains("SkinId", Tag.TAG_STRING)) {
            setSkinId(tag.getString("SkinId"));
        }
        loadRunnerProgress(tag);
        boolean loadedFarming = tag.getBoolean("FarmingEnabled");
        entityData.set(DATA_FARMING_ENABLED, loadedFarming);
        setWorkChunkVisible(tag.getBoolean("ShowWorkChunk"));
        if (tag.contains("WorkChunkX") && tag.contains("WorkChunkZ")) {
            workChunk = new ChunkPos(tag.getInt("WorkChunkX"), tag.getInt("WorkChunkZ"));
        } else {
            workChunk = null;
        }
        loadWanderOriginChunk(tag);
        // Only the X key is checked; the chest position is written with all three keys together.
        if (tag.contains("LinkedChestX")) {
            linkedChest = new BlockPos(tag.getInt("LinkedChestX"), tag.getInt("LinkedChestY"), tag.getInt("LinkedChestZ"));
        } else {
            linkedChest = null;
        }
        if (tag.contains("LinkedStorageModuleX")) {
            linkedStorageModule = new BlockPos(
                    tag.getInt("LinkedStorageModuleX"),
                    tag.getInt("LinkedStorageModuleY"),
                    tag.getInt("LinkedStorageModuleZ")
            );
        } else {
            linkedStorageModule = null;
        }
        loadHarvestInventory(tag);
        loadFarmerBonusInventory(tag);
        loadBottleInventory(tag);
        loadPersonalInventory(tag);
        loadCargoInventory(tag);
        loadSeedInventory(tag);
        loadFoodInventory(tag);
        loadWarriorPotionState(tag);
        loadSkills(tag);
        loadWarriorProgress(tag);
        loadFoodState(tag);
        released = tag.getBoolean("Released");
        entityData.set(DATA_RELEASED, released);
        releaseTicksRemaining = tag.contains("ReleaseTicks") ? tag.getInt("ReleaseTicks") : 0;
        releaseCockroachSwarm = tag.getBoolean("ReleaseCockroachSwarm");
        if (tag.contains("FollowTarget")) {
            followTargetUuid = tag.getUUID("FollowTarget");
        } else {
            followTargetUuid = null;
        }
        // A saved order name wins; without one, FOLLOW is inferred from the FollowingPlayer flag,
        // else PATROL.
        if (tag.contains("WarriorOrder", Tag.TAG_STRING)) {
            warriorOrder = WarriorOrder.fromIdOrDefault(tag.getString("WarriorOrder"));
        } else if (tag.getBoolean("FollowingPlayer")) {
            warriorOrder = WarriorOrder.FOLLOW;
        } else {
            warriorOrder = WarriorOrder.PATROL;
        }
        // Following is restored only when a follow target UUID was also saved; otherwise the
        // target is cleared and a FOLLOW order falls back to PATROL, so an entity never keeps
        // following with no target.
        if (tag.getBoolean("FollowingPlayer") && followTargetUuid != null) {
            entityData.set(DATA_FOLLOWING_PLAYER, true);
        } else {
            entityData.set(DATA_FOLLOWING_PLAYER, false);
            if (warriorOrder == WarriorOrder.FOLLOW) {
                warriorOrder = WarriorOrder.PATROL;
            }
            followTargetUuid = null;
        }
        // The synced value is the ordinal and is set only after the fallbacks above have settled
        // the order.
        entityData.set(DATA_WARRIOR_ORDER, warriorOrder.ordinal());
        // Farming and following cannot both be active after a load; farming takes precedence and
        // following is stopped.
        if (isFarmingEnabled() && isFollowingPlayer()) {
            stopFollowing(false);
        }
        // A released entity saved with no countdown left gets a fresh 110-tick countdown.
        if (released && releaseTicksRemaining <= 0) {
            releaseTicksRemaining = 110;
        }
        syncCollarFrame();
        ownerUuid = tag.contains("OwnerUuid") ? tag.getUUID("OwnerUuid") : null;
        syncOwnerData();
        // Missing keys default on, except for the CHOVATEL profession.
        autoSeedRestock = readAutoSeedRestockDefault(tag);
        // A missing key loads as unlocked.
        seedSlotLocked = tag.contains("SeedSlotLocked") && tag.getBoolean("SeedSlotLocked");
        autoPlanting = readAutoPlantingDefault(tag);
        // A missing key loads as enabled.
        autoFoodRestock = !tag.contains("AutoFoodRestock") || tag.getBoolean("AutoFoodRestock");
        beeHarvestMode = readBeeHarvestMode(tag);
        loadBottleInventory(tag);
        butcherPopulationThreshold = readButcherPopulationThreshold(tag);
        // Missing cooldown keys load as 0, which is never ahead of game time, so no cooldown is
        // active.
        farmerBonusRewardCooldownUntilGameTime = tag.contains("FarmerBonusRewardCooldownUntil")
                ? tag.getLong("FarmerBonusRewardCooldownUntil")
                : 0L;
        lumberjackLatexBonusCooldownUntilGameTime = tag.contains("LumberjackLatexBonusCooldownUntil")
                ? tag.getLong("LumberjackLatexBonusCooldownUntil")
                : 0L;
        refreshFarmingAi();
        updateWorkChunkForceLoad();
        refreshFarmerHydrationRegistration();
        // A saved status is used as is; without one, runners derive it from their loaded progress,
        // so loadRunnerProgress must run earlier in this method.
        if (tag.contains("FarmingStatus")) {
            setFarmingStatus(tag.getInt("FarmingStatus"));
        } else if (isRunnerProfession()) {
            if (!isFarmingEnabled()) {
                setFarmingStatus(0);
            } else if (runnerOnTreadmill && runnerRunTicksRemaining > 0) {
                setFarmingStatus(19);
            } else if (runnerRestTicksRemaining > 0) {
                setFarmingStatus(18);
            } else {
                setFarmingStatus(2);
            }
        } else if (!tag.contains("FarmingStatus")) {
            setFarmingStatus(isFarmingEnabled() ? 2 : 0);
        }
        syncRunnerActionCountdown();
        // Warriors drop any farm state; a patrolling warrior without a saved origin chunk is
        // anchored where it loaded before the patrol is kicked off.
        if (profession == SlaveProfession.WARRIOR) {
            clearFarmProfessionState();
            if (warriorOrder == WarriorOrder.PATROL) {
                if (!hasWanderOriginChunk()) {
                    anchorPatrolOriginChunk();
                }
                kickstartWarriorPatrolAfterSpawn();
            }
        }
        applyProfessionCombatAttributes();
        restorePersistedHealth(tag);
    }

    private boolean readAutoSeedRestockDefault(CompoundTag tag) {
        if (tag.contains("AutoSeedRestock")) {
            return tag.getBoolean("AutoSeedRestock");
        }
        return profession != SlaveProfession.CHOVATEL;
    }

    private boolean readAutoPlantingDefault(CompoundTag tag) {
        if (tag.contains("AutoPlanting")) {
            return tag.getBoolean("AutoPlanting");
        }
        return profession != SlaveProfession.CHOVATEL;
    }

    private static BeeHarvestMode readBeeHarvestMode(CompoundTag tag) {
        if (!tag.contains("BeeHarvestMode")) {
            return BeeHarvestMode.HONEY_BOTTLE;
        }
        return BeeHarvestMode.fromId(tag.getInt("BeeHarvestMode"));
    }

    private static int readButcherPopulationThreshold(CompoundTag tag) {
        if (!tag.contains("ButcherPopulationThreshold")) {
            return 10;
        }
        // Saved values are clamped to 2..20, e.g. 25 loads as 20 and 0 loads as 2; a missing key
        // gives 10.
        return Math.max(2, Math.min(20, tag.getInt("ButcherPopulationThreshold")));
    }

}
