package cz.bravafen.entity;
import cz.bravafen.brain.api.BrainOwner;
import cz.bravafen.data.BoundSlaveData;
import cz.bravafen.entity.warrior.WarriorOrder;
import cz.bravafen.farming.BeeHarvestMode;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.profession.SlaveProfessionDefinition;
import cz.bravafen.profession.SlaveProfessions;
import cz.bravafen.registry.ModDataComponents;
import cz.bravafen.registry.ModItems;
import cz.bravafen.registry.ModSounds;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.world.SlaveAuditTracker;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

public class SlaveEntity extends PathfinderMob implements MenuProvider, BrainOwner<SlaveEntity> {
    private static final EntityDataAccessor<Boolean> DATA_FOLLOWING_PLAYER = SynchedEntityData.defineId(SlaveEntity.class,
            EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<String> DATA_OWNER_UUID = SynchedEntityData.defineId(SlaveEntity.class,
            EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_WARRIOR_ORDER = SynchedEntityData.defineId(SlaveEntity.class,
            EntityDataSerializers.INT);
    private WarriorOrder warriorOrder = WarriorOrder.PATROL;
    private int butcherPopulationThreshold = 10;
    @Nullable
    private ChunkPos workChunk;
    @Nullable
    private ChunkPos wanderOriginChunk;
    @Nullable
    private BlockPos wanderCombatReturnPos;
    @Nullable
    private ChunkPos forcedWorkChunk;
    @Nullable
    private BlockPos linkedChest;
    @Nullable
    private BlockPos linkedStorageModule;
    /**
     * Harvest and personal inventories hold 36 slots each; cargo holds 108.
     */
    private final SimpleContainer harvestInventory = new SimpleContainer(36);
    private final SimpleContainer farmerBonusInventory = new SimpleContainer(1);
    private long farmerBonusRewardCooldownUntilGameTime;
    private long lumberjackLatexBonusCooldownUntilGameTime;
    private final SimpleContainer personalInventory = new SimpleContainer(36);
    private final SimpleContainer cargoInventory = new SimpleContainer(108);
    private final SimpleContainer seedInventory = new SimpleContainer(1);
    private final SimpleContainer foodInventory = new SimpleContainer(1);
    private int starvationTicksRemaining;
    private int foodBiteTicksRemaining;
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
    private final Set<UUID> adminMenuViewers = new HashSet<>();

    public double getCarrierFollowMovementSpeed() {
        return 0.3D;
    }

    public double getCarrierFollowNavigationSpeed() {
        return 1.3D;
    }

    public void restoreDefaultMovementSpeed() {
        var movementSpeed = getAttribute(Attributes.MOVEMENT_SPEED);
        movementSpeed.setBaseValue(getBaseMovementSpeed());
    }

    private double getBaseMovementSpeed() {
        // Professions vulnerable to combat damage walk at 0.3; all others walk at 0.25.
        return getProfessionDefinition().vulnerableToCombatDamage() ? 0.3D : 0.25D;
    }

    /** Applies the current profession's combat attributes without healing to full. */
    public void applyProfessionCombatAttributes() {
        applyProfessionCombatAttributes(false);
    }

    /**
     * Non-warriors get every combat attribute reset to fixed defaults. Warriors take their own
     * path and return early. Health is only touched on the server.
     */
    public void applyProfessionCombatAttributes(boolean healToFull) {
        boolean warrior = getProfessionDefinition().vulnerableToCombatDamage();
        if (warrior) {
            applyWarriorCombatAttributes(healToFull);
            return;
        }
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0D);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(getBaseMovementSpeed());
        getAttribute(Attributes.ARMOR).setBaseValue(0.0D);
        getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(0.0D);
        getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0.0D);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(0.0D);
        getAttribute(Attributes.ATTACK_SPEED).setBaseValue(4.0D);
        getAttribute(Attributes.LUCK).setBaseValue(0.0D);

        if (level().isClientSide) {
            return;
        }
        if (healToFull) {
            setHealth(getMaxHealth());
        } else {
            // Keeps current health but clamps it when max health dropped, e.g. 30 with a new max
            // of 20 becomes 20.
            setHealth(Math.min(getHealth(), getMaxHealth()));
        }
    }

    /**
     * Does nothing when Health is absent or not positive, so the current health stays. A saved 35
     * with a max of 20 restores 20.
     */
    private void restorePersistedHealth(CompoundTag tag) {
        if (!tag.contains("Health", Tag.TAG_ANY_NUMERIC)) {
            return;
        }
        float savedHealth = tag.getFloat("Health");
        if (savedHealth > 0) {
            setHealth(Math.min(savedHealth, getMaxHealth()));
        }
    }

