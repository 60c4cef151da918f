package cz.bravafen.entity;

import cz.bravafen.block.SlaveMasterBlock;
import cz.bravafen.block.entity.SlaveMasterBlockEntity;
import cz.bravafen.brain.api.BrainOwner;
import cz.bravafen.entity.runner.RunnerProgress;
import cz.bravafen.entity.warrior.WarriorCombatStats;
import cz.bravafen.entity.warrior.WarriorProgress;
import cz.bravafen.entity.warrior.WarriorStat;
import cz.bravafen.entity.warrior.WarriorStatModifiers;
import cz.bravafen.farming.FeedSlotHelper;
import cz.bravafen.farming.SeedSlotHelper;
import cz.bravafen.item.WarriorHealingPotionTier;
import cz.bravafen.item.WarriorHealingPotions;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModItems;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Slave mob. Warrior progress lives in server-side fields and is mirrored into synced entity data.
 * Client-side getters read only the synced copy, so it is only as current as the last
 * syncWarriorData call.
 */
public class SlaveEntity extends PathfinderMob implements MenuProvider, BrainOwner<SlaveEntity> {

    private static final EntityDataAccessor<Integer> DATA_WARRIOR_LEVEL = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_WARRIOR_XP = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_WARRIOR_FREE_POINTS = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.INT);
    /**
     * All four stat allocations travel in this single int. The packing order is fixed in
     * syncWarriorData and must match WarriorProgress.unpackStat.
     */
    private static final EntityDataAccessor<Integer> DATA_WARRIOR_STATS_PACKED = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.INT);

    private int warriorLevel = 1;
    private int warriorXp = 0;
    private int warriorFreePoints = 0;
    /**
     * Indexed by WarriorStat ordinal in memory, but saved by enum name.
     */
    private final int[] warriorStatPoints = new int[WarriorStat.values().length];

    private boolean runnerOnTreadmill;
    @Nullable
    private BlockPos linkedTreadmillPos;
    private int warriorRegenTicksRemaining;
    private int warriorPotionUseThresholdPercent = 50;
    private int butcherPopulationThreshold = 10;
    private int warriorPotionHealPointsRemaining;
    private int warriorPotionHealIntervalTicks;
    private int warriorPotionHealCooldownTicks;

    private final SimpleContainer harvestInventory = new SimpleContainer(36);
    private final SimpleContainer personalInventory = new SimpleContainer(36);
    private final SimpleContainer cargoInventory = new SimpleContainer(108);
    private final SimpleContainer seedInventory = new SimpleContainer(1);
    private final SimpleContainer foodInventory = new SimpleContainer(1);
    private final SimpleContainer warriorPotionInventory = new SimpleContainer(1);
    /**
     * Skill arrays are indexed by SlaveSkill ordinal and saved by name, so reordering the enum
     * keeps saves intact.
     */
    private final int[] skillLevels = new int[SlaveSkill.values().length];
    private final int[] skillXp = new int[SlaveSkill.values().length];
    private boolean seedSlotLocked = false;
    private boolean autoPlanting = true;

    /**
     * Server only. Each failure path (block replaced, wrong block entity, machine refuses to
     * start) drops the runner link with abortRunnerTreadmill(false) instead of leaving a dangling
     * position.
     */
    public void tryReattachRunnerTreadmill() {
        if (level().isClientSide() || !runnerOnTreadmill || linkedTreadmillPos == null) {
            return;
        }
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!(serverLevel.getBlockState(linkedTreadmillPos).getBlock() instanceof SlaveMasterBlock)) {
            abortRunnerTreadmill(false);
            return;
        }
        if (!(serverLevel.getBlockEntity(linkedTreadmillPos) instanceof SlaveMasterBlockEntity machine)) {
            abortRunnerTreadmill(false);
            return;
        }
        int productivity = getRunnerProductivity();
        if (!machine.tryStartRunning(this, RunnerProgress.beltSpeedMultiplier(productivity), RunnerProgress.fePerTick(productivity))) {
            abortRunnerTreadmill(false);
            return;
        }
        // FACING is present because the block was checked to be a SlaveMasterBlock above.
        Direction facing = serverLevel.getBlockState(linkedTreadmillPos).getValue(SlaveMasterBlock.FACING);
        Vec3 stand = SlaveMasterBlock.getStandPosition(linkedTreadmillPos, facing);
        setPos(stand.x, stand.y, stand.z);
        float yRot = SlaveMasterBlock.getStandYRot(facing);
        setYRot(yRot);
        // The previous-tick rotations are set too, so the client snaps to the stand rotation
        // instead of interpolating a turn from the old heading.
        yRotO = yRot;
        setYHeadRot(yRot);
        yHeadRotO = yRot;
        yBodyRot = yRot;
        yBodyRotO = yRot;
        setFarmingStatus(19);
        syncRunnerActionCountdown();
    }

    public int getWarriorLevel() {
        if (level().isClientSide) {
            return entityData.get(DATA_WARRIOR_LEVEL);
        }
        return warriorLevel;
    }

    public int getWarriorXp() {
        if (level().isClientSide) {
            return entityData.get(DATA_WARRIOR_XP);
        }
        return warriorXp;
    }

    /**
     * Only meaningful below level 50, since XP is forced to 0 at the cap.
     */
    public int getWarriorXpForNextLevel() {
        return WarriorProgress.xpRequiredForLevel(getWarriorLevel());
    }

    public boolean isWarriorLevelMaxed() {
        return getWarriorLevel() >= 50;
    }

    public int getWarriorFreePoints() {
        if (level().isClientSide) {
            return entityData.get(DATA_WARRIOR_FREE_POINTS);
        }
        return warriorFreePoints;
    }

    public int getWarriorStatInvested(WarriorStat stat) {
        if (level().isClientSide) {
            return WarriorProgress.unpackStat(stat, entityData.get(DATA_WARRIOR_STATS_PACKED));
        }
        return warriorStatPoints[stat.ordinal()];
    }

    public int getWarriorStatDisplayValue(WarriorStat stat) {
        return WarriorProgress.displayValue(getWarriorStatInvested(stat));
    }

    public WarriorCombatStats.Snapshot getWarriorCombatSnapshot() {
        if (!isWarriorProfession()) {
            return WarriorCombatStats.fromInvested(0, 0, 0, 0);
        }
        return WarriorCombatStats.fromSlave(this);
    }

    public boolean canAllocateWarriorStat(WarriorStat stat) {
        // A stat caps at 20 invested points, the same bound applied when loading.
        return getWarriorFreePoints() > 0 && getWarriorStatInvested(stat) < 20;
    }

    public void resetWarriorProgress() {
        warriorLevel = 1;
        warriorXp = 0;
        warriorFreePoints = 0;
        for (int index = 0; index < warriorStatPoints.length; index++) {
            warriorStatPoints[index] = 0;
        }
        warriorRegenTicksRemaining = 0;
        syncWarriorData();
        applyWarriorCombatAttributes(false);
    }

    /**
     * Leftover XP carries through several level-ups in one call, and each level adds one free
     * point. For example, if levels 1 and 2 needed 100 and 150, adding 300 at level 1 with 0 XP
     * gives level 3, 50 XP and 2 points. At level 50 the remainder is discarded.
     */
    public void addWarriorXp(int amount) {
        if (level().isClientSide || amount <= 0 || !isWarriorProfession()) {
            return;
        }
        if (isWarriorLevelMaxed()) {
            return;
        }
        warriorXp += amount;
        while (!isWarriorLevelMaxed()) {
            int required = WarriorProgress.xpRequiredForLevel(warriorLevel);
            if (warriorXp < required) {
                break;
            }
            warriorXp -= required;
            warriorLevel += 1;
            warriorFreePoints += 1;
        }
        if (isWarriorLevelMaxed()) {
            warriorXp = 0;
        }
        syncWarriorData();
    }

    public boolean allocateWarriorStatPoint(WarriorStat stat) {
        if (level().isClientSide || !canAllocateWarriorStat(stat)) {
            return false;
        }
        warriorStatPoints[stat.ordinal()] += 1;
        warriorFreePoints -= 1;
        syncWarriorData();
        applyWarriorCombatAttributes(false);
        return true;
    }

    /**
     * Grants exactly one level and point and wipes partial XP, whatever was accumulated.
     */
    public boolean adminGrantWarriorLevel() {
        if (level().isClientSide || !isWarriorProfession() || isWarriorLevelMaxed()) {
            return false;
        }
        warriorLevel += 1;
        warriorFreePoints += 1;
        warriorXp = 0;
        syncWarriorData();
        return true;
    }

    /**
     * The client-side check is left to addWarriorXp.
     */
    public void awardWarriorKillXp(LivingEntity victim) {
        if (!isWarriorProfession() || isReleased()) {
            return;
        }
        int xp = WarriorProgress.xpForKill(victim);
        if (xp > 0) {
            addWarriorXp(xp);
        }
    }

    /**
     * Heals 1 point every regenIntervalTicks ticks. The countdown reloads on the tick after it
     * reaches 0, and an interval of 1 or less heals every tick. Full health clears the timer so a
     * fresh interval starts after the next damage.
     */
    private void tickWarriorRegeneration() {
        if (getHealth() >= getMaxHealth()) {
            warriorRegenTicksRemaining = 0;
            return;
        }
        // Natural regeneration pauses while a potion is healing.
        if (isWarriorPotionHealingActive()) {
            return;
        }
        if (warriorRegenTicksRemaining <= 0) {
            warriorRegenTicksRemaining =
                    WarriorStatModifiers.regenIntervalTicks(getWarriorStatInvested(WarriorStat.VITALITY));
        }
        warriorRegenTicksRemaining--;
        if (warriorRegenTicksRemaining <= 0) {
            heal(1.0F);
        }
    }

    /**
     * While potion points remain, no further potion is drunk. The first point lands a full
     * interval after drinking, because the cooldown starts at the interval. When the last point is
     * applied, both timers are zeroed so the next potion starts clean.
     */
    private void tickWarriorPotionHealing() {
        if (warriorPotionHealPointsRemaining > 0) {
            if (warriorPotionHealCooldownTicks > 0) {
                warriorPotionHealCooldownTicks--;
            }
            if (warriorPotionHealCooldownTicks <= 0 && warriorPotionHealPointsRemaining > 0) {
                heal(1.0F);
                warriorPotionHealPointsRemaining--;
                if (warriorPotionHealPointsRemaining > 0) {
                    warriorPotionHealCooldownTicks = warriorPotionHealIntervalTicks;
                } else {
                    warriorPotionHealCooldownTicks = 0;
                    warriorPotionHealIntervalTicks = 0;
                }
            }
            return;
        }
        tryUseWarriorPotion();
    }

    /**
     * A potion is drunk only when rounded health is strictly below the threshold. With the default
     * 50, health 10 of 20 does not trigger but 9 of 20 (45%) does.
     */
    private void tryUseWarriorPotion() {
        if (getHealth() >= getMaxHealth()) {
            return;
        }
        int healthPercent = getWarriorHealthPercent();
        if (healthPercent >= warriorPotionUseThresholdPercent) {
            return;
        }
        ItemStack stack = warriorPotionInventory.getItem(0);
        WarriorHealingPotionTier tier = WarriorHealingPotions.getTier(stack);
        if (tier == null) {
            return;
        }
        // An emptied slot is set to EMPTY explicitly so the container registers the change.
        stack.shrink(1);
        if (stack.isEmpty()) {
            warriorPotionInventory.setItem(0, ItemStack.EMPTY);
        }
        beginWarriorPotionHealing(tier);
    }

    private void beginWarriorPotionHealing(WarriorHealingPotionTier tier) {
        warriorPotionHealPointsRemaining = tier.totalHeal();
        warriorPotionHealIntervalTicks = tier.ticksPerHealPoint();
        warriorPotionHealCooldownTicks = warriorPotionHealIntervalTicks;
        // Restarts natural regeneration from a full interval once potion healing ends.
        warriorRegenTicksRemaining = 0;
    }

    private int getWarriorHealthPercent() {
        float maxHealth = getMaxHealth();
        if (maxHealth <= 0.0F) {
            // A non-positive max health reports full, which keeps potions from being used.
            return 100;
        }
        return Math.min(100, Math.max(0, Math.round(getHealth() * 100.0F / maxHealth)));
    }

    public boolean isWarriorPotionHealingActive() {
        return warriorPotionHealPointsRemaining > 0;
    }

    public int getWarriorPotionUseThresholdPercent() {
        return warriorPotionUseThresholdPercent;
    }

    public void adjustWarriorPotionThreshold(int delta) {
        int next = warriorPotionUseThresholdPercent + delta;
        // Clamped to 5..95, so a potion is never held until death nor drunk at full health.
        warriorPotionUseThresholdPercent = Math.max(5, Math.min(95, next));
    }

    public SimpleContainer getWarriorPotionInventory() {
        return warriorPotionInventory;
    }

    public boolean canUseAsWarriorHealingPotion(ItemStack stack) {
        return WarriorHealingPotions.isHealingPotion(stack);
    }

    /**
     * Discards the stored potions and restores the default threshold of 50.
     */
    private void clearWarriorPotionState() {
        warriorPotionInventory.clearContent();
        warriorPotionUseThresholdPercent = 50;
        warriorPotionHealPointsRemaining = 0;
        warriorPotionHealCooldownTicks = 0;
        warriorPotionHealIntervalTicks = 0;
    }

    /**
     * Must run after every change to the warrior fields, or client screens show stale values.
     */
    private void syncWarriorData() {
        entityData.set(DATA_WARRIOR_LEVEL, warriorLevel);
        entityData.set(DATA_WARRIOR_XP, warriorXp);
        entityData.set(DATA_WARRIOR_FREE_POINTS, warriorFreePoints);
        entityData.set(DATA_WARRIOR_STATS_PACKED, WarriorProgress.packStats(
                warriorStatPoints[WarriorStat.STRENGTH.ordinal()],
                warriorStatPoints[WarriorStat.AGILITY.ordinal()],
                warriorStatPoints[WarriorStat.VITALITY.ordinal()],
                warriorStatPoints[WarriorStat.RESISTANCE.ordinal()]
        ));
    }

    private void saveWarriorProgress(CompoundTag tag) {
        tag.putInt("WarriorLevel", warriorLevel);
        tag.putInt("WarriorXp", warriorXp);
        tag.putInt("WarriorFreePoints", warriorFreePoints);
        CompoundTag statsTag = new CompoundTag();
        for (WarriorStat stat : WarriorStat.values()) {
            statsTag.putInt(stat.name(), warriorStatPoints[stat.ordinal()]);
        }
        tag.put("WarriorStats", statsTag);
    }

    private void loadWarriorProgress(CompoundTag tag) {
        // A missing key reads as 0, so absent data loads as level 1, 0 XP and 0 points. XP is not
        // checked against the current level's requirement.
        warriorLevel = Math.max(1, Math.min(tag.getInt("WarriorLevel"), 50));
        warriorXp = Math.max(0, tag.getInt("WarriorXp"));
        warriorFreePoints = Math.max(0, tag.getInt("WarriorFreePoints"));
        // Stats are zeroed first so a save without the stats compound (tag type 10) loads as all
        // zero.
        for (int index = 0; index < warriorStatPoints.length; index++) {
            warriorStatPoints[index] = 0;
        }
        if (tag.contains("WarriorStats", 10)) {
            CompoundTag statsTag = tag.getCompound("WarriorStats");
            for (WarriorStat stat : WarriorStat.values()) {
                warriorStatPoints[stat.ordinal()] =
                        Math.max(0, Math.min(statsTag.getInt(stat.name()), 20));
            }
        }
        if (isWarriorLevelMaxed()) {
            warriorXp = 0;
        }
        // The regen timer is not saved and restarts on load.
        warriorRegenTicksRemaining = 0;
        syncWarriorData();
    }

    private void saveSkills(CompoundTag tag) {
        ListTag skillsTag = new ListTag();
        for (SlaveSkill skill : SlaveSkill.values()) {
            int index = skill.ordinal();
            CompoundTag skillTag = new CompoundTag();
            skillTag.putString("Id", skill.name());
            skillTag.putInt("Level", skillLevels[index]);
            skillTag.putInt("Xp", skillXp[index]);
            skillsTag.add(skillTag);
        }
        tag.put("Skills", skillsTag);
    }

    private void loadSkills(CompoundTag tag) {
        // Defaults come first, so skills missing from the list, or a list that is not a list tag
        // (type 9), keep their initial values.
        initializeSkills();
        if (!tag.contains("Skills", 9)) {
            syncAllSkillData();
            return;
        }
        ListTag skillsTag = tag.getList("Skills", 10);
        for (int index = 0; index < skillsTag.size(); index++) {
            CompoundTag skillTag = skillsTag.getCompound(index);
            String skillId = skillTag.getString("Id");
            // Saved data may still use the old id of this skill
            if ("GLUTTONY".equals(skillId)) {
                skillId = "FASTING";
            }
            SlaveSkill skill;
            try {
                skill = SlaveSkill.valueOf(skillId);
            } catch (IllegalArgumentException exception) {
                continue;
            }
            int skillIndex = skill.ordinal();
            // A missing Level reads 0 and is clamped up to 1. Levels stay within 1..10.
            skillLevels[skillIndex] = Math.max(1, Math.min(skillTag.getInt("Level"), 10));
            skillXp[skillIndex] = Math.max(0, skillTag.getInt("Xp"));
        }
        syncAllSkillData();
    }

    public int getScanIntervalTicks() {
        return SlaveSkillModifiers.getScanInterval(this);
    }

    public int getIdleScanIntervalTicks() {
        return SlaveSkillModifiers.getIdleScanInterval(this);
    }

    public double getFarmNavigationSpeed() {
        return SlaveSkillModifiers.getNavigationSpeed(this);
    }

    public double getChopNavigationSpeed() {
        return SlaveSkillModifiers.getChopNavigationSpeed(this);
    }

    public double getFarmWanderSpeed() {
        return SlaveSkillModifiers.getWanderSpeed(this);
    }

    public double getHarvestYieldMultiplier() {
        return SlaveSkillModifiers.getYieldMultiplier(this);
    }

    public void notifyNearbyPlayersAboutMissingChest() {
        notifyNearbyPlayersWithCooldown("message.slaves.slave.no_chest_alert", true);
    }

    public void notifyNearbyPlayersAboutFullChest() {
        notifyNearbyPlayersWithCooldown("message.slaves.slave.chest_full_alert", false);
    }

    public SimpleContainer getHarvestInventory() {
        return harvestInventory;
    }

    public SimpleContainer getPersonalInventory() {
        return personalInventory;
    }

    public SimpleContainer getCargoInventory() {
        return cargoInventory;
    }

    public SimpleContainer getFoodInventory() {
        return foodInventory;
    }

    public ItemStack getFoodStack() {
        return foodInventory.getItem(0);
    }

    public boolean canUseAsFood(ItemStack stack) {
        return !stack.isEmpty() && stack.is(ModItems.SLOPS.get());
    }

    public SimpleContainer getSeedInventory() {
        return seedInventory;
    }

    public ItemStack getSeedStack() {
        return seedInventory.getItem(0);
    }

    public boolean hasSeedsForPlanting() {
        return getPlantableSeedCount() > 0;
    }

    public int getPlantableSeedCount() {
        ItemStack stack = getSeedStack();
        if (stack.isEmpty() || !canUseAsSeed(stack)) {
            return 0;
        }
        // A locked slot keeps one item back
        if (seedSlotLocked) {
            return Math.max(0, stack.getCount() - 1);
        }
        return stack.getCount();
    }

    public boolean canPlantSeeds() {
        return getPlantableSeedCount() > 0;
    }

    public boolean isSeedSlotLocked() {
        return seedSlotLocked;
    }

    public void setSeedSlotLocked(boolean seedSlotLocked) {
        this.seedSlotLocked = seedSlotLocked;
    }

    /**
     * The one item a locked slot keeps for the player; the planting and feed counts subtract the
     * same amount.
     */
    public int getSeedSlotPlayerWithdrawReserve() {
        return seedSlotLocked ? 1 : 0;
    }

    public boolean canUseAsSeed(ItemStack stack) {
        if (getProfession() == SlaveProfession.BUTCHER) {
            return false;
        }
        return SeedSlotHelper.canUseAsSeed(stack, getProfessionDefinition());
    }

    public boolean canUseAsFeed(ItemStack stack) {
        return getProfession() == SlaveProfession.BUTCHER && FeedSlotHelper.canUseAsFeed(stack);
    }

    public boolean hasUsableFeed() {
        return getUsableFeedCount() > 0;
    }

    /**
     * Feed shares the seed slot; only a butcher can use it, and a locked slot holds one item back.
     * For example, 5 items locked gives 4.
     */
    public int getUsableFeedCount() {
        ItemStack stack = getSeedStack();
        if (stack.isEmpty() || !canUseAsFeed(stack)) {
            return 0;
        }
        if (seedSlotLocked) {
            return Math.max(0, stack.getCount() - 1);
        }
        return stack.getCount();
    }

    /**
     * All or nothing: with 3 items in a locked slot, consuming 3 fails and removes none.
     */
    public boolean consumeFeedItem(int amount) {
        ItemStack stack = getSeedStack();
        if (stack.isEmpty() || !canUseAsFeed(stack)) {
            return false;
        }
        int reserve = getSeedSlotPlayerWithdrawReserve();
        if (stack.getCount() - reserve < amount) {
            return false;
        }
        stack.shrink(amount);
        if (stack.isEmpty()) {
            seedInventory.setItem(0, ItemStack.EMPTY);
        } else {
            seedInventory.setItem(0, stack);
        }
        return true;
    }

    public boolean needsFeedRestock() {
        if (!autoPlanting || getProfession() != SlaveProfession.BUTCHER) {
            return false;
        }
        ItemStack stack = getSeedStack();
        if (stack.isEmpty() || !canUseAsFeed(stack)) {
            return false;
        }
        // The target never exceeds 64. An item that stacks to 16 counts as stocked at 16.
        int target = Math.min(64, stack.getMaxStackSize());
        return stack.getCount() < target;
    }

    public int getButcherPopulationThreshold() {
        return butcherPopulationThreshold;
    }

    public void adjustButcherPopulationThreshold(int delta) {
        // Clamped to 2..20.
        butcherPopulationThreshold = Math.max(2, Math.min(20, butcherPopulationThreshold + delta));
    }

    /**
     * Moves items from the given stack into the seed slot, up to min(64, max stack size). It
     * shrinks the caller's stack in place and returns that same object as the remainder. For
     * example, 60 in the slot and 10 offered moves 4 and returns 6. Nothing moves when
     * auto-planting is off, the item is not a valid seed, or a different item occupies the slot.
     */
    public ItemStack insertSeedItem(ItemStack stack) {
        if (!autoPlanting || !canUseAsSeed(stack)) {
            return stack;
        }
        ItemStack existing = seedInventory.getItem(0);
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) {
            return stack;
        }
        int targetCount = Math.min(64, stack.getMaxStackSize());
        if (existing.isEmpty()) {
            int moved = Math.min(stack.getCount(), targetCount);
            // The slot gets its own copy, so shrinking the caller's stack afterwards does not
            // change what was inserted.
            ItemStack inserted = stack.copyWithCount(moved);
            seedInventory.setItem(0, inserted);
            stack.shrink(moved);
            return stack;
        }
        int space = targetCount - existing.getCount();
        if (space <= 0) {
            return stack;
        }
        int moved = Math.min(stack.getCount(), space);
        existing.grow(moved);
        stack.shrink(moved);
        seedInventory.setItem(0, existing);
        return stack;
    }

}