    private double expectedWarriorMaxHealth() {
        return 20.0D + cz.bravafen.entity.warrior.WarriorStatModifiers.maxHealthBonus(getWarriorStatInvested(cz.bravafen.entity.warrior.WarriorStat.VITALITY));
    }

    /**
     * Reapplies warrior attributes only when max health or armor drifts more than 0.01 from the
     * stat-derived values. A 0.01 tolerance avoids rewriting on float noise. Skips the client and
     * any missing attribute.
     */
    private void ensureWarriorCombatAttributes() {
        if (!isWarriorProfession() || level().isClientSide) {
            return;
        }
        var maxHealth = getAttribute(Attributes.MAX_HEALTH);
        var armor = getAttribute(Attributes.ARMOR);
        if (maxHealth == null || armor == null) {
            return;
        }
        double expectedMaxHealth = expectedWarriorMaxHealth();
        double expectedArmor = cz.bravafen.entity.warrior.WarriorStatModifiers.armorBonus(
                getWarriorStatInvested(cz.bravafen.entity.warrior.WarriorStat.RESISTANCE));
        if (Math.abs(maxHealth.getBaseValue() - expectedMaxHealth) > 0.01D
                || Math.abs(armor.getBaseValue() - expectedArmor) > 0.01D) {
            applyWarriorCombatAttributes(false);
        }
    }

    /**
     * Base values are 20 health, 1 damage, 4 attack speed and 0 luck. Stat bonuses are added to
     * each, and movement speed follows the profession rule.
     */
    private void applyWarriorCombatAttributes(boolean healToFull) {
        int strength = getWarriorStatInvested(cz.bravafen.entity.warrior.WarriorStat.STRENGTH);
        int agility = getWarriorStatInvested(cz.bravafen.entity.warrior.WarriorStat.AGILITY);
        int vitality = getWarriorStatInvested(cz.bravafen.entity.warrior.WarriorStat.VITALITY);
        int resistance = getWarriorStatInvested(cz.bravafen.entity.warrior.WarriorStat.RESISTANCE);

        getAttribute(Attributes.MAX_HEALTH).setBaseValue(
                20.0D + cz.bravafen.entity.warrior.WarriorStatModifiers.maxHealthBonus(vitality));
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(getBaseMovementSpeed());
        getAttribute(Attributes.ARMOR).setBaseValue(
                cz.bravafen.entity.warrior.WarriorStatModifiers.armorBonus(resistance));
        getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(
                cz.bravafen.entity.warrior.WarriorStatModifiers.armorToughnessBonus(resistance));
        getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(
                cz.bravafen.entity.warrior.WarriorStatModifiers.knockbackResistanceBonus(resistance));
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(
                1.0D + cz.bravafen.entity.warrior.WarriorStatModifiers.strengthDamageBonus(strength));
        getAttribute(Attributes.ATTACK_SPEED).setBaseValue(
                4.0D + cz.bravafen.entity.warrior.WarriorStatModifiers.attackSpeedFlatBonus(agility));
        getAttribute(Attributes.LUCK).setBaseValue(
                0.0D + cz.bravafen.entity.warrior.WarriorStatModifiers.luckBonus(agility));

        if (level().isClientSide) {
            return;
        }
        if (healToFull) {
            setHealth(getMaxHealth());
        } else {
            setHealth(Math.min(getHealth(), getMaxHealth()));
        }
    }

    /**
     * Left alone while following, since follow code sets its own speed. The comparison is exact.
     */
    private void ensureDefaultMovementSpeed() {
        if (!isFollowingPlayer() && getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue() != getBaseMovementSpeed()) {
            restoreDefaultMovementSpeed();
        }
    }

    /**
     * The released flag makes repeated calls no-ops. Storage is ejected first, while the
     * profession and inventories are still intact.
     */
    public void beginRelease(Player player) {
        if (released) {
            return;
        }
        ejectProfessionStorageTo(player);
        setReleased(true);
        // The release countdown runs 110 ticks (5.5 seconds at 20 ticks per second).
        releaseTicksRemaining = 110;
        syncCollarFrame();
        stopFollowing(false);
        setFarmingEnabled(false);
        setWorkChunkVisible(false);
        closeOpenMenus();
        getNavigation().stop();
        // nextInt(100) yields 0..99, so values 0..29 give a 30% chance.
        releaseCockroachSwarm = random.nextInt(100) < 30;
        notifyNearbyPlayers(releaseCockroachSwarm
                ? "message.slaves.slave.release_farewell_cockroach"
                : "message.slaves.slave.release_farewell");
        if (isWarriorProfession()) {
            resetWarriorProgress();
        }
        SlaveAuditTracker.recordReleased(this, player);
        refreshFarmingAi();
        updateWorkChunkForceLoad();
    }

    private void playReleaseSound() {
        level().playSound(null, getX(), getY(), getZ(), ModSounds.SLAVE_RELEASE.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    public void setOwner(Player player) {
        this.ownerUuid = player.getUUID();
        syncOwnerData();
    }

    public void clearOwner() {
        this.ownerUuid = null;
        syncOwnerData();
    }

    /**
     * Always false when there is no owner.
     */
    public boolean isOwnedBy(Player player) {
        UUID ownerUuid = getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.getUUID());
    }

    /**
     * Falls back to the synced string when the field is null, e.g. where only the synced value has
     * been set.
     */
    @Nullable
    public UUID getOwnerUuid() {
        if (ownerUuid != null) {
            return ownerUuid;
        }
        return parseOwnerUuid(entityData.get(DATA_OWNER_UUID));
    }

    private void syncOwnerData() {
        // An empty string stands for "no owner"; parseOwnerUuid maps it back to null.
        entityData.set(DATA_OWNER_UUID, ownerUuid != null ? ownerUuid.toString() : "");
    }

    /**
     * Empty or malformed text yields null instead of throwing.
     */
    @Nullable
    private static UUID parseOwnerUuid(String uuidText) {
        if (uuidText == null || uuidText.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(uuidText);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public boolean isWorkChunkForceLoaded() {
        return forcedWorkChunk != null;
    }

    /**
     * Creative players may manage any slave, owned or not.
     */
    public boolean canManageMenu(Player player) {
        return isOwnedBy(player) || player.isCreative();
    }

    /**
     * Only creative players can open it, and never on a released slave. The viewer is recorded and
     * the entity id is written so the client menu can find this entity.
     */
    public void openMenuForAdmin(ServerPlayer player) {
        if (!isReleased() && player.isCreative()) {
            adminMenuViewers.add(player.getUUID());
            player.openMenu(this, buffer -> buffer.writeVarInt(getId()));
        }
    }

    public boolean tryRecallIntoCollar(ServerPlayer player) {
        if (released || !canManageMenu(player)) {
            return false;
        }
        return recallIntoCollar(player);
    }

    /**
     * Skips the ownership check that tryRecallIntoCollar applies, but still refuses released
     * slaves.
     */
    @Deprecated
    public boolean forceRecallIntoCollar(ServerPlayer player) {
        if (released) {
            return false;
        }
        return recallIntoCollar(player);
    }

    /**
     * Recall order: storage is ejected before the state tag is built, so inventories the
     * profession uses are already empty when saved. Menus close before discard() removes the
     * entity. If the inventory is full, the collar drops at the player instead of being lost.
     */
    private boolean recallIntoCollar(ServerPlayer player) {
        String name = getCustomName() != null
                ? getCustomName().getString()
                : SlaveMessages.text("entity.slaves.slave").getString();
        ejectProfessionStorageTo(player);
        CompoundTag state = createCollarStateTag();
        ItemStack collar = new ItemStack(ModItems.BOUND_SLAVE.get());
        collar.set(ModDataComponents.BOUND_SLAVE_DATA.get(), new BoundSlaveData(name, getSkinId(), state));
        if (!player.getInventory().add(collar)) {
            player.drop(collar, false);
        }
        SlaveAuditTracker.recordRecalled(this, player);

        closeOpenMenus();
        discard();
        return true;
    }

    /**
     * Builds the tag the collar item carries. applyCollarStateTag reads it back, so key names must
     * match on both sides.
     */
    public CompoundTag createCollarStateTag() {
        CompoundTag tag = new CompoundTag();
        if (getCustomName() != null) {
            tag.putString("CustomName", getCustomName().getString());
        }
        saveSkills(tag);
        saveSeedInventory(tag);
        saveFoodInventory(tag);
        tag.putInt("StarvationTicks", starvationTicksRemaining);
        tag.putInt("FoodBiteTicks", foodBiteTicksRemaining);
        tag.putInt("FastingXpTicksUntilReward", fastingXpTicksUntilReward);
        tag.putBoolean("FoodSatietyAtStart", true);
        tag.putBoolean("AutoSeedRestock", autoSeedRestock);
        tag.putBoolean("SeedSlotLocked", seedSlotLocked);
        tag.putBoolean("AutoPlanting", autoPlanting);
        tag.putBoolean("AutoFoodRestock", autoFoodRestock);
        // Stored by ordinal, so reordering BeeHarvestMode changes what existing collars load.
        tag.putInt("BeeHarvestMode", beeHarvestMode.ordinal());
        saveBottleInventory(tag);
        tag.putInt("ButcherPopulationThreshold", butcherPopulationThreshold);
        savePersonalInventory(tag);
        saveCargoInventory(tag);
        saveEquipment(tag);
        if (wanderOriginChunk != null) {
            tag.putInt("WanderOriginChunkX", wanderOriginChunk.x);
            tag.putInt("WanderOriginChunkZ", wanderOriginChunk.z);
        }
        if (wanderCombatReturnPos != null) {
            tag.putInt("WanderCombatReturnX", wanderCombatReturnPos.getX());
            tag.putInt("WanderCombatReturnY", wanderCombatReturnPos.getY());
            tag.putInt("WanderCombatReturnZ", wanderCombatReturnPos.getZ());
        }
        tag.putString("Profession", profession.getSerializedName());
        tag.putString("SkinId", getSkinId());
        tag.putFloat("Health", getHealth());
        if (profession == SlaveProfession.WARRIOR) {
            // A warrior is always saved as GUARD, whatever order it had when recalled.
            tag.putString("WarriorOrder", WarriorOrder.GUARD.name());
            saveWarriorProgress(tag);
            saveWarriorPotionState(tag);
        }
        if (profession == SlaveProfession.RUNNER) {
            saveRunnerProgress(tag);
        }
        return tag;
    }

    /**
     * Profession is loaded first because the branches below depend on it. Health is restored last
     * because it is clamped to the max health that applyProfessionCombatAttributes has just set.
     */
    public void applyCollarStateTag(CompoundTag tag) {
        loadProfessionFromTag(tag);
        if (tag.contains("SkinId", Tag.TAG_STRING)) {
            setSkinId(tag.getString("SkinId"));
        }
        loadSkills(tag);
        loadSeedInventory(tag);
        loadFoodInventory(tag);
        loadPersonalInventory(tag);
        loadCargoInventory(tag);
        loadEquipment(tag);
        loadFoodState(tag);
        loadWanderOriginChunk(tag);
        if (tag.contains("CustomName", Tag.TAG_STRING)) {
            setCustomName(Component.literal(tag.getString("CustomName")));
            setCustomNameVisible(true);
        }
        // Position-bound work state is dropped, since the slave may be placed somewhere else.
        workChunk = null;
        linkedChest = null;
        linkedStorageModule = null;
        harvestInventory.clearContent();
        farmerBonusInventory.clearContent();
        farmerBonusRewardCooldownUntilGameTime = 0L;
        lumberjackLatexBonusCooldownUntilGameTime = 0L;
        // Only warriors keep personal inventory and gear across a recall.
        if (profession == SlaveProfession.CARRIER) {
            // Carrier discards any saved personal inventory and gear.
            personalInventory.clearContent();
            clearEquippedItems();
        } else if (profession == SlaveProfession.WARRIOR) {
            // Warrior keeps its saved personal inventory and gear.
        } else {
            personalInventory.clearContent();
            clearEquippedItems();
        }
        setFarmingEnabled(false);
        setWorkChunkVisible(false);
        stopFollowing(false);
        autoSeedRestock = readAutoSeedRestockDefault(tag);
        // A missing key means unlocked.
        seedSlotLocked = tag.contains("SeedSlotLocked") && tag.getBoolean("SeedSlotLocked");
        autoPlanting = readAutoPlantingDefault(tag);
        // A missing key means enabled.
        autoFoodRestock = !tag.contains("AutoFoodRestock") || tag.getBoolean("AutoFoodRestock");
        beeHarvestMode = readBeeHarvestMode(tag);
        loadBottleInventory(tag);
        butcherPopulationThreshold = readButcherPopulationThreshold(tag);
        syncAllSkillData();
        if (!level().isClientSide) {
            syncFoodDisplayIfChanged();
        }
        refreshFarmingAi();
        refreshFarmerHydrationRegistration();
        if (profession == SlaveProfession.WARRIOR) {
            loadWarriorProgress(tag);
            loadWarriorPotionState(tag);
            applyWarriorGuardFromCollar();
            clearFarmProfessionState();
            if (warriorOrder == WarriorOrder.PATROL && wanderOriginChunk == null) {
                initializeWanderOriginChunk(blockPosition());
            }
            if (warriorOrder == WarriorOrder.PATROL) {
                kickstartWarriorPatrolAfterSpawn();
            }
        } else if (profession == SlaveProfession.CARRIER) {
            clearFarmProfessionState();
        } else if (profession == SlaveProfession.RUNNER) {
            loadRunnerProgress(tag);
            clearFarmProfessionState();
            initializeWorkChunk(blockPosition());
        }
        applyProfessionCombatAttributes();
        restorePersistedHealth(tag);
    }

    /**
     * Sets both the field and the synced data so clients also see GUARD and not following.
     */
    private void applyWarriorGuardFromCollar() {
        warriorOrder = WarriorOrder.GUARD;
        entityData.set(DATA_WARRIOR_ORDER, WarriorOrder.GUARD.ordinal());
        followTargetUuid = null;
        entityData.set(DATA_FOLLOWING_PLAYER, false);
        restoreDefaultMovementSpeed();
        resetWarriorOrderState();
        cz.bravafen.entity.warrior.WarriorGuard.anchorPost(this);
    }

    /**
     * Ejects tools, food, produce, and cargo using the live profession state.
     */
    public void ejectProfessionStorageTo(Player player) {
        ejectProfessionStorageTo(player, getProfession());
    }

    /**
     * Ejects tools, food, produce, and cargo for a specific profession.
     */
    private void ejectProfessionStorageTo(Player player, SlaveProfession profession) {
        // Ejection follows the definition's flags, and a profession may use several storages.
        SlaveProfessionDefinition definition = SlaveProfessions.get(profession);
        if (definition.usesFarmWork()) {
            ejectFarmInventoriesTo(player);
        }
        if (definition.usesPersonalInventory()) {
            ejectPersonalInventoryTo(player);
            ejectEquipmentTo(player);
        }
        if (definition.usesCargoInventory()) {
            ejectCargoInventoryTo(player);
        }
    }

    private void ejectEquipmentTo(Player player) {
        // Each slot is cleared right after its stack is handed over, so items are not duplicated.
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET,
                EquipmentSlot.MAINHAND
        }) {
            ejectStackToPlayer(player, getEquippedItem(slot));
            setEquippedItem(slot, ItemStack.EMPTY);
        }
    }

    private void ejectFarmInventoriesTo(Player player) {
        // Every slot is emptied after ejection so the same stack cannot be handed out twice.
        for (int i = 0; i < harvestInventory.getContainerSize(); i++) {
            ejectStackToPlayer(player, harvestInventory.getItem(i));
            harvestInventory.setItem(i, ItemStack.EMPTY);
        }
        ejectStackToPlayer(player, getFarmerBonusStack());
        farmerBonusInventory.setItem(0, ItemStack.EMPTY);
        ejectStackToPlayer(player, getSeedStack());
        seedInventory.setItem(0, ItemStack.EMPTY);
        ejectStackToPlayer(player, getFoodStack());
        foodInventory.setItem(0, ItemStack.EMPTY);
        // Food display sync happens only on the server.
        if (!level().isClientSide) {
            syncFoodDisplayIfChanged();
        }
    }

    private void ejectPersonalInventoryTo(Player player) {
        for (int i = 0; i < personalInventory.getContainerSize(); i++) {
            ejectStackToPlayer(player, personalInventory.getItem(i));
            personalInventory.setItem(i, ItemStack.EMPTY);
        }
    }

    private void ejectCargoInventoryTo(Player player) {
        for (int i = 0; i < cargoInventory.getContainerSize(); i++) {
            ejectStackToPlayer(player, cargoInventory.getItem(i));
            cargoInventory.setItem(i, ItemStack.EMPTY);
        }
    }

    /**
     * forcedWorkChunk is nulled before updateWorkChunkForceLoad runs. Runners keep an action
     * countdown, while other professions reset the scan timer.
     */
    private void clearFarmProfessionState() {
        abortRunnerTreadmill(false);
        workChunk = null;
        linkedChest = null;
        linkedStorageModule = null;
        forcedWorkChunk = null;
        harvestInventory.clearContent();
        farmerBonusInventory.clearContent();
        farmerBonusRewardCooldownUntilGameTime = 0L;
        lumberjackLatexBonusCooldownUntilGameTime = 0L;
        seedInventory.setItem(0, ItemStack.EMPTY);
        setFarmingEnabled(false);
        setWorkChunkVisible(false);
        setFarmingStatus(0);
        if (isRunnerProfession()) {
            syncRunnerActionCountdown();
        } else {
            setNextScanSeconds(0);
        }
        updateWorkChunkForceLoad();
        refreshFarmerHydrationRegistration();
    }

}
