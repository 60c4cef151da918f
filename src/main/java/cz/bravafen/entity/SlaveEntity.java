/*
 * Implements a worker mob whose behaviour depends on its profession. Farm-style professions gather
 * into a harvest grid inside a work chunk, runners power a treadmill machine, carriers follow a
 * player, and warriors patrol, guard or follow through a Brain-based AI. Server-side fields hold
 * the authoritative state: inventories, skills, runner and warrior progress, food timers, and
 * links to chests and storage. Clients read mirrored copies of these in SynchedEntityData. Each
 * server tick runs either the food system or the release countdown, plus warrior regeneration and
 * potion healing, while aiStep adds patrol, guard, loot and treadmill steps around the inherited
 * AI. Profession changes, recall into a collar item and release all hand stored items to a player
 * before clearing state, and both the collar tag and the entity save tag can rebuild the slave.
 */
package cz.bravafen.entity;
import cz.bravafen.block.SlaveMasterBlock;
import cz.bravafen.block.entity.SlaveMasterBlockEntity;
import cz.bravafen.brain.api.BrainOwner;
import cz.bravafen.brain.api.core.BrainActivityGroup;
import cz.bravafen.brain.api.core.SlaveBrainProvider;
import cz.bravafen.brain.api.core.sensor.ExtendedSensor;
import cz.bravafen.brain.util.BrainUtils;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.data.BoundSlaveData;
import cz.bravafen.entity.goal.ButcherInChunkGoal;
import cz.bravafen.entity.goal.CarrierFollowPlayerGoal;
import cz.bravafen.entity.goal.FarmInChunkGoal;
import cz.bravafen.entity.goal.FollowPlayerGoal;
import cz.bravafen.entity.goal.HerdInChunkGoal;
import cz.bravafen.entity.goal.RefillFromTroughGoal;
import cz.bravafen.entity.goal.RestockFoodFromChestGoal;
import cz.bravafen.entity.goal.RunnerOnTreadmillGoal;
import cz.bravafen.entity.goal.WarriorPatrolGoal;
import cz.bravafen.entity.goal.WarriorWanderHelper;
import cz.bravafen.entity.goal.WorkChunkWanderGoal;
import cz.bravafen.entity.navigation.SlaveGroundNavigation;
import cz.bravafen.entity.runner.RunnerProgress;
import cz.bravafen.entity.runner.RunnerStat;
import cz.bravafen.entity.warrior.SlaveWarriorBrain;
import cz.bravafen.entity.warrior.WarriorCombat;
import cz.bravafen.entity.warrior.WarriorCombatStats;
import cz.bravafen.entity.warrior.WarriorEquipmentStats;
import cz.bravafen.entity.warrior.WarriorGuard;
import cz.bravafen.entity.warrior.WarriorGuardLantern;
import cz.bravafen.entity.warrior.WarriorLootCollector;
import cz.bravafen.entity.warrior.WarriorOrder;
import cz.bravafen.entity.warrior.WarriorPatrol;
import cz.bravafen.entity.warrior.WarriorProgress;
import cz.bravafen.entity.warrior.WarriorStat;
import cz.bravafen.entity.warrior.WarriorStatModifiers;
import cz.bravafen.farming.BeeHarvestMode;
import cz.bravafen.farming.BeeWorkHelper;
import cz.bravafen.farming.ChestFinder;
import cz.bravafen.farming.ChestRouting;
import cz.bravafen.farming.FarmSurfaceLocator;
import cz.bravafen.farming.FarmerHydratedChunks;
import cz.bravafen.farming.FeedSlotHelper;
import cz.bravafen.farming.FeedingTroughHelper;
import cz.bravafen.farming.FluidTankHelper;
import cz.bravafen.farming.NetworkModuleStorage;
import cz.bravafen.farming.SeedSlotHelper;
import cz.bravafen.item.AdminToolItem;
import cz.bravafen.item.SlaveRemoteItem;
import cz.bravafen.item.WarriorHealingPotionTier;
import cz.bravafen.item.WarriorHealingPotions;
import cz.bravafen.menu.SlaveMenu;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.profession.SlaveProfessionDefinition;
import cz.bravafen.profession.SlaveProfessions;
import cz.bravafen.registry.ModDataComponents;
import cz.bravafen.registry.ModItems;
import cz.bravafen.registry.ModSounds;
import cz.bravafen.util.CollarParts;
import cz.bravafen.util.SlaveCombatRules;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.util.SlaveSkins;
import cz.bravafen.world.SlaveAuditTracker;
import cz.bravafen.world.SlaveWorkChunkLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SlaveEntity extends PathfinderMob implements MenuProvider, BrainOwner<SlaveEntity> {

    /**
     * Base walking speed for non-combat professions; getBaseMovementSpeed picks between this and
     * WARRIOR_WALK_SPEED, and ensureDefaultMovementSpeed snaps the attribute back to it whenever
     * the slave is not following.
     */
    private static final double DEFAULT_MOVEMENT_SPEED = 0.25D;
    private static final double CARRIER_FOLLOW_MOVEMENT_SPEED = 0.30D;
    private static final double CARRIER_FOLLOW_NAVIGATION_SPEED = 1.3D;
    private static final double PLAYER_WALK_SPEED = 0.1D;
    private static final double WARRIOR_WALK_SPEED = 0.30D;
    private static final double WARRIOR_WANDER_SPEED = 0.75D;
    private static final double WARRIOR_ATTACK_REACH = 1.75D;
    private static final double WARRIOR_ATTACK_REACH_Y = 1.0D;
    private static final double WORKER_MAX_HEALTH = 20.0D;
    private static final double WARRIOR_MAX_HEALTH = 20.0D;
    private static final double PLAYER_ATTACK_DAMAGE = 1.0D;
    private static final double PLAYER_ATTACK_SPEED = 4.0D;
    private static final double PLAYER_LUCK = 0.0D;
    private static final double PLAYER_SPRINT_SPEED_MULTIPLIER = 1.3D;
    /**
     * Translation keys for the empty-trough hunger messages; tickEmptyTroughHungerMessages picks
     * one at random each time its interval runs out.
     */
    private static final String[] EMPTY_TROUGH_HUNGER_MESSAGES = {
        "message.slaves.slave.empty_trough_hunger_1",
        "message.slaves.slave.empty_trough_hunger_2",
        "message.slaves.slave.empty_trough_hunger_3",
        "message.slaves.slave.empty_trough_hunger_4"
    };
    private static final int ISSUE_ALERT_COOLDOWN_TICKS = 600;
    /**
     * Farming status codes live in synced data and are saved as plain ints under FarmingStatus, so
     * an existing number must keep its meaning across saves; the depositing variants were given 14
     * to 16 rather than sharing 5.
     */
    public static final int FARMING_STATUS_DISABLED = 0;
    public static final int FARMING_STATUS_HARVESTING = 1;
    public static final int FARMING_STATUS_WAITING = 2;
    public static final int FARMING_STATUS_NO_CHEST = 3;
    public static final int FARMING_STATUS_CHEST_FULL = 4;
    public static final int FARMING_STATUS_DEPOSITING = 5;
    public static final int FARMING_STATUS_DEPOSITING_TERMINAL = 14;
    public static final int FARMING_STATUS_DEPOSITING_DRAWER = 15;
    public static final int FARMING_STATUS_DEPOSITING_CHEST = 16;
    public static final int FARMING_STATUS_NO_WORK_CHUNK = 6;
    public static final int FARMING_STATUS_PLANTING = 7;
    public static final int FARMING_STATUS_CHOPPING = 8;
    public static final int FARMING_STATUS_SHEARING = 9;
    public static final int FARMING_STATUS_MILKING = 10;
    public static final int FARMING_STATUS_COLLECTING = 11;
    public static final int FARMING_STATUS_KILLING = 12;
    public static final int FARMING_STATUS_FEEDING = 13;
    public static final int FARMING_STATUS_BEE_HARVESTING = 17;
    public static final int FARMING_STATUS_RUNNER_RESTING = 18;
    public static final int FARMING_STATUS_RUNNER_RUNNING = 19;
    public static final int FARMING_STATUS_RUNNER_WAITING_MACHINE = 20;
    /**
     * Upper limit for the bottle slot; addBottles never grows the stack past it.
     */
    public static final int BOTTLE_SLOT_MAX_COUNT = 64;
    public static final int SEED_SLOT_TARGET_COUNT = 64;
    public static final int FOOD_SLOT_TARGET_COUNT = 64;
    public static final int WARRIOR_POTION_SLOT_MAX_COUNT = 64;
    /**
     * Public bounds and step for the potion threshold; adjustWarriorPotionThreshold and
     * clampWarriorPotionThreshold keep the value inside 5..95.
     */
    public static final int WARRIOR_POTION_THRESHOLD_MIN = 5;
    public static final int WARRIOR_POTION_THRESHOLD_MAX = 95;
    public static final int WARRIOR_POTION_THRESHOLD_STEP = 5;
    public static final int WARRIOR_POTION_THRESHOLD_DEFAULT = 50;
    /**
     * Range and default for the butcher population threshold; adjustButcherPopulationThreshold and
     * readButcherPopulationThreshold both clamp to 2..20.
     */
    public static final int BUTCHER_POPULATION_THRESHOLD_MIN = 2;
    public static final int BUTCHER_POPULATION_THRESHOLD_MAX = 20;
    public static final int BUTCHER_POPULATION_THRESHOLD_DEFAULT = 10;
    /**
     * The release animation uses frames 0 through 10; syncCollarFrame never writes a value outside
     * that range.
     */
    public static final int COLLAR_FRAME_COUNT = 11;
    private static final int COLLAR_ANIMATION_TICKS = 100;
    private static final int COLLAR_FINISH_DELAY_TICKS = 10;
    /**
     * A release lasts 110 ticks in total, and its sound plays once 10 ticks after the countdown
     * starts.
     */
    private static final int RELEASE_DURATION_TICKS = 110;
    private static final int RELEASE_SOUND_DELAY_TICKS = 10;
    /**
     * Percent chance, rolled once in beginRelease and then saved, that the release ends by
     * spawning a cockroach swarm.
     */
    private static final int RELEASE_COCKROACH_SWARM_CHANCE_PERCENT = 30;
    /**
     * Synced keys carry server-side state to clients; each is given its default in
     * defineSynchedData, and client-side getters read these instead of the plain fields.
     */
    private static final EntityDataAccessor<Boolean> DATA_FARMING_ENABLED = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SHOW_WORK_CHUNK = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_FARMING_STATUS = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_NEXT_SCAN_SECONDS = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    /**
     * Each skill key holds its level and XP packed into one int by SlaveSkillProgress.pack;
     * getSkillPacked and syncSkillData map skills to keys.
     */
    private static final EntityDataAccessor<Integer> DATA_SKILL_HARVEST_SPEED = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SKILL_YIELD_BONUS = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SKILL_MOVEMENT_SPEED = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SKILL_FASTING = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    /**
     * Whole seconds of food or starvation time left; syncFoodDisplayIfChanged writes it only when
     * the second changes.
     */
    private static final EntityDataAccessor<Integer> DATA_FOOD_COUNTDOWN_SECONDS = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_FOOD_HAS_FOOD = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_FOLLOWING_PLAYER = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_COLLAR_FRAME = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_RELEASED = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_PROFESSION = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_SKIN_ID = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.STRING);
    /**
     * Owner UUID as text; an empty string means no owner, and parseOwnerUuid turns it back into
     * null.
     */
    private static final EntityDataAccessor<String> DATA_OWNER_UUID = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_WARRIOR_LEVEL = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_WARRIOR_XP = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_WARRIOR_FREE_POINTS = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_WARRIOR_ORDER = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    /**
     * All four warrior stat allocations packed into one int by WarriorProgress.packStats, unpacked
     * on clients by getWarriorStatInvested.
     */
    private static final EntityDataAccessor<Integer> DATA_WARRIOR_STATS_PACKED = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RUNNER_LEVEL = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RUNNER_XP = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RUNNER_FREE_POINTS = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    /**
     * Both runner stats packed into one int by RunnerProgress.packStats.
     */
    private static final EntityDataAccessor<Integer> DATA_RUNNER_STATS_PACKED = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    /**
     * Size of the harvest grid that work fills and deposits empty; the bonus slot sits apart from
     * it.
     */
    private static final int HARVEST_INVENTORY_SIZE = 36;
    private static final int FARMER_BONUS_INVENTORY_SIZE = 1;
    public static final int PERSONAL_INVENTORY_SIZE = 36;
    public static final int CARGO_INVENTORY_PAGE_SIZE = 54;
    /**
     * Cargo holds 108 slots, two pages of CARGO_INVENTORY_PAGE_SIZE each.
     */
    public static final int CARGO_INVENTORY_SIZE = 108;

    // ---------------------------------------------------------------------
    // Warrior brain state.
    // ---------------------------------------------------------------------

    /** Currently assigned warrior order. PATROL by default. */
    private WarriorOrder warriorOrder = WarriorOrder.PATROL;

    /**
     * Patrol progress for the warrior; resetWarriorOrderState and interruptPatrolWandering reset
     * it.
     */
    private final WarriorWanderHelper.State warriorPatrolState = new WarriorWanderHelper.State();

    /**
     * Game time until which each target id is skipped; entries are only removed when
     * isWarriorTargetUnreachable finds them expired.
     */
    private final Map<UUID, Long> warriorUnreachableUntil = new HashMap<>();

    /** Last game tick when patrol was kickstarted. */
    private int lastPatrolKickstartTick = -100;
    /**
     * Server-side warrior progress, mirrored to clients by syncWarriorData; the level starts at 1
     * and resetWarriorProgress returns it there.
     */
    private int warriorLevel = 1;
    private int warriorXp = 0;
    private int warriorFreePoints = 0;
    /**
     * Invested points per WarriorStat, indexed by ordinal.
     */
    private final int[] warriorStatPoints = new int[WarriorStat.values().length];
    /**
     * Server-side runner progress, mirrored by syncRunnerData; unlike the warrior track the level
     * starts at 0.
     */
    private int runnerLevel = 0;
    private int runnerXp = 0;
    private int runnerFreePoints = 0;
    private final int[] runnerStatPoints = new int[RunnerStat.values().length];
    /**
     * Ticks left on the current treadmill run; Integer.MAX_VALUE marks an unlimited run and is
     * never counted down.
     */
    private int runnerRunTicksRemaining;
    /**
     * Ticks left on the rest after a run; while above 0 beginRunnerTreadmill refuses to start.
     */
    private int runnerRestTicksRemaining;
    private boolean runnerOnTreadmill;
    /**
     * Set by loadRunnerProgress when a saved run had a machine, and cleared the next time aiStep
     * runs on the server.
     */
    private boolean runnerNeedsTreadmillReattach;
    @Nullable
    private BlockPos linkedTreadmillPos;
    /**
     * Ticks until natural regeneration heals the next point; 0 means the timer is re-armed on the
     * next tick.
     */
    private int warriorRegenTicksRemaining;
    private int warriorPotionUseThresholdPercent = WARRIOR_POTION_THRESHOLD_DEFAULT;
    private int butcherPopulationThreshold = BUTCHER_POPULATION_THRESHOLD_DEFAULT;
    /**
     * Potion healing in progress: points left to heal, ticks between points, and ticks until the
     * next point.
     */
    private int warriorPotionHealPointsRemaining;
    private int warriorPotionHealIntervalTicks;
    private int warriorPotionHealCooldownTicks;
    /**
     * Chunk where farm or runner work happens; null when the slave has no work place. Changing it
     * goes through setWorkChunk so links, force-loading and hydration follow.
     */
    @Nullable
    private ChunkPos workChunk;
    /**
     * Centre chunk for wandering and warrior patrol.
     */
    @Nullable
    private ChunkPos wanderOriginChunk;
    /**
     * Combat return point; it is cleared whenever the warrior order leaves PATROL.
     */
    @Nullable
    private BlockPos wanderCombatReturnPos;
    /**
     * Guard post for the GUARD order; resetWarriorOrderState clears it before each new order.
     */
    @Nullable
    private BlockPos guardPostPos;
    /**
     * Position lit by WarriorGuardLantern; cleared on removal and once the warrior brain no longer
     * applies.
     */
    @Nullable
    private BlockPos guardLanternLightPos;

    /** Chunk currently registered for hydration. */
    @Nullable
    private ChunkPos registeredHydrationChunk;
    /**
     * Chunk actually force-loaded for this slave; updateWorkChunkForceLoad keeps it in step with
     * the work chunk so a forced chunk is always cleared before another is forced.
     */
    @Nullable
    private ChunkPos forcedWorkChunk;
    /**
     * Main chest found in the work chunk; setWorkChunk drops it when the chunk changes, and
     * validateLinkedChest drops it when it stops being usable.
     */
    @Nullable
    private BlockPos linkedChest;
    /**
     * Items gathered by work, waiting to be deposited.
     */
    private final SimpleContainer harvestInventory = new SimpleContainer(HARVEST_INVENTORY_SIZE);
    /**
     * Single slot for a bonus item that is deposited together with the harvest.
     */
    private final SimpleContainer farmerBonusInventory = new SimpleContainer(FARMER_BONUS_INVENTORY_SIZE);
    /**
     * Game time when the farmer bonus cooldown ends; saved so it survives reloads.
     */
    private long farmerBonusRewardCooldownUntilGameTime;
    private long lumberjackLatexBonusCooldownUntilGameTime;
    /**
     * Personal store; die drops it when the profession uses it, and applyCollarStateTag wipes it
     * for non-warriors.
     */
    private final SimpleContainer personalInventory = new SimpleContainer(PERSONAL_INVENTORY_SIZE);
    /**
     * Cargo store; die drops it when the profession uses it.
     */
    private final SimpleContainer cargoInventory = new SimpleContainer(CARGO_INVENTORY_SIZE);
    /**
     * Seed slot. For BUTCHER the same slot holds feed instead of seeds.
     */
    private final SimpleContainer seedInventory = new SimpleContainer(1);
    /**
     * Food slot; canUseAsFood accepts only slops here.
     */
    private final SimpleContainer foodInventory = new SimpleContainer(1);
    /**
     * Glass bottle slot, capped at 64 by addBottles.
     */
    private final SimpleContainer bottleInventory = new SimpleContainer(1);
    /** Healing potions cached for automatic warrior use. */
    private final SimpleContainer warriorPotionInventory = new SimpleContainer(1);
    /**
     * Tick counts before which the missing-chest and full-chest alerts stay silent.
     */
    private int nextMissingChestAlertTick;
    private int nextFullChestAlertTick;
    /**
     * Level and XP per SlaveSkill ordinal; syncSkillData mirrors them into packed synced ints.
     */
    private final int[] skillLevels = new int[SlaveSkill.values().length];
    private final int[] skillXp = new int[SlaveSkill.values().length];
    /**
     * Last position sampled for movement XP; null restarts sampling without crediting distance.
     */
    @Nullable
    private Vec3 lastMovementSamplePos;
    /**
     * Fraction of a block moved that has not yet turned into XP.
     */
    private double movementDistanceAccumulator;
    /**
     * Ticks left before starving; it counts down only while the slave is not satiated.
     */
    private int starvationTicksRemaining;
    /**
     * Ticks left on the slop being eaten; a value above 0 means satiated.
     */
    private int foodBiteTicksRemaining;
    /**
     * Ticks until the next FASTING XP award, counted only while satiated.
     */
    private int fastingXpTicksUntilReward;
    /**
     * Server copy of the released flag; setReleased and readAdditionalSaveData keep DATA_RELEASED
     * equal to it.
     */
    private boolean released;
    /**
     * Ticks left in the release countdown.
     */
    private int releaseTicksRemaining;
    private boolean releaseCockroachSwarm;
    /**
     * Player being followed; readAdditionalSaveData keeps it only when the saved follow flag is
     * also set.
     */
    @Nullable
    private UUID followTargetUuid;
    /**
     * Authoritative owner on the server; the synced string is written from it by syncOwnerData.
     */
    @Nullable
    private UUID ownerUuid;
    /**
     * Storage module linked for deposits, found near the work chunk for the owner.
     */
    @Nullable
    private BlockPos linkedStorageModule;
    /**
     * Automation flags. When a save has no value, CHOVATEL defaults auto seed restock and auto
     * planting to off and other professions to on.
     */
    private boolean autoSeedRestock = true;
    /**
     * A locked slot keeps one item back from work use; see getSeedSlotPlayerWithdrawReserve.
     */
    private boolean seedSlotLocked;
    private boolean autoPlanting = true;
    private boolean autoFoodRestock = true;
    /**
     * How a CHOVATEL harvests full hives; tryFallbackFromHoneyBottleMode can switch it to
     * HONEYCOMB.
     */
    private BeeHarvestMode beeHarvestMode = BeeHarvestMode.HONEY_BOTTLE;
    /**
     * Server profession field; getProfession reads the synced ordinal instead, so both are written
     * together.
     */
    private SlaveProfession profession = SlaveProfession.DEFAULT;
    /**
     * Countdown to the next hunger message; it is reset to the configured interval whenever no
     * message applies.
     */
    private int emptyTroughHungerMessageTicksRemaining = SlavesConfig.getEmptyTroughHungerMessageIntervalTicks();
    /**
     * Players with this slave's menu open. A non-empty menuViewers pauses wandering;
     * adminMenuViewers records creative admins and does not pause.
     */
    private final Set<UUID> menuViewers = new HashSet<>();
    private final Set<UUID> adminMenuViewers = new HashSet<>();

	/**
	 * Threshold bounds used by the clamps below; their values equal the public
	 * WARRIOR_POTION_THRESHOLD constants.
	 */
	public static final int MAX_WARRIOR_POTION_THRESHOLD_PERCENT = 95;
	public static final int MIN_WARRIOR_POTION_THRESHOLD_PERCENT = 5;
	private static final int DEFAULT_WARRIOR_POTION_THRESHOLD_PERCENT = 50;
	private static final int WARRIOR_POTION_THRESHOLD_STEP_PERCENT = 5;

	/**
	 * Chest alerts repeat at most every 20 * 30 = 600 ticks.
	 */
	private static final int CHEST_ALERT_COOLDOWN_TICKS = 20 * 30;

    /**
     * Persistence is requested so the inherited despawn checks leave the slave alone. Skills start
     * at level 1, the starvation timer starts full, and refreshFarmingAi aligns the no-AI flag
     * with released, which is still false here.
     */
    public SlaveEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        this.initializeSkills();
        this.configurePathfinding();
        this.starvationTicksRemaining = SlaveSkillModifiers.getStarvationDurationTicks();
        this.refreshFarmingAi();
    }

    /**
     * A malus of 0 lets paths cross DAMAGE_OTHER and DANGER_OTHER nodes at normal cost instead of
     * being routed around them; other path types keep their inherited malus.
     */
    private void configurePathfinding() {
        this.setPathfindingMalus(PathType.DAMAGE_OTHER, 0.0F);
        this.setPathfindingMalus(PathType.DANGER_OTHER, 0.0F);
    }

    /**
     * Every goal and brain task that calls getNavigation gets this SlaveGroundNavigation instead
     * of the default ground navigation.
     */
    @Override
    protected PathNavigation createNavigation(Level level) {
        return new SlaveGroundNavigation(this, level);
    }

    /**
     * Every skill starts at level 1 with 0 XP; loadSkills calls this first, so skills absent from
     * a save keep these values.
     */
    private void initializeSkills() {
        for (SlaveSkill skill : SlaveSkill.values()) {
            this.skillLevels[skill.ordinal()] = 1;
            this.skillXp[skill.ordinal()] = 0;
        }
    }

    /**
     * Base attributes for every profession. applyProfessionCombatAttributes later overwrites the
     * base of health, speed, armor, toughness, knockback resistance, attack damage, attack speed
     * and luck, so those values only last until it runs. Step height and follow range are not
     * changed anywhere in this class.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, WORKER_MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, DEFAULT_MOVEMENT_SPEED)
                .add(Attributes.FOLLOW_RANGE, 16.0D)
                .add(Attributes.STEP_HEIGHT, 1.25D)
                .add(Attributes.ARMOR, 0.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D)
                .add(Attributes.ATTACK_DAMAGE, 0.0D)
                .add(Attributes.ATTACK_SPEED, PLAYER_ATTACK_SPEED)
                .add(Attributes.LUCK, 0.0D);
    }

    /**
     * Synced defaults: skills as pack(1, 0), meaning level 1 with no XP, and the food countdown as
     * the starvation duration in whole seconds (ticks / 20). The warrior order starts as PATROL to
     * match the field default, and the owner string starts empty, meaning no owner.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FARMING_ENABLED, false);
        builder.define(DATA_SHOW_WORK_CHUNK, false);
        builder.define(DATA_FARMING_STATUS, FARMING_STATUS_DISABLED);
        builder.define(DATA_NEXT_SCAN_SECONDS, 0);
        builder.define(DATA_SKILL_HARVEST_SPEED, SlaveSkillProgress.pack(1, 0));
        builder.define(DATA_SKILL_YIELD_BONUS, SlaveSkillProgress.pack(1, 0));
        builder.define(DATA_SKILL_MOVEMENT_SPEED, SlaveSkillProgress.pack(1, 0));
        builder.define(DATA_SKILL_FASTING, SlaveSkillProgress.pack(1, 0));
        builder.define(DATA_FOOD_COUNTDOWN_SECONDS, SlaveSkillModifiers.getStarvationDurationTicks() / 20);
        builder.define(DATA_FOOD_HAS_FOOD, false);
        builder.define(DATA_FOLLOWING_PLAYER, false);
        builder.define(DATA_COLLAR_FRAME, 0);
        builder.define(DATA_RELEASED, false);
        builder.define(DATA_PROFESSION, SlaveProfession.DEFAULT.ordinal());
        builder.define(DATA_SKIN_ID, "male/m_slave1");
        builder.define(DATA_OWNER_UUID, "");
        builder.define(DATA_WARRIOR_LEVEL, 1);
        builder.define(DATA_WARRIOR_XP, 0);
        builder.define(DATA_WARRIOR_FREE_POINTS, 0);
        builder.define(DATA_WARRIOR_ORDER, WarriorOrder.PATROL.ordinal());
        builder.define(DATA_WARRIOR_STATS_PACKED, 0);
        builder.define(DATA_RUNNER_LEVEL, 0);
        builder.define(DATA_RUNNER_XP, 0);
        builder.define(DATA_RUNNER_FREE_POINTS, 0);
        builder.define(DATA_RUNNER_STATS_PACKED, 0);
    }

    /**
     * Runs when a synced key changes. For warriors, a change to packed stats, level or free points
     * reapplies the attribute bases without healing, so a client rebuilds its attributes from the
     * synced stats.
     */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (!this.isWarriorProfession()) {
            return;
        }
        if (key.equals(DATA_WARRIOR_STATS_PACKED)
            || key.equals(DATA_WARRIOR_LEVEL)
            || key.equals(DATA_WARRIOR_FREE_POINTS)) {
            this.applyWarriorCombatAttributes(false);
        }
    }

    /**
     * Lower numbers win when goals compete in the inherited goal selector. Trough refill and food
     * restock rank above the work goals, warrior patrol and the plain follow sit at 3, and both
     * wander goals share 6. Several goals share a priority, so which one runs depends on their own
     * canUse checks.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new RefillFromTroughGoal(this));
        this.goalSelector.addGoal(1, new RestockFoodFromChestGoal(this));
        this.goalSelector.addGoal(2, new FarmInChunkGoal(this));
        this.goalSelector.addGoal(2, new HerdInChunkGoal(this));
        this.goalSelector.addGoal(2, new ButcherInChunkGoal(this));
        this.goalSelector.addGoal(2, new RunnerOnTreadmillGoal(this));
        this.goalSelector.addGoal(3, new WarriorPatrolGoal(this));
        this.goalSelector.addGoal(2, new CarrierFollowPlayerGoal(this));
        // The plain follow goal is kept off carriers, which have CarrierFollowPlayerGoal, and off
        // any slave using the warrior brain.
        this.goalSelector.addGoal(3, new FollowPlayerGoal(this) {
            @Override
            public boolean canUse() {
                return !SlaveEntity.this.isCarrierProfession() && !SlaveEntity.this.usesWarriorBrain() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return !SlaveEntity.this.isCarrierProfession() && !SlaveEntity.this.usesWarriorBrain() && super.canContinueToUse();
            }
        });
        this.goalSelector.addGoal(6, new WorkChunkWanderGoal(this));
        // Vanilla strolling runs only when nothing else ties the slave down: not a carrier, not
        // following, not released, farming off, no work chunk, no wander origin and no menu pause.
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7D, 80.0F) {
            @Override
            public boolean canUse() {
                return isIdle() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return isIdle() && super.canContinueToUse();
            }

            private boolean isIdle() {
                return !SlaveEntity.this.isCarrierProfession()
                    && !SlaveEntity.this.isFollowingPlayer()
                    && !SlaveEntity.this.isReleased()
                    && !SlaveEntity.this.isFarmingEnabled()
                    && !SlaveEntity.this.hasWorkChunk()
                    && !SlaveEntity.this.hasWanderOriginChunk()
                    && !SlaveEntity.this.shouldPauseWanderingForMenu();
            }
        });
    }

    /**
     * The Brain is built through SlaveBrainProvider, but it is only ticked when customServerAiStep
     * finds usesWarriorBrain true.
     */
    @Override
    protected Brain.Provider<?> brainProvider() {
        return new SlaveBrainProvider<>(this, true);
    }

    /**
     * On the server, stale combat targets are pruned before super.aiStep. Outside PATROL,
     * proactive combat also runs first, so the inherited step sees current targets. Patrol, guard,
     * lantern, loot collection and runner steps run after it. The warrior order is written to
     * synced data every tick, which also covers the places that set the warriorOrder field without
     * syncing it.
     */
    @Override
    public void aiStep() {
        updateSwingTime();
        if (!level().isClientSide() && usesWarriorBrain()) {
            refreshStaleWarriorCombatTarget();
            if (getWarriorOrder() != WarriorOrder.PATROL) {
                WarriorCombat.tickProactiveCombat(this);
            }
        }

        super.aiStep();
        if (!level().isClientSide() && shouldTickWarriorPatrol()) {
            WarriorPatrol.tick(this);
        }

        if (!level().isClientSide() && usesWarriorBrain()) {
            WarriorGuard.tick(this);
            this.entityData.set(DATA_WARRIOR_ORDER, this.warriorOrder.ordinal());
            WarriorGuardLantern.tick(this);
        } else if (!level().isClientSide() && this.guardLanternLightPos != null) {
            WarriorGuardLantern.clear(this);
        }

        if (!level().isClientSide()) {
            WarriorLootCollector.tick(this);
        }

        // Runner rest counts down every server tick. The reattach flag, set while a save was read,
        // is consumed here once, so the treadmill lookup happens from a ticking entity rather than
        // during tag reading.
        if (!level().isClientSide() && isRunnerProfession()) {
            tickRunnerRest();
            if (this.runnerNeedsTreadmillReattach) {
                this.runnerNeedsTreadmillReattach = false;
                tryReattachRunnerTreadmill();
            }
        }

        // Runs on both sides from the synced status; whether the runner sprints on the treadmill
        // depends on its productivity stat.
        if (getFarmingStatus() == FARMING_STATUS_RUNNER_RUNNING) {
            setSprinting(RunnerProgress.shouldSprint(getRunnerProductivity()));
        }
    }

    /**
     * On the treadmill the slave stands still, so distanceMoved stays near zero; a swing amount
     * derived from productivity is fed in instead so the legs keep moving.
     */
    @Override
    protected void updateWalkAnimation(float distanceMoved) {
        if (getFarmingStatus() == FARMING_STATUS_RUNNER_RUNNING) {
            float fakeStep = RunnerProgress.treadmillWalkSwingAmount(getRunnerProductivity());
            this.walkAnimation.update(fakeStep, 0.4F);
        } else {
            super.updateWalkAnimation(distanceMoved);
        }
    }

    /**
     * Patrol ticks only for an unreleased warrior under PATROL with no live target and no menu
     * pause. A missing origin is anchored to the current chunk here, so once the earlier checks
     * pass the method returns true.
     */
    private boolean shouldTickWarriorPatrol() {
        if (!isWarriorProfession() || isReleased() || getWarriorOrder() != WarriorOrder.PATROL) {
            return false;
        }
        if (hasActiveCombatTarget() || shouldPauseWanderingForMenu()) {
            return false;
        }
        if (!hasWanderOriginChunk()) {
            anchorPatrolOriginChunk();
        }
        return hasWanderOriginChunk();
    }

    /**
     * Stops current navigation and resets the patrol state.
     */
    public void interruptPatrolWandering() {
        this.getNavigation().stop();
        this.warriorPatrolState.reset();
    }

    /**
     * Warriors tick their Brain through tickBrain; every other profession keeps the inherited
     * server step, so their brain is never ticked.
     */
    @Override
    protected void customServerAiStep() {
        if (usesWarriorBrain()) {
            tickBrain(this);
        } else {
            super.customServerAiStep();
        }
    }

    /**
     * Sensors and the core, idle and fight task groups all come from SlaveWarriorBrain; they only
     * act when tickBrain runs.
     */
    @Override
    public List<? extends ExtendedSensor<? extends SlaveEntity>> getSensors() {
        return SlaveWarriorBrain.sensors();
    }

    @Override
    public BrainActivityGroup<? extends SlaveEntity> getCoreTasks() {
        return SlaveWarriorBrain.coreTasks();
    }

    @Override
    public BrainActivityGroup<? extends SlaveEntity> getIdleTasks() {
        return SlaveWarriorBrain.idleTasks();
    }

    @Override
    public BrainActivityGroup<? extends SlaveEntity> getFightTasks() {
        return SlaveWarriorBrain.fightTasks();
    }

    /**
     * WarriorCombat decides this from the slave; aiStep, tick and customServerAiStep all branch on
     * it.
     */
    public boolean usesWarriorBrain() {
        return WarriorCombat.usesWarriorBrain(this);
    }

    /**
     * Clients read the synced ordinal, since the warriorOrder field is only kept current on the
     * server.
     */
    public WarriorOrder getWarriorOrder() {
        if (level().isClientSide()) {
            return WarriorOrder.fromOrdinal(this.entityData.get(DATA_WARRIOR_ORDER));
        }
        return this.warriorOrder;
    }

    /**
     * A lighter order setter than applyWarriorOrder. It writes the field and synced value and
     * drops what conflicts with the new order: the follow target and speed, the combat return
     * point and the lantern. It does not reset brain state, anchor a post or notify the owner.
     */
    public void setWarriorOrder(WarriorOrder order) {
        this.warriorOrder = order;
        this.entityData.set(DATA_WARRIOR_ORDER, order.ordinal());
        if (order != WarriorOrder.FOLLOW && isFollowingPlayer()) {
            this.followTargetUuid = null;
            this.entityData.set(DATA_FOLLOWING_PLAYER, false);
            restoreDefaultMovementSpeed();
        }
        if (order != WarriorOrder.PATROL) {
            clearWanderCombatReturnPos();
        }
        if (order != WarriorOrder.GUARD && order != WarriorOrder.PATROL) {
            WarriorGuardLantern.clear(this);
        }
    }

    /**
     * Moves to the next order in WarriorOrder's cycle and applies it with all side effects.
     */
    public void cycleWarriorOrder(ServerPlayer player) {
        applyWarriorOrder(player, this.warriorOrder.next());
    }

    /**
     * Only professions vulnerable to combat damage take orders. Choosing the current order again
     * resets nothing: PATROL re-anchors to the current chunk and kicks the patrol, and GUARD
     * re-anchors the post. A new order first clears all order state, then the switch sets up
     * patrol, follow or guard and tells the owner.
     */
    public void applyWarriorOrder(ServerPlayer player, WarriorOrder order) {
        if (!getProfessionDefinition().vulnerableToCombatDamage()) {
            return;
        }
        if (this.warriorOrder == order) {
            if (order == WarriorOrder.PATROL) {
                anchorPatrolOriginChunk();
                kickstartWarriorPatrol();
            } else if (order == WarriorOrder.GUARD) {
                WarriorGuard.anchorPost(this);
            }
            return;
        }
        this.warriorOrder = order;
        this.entityData.set(DATA_WARRIOR_ORDER, order.ordinal());
        resetWarriorOrderState();
        switch (order) {
            case PATROL:
                this.followTargetUuid = null;
                this.entityData.set(DATA_FOLLOWING_PLAYER, false);
                anchorPatrolOriginChunk();
                restoreDefaultMovementSpeed();
                kickstartWarriorPatrol();
                notifyOwner("message.slaves.slave.warrior_patrol");
                break;
            // FOLLOW claims the player through SlaveFollowHelper and turns farming off before the
            // follow target is set.
            case FOLLOW:
                SlaveFollowHelper.claimExclusiveFollow(player, this);
                setFarmingEnabled(false);
                this.followTargetUuid = player.getUUID();
                this.entityData.set(DATA_FOLLOWING_PLAYER, true);
                notifyOwner("message.slaves.slave.follow_start");
                break;
            // GUARD drops any follow and anchors the post where the slave stands now.
            case GUARD:
                this.followTargetUuid = null;
                this.entityData.set(DATA_FOLLOWING_PLAYER, false);
                restoreDefaultMovementSpeed();
                WarriorGuard.anchorPost(this);
                notifyOwner("message.slaves.slave.warrior_guard");
                break;
            default:
                break;
        }
        // Called after every branch; since it only mirrors the released flag into no-AI, it
        // changes nothing for an unreleased slave.
        refreshFarmingAi();
    }

    public WarriorWanderHelper.State getWarriorPatrolState() {
        return this.warriorPatrolState;
    }

    /**
     * Records the game time until which a target is skipped; a later call for the same id replaces
     * it.
     */
    public void markWarriorTargetUnreachable(java.util.UUID targetId, long untilGameTime) {
        this.warriorUnreachableUntil.put(targetId, untilGameTime);
    }

    /**
     * Expired entries are removed lazily, so the map only shrinks when queried. Example: marked
     * until 1200, a query at 1199 returns true, and a query at 1200 returns false and removes the
     * entry.
     */
    public boolean isWarriorTargetUnreachable(java.util.UUID targetId, long gameTime) {
        Long until = this.warriorUnreachableUntil.get(targetId);
        if (until == null) {
            return false;
        }
        if (gameTime >= until) {
            this.warriorUnreachableUntil.remove(targetId);
            return false;
        }
        return true;
    }

    /**
     * Server work after the inherited tick. The owner string is resynced if the field is set but
     * the synced copy is empty. Navigation stops while a menu pauses the slave unless it is
     * fighting. Release replaces the food system, so a released slave never starves.
     */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            if (this.ownerUuid != null && this.entityData.get(DATA_OWNER_UUID).isEmpty()) {
                syncOwnerData();
            }
            if (shouldPauseWanderingForMenu() && !hasActiveCombatTarget()) {
                this.getNavigation().stop();
            }
            ensureDefaultMovementSpeed();
            trackMovementSkillXp();
            if (usesWarriorBrain()) {
                ensureWarriorCombatAttributes();
                tickWarriorRegeneration();
                tickWarriorPotionHealing();
            }
            if (this.released) {
                tickRelease();
            } else if (getProfessionDefinition().usesFoodSystem()) {
                tickFoodSystem();
            }
        }
    }

    /**
     * The collar frame is synced before the decrement, so it reflects the count left by the
     * previous tick. Example: the first call leaves 109 ticks, elapsed 1; the sound fires when 100
     * remain; at 0 finishRelease removes the entity.
     */
    private void tickRelease() {
        this.getNavigation().stop();
        syncCollarFrame();
        this.releaseTicksRemaining--;
        // The release countdown is read as elapsed time. The sound plays once, on the tick where
        // the sound delay has passed.
        int elapsedTicks = RELEASE_DURATION_TICKS - this.releaseTicksRemaining;
        if (elapsedTicks == RELEASE_SOUND_DELAY_TICKS) {
            playReleaseSound();
        }
        if (this.releaseTicksRemaining <= 0) {
            finishRelease();
        }
    }

    /**
     * Effects at the slave's mid-height: a visual-only lightning bolt, an explosion with power 0
     * and interaction NONE so no blocks break, a chance of collar parts, and the swarm if the roll
     * in beginRelease succeeded. discard then removes the entity without calling die.
     */
    private void finishRelease() {
        if (level() instanceof ServerLevel serverLevel) {
            double x = getX();
            double y = getY() + getBbHeight() * 0.5;
            double z = getZ();

            LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(serverLevel);
            if (lightning != null) {
                lightning.moveTo(x, y, z);
                lightning.setVisualOnly(true);
                serverLevel.addFreshEntity(lightning);
            }

            serverLevel.explode(null, x, y, z, 0.0F, Level.ExplosionInteraction.NONE);

            CollarParts.tryDropReleasedSlaveParts(serverLevel, x, y, z, this.random);
            if (this.releaseCockroachSwarm) {
                CockroachEntity.spawnReleasedSwarm(serverLevel, x, y, z, this.random);
            }
        }
        discard();
    }

    /**
     * Reads the synced flag so both sides agree; the server field released is kept equal to it.
     */
    public boolean isReleased() {
        return this.entityData.get(DATA_RELEASED);
    }

    private void setReleased(boolean released) {
        this.released = released;
        this.entityData.set(DATA_RELEASED, released);
    }

    public int getCollarFrame() {
        return this.entityData.get(DATA_COLLAR_FRAME);
    }

    /**
     * Frame 0 when not released. During release, elapsed ticks map onto frames by elapsed * 10 /
     * 99 with integer division: elapsed 50 gives 5 and elapsed 99 gives 10. From elapsed 100 on,
     * the frame holds at 10.
     */
    private void syncCollarFrame() {
        if (!this.released) {
            this.entityData.set(DATA_COLLAR_FRAME, 0);
            return;
        }
        int elapsedTicks = RELEASE_DURATION_TICKS - this.releaseTicksRemaining;
        int frame;
        if (elapsedTicks < COLLAR_ANIMATION_TICKS) {
            frame = elapsedTicks * 10 / 99;
        } else {
            frame = 10;
        }
        this.entityData.set(DATA_COLLAR_FRAME, frame);
    }

    /**
     * An ordinal outside the enum falls back to DEFAULT instead of throwing.
     */
    public SlaveProfession getProfession() {
        int ordinal = this.entityData.get(DATA_PROFESSION);
        SlaveProfession[] professions = SlaveProfession.values();
        if (ordinal < 0 || ordinal >= professions.length) {
            return SlaveProfession.DEFAULT;
        }
        return professions[ordinal];
    }

    /**
     * The skin id passes through SlaveSkins.normalize both when written and when read.
     */
    public String getSkinId() {
        return SlaveSkins.normalize(this.entityData.get(DATA_SKIN_ID));
    }

    public void setSkinId(@Nullable String skinId) {
        this.entityData.set(DATA_SKIN_ID, SlaveSkins.normalize(skinId));
    }

    public SlaveProfessionDefinition getProfessionDefinition() {
        return SlaveProfessions.get(getProfession());
    }

    /**
     * Same as the three-argument form with no player to receive ejected storage, so the old
     * profession's stored items are not handed out.
     */
    public void assignProfession(SlaveProfession newProfession, boolean resetSkillProgress) {
        assignProfession(newProfession, resetSkillProgress, null);
    }

    /**
     * Steps run in order. The old profession's storage goes to ejectTarget while this.profession
     * still names it, then the new profession is stored. Leaving WARRIOR wipes warrior progress
     * and potions; leaving RUNNER detaches from the treadmill and wipes runner progress. Each new
     * profession then sets up its own state. Attributes are reapplied with a full heal only when
     * the profession changed. When the profession is unchanged and no reset is requested, nothing
     * happens.
     */
    public void assignProfession(SlaveProfession newProfession, boolean resetSkillProgress, @Nullable Player ejectTarget) {
        boolean professionChanged = this.profession != newProfession;
        SlaveProfession previousProfession = this.profession;
        if (!professionChanged && !resetSkillProgress) {
            return;
        }
        if (professionChanged && ejectTarget != null) {
            ejectProfessionStorageTo(ejectTarget, this.profession);
        }
        this.profession = newProfession;
        this.entityData.set(DATA_PROFESSION, newProfession.ordinal());
        if (resetSkillProgress) {
            resetAllSkillProgress();
            if (newProfession == SlaveProfession.WARRIOR) {
                resetWarriorProgress();
            }
            if (newProfession == SlaveProfession.RUNNER) {
                resetRunnerProgress();
            }
        }
        if (professionChanged && previousProfession == SlaveProfession.WARRIOR) {
            resetWarriorProgress();
            clearWarriorPotionState();
        }
        if (professionChanged && previousProfession == SlaveProfession.RUNNER) {
            abortRunnerTreadmill(false);
            resetRunnerProgress();
        }
        // WARRIOR, CARRIER and RUNNER all start without farm state; a new warrior anchors its
        // patrol here, and a new runner gets a work chunk where it stands.
        if (newProfession == SlaveProfession.WARRIOR) {
            clearFarmProfessionState();
            if (professionChanged) {
                anchorPatrolOriginChunk();
                this.warriorOrder = WarriorOrder.PATROL;
            }
        } else if (newProfession == SlaveProfession.CARRIER) {
            clearFarmProfessionState();
            stopFollowing(false);
        } else if (newProfession == SlaveProfession.RUNNER) {
            clearFarmProfessionState();
            stopFollowing(false);
            if (professionChanged) {
                initializeWorkChunk(blockPosition());
            }
        } else if (professionChanged && newProfession == SlaveProfession.CHOVATEL) {
            this.autoSeedRestock = false;
            this.autoPlanting = false;
        } else if (professionChanged) {
            this.wanderOriginChunk = null;
        }
        // A real change also drops combat return state; a new warrior is then kicked into patrol.
        if (professionChanged) {
            clearWanderCombatState();
            if (newProfession == SlaveProfession.WARRIOR) {
                kickstartWarriorPatrol();
            }
        }
        applyProfessionCombatAttributes(professionChanged);
        clearSeedSlotIfIncompatible();
        refreshFarmingAi();
        refreshFarmerHydrationRegistration();
    }

    /**
     * Sets every skill to level 1 with 0 XP and pushes all packed values to clients.
     */
    public void resetAllSkillProgress() {
        for (SlaveSkill skill : SlaveSkill.values()) {
            int index = skill.ordinal();
            this.skillLevels[index] = 1;
            this.skillXp[index] = 0;
        }
        syncAllSkillData();
    }

    /**
     * For BUTCHER the slot keeps only feed; for every other profession it keeps only seeds valid
     * for that profession. An incompatible stack is cleared, not returned to anyone.
     */
    private void clearSeedSlotIfIncompatible() {
        ItemStack seed = getSeedStack();
        if (seed.isEmpty()) {
            return;
        }
        if (getProfession() == SlaveProfession.BUTCHER) {
            if (!canUseAsFeed(seed)) {
                this.seedInventory.setItem(0, ItemStack.EMPTY);
            }
            return;
        }
        if (!canUseAsSeed(seed)) {
            this.seedInventory.setItem(0, ItemStack.EMPTY);
        }
    }

    /**
     * Without a string Profession key the profession becomes DEFAULT; the synced ordinal is
     * written in either case.
     */
    private void loadProfessionFromTag(CompoundTag tag) {
        if (tag.contains("Profession", Tag.TAG_STRING)) {
            this.profession = SlaveProfession.fromIdOrDefault(tag.getString("Profession"));
        } else {
            this.profession = SlaveProfession.DEFAULT;
        }
        this.entityData.set(DATA_PROFESSION, this.profession.ordinal());
    }

    public boolean isFollowingPlayer() {
        return this.entityData.get(DATA_FOLLOWING_PLAYER);
    }

    /**
     * True only for the owner who is the current follow target of an unreleased slave. Warriors
     * answer from their order field, other professions from the synced follow flag.
     */
    public boolean isActivelyFollowingPlayer(Player player) {
        if (isReleased() || !isOwnedBy(player) || this.followTargetUuid == null) {
            return false;
        }
        if (!this.followTargetUuid.equals(player.getUUID())) {
            return false;
        }
        if (isWarriorProfession()) {
            return this.warriorOrder == WarriorOrder.FOLLOW;
        }
        return isFollowingPlayer();
    }

    /**
     * Looks the target up among players online on this server; returns null on the client, when no
     * target is set, or when that player is offline.
     */
    @Nullable
    public Player getFollowTargetPlayer() {
        if (this.followTargetUuid == null || !(level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        MinecraftServer server = serverLevel.getServer();
        if (server == null) {
            return null;
        }
        return server.getPlayerList().getPlayer(this.followTargetUuid);
    }

    /**
     * Same lookup for the owner; the player list covers every dimension of the server.
     */
    @Nullable
    public Player getOwnerPlayer() {
        UUID owner = getOwnerUuid();
        if (owner == null || !(level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        MinecraftServer server = serverLevel.getServer();
        if (server == null) {
            return null;
        }
        return server.getPlayerList().getPlayer(owner);
    }

    /**
     * Turning follow off here also moves the work chunk to where the slave stands, through
     * stopFollowing(true).
     */
    public void toggleFollow(ServerPlayer player) {
        if (isFollowingPlayer()) {
            stopFollowing(true);
        } else {
            setFollowingPlayer(player, true);
        }
    }

    /**
     * Turning follow on claims the player through SlaveFollowHelper, disables farming and, for
     * warriors, sets the order field to FOLLOW. Turning it off returns a FOLLOW warrior to PATROL.
     * Unlike stopFollowing(true), turning it off here never moves the work chunk.
     */
    public void setFollowingPlayer(ServerPlayer player, boolean enabled) {
        if (enabled) {
            SlaveFollowHelper.claimExclusiveFollow(player, this);
            setFarmingEnabled(false);
            this.followTargetUuid = player.getUUID();
            this.entityData.set(DATA_FOLLOWING_PLAYER, true);
            if (isWarriorProfession()) {
                this.warriorOrder = WarriorOrder.FOLLOW;
            }
            notifyOwner("message.slaves.slave.follow_start");
        } else {
            this.followTargetUuid = null;
            this.entityData.set(DATA_FOLLOWING_PLAYER, false);
            if (isWarriorProfession() && this.warriorOrder == WarriorOrder.FOLLOW) {
                this.warriorOrder = WarriorOrder.PATROL;
            }
            restoreDefaultMovementSpeed();
        }
        getNavigation().stop();
        refreshFarmingAi();
    }

    /**
     * Clears the follow state and stops navigation. The work chunk moves to the current position
     * only if the slave was following, the caller asks for it, and the profession uses a work
     * chunk.
     */
    public void stopFollowing(boolean updateWorkChunkAtCurrentPosition) {
        boolean wasFollowing = isFollowingPlayer();
        this.followTargetUuid = null;
        this.entityData.set(DATA_FOLLOWING_PLAYER, false);
        if (isWarriorProfession() && this.warriorOrder == WarriorOrder.FOLLOW) {
            this.warriorOrder = WarriorOrder.PATROL;
        }
        getNavigation().stop();
        if (wasFollowing && updateWorkChunkAtCurrentPosition && usesWorkChunk()) {
            initializeWorkChunk(blockPosition());
        }
        restoreDefaultMovementSpeed();
        refreshFarmingAi();
    }

    /**
     * When another slave takes over following, a warrior switches to guarding where it stands
     * rather than returning to patrol. Other professions stop following and re-anchor their work
     * chunk.
     */
    public void relinquishFollowForAnotherSlave() {
        if (!isFollowingPlayer()) {
            return;
        }
        if (getProfession() == SlaveProfession.WARRIOR) {
            this.followTargetUuid = null;
            this.entityData.set(DATA_FOLLOWING_PLAYER, false);
            this.warriorOrder = WarriorOrder.GUARD;
            resetWarriorOrderState();
            restoreDefaultMovementSpeed();
            WarriorGuard.anchorPost(this);
            refreshFarmingAi();
            return;
        }
        stopFollowing(true);
    }

    /**
     * Scales the farm navigation speed so the slave keeps up with a sprinting player. The ratio is
     * 1.3 times the player's speed over 0.1: a player at 0.1 gives 1.3, and a player at 0.13 gives
     * 1.69. A player speed of 0 or less is read as 0.1.
     */
    public double getFollowNavigationSpeed(Player player) {
        double playerWalkSpeed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (playerWalkSpeed <= 0.0) {
            playerWalkSpeed = PLAYER_WALK_SPEED;
        }
        double playerSprintRatio = PLAYER_SPRINT_SPEED_MULTIPLIER * (playerWalkSpeed / PLAYER_WALK_SPEED);
        return getFarmNavigationSpeed() * playerSprintRatio;
    }

    public double getCarrierFollowMovementSpeed() {
        return CARRIER_FOLLOW_MOVEMENT_SPEED;
    }

    public double getCarrierFollowNavigationSpeed() {
        return CARRIER_FOLLOW_NAVIGATION_SPEED;
    }

    /**
     * Sets the base speed for the current profession: 0.30 for combat-vulnerable professions, 0.25
     * for the rest.
     */
    public void restoreDefaultMovementSpeed() {
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(getBaseMovementSpeed());
    }

    private double getBaseMovementSpeed() {
        return getProfessionDefinition().vulnerableToCombatDamage() ? WARRIOR_WALK_SPEED : DEFAULT_MOVEMENT_SPEED;
    }

    /** Applies the current profession's combat attributes without healing to full. */
    public void applyProfessionCombatAttributes() {
        applyProfessionCombatAttributes(false);
    }

    /**
     * Combat-vulnerable professions go through applyWarriorCombatAttributes; the rest reset to
     * worker values. Health changes only on the server: a full heal when asked, otherwise a clamp
     * down so current health never exceeds a lowered maximum.
     */
    public void applyProfessionCombatAttributes(boolean healToFull) {
        boolean warrior = getProfessionDefinition().vulnerableToCombatDamage();
        if (warrior) {
            applyWarriorCombatAttributes(healToFull);
            return;
        }
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(WORKER_MAX_HEALTH);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(getBaseMovementSpeed());
        getAttribute(Attributes.ARMOR).setBaseValue(0.0D);
        getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(0.0D);
        getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0.0D);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(0.0D);
        getAttribute(Attributes.ATTACK_SPEED).setBaseValue(PLAYER_ATTACK_SPEED);
        getAttribute(Attributes.LUCK).setBaseValue(0.0D);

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
     * Runs after attributes are set, so the saved health is clamped to the new maximum. A saved
     * value of 0 or less is ignored, leaving the health already set.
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

    /**
     * 20 base health plus the VITALITY bonus; ensureWarriorCombatAttributes compares the live
     * attribute against this value.
     */
    private double expectedWarriorMaxHealth() {
        return WARRIOR_MAX_HEALTH + cz.bravafen.entity.warrior.WarriorStatModifiers.maxHealthBonus(getWarriorStatInvested(cz.bravafen.entity.warrior.WarriorStat.VITALITY));
    }

    /**
     * Runs every server tick for warriors. Only max health and armor are compared, with a 0.01
     * tolerance for floating-point drift; any mismatch reapplies every warrior attribute without
     * healing.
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
     * Each base value comes from invested stat points: STRENGTH adds to damage, AGILITY to attack
     * speed and luck, VITALITY to health, and RESISTANCE to armor, toughness and knockback
     * resistance. Damage starts from 1.0 and attack speed from 4.0. This also runs from
     * onSyncedDataUpdated, but only the server changes health.
     */
    private void applyWarriorCombatAttributes(boolean healToFull) {
        int strength = getWarriorStatInvested(cz.bravafen.entity.warrior.WarriorStat.STRENGTH);
        int agility = getWarriorStatInvested(cz.bravafen.entity.warrior.WarriorStat.AGILITY);
        int vitality = getWarriorStatInvested(cz.bravafen.entity.warrior.WarriorStat.VITALITY);
        int resistance = getWarriorStatInvested(cz.bravafen.entity.warrior.WarriorStat.RESISTANCE);

        getAttribute(Attributes.MAX_HEALTH).setBaseValue(
                WARRIOR_MAX_HEALTH + cz.bravafen.entity.warrior.WarriorStatModifiers.maxHealthBonus(vitality));
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(getBaseMovementSpeed());
        getAttribute(Attributes.ARMOR).setBaseValue(
                cz.bravafen.entity.warrior.WarriorStatModifiers.armorBonus(resistance));
        getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(
                cz.bravafen.entity.warrior.WarriorStatModifiers.armorToughnessBonus(resistance));
        getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(
                cz.bravafen.entity.warrior.WarriorStatModifiers.knockbackResistanceBonus(resistance));
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(
                PLAYER_ATTACK_DAMAGE + cz.bravafen.entity.warrior.WarriorStatModifiers.strengthDamageBonus(strength));
        getAttribute(Attributes.ATTACK_SPEED).setBaseValue(
                PLAYER_ATTACK_SPEED + cz.bravafen.entity.warrior.WarriorStatModifiers.attackSpeedFlatBonus(agility));
        getAttribute(Attributes.LUCK).setBaseValue(
                PLAYER_LUCK + cz.bravafen.entity.warrior.WarriorStatModifiers.luckBonus(agility));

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
     * While following, the base speed is left as it is; at any other time a drift from the
     * profession base is reset.
     */
    private void ensureDefaultMovementSpeed() {
        if (!isFollowingPlayer() && getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue() != getBaseMovementSpeed()) {
            restoreDefaultMovementSpeed();
        }
    }

    /**
     * Storage goes to the player before anything else changes. The flag and the 110-tick countdown
     * then start, and follow, farming, the outline and menus are cleared. The 30% swarm roll is
     * made now and saved, so the outcome is fixed before the countdown ends. refreshFarmingAi then
     * sets no-AI, and the forced chunk is released because keepsWorkChunkLoaded requires an
     * unreleased slave.
     */
    public void beginRelease(Player player) {
        if (released) {
            return;
        }
        ejectProfessionStorageTo(player);
        setReleased(true);
        releaseTicksRemaining = RELEASE_DURATION_TICKS;
        syncCollarFrame();
        stopFollowing(false);
        setFarmingEnabled(false);
        setWorkChunkVisible(false);
        closeOpenMenus();
        getNavigation().stop();
        releaseCockroachSwarm = random.nextInt(100) < RELEASE_COCKROACH_SWARM_CHANCE_PERCENT;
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

    /**
     * Each owner change writes the field and its synced string together.
     */
    public void setOwner(Player player) {
        this.ownerUuid = player.getUUID();
        syncOwnerData();
    }

    public void clearOwner() {
        this.ownerUuid = null;
        syncOwnerData();
    }

    public boolean isOwnedBy(Player player) {
        UUID ownerUuid = getOwnerUuid();
        return ownerUuid != null && ownerUuid.equals(player.getUUID());
    }

    /**
     * The field wins when set; otherwise the synced string is parsed, and an empty or malformed
     * string yields null.
     */
    @Nullable
    public UUID getOwnerUuid() {
        if (ownerUuid != null) {
            return ownerUuid;
        }
        return parseOwnerUuid(entityData.get(DATA_OWNER_UUID));
    }

    private void syncOwnerData() {
        entityData.set(DATA_OWNER_UUID, ownerUuid != null ? ownerUuid.toString() : "");
    }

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
     * Owners and creative players may manage the menu.
     */
    public boolean canManageMenu(Player player) {
        return isOwnedBy(player) || player.isCreative();
    }

    /**
     * Creative players get in without owning the slave and are recorded as admin viewers. The
     * entity id is written to the open-menu buffer so the client side can find this slave.
     */
    public void openMenuForAdmin(ServerPlayer player) {
        if (!isReleased() && player.isCreative()) {
            adminMenuViewers.add(player.getUUID());
            player.openMenu(this, buffer -> buffer.writeVarInt(getId()));
        }
    }

    /**
     * Same as forceRecallIntoCollar, but also requires canManageMenu.
     */
    public boolean tryRecallIntoCollar(ServerPlayer player) {
        if (released || !canManageMenu(player)) {
            return false;
        }
        return recallIntoCollar(player);
    }

    @Deprecated
    public boolean forceRecallIntoCollar(ServerPlayer player) {
        if (released) {
            return false;
        }
        return recallIntoCollar(player);
    }

    /**
     * The name is captured first. Storage then goes to the player so it is not in the collar tag,
     * and the state tag is built from what remains. The collar goes into the player's inventory,
     * or is dropped at them when it does not fit. Menus close before discard removes the entity.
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
     * Serializes the state carried inside a collar item. Work links, the harvest grid and bonus
     * cooldowns are left out. FoodSatietyAtStart is always true, marking the current food format
     * for loadFoodState. A warrior is always stored with GUARD as its order.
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
     * Rebuilds a slave from a collar tag. The profession is loaded first because the auto restock
     * and planting defaults depend on it. Work links and the harvest are reset, so the slave
     * starts without a work place. Warriors come back guarding their current spot, and runners get
     * a work chunk where they stand and no treadmill link. Health is restored last, after
     * attributes set the maximum.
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
        workChunk = null;
        linkedChest = null;
        linkedStorageModule = null;
        harvestInventory.clearContent();
        farmerBonusInventory.clearContent();
        farmerBonusRewardCooldownUntilGameTime = 0L;
        lumberjackLatexBonusCooldownUntilGameTime = 0L;
        // Personal items and gear loaded just above are wiped again for every profession except
        // WARRIOR.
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
        seedSlotLocked = tag.contains("SeedSlotLocked") && tag.getBoolean("SeedSlotLocked");
        autoPlanting = readAutoPlantingDefault(tag);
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
            runnerOnTreadmill = false;
            runnerNeedsTreadmillReattach = false;
            linkedTreadmillPos = null;
            clearFarmProfessionState();
            initializeWorkChunk(blockPosition());
        }
        applyProfessionCombatAttributes();
        restorePersistedHealth(tag);
    }

    /**
     * Forces GUARD with the post anchored at the current spot, clearing follow and order state
     * first.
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
        // Which stores are emptied depends on the definition flags of the profession passed in,
        // not the live one. This lets assignProfession empty the old profession's stores. The
        // warrior potion slot is handled separately.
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
        if (profession == SlaveProfession.WARRIOR) {
            ejectStackToPlayer(player, warriorPotionInventory.getItem(0));
            warriorPotionInventory.setItem(0, ItemStack.EMPTY);
        }
    }

    /**
     * Covers the five slots this class saves and restores: HEAD, CHEST, LEGS, FEET and MAINHAND;
     * OFFHAND is not touched.
     */
    private void ejectEquipmentTo(Player player) {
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

    /**
     * Empties the 36 harvest slots and the bonus, seed, food and bottle slots into the player. The
     * food display is resynced because the food slot changed.
     */
    private void ejectFarmInventoriesTo(Player player) {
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
        ejectStackToPlayer(player, bottleInventory.getItem(0));
        bottleInventory.setItem(0, ItemStack.EMPTY);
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
     * Wipes everything tied to farm work without returning items: the treadmill link, work chunk
     * and links, forced chunk, harvest and bonus slots with their cooldowns, and the seed slot.
     * Farming is turned off and the status reset. Runners then show their rest countdown, others a
     * zero scan timer. The force-load and hydration registration are then released to match the
     * cleared chunk.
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
        setFarmingStatus(FARMING_STATUS_DISABLED);
        if (isRunnerProfession()) {
            syncRunnerActionCountdown();
        } else {
            setNextScanSeconds(0);
        }
        updateWorkChunkForceLoad();
        refreshFarmerHydrationRegistration();
    }

    /**
     * Adds a copy so the caller can clear its slot afterwards. Inventory.add shrinks the copy as
     * items are stored, so only what did not fit is dropped at the player.
     */
    private void ejectStackToPlayer(Player player, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        ItemStack remaining = stack.copy();
        if (!player.getInventory().add(remaining)) {
            player.drop(remaining, false);
        }
    }

    /**
     * Iterates a copy of menuViewers, so the loop is unaffected if closing a container changes the
     * set. getPlayerByUUID only finds viewers in this level; both viewer sets are cleared in any
     * case.
     */
    private void closeOpenMenus() {
        if (level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            for (UUID viewerId : new HashSet<>(menuViewers)) {
                Player viewer = serverLevel.getPlayerByUUID(viewerId);
                if (viewer instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                    serverPlayer.closeContainer();
                }
            }
            menuViewers.clear();
            adminMenuViewers.clear();
        } else {
            menuViewers.clear();
            adminMenuViewers.clear();
        }
    }

    /**
     * Runs once per server tick while the slave is not released and the profession uses food. A
     * hungry slave with slops starts a piece, and startedEating keeps that same tick from counting
     * the new piece down. Satiated ticks count down the bite and earn FASTING XP; when the bite
     * runs out the next piece starts or the starvation timer refills. Hungry ticks count down
     * starvation, and at zero the slave is removed.
     */
    private void tickFoodSystem() {
        boolean startedEating = false;
        if (!isSatiated() && hasEdibleFood()) {
            beginFoodPiece();
            startedEating = true;
        }

        if (isSatiated()) {
            if (!startedEating) {
                foodBiteTicksRemaining--;
                tickFastingSkillXp();
            }
            if (foodBiteTicksRemaining <= 0) {
                foodBiteTicksRemaining = 0;
                onSatietyExpired();
            }
        } else {
            starvationTicksRemaining--;
            if (starvationTicksRemaining <= 0) {
                dieFromStarvation();
                return;
            }
            tickEmptyTroughHungerMessages();
        }

        // The force-load is rechecked every food tick because keepsWorkChunkLoaded depends on
        // satiety.
        syncFoodDisplayIfChanged();
        updateWorkChunkForceLoad();
    }

    /**
     * While the slave is hungry with auto restock on and no slops, a message goes to nearby
     * players each configured interval. A missing trough gives the no-trough alert, and a trough
     * without food gives one of four random messages. In every other case the countdown restarts
     * at the full interval.
     */
    private void tickEmptyTroughHungerMessages() {
        int intervalTicks = SlavesConfig.getEmptyTroughHungerMessageIntervalTicks();
        if (!autoFoodRestock || hasEdibleFood()) {
            emptyTroughHungerMessageTicksRemaining = intervalTicks;
            return;
        }

        String messageKey = null;
        ChunkPos workChunk = getWorkChunk();
        if (workChunk == null || !FeedingTroughHelper.hasTroughInChunk(level(), workChunk)) {
            messageKey = "message.slaves.slave.no_feeding_trough_alert";
        } else if (FeedingTroughHelper.hasTroughWithoutFoodInChunk(level(), workChunk)) {
            messageKey = EMPTY_TROUGH_HUNGER_MESSAGES[random.nextInt(EMPTY_TROUGH_HUNGER_MESSAGES.length)];
        } else {
            emptyTroughHungerMessageTicksRemaining = intervalTicks;
            return;
        }

        emptyTroughHungerMessageTicksRemaining--;
        if (emptyTroughHungerMessageTicksRemaining <= 0) {
            notifyNearbyPlayers(messageKey);
            emptyTroughHungerMessageTicksRemaining = intervalTicks;
        }
    }

    /**
     * With more slops the next piece starts at once. Without, the starvation timer starts from
     * full, so hunger is counted only after the last bite ends.
     */
    private void onSatietyExpired() {
        if (hasEdibleFood()) {
            beginFoodPiece();
        } else {
            starvationTicksRemaining = SlaveSkillModifiers.getStarvationDurationTicks();
        }
    }

    /**
     * Eats one slop up front and grants a full piece duration, resetting starvation. Example: 5
     * slops become 4; countAfter 4 is under 64, so with auto restock on and no trough in the work
     * chunk the no-trough alert is sent. The fasting timer is only armed when it is not already
     * running, so an interval in progress carries over.
     */
    private void beginFoodPiece() {
        ItemStack stack = getFoodStack();
        if (!canUseAsFood(stack)) {
            return;
        }

        int countAfter = stack.getCount() - 1;
        stack.shrink(1);
        if (stack.isEmpty()) {
            foodInventory.setItem(0, ItemStack.EMPTY);
        } else {
            foodInventory.setItem(0, stack);
        }

        if (autoFoodRestock && countAfter < FOOD_SLOT_TARGET_COUNT) {
            ChunkPos workChunk = getWorkChunk();
            if (workChunk == null || !FeedingTroughHelper.hasTroughInChunk(level(), workChunk)) {
                notifyNearbyPlayers("message.slaves.slave.no_feeding_trough_alert");
            }
        }

        foodBiteTicksRemaining = SlaveSkillModifiers.getFoodPieceDurationTicks(this);
        starvationTicksRemaining = SlaveSkillModifiers.getStarvationDurationTicks();
        if (fastingXpTicksUntilReward <= 0) {
            fastingXpTicksUntilReward = SlaveSkillModifiers.getFastingXpIntervalTicks(this);
        }
    }

    /**
     * While satiated, counts toward the next FASTING XP award and restarts the interval after each
     * award; stops once FASTING is at its maximum level.
     */
    private void tickFastingSkillXp() {
        if (isSkillMaxed(SlaveSkill.FASTING)) {
            return;
        }
        fastingXpTicksUntilReward--;
        if (fastingXpTicksUntilReward <= 0) {
            addSkillXp(SlaveSkill.FASTING, SlaveSkillModifiers.getFastingXpPerAward(this));
            fastingXpTicksUntilReward = SlaveSkillModifiers.getFastingXpIntervalTicks(this);
        }
    }

    private boolean isSatiated() {
        return foodBiteTicksRemaining > 0;
    }

    /**
     * discard removes the entity without calling die, so the personal and cargo drops in die do
     * not happen on starvation.
     */
    private void dieFromStarvation() {
        discard();
    }

    /**
     * Writes only when the whole-second value or the satiety flag changed, so the countdown is
     * sent about once a second.
     */
    private void syncFoodDisplayIfChanged() {
        int seconds = getFoodCountdownTicks() / 20;
        boolean satiated = isSatiated();
        if (seconds != entityData.get(DATA_FOOD_COUNTDOWN_SECONDS).intValue()
                || satiated != entityData.get(DATA_FOOD_HAS_FOOD).booleanValue()) {
            entityData.set(DATA_FOOD_COUNTDOWN_SECONDS, seconds);
            entityData.set(DATA_FOOD_HAS_FOOD, satiated);
        }
    }

    public boolean hasFoodSlops() {
        return entityData.get(DATA_FOOD_HAS_FOOD);
    }

    /**
     * The server computes from live timers; clients read the synced seconds.
     */
    public int getFoodCountdownSeconds() {
        if (level().isClientSide) {
            return entityData.get(DATA_FOOD_COUNTDOWN_SECONDS);
        }
        return getFoodCountdownTicks() / 20;
    }

    /**
     * While satiated, the time left on all food; while hungry, the starvation ticks left, never
     * negative.
     */
    private int getFoodCountdownTicks() {
        if (isSatiated()) {
            return getFoodRemainingTicks();
        }
        return Math.max(0, starvationTicksRemaining);
    }

    private boolean hasEdibleFood() {
        return canUseAsFood(getFoodStack());
    }

    /**
     * The current bite plus a full piece for every slop still in the slot. Example: 100 ticks left
     * on the bite, 3 slops and a piece duration of 1200 give 100 + 3 * 1200 = 3700 ticks, shown as
     * 185 seconds.
     */
    private int getFoodRemainingTicks() {
        int remaining = Math.max(0, foodBiteTicksRemaining);
        ItemStack food = getFoodStack();
        if (canUseAsFood(food)) {
            int pieceDuration = SlaveSkillModifiers.getFoodPieceDurationTicks(this);
            remaining += food.getCount() * pieceDuration;
        }
        return remaining;
    }

    /**
     * Centres the slave on the block, cancels motion and path, and sets hurtMarked so the new
     * motion is sent to clients.
     */
    public void teleportToFarmStand(BlockPos feet) {
        teleportTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
        getNavigation().stop();
        hurtMarked = true;
    }

    /**
     * Only unreleased combat-vulnerable professions can be treated as enemies.
     */
    @Override
    public boolean canBeSeenAsEnemy() {
        return !isReleased() && getProfessionDefinition().vulnerableToCombatDamage();
    }

    /**
     * Combat-vulnerable slaves reach 1.75 blocks beyond their box horizontally and 1.0 vertically;
     * others keep the inherited box.
     */
    @Override
    protected AABB getAttackBoundingBox() {
        if (!getProfessionDefinition().vulnerableToCombatDamage()) {
            return super.getAttackBoundingBox();
        }
        return getBoundingBox().inflate(WARRIOR_ATTACK_REACH, WARRIOR_ATTACK_REACH_Y, WARRIOR_ATTACK_REACH);
    }

    /**
     * Released slaves and non-combat professions never attack; warriors attack only when
     * WarriorCombat lets the brain run and judges the target valid.
     */
    @Override
    public boolean canAttack(LivingEntity target) {
        if (isReleased() || !getProfessionDefinition().vulnerableToCombatDamage()) {
            return false;
        }
        if (WarriorCombat.canRunBrain(this)) {
            return WarriorCombat.isValidCombatTarget(this, target);
        }
        return false;
    }

    /**
     * Warriors report armor from WarriorEquipmentStats, rounded down, instead of the attribute
     * total.
     */
    @Override
    public int getArmorValue() {
        if (isWarriorProfession()) {
            return net.minecraft.util.Mth.floor(WarriorEquipmentStats.combatArmorPoints(this));
        }
        return super.getArmorValue();
    }

    /**
     * For warriors, unless the damage bypasses armor, the worn armor takes wear, and CombatRules
     * reduces the damage using the armor and toughness from WarriorEquipmentStats rather than the
     * attributes.
     */
    @Override
    protected float getDamageAfterArmorAbsorb(DamageSource damageSource, float damageAmount) {
        if (!isWarriorProfession()) {
            return super.getDamageAfterArmorAbsorb(damageSource, damageAmount);
        }
        if (!damageSource.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)) {
            hurtArmor(damageSource, damageAmount);
            damageAmount = CombatRules.getDamageAfterAbsorb(
                    this,
                    damageAmount,
                    damageSource,
                    WarriorEquipmentStats.combatArmorPoints(this),
                    WarriorEquipmentStats.combatArmorToughness(this));
        }
        return damageAmount;
    }

    /**
     * Released slaves and non-combat professions ignore all damage, and damage from players is
     * ignored for every profession; only then does the inherited hurt run.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isReleased() || !getProfessionDefinition().vulnerableToCombatDamage()) {
            return false;
        }
        if (SlaveCombatRules.isDamageFromPlayer(source)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    /**
     * Non-combat professions use the inherited attack. Warriors get melee damage from
     * WarriorEquipmentStats, based on the attack damage attribute and the main-hand weapon. A
     * result of 0 or less, or a target that refuses the hit, returns false with no knockback,
     * effects or swing. Knockback is half the enchantment-adjusted value along the facing
     * direction, and the attacker slows to 60% horizontally.
     */
    @Override
    public boolean doHurtTarget(Entity target) {
        if (!getProfessionDefinition().vulnerableToCombatDamage()) {
            return super.doHurtTarget(target);
        }
        if (!(level() instanceof net.minecraft.server.level.ServerLevel serverLevel)) {
            return false;
        }

        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        ItemStack weapon = getMainHandItem();
        DamageSource damageSource = damageSources().mobAttack(this);
        damage = WarriorEquipmentStats.combatMeleeAttackDamage(this, weapon, target, damage);
        if (damage <= 0.0F) {
            return false;
        }

        boolean hurt = target.hurt(damageSource, damage);
        if (!hurt) {
            return false;
        }

        float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK);
        knockback = EnchantmentHelper.modifyKnockback(serverLevel, weapon, target, damageSource, knockback);
        if (knockback > 0.0F && target instanceof LivingEntity livingTarget) {
            livingTarget.knockback(
                    knockback * 0.5F,
                    net.minecraft.util.Mth.sin(getYRot() * ((float) Math.PI / 180F)),
                    -net.minecraft.util.Mth.cos(getYRot() * ((float) Math.PI / 180F)));
            setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
        }

        if (target instanceof LivingEntity) {
            EnchantmentHelper.doPostAttackEffectsWithItemSource(serverLevel, target, damageSource, weapon);
        }

        playAttackSound();
        swing(InteractionHand.MAIN_HAND, true);
        return true;
    }

    /**
     * On the server, personal items, equipment and cargo drop at the slave's block when the
     * profession uses those stores, before the inherited death runs.
     */
    @Override
    public void die(DamageSource source) {
        if (!level().isClientSide) {
            if (getProfessionDefinition().usesPersonalInventory()) {
                Containers.dropContents(level(), blockPosition(), personalInventory);
                personalInventory.clearContent();
                dropEquippedItems();
            }
            if (getProfessionDefinition().usesCargoInventory()) {
                Containers.dropContents(level(), blockPosition(), cargoInventory);
                cargoInventory.clearContent();
            }
        }
        super.die(source);
    }

    public ItemStack getEquippedItem(EquipmentSlot slot) {
        return super.getItemBySlot(slot);
    }

    /**
     * A drop chance of 0 keeps the inherited death loot from also dropping this item; gear is
     * dropped through dropEquippedItems instead.
     */
    public void setEquippedItem(EquipmentSlot slot, ItemStack stack) {
        setItemSlot(slot, stack);
        setDropChance(slot, 0.0F);
    }

    private void dropEquippedItems() {
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET,
                EquipmentSlot.MAINHAND
        }) {
            ItemStack equipped = getEquippedItem(slot);
            if (!equipped.isEmpty()) {
                spawnAtLocation(equipped);
                setEquippedItem(slot, ItemStack.EMPTY);
            }
        }
    }

    private void clearEquippedItems() {
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET,
                EquipmentSlot.MAINHAND
        }) {
            setEquippedItem(slot, ItemStack.EMPTY);
        }
    }

    /**
     * On clients, unreleased non-warriors show a profession item in the main hand, and any
     * unreleased slave may show an off-hand item from SlaveVisualEquipment. These are display
     * only; the server always returns the stored item.
     */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (level().isClientSide && !isReleased()) {
            if (slot == EquipmentSlot.MAINHAND && getProfession() != SlaveProfession.WARRIOR) {
                ItemStack visual = SlaveVisualEquipment.mainHandFor(getProfession());
                if (!visual.isEmpty()) {
                    return visual;
                }
            }
            if (slot == EquipmentSlot.OFFHAND) {
                ItemStack visual = SlaveVisualEquipment.offHandFor(this);
                if (!visual.isEmpty()) {
                    return visual;
                }
            }
        }
        return super.getItemBySlot(slot);
    }

    /**
     * Never despawns because of distance from players.
     */
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Checks run in order: released slaves ignore interaction, the admin tool comes first, then
     * the remote may open a profession menu, and then only owners or creative players open the
     * main menu. The client also returns SUCCESS so the hand swing shows; only the server opens
     * the menu.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (isReleased()) {
            return InteractionResult.PASS;
        }

        if (player.getItemInHand(hand).getItem() instanceof AdminToolItem) {
            return handleAdminToolInteract(player);
        }

        if (SlaveRemoteItem.tryOpenProfessionMenu(player, hand, this)) {
            return InteractionResult.SUCCESS;
        }

        if (!isOwnedBy(player) && !player.isCreative()) {
            return InteractionResult.PASS;
        }

        if (!level().isClientSide && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(this, buffer -> buffer.writeVarInt(getId()));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Creative only. Runners and warriors gain one level per use, with a green message, until they
     * reach the maximum level; other professions are refused.
     */
    private InteractionResult handleAdminToolInteract(Player player) {
        if (player.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!player.isCreative() || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.FAIL;
        }

        if (isRunnerProfession()) {
            if (adminGrantRunnerLevel()) {
                serverPlayer.sendSystemMessage(SlaveMessages.text(
                                "item.slaves.admin_tool.level_up",
                                getName(),
                                getRunnerLevel())
                        .withStyle(net.minecraft.ChatFormatting.GREEN));
                return InteractionResult.SUCCESS;
            }
            serverPlayer.sendSystemMessage(SlaveMessages.text("item.slaves.admin_tool.level_maxed")
                    .withStyle(net.minecraft.ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        if (isWarriorProfession()) {
            if (adminGrantWarriorLevel()) {
                serverPlayer.sendSystemMessage(SlaveMessages.text(
                                "item.slaves.admin_tool.level_up",
                                getName(),
                                getWarriorLevel())
                        .withStyle(net.minecraft.ChatFormatting.GREEN));
                return InteractionResult.SUCCESS;
            }
            serverPlayer.sendSystemMessage(SlaveMessages.text("item.slaves.admin_tool.level_maxed")
                    .withStyle(net.minecraft.ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        serverPlayer.sendSystemMessage(SlaveMessages.text("item.slaves.admin_tool.wrong_profession")
                .withStyle(net.minecraft.ChatFormatting.RED));
        return InteractionResult.FAIL;
    }

    @Override
    public net.minecraft.network.chat.Component getName() {
        return getCustomName() != null ? getCustomName() : SlaveMessages.text("entity.slaves.slave");
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return getName();
    }

    /**
     * Server-side rename: the text is trimmed, stripped of formatting codes and cut to 20
     * characters. An empty result removes the custom name and hides the nameplate.
     */
    public void renameFromGui(String rawName) {
        if (level().isClientSide) {
            return;
        }

        String cleaned = rawName == null ? "" : ChatFormatting.stripFormatting(rawName.trim());
        if (cleaned == null) {
            cleaned = "";
        }
        if (cleaned.length() > 20) {
            cleaned = cleaned.substring(0, 20);
        }

        if (cleaned.isEmpty()) {
            setCustomName(null);
            setCustomNameVisible(false);
            return;
        }

        setCustomName(Component.literal(cleaned));
        setCustomNameVisible(true);
    }

    /**
     * Returns null, so no menu opens, for players who cannot manage this slave.
     */
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        if (!canManageMenu(player)) {
            return null;
        }
        return new SlaveMenu(containerId, playerInventory, this);
    }

    /**
     * Sets the work chunk to the chunk containing position and links storage there; professions
     * without farm or runner work are skipped.
     */
    public void initializeWorkChunk(BlockPos position) {
        if (!usesWorkChunk()) {
            return;
        }
        setWorkChunk(new ChunkPos(position));
        if (level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            tryAssignLinkedChest(serverLevel);
        }
    }

    public boolean usesWorkChunk() {
        SlaveProfessionDefinition definition = getProfessionDefinition();
        return definition.usesFarmWork() || definition.usesRunnerWork();
    }

    public boolean isFarmingEnabled() {
        return entityData.get(DATA_FARMING_ENABLED);
    }

    public void setFarmingEnabled(boolean farmingEnabled) {
        setFarmingEnabled(farmingEnabled, null);
    }

    /**
     * Enabling stops any follow, and disabling a runner aborts its treadmill run. Storage is
     * linked when enabling on the server. Runners show RESTING during a rest, otherwise WAITING,
     * plus their countdown; other professions show WAITING or DISABLED with a zero scan timer. An
     * audit entry is written only on a change from off to on.
     */
    public void setFarmingEnabled(boolean farmingEnabled, @Nullable Player actor) {
        boolean activating = farmingEnabled && !isFarmingEnabled();
        if (farmingEnabled && isFollowingPlayer()) {
            stopFollowing(false);
        }
        if (!farmingEnabled && isRunnerProfession()) {
            abortRunnerTreadmill(false);
        }
        entityData.set(DATA_FARMING_ENABLED, farmingEnabled);
        if (farmingEnabled && level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            tryAssignLinkedChest(serverLevel);
        }
        if (isRunnerProfession()) {
            if (!farmingEnabled) {
                setFarmingStatus(FARMING_STATUS_DISABLED);
            } else if (runnerRestTicksRemaining > 0) {
                setFarmingStatus(FARMING_STATUS_RUNNER_RESTING);
            } else {
                setFarmingStatus(FARMING_STATUS_WAITING);
            }
            syncRunnerActionCountdown();
        } else {
            setFarmingStatus(farmingEnabled ? FARMING_STATUS_WAITING : FARMING_STATUS_DISABLED);
            setNextScanSeconds(0);
        }
        refreshFarmingAi();
        if (activating) {
            SlaveAuditTracker.recordWorkActivated(this, actor);
        }
    }

    /** Toggles LivingEntity no-AI from the released flag. */
    public void refreshFarmingAi() {
        setNoAi(released);
    }

    /**
     * Reads menuViewers only, so admin viewers alone do not pause the slave.
     */
    public boolean isPausedByMenu() {
        return !menuViewers.isEmpty();
    }

    /**
     * Active statuses are the working statuses and the depositing statuses. Farming must also be
     * enabled.
     */
    public boolean isActivelyFarming() {
        if (!isFarmingEnabled()) {
            return false;
        }
        int status = getFarmingStatus();
        return status == FARMING_STATUS_HARVESTING
                || status == FARMING_STATUS_PLANTING
                || status == FARMING_STATUS_CHOPPING
                || isDepositingStatus(status)
                || status == FARMING_STATUS_SHEARING
                || status == FARMING_STATUS_MILKING
                || status == FARMING_STATUS_COLLECTING
                || status == FARMING_STATUS_KILLING
                || status == FARMING_STATUS_FEEDING
                || status == FARMING_STATUS_BEE_HARVESTING;
    }

    public boolean isKeeperProfession() {
        return getProfession() == SlaveProfession.CHOVATEL;
    }

    public boolean isButcherProfession() {
        return getProfession() == SlaveProfession.BUTCHER;
    }

    /**
     * A menu pauses an idle or waiting slave, but not one in an active working or depositing
     * status.
     */
    public boolean shouldPauseWanderingForMenu() {
        return isPausedByMenu() && !isActivelyFarming();
    }

    /** Records the viewer and stops navigation while the menu pauses wandering. */
    public void onMenuOpenedBy(Player player) {
        menuViewers.add(player.getUUID());
        if (shouldPauseWanderingForMenu()) {
            getNavigation().stop();
        }
    }

    /** Removes the viewer and restarts an idle patrolling warrior. */
    public void onMenuClosedBy(Player player) {
        menuViewers.remove(player.getUUID());
        adminMenuViewers.remove(player.getUUID());
        if (level().isClientSide() || !isWarriorProfession()) {
            return;
        }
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

    /**
     * Stores the chunk containing position as the centre for wandering and patrol, replacing any
     * previous one.
     */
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
        return WARRIOR_WANDER_SPEED;
    }

    /**
     * Combat movement is 1.3 times the skill-based navigation speed.
     */
    public double getWarriorCombatSpeed() {
        return SlaveSkillModifiers.getNavigationSpeed(this) * 1.3;
    }

    @Nullable
    public BlockPos getWanderCombatReturnPos() {
        return wanderCombatReturnPos;
    }

    /**
     * immutable() stores a copy that cannot change if the caller passed a mutable position.
     */
    public void setWanderCombatReturnPos(BlockPos position) {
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

    /**
     * Clears the combat return point and then the full order state.
     */
    public void clearWanderCombatState() {
        wanderCombatReturnPos = null;
        resetWarriorOrderState();
    }

    /** Stops navigation and clears the Brain walk memories. */
    public void clearWarriorBrainMovementState() {
        getNavigation().stop();
        clearWarriorBrainWalkMemories();
    }

    /**
     * Clears the walk target, path, look target and can't-reach timestamp so the brain plans its
     * movement from scratch.
     */
    public void clearWarriorBrainWalkMemories() {
        BrainUtils.clearMemories(this,
                MemoryModuleType.WALK_TARGET,
                MemoryModuleType.PATH,
                MemoryModuleType.LOOK_TARGET,
                MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
    }

    /**
     * Stops movement and drops every piece of order state: return point, guard post, goal target,
     * brain attack memory, walk memories and patrol progress. Callers then set up the new order
     * from a clean state.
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
     * Prunes stale targets first, then counts either a living goal target or a living brain attack
     * target.
     */
    public boolean hasActiveCombatTarget() {
        refreshStaleWarriorCombatTarget();

        LivingEntity target = getTarget();
        LivingEntity brainTarget = BrainUtils.getTargetOfEntity(this);
        return (target != null && target.isAlive() && !target.isRemoved())
                || (brainTarget != null && brainTarget.isAlive() && !brainTarget.isRemoved());
    }

    /**
     * Dead or removed targets are always dropped. A living target stays only while the warrior is
     * retaliating against it or WarriorCombat still deems it valid. An invalid brain target also
     * clears the goal target, so the two agree.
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
     * Throttled to once per 10 ticks. lastPatrolKickstartTick starts at -100, so the first call at
     * tickCount 0 passes, since 0 - -100 = 100.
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
     * Moving to a different chunk drops the chest and storage links found for the old one. On the
     * server, links are searched again and the force-load and hydration registration follow the
     * new chunk. Passing null also clears both links on the server through tryAssignLinkedChest.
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
     * True only with the config option on, an unreleased slave, a work chunk and food in progress,
     * so a hungry slave lets its chunk unload.
     */
    public boolean keepsWorkChunkLoaded() {
        return SlavesConfig.WORK_CHUNK_FORCE_LOAD_ENABLED.get() && !released && workChunk != null && isSatiated();
    }

    /**
     * Compares the desired chunk with forcedWorkChunk. A stale or different forced chunk is
     * cleared, then the target is forced. Example: forced A with target B clears A and forces B;
     * target null only clears. When nothing changed, no loader calls are made.
     */
    public void updateWorkChunkForceLoad() {
        if (!(level() instanceof ServerLevel sl) || level().isClientSide) {
            return;
        }
        boolean shouldForce = keepsWorkChunkLoaded();
        ChunkPos target = shouldForce ? workChunk : null;
        if (forcedWorkChunk != null && (target == null || !forcedWorkChunk.equals(target))) {
            SlaveWorkChunkLoader.clear(sl, this, forcedWorkChunk);
            forcedWorkChunk = null;
        }
        if (target != null && (forcedWorkChunk == null || !forcedWorkChunk.equals(target))) {
            SlaveWorkChunkLoader.force(sl, this, target);
            forcedWorkChunk = target;
        }
    }

    /**
     * Unlike updateWorkChunkForceLoad, this ignores the config and satiety; outside a server level
     * only the field is reset.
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
     * Releases the hydration registration, forced chunk and lantern light before the inherited
     * removal, for every removal reason including discard.
     */
    @Override
    public void remove(Entity.RemovalReason reason) {
        clearFarmerHydrationRegistration();
        clearWorkChunkForceLoad();
        WarriorGuardLantern.clear(this);
        super.remove(reason);
    }

    /**
     * Only FARMER registers its work chunk for hydration; any other profession or a null chunk
     * unregisters. The equality check makes repeated calls do nothing, and a change unregisters
     * the old chunk before registering the new one.
     */
    private void refreshFarmerHydrationRegistration() {
        if (level().isClientSide || !(level() instanceof ServerLevel sl)) {
            return;
        }
        ChunkPos target = getProfession() == SlaveProfession.FARMER ? workChunk : null;
        if (Objects.equals(registeredHydrationChunk, target)) {
            return;
        }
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
        // Non-farm professions and slaves without a work chunk have both links cleared. The
        // storage module search needs an owner, and an existing chest link is kept as it is.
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
        if (linkedStorageModule == null) {
            UUID ownerUuid = getOwnerUuid();
            if (ownerUuid != null) {
                linkedStorageModule = NetworkModuleStorage
                        .findNearestStorageModule(level, workChunk, position(), ownerUuid);
            }
        }
        if (linkedChest != null) {
            return;
        }
        linkedChest = ChestFinder.findMainChestInChunk(level, workChunk, position());
    }

    /**
     * Drops the module link when there is no owner or the block is no longer a storage module
     * owned by them.
     */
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

    /**
     * Drops the chest link when the block has no inventory or has become a routed chest.
     */
    public void validateLinkedChest(ServerLevel level) {
        if (linkedChest == null) {
            return;
        }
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

    /**
     * For CHOVATEL, turning restock on requires a fluid tank in the work chunk on the server;
     * otherwise nearby players are told and the flag keeps its old value. Turning it off, and
     * other professions, are not checked.
     */
    public void setAutoSeedRestock(boolean autoSeedRestock) {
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
        // Open menus are resynced so viewers see the switched mode at once.
        notifyNearbyPlayers("message.slaves.slave.needs_bottles_for_honey");
        beeHarvestMode = BeeHarvestMode.HONEYCOMB;
        syncOpenSlaveMenus(level);
        return true;
    }

    /** Re-broadcasts menu state to players viewing this slave. */
    private void syncOpenSlaveMenus(ServerLevel level) {
        for (UUID viewerId : menuViewers) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(viewerId);
            // Only viewers whose open menu is a SlaveMenu for this slave are refreshed.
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

    /**
     * Fills the slot up to 64 bottles; the part of amount beyond the free space is not stored.
     * Example: 60 in the slot plus 10 grows by 4 to 64.
     */
    public void addBottles(int amount) {
        if (amount <= 0) return;
        ItemStack stack = bottleInventory.getItem(0);
        if (stack.isEmpty()) {
            stack = new ItemStack(
                    Items.GLASS_BOTTLE, Math.min(amount, BOTTLE_SLOT_MAX_COUNT));
        } else {
            int space = BOTTLE_SLOT_MAX_COUNT - stack.getCount();
            stack.grow(Math.min(amount, space));
        }
        bottleInventory.setItem(0, stack);
    }

    /**
     * Takes one bottle and writes back an empty slot once the last one is used.
     */
    public boolean consumeBottle() {
        ItemStack stack = bottleInventory.getItem(0);
        if (stack.isEmpty() || stack.getCount() <= 0) return false;
        stack.shrink(1);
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
        // The slot must be empty or already hold slops. The stack is copied, grown and written
        // back, and the food display is resynced.
        ItemStack stack = getFoodStack();
        if (!stack.isEmpty() && !canUseAsFood(stack)) {
            return; // The slot holds something that is not food.
        }
        if (stack.isEmpty()) {
            stack = new ItemStack(
                    ModItems.SLOPS.get(), amount);
        } else {
            stack = stack.copy();
            stack.grow(amount);
        }
        foodInventory.setItem(0, stack);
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

    /** The depositing statuses mean the slave is on its way to deposit. */
    public static boolean isDepositingStatus(int status) {
        return status == FARMING_STATUS_DEPOSITING
                || status == FARMING_STATUS_DEPOSITING_TERMINAL
                || status == FARMING_STATUS_DEPOSITING_DRAWER
                || status == FARMING_STATUS_DEPOSITING_CHEST;
    }

    /**
     * Maps each deposit destination to its synced status value.
     */
    public void setDepositingStatus(ServerLevel level, ChestFinder.DepositDestination destination) {
        // The switch covers every DepositDestination value.
        int status = switch (destination) {
            case STORAGE_MODULE -> FARMING_STATUS_DEPOSITING_TERMINAL;
            case DRAWER -> FARMING_STATUS_DEPOSITING_DRAWER;
            case CHEST -> FARMING_STATUS_DEPOSITING_CHEST;
        };
        setFarmingStatus(status);
    }

    public void setDepositingStatusAt(ServerLevel level, BlockPos approachPos) {
        setDepositingStatus(level, ChestFinder.DepositDestination.at(level, approachPos));
    }

    /** Sets the depositing status from the place the harvest would be deposited. */
    public void updateDepositingStatus(ServerLevel level) {
        ChunkPos workChunk = this.workChunk;
        // Without a work chunk, the status falls back to the CHEST destination.
        if (workChunk == null) {
            setFarmingStatus(FARMING_STATUS_DEPOSITING_CHEST);
            return;
        }
        // A known approach position decides the status from what is found there; otherwise the
        // destination is predicted from the current harvest.
        BlockPos approachPos = ChestFinder.findDepositApproachPos(
                level, workChunk, linkedChest, position(), getDepositInventory(), ownerUuid);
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

    /**
     * Negative values are stored as 0.
     */
    public void setNextScanSeconds(int seconds) {
        entityData.set(DATA_NEXT_SCAN_SECONDS, Math.max(seconds, 0));
    }

    // ── Skills ──────────────────────────────────────────────────────────────

    public int getSkillLevel(SlaveSkill skill) {
        // Clients unpack the level from the skill's synced int; the server reads its arrays.
        // getSkillXp follows the same split.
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

    /**
     * Returns 0 at the maximum level, meaning no further level.
     */
    public int getSkillXpForNextLevel(SlaveSkill skill) {
        int level = getSkillLevel(skill);
        if (level >= SlaveSkill.MAX_LEVEL) {
            return 0;
        }
        return SlaveSkillProgress.xpRequiredForLevel(skill, level);
    }

    public boolean isSkillMaxed(SlaveSkill skill) {
        return getSkillLevel(skill) >= SlaveSkill.MAX_LEVEL;
    }

    /**
     * Server only. XP is added, then whole levels are taken while enough remains. Example,
     * assuming 100 is required at level 1 and 150 at level 2: level 1 with 0 XP plus 300 becomes
     * level 3 with 50. Leftover XP is kept if the loop stops at MAX_LEVEL, and a call at the
     * maximum level adds nothing.
     */
    public void addSkillXp(SlaveSkill skill, int amount) {
        if (level().isClientSide || amount <= 0) {
            return;
        }

        int index = skill.ordinal();
        int level = skillLevels[index];
        if (level >= SlaveSkill.MAX_LEVEL) {
            return;
        }

        skillXp[index] += amount;
        while (level < SlaveSkill.MAX_LEVEL) {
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

    /**
     * Movement XP counts only in the same working and depositing statuses that isActivelyFarming
     * accepts, and not while a menu pauses the slave.
     */
    private boolean earnsMovementSkillXp() {
        if (!isFarmingEnabled()
                || shouldPauseWanderingForMenu()) {
            return false;
        }
        int status = getFarmingStatus();
        return status == FARMING_STATUS_HARVESTING
                || status == FARMING_STATUS_PLANTING
                || status == FARMING_STATUS_CHOPPING
                || isDepositingStatus(status)
                || status == FARMING_STATUS_SHEARING
                || status == FARMING_STATUS_MILKING
                || status == FARMING_STATUS_COLLECTING
                || status == FARMING_STATUS_KILLING
                || status == FARMING_STATUS_FEEDING
                || status == FARMING_STATUS_BEE_HARVESTING;
    }

    /**
     * Samples position every server tick; distance accumulates, and whole blocks become XP with
     * the fraction carried over. Example: 0.4 blocks per tick reaches 1.2 after three ticks,
     * giving 1 XP and carrying 0.2. Moves under 0.001 count as none. Leaving a working status
     * drops the sample, so no distance is credited across the gap.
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

    /**
     * Each skill has its own synced key; the switch covers every SlaveSkill.
     */
    private int getSkillPacked(SlaveSkill skill) {
        return switch (skill) {
            case HARVEST_SPEED -> entityData.get(DATA_SKILL_HARVEST_SPEED);
            case YIELD_BONUS -> entityData.get(DATA_SKILL_YIELD_BONUS);
            case MOVEMENT_SPEED -> entityData.get(DATA_SKILL_MOVEMENT_SPEED);
            case FASTING -> entityData.get(DATA_SKILL_FASTING);
        };
    }

    /**
     * Packs the level and XP into one int and writes it to that skill's key.
     */
    private void syncSkillData(SlaveSkill skill) {
        int index = skill.ordinal();
        int packed = SlaveSkillProgress.pack(skillLevels[index], skillXp[index]);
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
     * Runner getters read synced values on clients and the fields on the server.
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
        return getRunnerLevel() >= RunnerProgress.MAX_LEVEL;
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
     * A point can be spent when one is free and the stat is below MAX_INVESTED_PER_STAT.
     */
    public boolean canAllocateRunnerStat(RunnerStat stat) {
        return getRunnerFreePoints() > 0 && getRunnerStatInvested(stat) < RunnerProgress.MAX_INVESTED_PER_STAT;
    }

    /**
     * Runners restart at level 0. Timers and the treadmill link are cleared without touching the
     * machine block.
     */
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
     * Server only and only for runners. Each level costs RunnerProgress.xpRequiredForLevel at the
     * current level and grants one free point; at MAX_LEVEL any leftover XP is zeroed.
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

    /**
     * Data is synced before the side effects so they see the new values. An ENDURANCE point may
     * lengthen a run or shorten a rest, and a PRODUCTIVITY point updates the linked machine.
     */
    public boolean allocateRunnerStatPoint(RunnerStat stat) {
        if (level().isClientSide || !canAllocateRunnerStat(stat)) {
            return false;
        }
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
     * left gives 300 left. With only 150 left it ends the rest at once and WAITING is set.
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
                setFarmingStatus(FARMING_STATUS_WAITING);
            }
        } else if (isFarmingEnabled()) {
            setFarmingStatus(FARMING_STATUS_RUNNER_RESTING);
        }
        syncRunnerActionCountdown();
    }

    /**
     * Acts only during a treadmill run in a server level; the machine's block entity is handed
     * this runner through refreshFromRunner.
     */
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
     * Grants one level and one point directly and drops any XP progress.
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

    /**
     * A resting runner is refused. The run resumes with its remaining ticks on the same machine
     * when ticks are left; otherwise a fresh run starts from ENDURANCE. A negative duration
     * becomes Integer.MAX_VALUE, the unlimited marker.
     */
    public void beginRunnerTreadmill(BlockPos machinePos) {
        if (isRunnerResting()) {
            return;
        }
        boolean resume = linkedTreadmillPos != null && linkedTreadmillPos.equals(machinePos)
                && runnerRunTicksRemaining > 0;
        linkedTreadmillPos = machinePos.immutable();
        runnerOnTreadmill = true;
        if (!resume) {
            int runTicks = RunnerProgress.runDurationTicks(getRunnerEndurance());
            runnerRunTicksRemaining = runTicks < 0 ? Integer.MAX_VALUE : runTicks;
        }
        setFarmingStatus(FARMING_STATUS_RUNNER_RUNNING);
        syncRunnerActionCountdown();
    }

    /**
     * Counts one tick of the run and returns true once it has reached 0. Unlimited runs, by
     * endurance or by the MAX_VALUE marker, never end here.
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
     * XP is awarded before detaching, and rest is set from current endurance. RUNNER_RESTING is
     * set even when farming is off, while WAITING needs farming enabled.
     */
    public void completeRunnerRun() {
        addRunnerXp(RunnerProgress.XP_PER_COMPLETED_RUN);
        detachFromTreadmill(true);
        int restTicks = RunnerProgress.restDurationTicks(getRunnerEndurance());
        runnerRestTicksRemaining = restTicks;
        if (restTicks > 0) {
            setFarmingStatus(FARMING_STATUS_RUNNER_RESTING);
        } else if (isFarmingEnabled()) {
            setFarmingStatus(FARMING_STATUS_WAITING);
        }
        syncRunnerActionCountdown();
    }

    /**
     * Does nothing without a treadmill link. Otherwise it detaches, stopping the machine and
     * moving the slave beside it, then sets RESTING or WAITING while farming is on, or DISABLED
     * while it is off.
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
                            ? FARMING_STATUS_RUNNER_RESTING
                            : FARMING_STATUS_WAITING);
        } else {
            setFarmingStatus(FARMING_STATUS_DISABLED);
        }
        syncRunnerActionCountdown();
    }

    /**
     * The link is cleared before the world is touched, so the runner is off the treadmill even if
     * the level or machine is gone. On the server the slave is moved beside the old machine.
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
     * Tries the two sides clockwise and counter-clockwise of the machine's facing, then its back
     * and front, 2 blocks out. Each is tried from one block above down to two below, and the slave
     * stands on the first spot that passes canStand. If none passes, it goes to the clockwise side
     * at the machine's own height. Nothing happens if the block is no longer a SlaveMasterBlock.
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

    /**
     * Counts down the rest; the status changes only while farming is on, switching to WAITING when
     * the rest ends.
     */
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
            setFarmingStatus(FARMING_STATUS_WAITING);
        } else {
            setFarmingStatus(FARMING_STATUS_RUNNER_RESTING);
        }
    }

    /**
     * Shows the run time during a limited run, else the rest time, else 0, rounded up to whole
     * seconds by (ticks + 19) / 20: 21 ticks show 2 and 20 show 1.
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
     * Written for every profession by addAdditionalSaveData, and for runners in the collar tag.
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
     * Values are clamped: level to 0..MAX_LEVEL, counts and timers to 0 or more, stats to
     * 0..MAX_INVESTED_PER_STAT. A treadmill flag without a saved position is cleared. A live link
     * sets runnerNeedsTreadmillReattach for aiStep instead of reattaching here.
     */
    private void loadRunnerProgress(CompoundTag tag) {
        runnerLevel = Math.max(0, Math.min(tag.getInt("RunnerLevel"), RunnerProgress.MAX_LEVEL));
        runnerXp = Math.max(0, tag.getInt("RunnerXp"));
        runnerFreePoints = Math.max(0, tag.getInt("RunnerFreePoints"));
        runnerRunTicksRemaining = Math.max(0, tag.getInt("RunnerRunTicks"));
        runnerRestTicksRemaining = Math.max(0, tag.getInt("RunnerRestTicks"));
        for (int i = 0; i < runnerStatPoints.length; i++) {
            runnerStatPoints[i] = 0;
        }
        if (tag.contains("RunnerStats", Tag.TAG_COMPOUND)) {
            CompoundTag statsTag = tag.getCompound("RunnerStats");
            for (RunnerStat stat : RunnerStat.values()) {
                runnerStatPoints[stat.ordinal()] = Math.max(0, Math.min(statsTag.getInt(stat.name()), RunnerProgress.MAX_INVESTED_PER_STAT));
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
        runnerNeedsTreadmillReattach = runnerOnTreadmill && linkedTreadmillPos != null;
        syncRunnerData();
        syncRunnerActionCountdown();
    }

    /**
     * Restarts a saved run. The block must still be a SlaveMasterBlock whose machine accepts the
     * runner at its productivity rates; otherwise the run is aborted. The slave is then placed on
     * the stand position, and the current and previous rotations are all set, so no turn is
     * interpolated.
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
        Direction facing = serverLevel.getBlockState(linkedTreadmillPos).getValue(SlaveMasterBlock.FACING);
        Vec3 stand = SlaveMasterBlock.getStandPosition(linkedTreadmillPos, facing);
        setPos(stand.x, stand.y, stand.z);
        float yRot = SlaveMasterBlock.getStandYRot(facing);
        setYRot(yRot);
        yRotO = yRot;
        setYHeadRot(yRot);
        yHeadRotO = yRot;
        yBodyRot = yRot;
        yBodyRotO = yRot;
        setFarmingStatus(FARMING_STATUS_RUNNER_RUNNING);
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
     * Warrior getters read synced values on clients and the fields on the server.
     */
    public int getWarriorXpForNextLevel() {
        return WarriorProgress.xpRequiredForLevel(getWarriorLevel());
    }

    public boolean isWarriorLevelMaxed() {
        return getWarriorLevel() >= WarriorProgress.MAX_LEVEL;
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

    /**
     * Non-warriors get a snapshot built from zero invested points.
     */
    public WarriorCombatStats.Snapshot getWarriorCombatSnapshot() {
        if (!isWarriorProfession()) {
            return WarriorCombatStats.fromInvested(0, 0, 0, 0);
        }
        return WarriorCombatStats.fromSlave(this);
    }

    public boolean canAllocateWarriorStat(WarriorStat stat) {
        return getWarriorFreePoints() > 0 && getWarriorStatInvested(stat) < WarriorProgress.MAX_INVESTED_PER_STAT;
    }

    /**
     * Warriors restart at level 1 with no points, and attributes are reapplied so lowered stats
     * take effect now, with health clamped.
     */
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
     * Same level-up loop as the runner track: each level costs WarriorProgress.xpRequiredForLevel
     * and grants one point, and XP is zeroed at MAX_LEVEL.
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

    /**
     * Spends a point, syncs, and reapplies attributes at once.
     */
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
     * Kill XP comes from WarriorProgress.xpForKill; a result of 0 or less adds nothing.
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
     * Heals 1 point each time the VITALITY-based interval runs out. The timer is cleared at full
     * health, frozen during potion healing, and re-armed on the next call once it is at 0 or
     * below.
     */
    private void tickWarriorRegeneration() {
        if (getHealth() >= getMaxHealth()) {
            warriorRegenTicksRemaining = 0;
            return;
        }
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
     * While potion points remain, heals 1 per interval and returns; otherwise it checks whether to
     * drink. Example: a tier with 6 points and 10 ticks per point heals once at ticks 10, 20 and
     * so on up to 60 after drinking, then clears the interval.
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
     * Drinks only below the threshold percent. Example: 7 of 20 health is 35%, under a 50%
     * threshold. The stack in the container is shrunk in place, and the slot is emptied when the
     * last potion is used.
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
        stack.shrink(1);
        if (stack.isEmpty()) {
            warriorPotionInventory.setItem(0, ItemStack.EMPTY);
        }
        beginWarriorPotionHealing(tier);
    }

    /**
     * The first heal waits a full interval, and natural regeneration starts over after the potion.
     */
    private void beginWarriorPotionHealing(WarriorHealingPotionTier tier) {
        warriorPotionHealPointsRemaining = tier.totalHeal();
        warriorPotionHealIntervalTicks = tier.ticksPerHealPoint();
        warriorPotionHealCooldownTicks = warriorPotionHealIntervalTicks;
        warriorRegenTicksRemaining = 0;
    }

    /**
     * Rounded percent clamped to 0..100; a maximum of 0 or less counts as 100%, so no potion is
     * drunk.
     */
    private int getWarriorHealthPercent() {
        float maxHealth = getMaxHealth();
        if (maxHealth <= 0.0F) {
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

    /**
     * Adds delta without snapping to the step. Example: 90 + 10 gives 95, and 10 - 10 gives 5.
     */
    public void adjustWarriorPotionThreshold(int delta) {
        int next = warriorPotionUseThresholdPercent + delta;
        // Clamped so a potion is never held until death nor drunk at full health.
        warriorPotionUseThresholdPercent = Math.max(MIN_WARRIOR_POTION_THRESHOLD_PERCENT,
                Math.min(MAX_WARRIOR_POTION_THRESHOLD_PERCENT, next));
    }

    public SimpleContainer getWarriorPotionInventory() {
        return warriorPotionInventory;
    }

    /**
     * WarriorHealingPotions decides which items the potion slot accepts.
     */
    public boolean canUseAsWarriorHealingPotion(ItemStack stack) {
        return WarriorHealingPotions.isHealingPotion(stack);
    }

    /**
     * Empties the potion slot without returning it, restores the 50% threshold and stops any
     * healing in progress.
     */
    private void clearWarriorPotionState() {
        warriorPotionInventory.clearContent();
        warriorPotionUseThresholdPercent = DEFAULT_WARRIOR_POTION_THRESHOLD_PERCENT;
        warriorPotionHealPointsRemaining = 0;
        warriorPotionHealCooldownTicks = 0;
        warriorPotionHealIntervalTicks = 0;
    }

    /**
     * All four warrior stats share one packed int, which clients unpack in getWarriorStatInvested.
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

    /**
     * Stats are keyed by enum name, so a stat whose name is not in the save loads as 0.
     */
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

    /**
     * The level clamps to 1..MAX_LEVEL, so a save without the key loads level 1; counts floor at 0
     * and stats cap at MAX_INVESTED_PER_STAT.
     */
    private void loadWarriorProgress(CompoundTag tag) {
        warriorLevel = Math.max(1, Math.min(tag.getInt("WarriorLevel"), WarriorProgress.MAX_LEVEL));
        warriorXp = Math.max(0, tag.getInt("WarriorXp"));
        warriorFreePoints = Math.max(0, tag.getInt("WarriorFreePoints"));
        // Stats are zeroed first so a save without the stats compound loads as all zero.
        for (int index = 0; index < warriorStatPoints.length; index++) {
            warriorStatPoints[index] = 0;
        }
        if (tag.contains("WarriorStats", Tag.TAG_COMPOUND)) {
            CompoundTag statsTag = tag.getCompound("WarriorStats");
            for (WarriorStat stat : WarriorStat.values()) {
                warriorStatPoints[stat.ordinal()] =
                        Math.max(0, Math.min(statsTag.getInt(stat.name()), WarriorProgress.MAX_INVESTED_PER_STAT));
            }
        }
        if (isWarriorLevelMaxed()) {
            warriorXp = 0;
        }
        warriorRegenTicksRemaining = 0;
        syncWarriorData();
    }

    /**
     * One compound per skill holding its enum name, level and XP.
     */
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
        // Defaults come first, so skills missing from the list, or a list that is not a list tag,
        // keep their initial values.
        initializeSkills();
        if (!tag.contains("Skills", Tag.TAG_LIST)) {
            syncAllSkillData();
            return;
        }
        ListTag skillsTag = tag.getList("Skills", Tag.TAG_COMPOUND);
        for (int index = 0; index < skillsTag.size(); index++) {
            CompoundTag skillTag = skillsTag.getCompound(index);
            String skillId = skillTag.getString("Id");
            // Saved data may still use the old id of this skill
            if ("GLUTTONY".equals(skillId)) {
                skillId = "FASTING";
            }
            SlaveSkill skill;
            try {
                // Unknown ids are skipped, so one unrecognized entry does not stop the rest from
                // loading.
                skill = SlaveSkill.valueOf(skillId);
            } catch (IllegalArgumentException exception) {
                continue;
            }
            int skillIndex = skill.ordinal();
            // Levels clamp to 1..MAX_LEVEL and XP floors at 0.
            skillLevels[skillIndex] = Math.max(1, Math.min(skillTag.getInt("Level"), SlaveSkill.MAX_LEVEL));
            skillXp[skillIndex] = Math.max(0, skillTag.getInt("Xp"));
        }
        syncAllSkillData();
    }

    /**
     * These speed, interval and yield getters pass this slave to SlaveSkillModifiers.
     */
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

    /**
     * Missing-chest and full-chest alerts keep separate cooldowns.
     */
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

    /**
     * Only slops count as food.
     */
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

    /**
     * A locked slot holds one item back. Example: 10 locked seeds give 9, and a single locked seed
     * gives 0.
     */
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
     * Number of items kept in the slot while it is locked.
     */
    public int getSeedSlotPlayerWithdrawReserve() {
        return seedSlotLocked ? 1 : 0;
    }

    /**
     * The seed slot doubles as the feed slot: BUTCHER takes feed and no seeds, while every other
     * profession takes seeds and no feed.
     */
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
     * All or nothing: the amount must fit after the reserve. Example: 5 locked items leave 4
     * usable, so asking for 5 fails and nothing is taken.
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

    /**
     * Asks for more feed while auto planting is on and the feed stack is below min(64, its max
     * stack size); an empty slot never asks.
     */
    public boolean needsFeedRestock() {
        if (!autoPlanting || getProfession() != SlaveProfession.BUTCHER) {
            return false;
        }
        ItemStack stack = getSeedStack();
        if (stack.isEmpty() || !canUseAsFeed(stack)) {
            return false;
        }
        int target = Math.min(SEED_SLOT_TARGET_COUNT, stack.getMaxStackSize());
        return stack.getCount() < target;
    }

    public int getButcherPopulationThreshold() {
        return butcherPopulationThreshold;
    }

    /**
     * Clamped to 2..20.
     */
    public void adjustButcherPopulationThreshold(int delta) {
        butcherPopulationThreshold = Math.max(BUTCHER_POPULATION_THRESHOLD_MIN,
                Math.min(BUTCHER_POPULATION_THRESHOLD_MAX, butcherPopulationThreshold + delta));
    }

    /**
     * Tops the seed slot up to min(64, max stack size) with the same item and components,
     * shrinking the passed stack and returning it. Example: 60 in the slot and 10 offered moves 4
     * and returns 6. A different item, a full slot, auto planting off or an unusable item returns
     * the stack untouched.
     */
    public ItemStack insertSeedItem(ItemStack stack) {
        if (!autoPlanting || !canUseAsSeed(stack)) {
            return stack;
        }
        ItemStack existing = seedInventory.getItem(0);
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) {
            return stack;
        }
        int targetCount = Math.min(SEED_SLOT_TARGET_COUNT, stack.getMaxStackSize());
        if (existing.isEmpty()) {
            int moved = Math.min(stack.getCount(), targetCount);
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

    /**
     * Walks the slots in order: a matching stack is topped up, and the first empty slot takes the
     * whole remainder. Because that case returns at once, matching stacks after the first empty
     * slot are not topped up. Whatever no slot could take is returned.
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
     * Same fill order as insertHarvestItem, for the personal inventory.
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
     * Full only when every slot holds a complete stack.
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
     * A configured cooldown of 0 or less means there is no cooldown; otherwise it lasts until the
     * stored game time.
     */
    public boolean isFarmerBonusRewardOnCooldown() {
        int cooldown = SlavesConfig.getFarmerBonusRewardCooldownTicks();
        if (cooldown <= 0) {
            return false;
        }
        return level().getGameTime() < farmerBonusRewardCooldownUntilGameTime;
    }

    /**
     * Stores the end as the current game time plus the configured ticks.
     */
    public void startFarmerBonusRewardCooldown() {
        int cooldown = SlavesConfig.getFarmerBonusRewardCooldownTicks();
        if (cooldown <= 0) {
            return;
        }
        farmerBonusRewardCooldownUntilGameTime = level().getGameTime() + cooldown;
    }

    /**
     * Same scheme for the lumberjack bonus.
     */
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

    /**
     * Stores a copy of a bonus item in the single bonus slot, only when that slot is empty; the
     * caller's stack is left unchanged.
     */
    public boolean tryInsertFarmerBonusItem(ItemStack stack) {
        if (stack.isEmpty() || !isFarmerBonusInventoryEmpty()) {
            return false;
        }
        if (!isFarmerBonusItem(stack)) {
            return false;
        }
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
        // In the combined container the bonus slot is index 0, ahead of the 36 harvest slots.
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

    /**
     * Same result as hasPendingDepositItems.
     */
    public boolean hasPendingHarvestTask() {
        return hasPendingDepositItems();
    }

    /**
     * Restock only tops up an existing seed stack; an empty slot, or either auto flag off, returns
     * false.
     */
    public boolean needsSeedRestock() {
        if (!autoPlanting || !autoSeedRestock) {
            return false;
        }

        ItemStack seeds = getSeedStack();
        if (seeds.isEmpty()) {
            return false;
        }

        int targetAmount = Math.min(SEED_SLOT_TARGET_COUNT, seeds.getMaxStackSize());
        return seeds.getCount() < targetAmount;
    }

    /**
     * Returns 0 when no chunk is set, the same as chunk 0, so callers need hasWorkChunk to tell
     * the two apart.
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
     * Each coordinate getter returns Integer.MIN_VALUE when nothing is linked.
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

    public int getLinkedChestX() {
        return linkedChest != null ? linkedChest.getX() : Integer.MIN_VALUE;
    }

    public int getLinkedChestY() {
        return linkedChest != null ? linkedChest.getY() : Integer.MIN_VALUE;
    }

    public int getLinkedChestZ() {
        return linkedChest != null ? linkedChest.getZ() : Integer.MIN_VALUE;
    }

    /**
     * Every store and progress track is saved regardless of profession. Optional positions are
     * written only when set, and a missing key reads back as null.
     */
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

    /**
     * Load order matters: the profession comes first because the restock and planting defaults
     * depend on it. The farming flag is written to synced data directly, which skips
     * setFarmingEnabled's side effects. Work links come back as saved rather than being searched
     * again.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        loadProfessionFromTag(tag);
        if (tag.contains("SkinId", Tag.TAG_STRING)) {
            setSkinId(tag.getString("SkinId"));
        }
        loadRunnerProgress(tag);
        entityData.set(DATA_FARMING_ENABLED, tag.getBoolean("FarmingEnabled"));
        setWorkChunkVisible(tag.getBoolean("ShowWorkChunk"));
        if (tag.contains("WorkChunkX") && tag.contains("WorkChunkZ")) {
            workChunk = new ChunkPos(tag.getInt("WorkChunkX"), tag.getInt("WorkChunkZ"));
        } else {
            workChunk = null;
        }
        loadWanderOriginChunk(tag);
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
        // Without a saved order, an old follow flag means FOLLOW and otherwise PATROL. Following
        // survives only when both the flag and a target id are saved; otherwise a FOLLOW order
        // falls back to PATROL. A slave saved both farming and following stops following.
        if (tag.contains("WarriorOrder", Tag.TAG_STRING)) {
            warriorOrder = WarriorOrder.fromIdOrDefault(tag.getString("WarriorOrder"));
        } else if (tag.getBoolean("FollowingPlayer")) {
            warriorOrder = WarriorOrder.FOLLOW;
        } else {
            warriorOrder = WarriorOrder.PATROL;
        }
        if (tag.getBoolean("FollowingPlayer") && followTargetUuid != null) {
            entityData.set(DATA_FOLLOWING_PLAYER, true);
        } else {
            entityData.set(DATA_FOLLOWING_PLAYER, false);
            if (warriorOrder == WarriorOrder.FOLLOW) {
                warriorOrder = WarriorOrder.PATROL;
            }
            followTargetUuid = null;
        }
        entityData.set(DATA_WARRIOR_ORDER, warriorOrder.ordinal());
        if (isFarmingEnabled() && isFollowingPlayer()) {
            stopFollowing(false);
        }
        // A released entity saved with no countdown left gets a fresh countdown.
        if (released && releaseTicksRemaining <= 0) {
            releaseTicksRemaining = RELEASE_DURATION_TICKS;
        }
        syncCollarFrame();
        // The owner is read and synced to clients at once.
        ownerUuid = tag.contains("OwnerUuid") ? tag.getUUID("OwnerUuid") : null;
        syncOwnerData();
        autoSeedRestock = readAutoSeedRestockDefault(tag);
        seedSlotLocked = tag.contains("SeedSlotLocked") && tag.getBoolean("SeedSlotLocked");
        autoPlanting = readAutoPlantingDefault(tag);
        autoFoodRestock = !tag.contains("AutoFoodRestock") || tag.getBoolean("AutoFoodRestock");
        beeHarvestMode = readBeeHarvestMode(tag);
        loadBottleInventory(tag);
        butcherPopulationThreshold = readButcherPopulationThreshold(tag);
        farmerBonusRewardCooldownUntilGameTime = tag.contains("FarmerBonusRewardCooldownUntil")
                ? tag.getLong("FarmerBonusRewardCooldownUntil")
                : 0L;
        lumberjackLatexBonusCooldownUntilGameTime = tag.contains("LumberjackLatexBonusCooldownUntil")
                ? tag.getLong("LumberjackLatexBonusCooldownUntil")
                : 0L;
        refreshFarmingAi();
        updateWorkChunkForceLoad();
        refreshFarmerHydrationRegistration();
        // A saved status wins. Without one, runners derive it from the farming, run and rest
        // state, and other professions from the farming flag. The runner countdown is then
        // resynced for every profession.
        if (tag.contains("FarmingStatus")) {
            setFarmingStatus(tag.getInt("FarmingStatus"));
        } else if (isRunnerProfession()) {
            if (!isFarmingEnabled()) {
                setFarmingStatus(FARMING_STATUS_DISABLED);
            } else if (runnerOnTreadmill && runnerRunTicksRemaining > 0) {
                setFarmingStatus(FARMING_STATUS_RUNNER_RUNNING);
            } else if (runnerRestTicksRemaining > 0) {
                setFarmingStatus(FARMING_STATUS_RUNNER_RESTING);
            } else {
                setFarmingStatus(FARMING_STATUS_WAITING);
            }
        } else if (!tag.contains("FarmingStatus")) {
            setFarmingStatus(isFarmingEnabled() ? FARMING_STATUS_WAITING : FARMING_STATUS_DISABLED);
        }
        syncRunnerActionCountdown();
        // Warriors never keep farm state; under PATROL they get an origin if none was saved and a
        // patrol kickstart. Attributes and then the saved health are restored last.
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

    /**
     * Without a saved flag, CHOVATEL starts with it off and every other profession with it on;
     * readAutoPlantingDefault below uses the same rule.
     */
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

    /**
     * Defaults to HONEY_BOTTLE when absent; a saved ordinal goes through BeeHarvestMode.fromId.
     */
    private static BeeHarvestMode readBeeHarvestMode(CompoundTag tag) {
        if (!tag.contains("BeeHarvestMode")) {
            return BeeHarvestMode.HONEY_BOTTLE;
        }
        return BeeHarvestMode.fromId(tag.getInt("BeeHarvestMode"));
    }

    /**
     * Defaults to 10 when absent, and saved values are clamped to 2..20.
     */
    private static int readButcherPopulationThreshold(CompoundTag tag) {
        if (!tag.contains("ButcherPopulationThreshold")) {
            return BUTCHER_POPULATION_THRESHOLD_DEFAULT;
        }
        return Math.max(BUTCHER_POPULATION_THRESHOLD_MIN,
                Math.min(BUTCHER_POPULATION_THRESHOLD_MAX, tag.getInt("ButcherPopulationThreshold")));
    }

	/**
	 * Missing timers default to a full starvation countdown with no bite in progress, so such a
	 * save starts hungry.
	 */
	private void loadFoodState(CompoundTag tag) {
		if (tag.contains("StarvationTicks")) {
			starvationTicksRemaining = tag.getInt("StarvationTicks");
		} else {
			starvationTicksRemaining = SlaveSkillModifiers.getStarvationDurationTicks();
		}
		if (tag.contains("FoodBiteTicks")) {
			foodBiteTicksRemaining = tag.getInt("FoodBiteTicks");
		} else {
			foodBiteTicksRemaining = 0;
		}
		if (tag.contains("FastingXpTicksUntilReward")) {
			fastingXpTicksUntilReward = tag.getInt("FastingXpTicksUntilReward");
		} else {
			fastingXpTicksUntilReward = 0;
		}
		// Saves without the FoodSatietyAtStart flag still hold the item being eaten; consume it now.
		if (!tag.getBoolean("FoodSatietyAtStart") && foodBiteTicksRemaining > 0 && hasEdibleFood()) {
			migrateEatAtEndFoodState();
		}
		if (!level().isClientSide) {
			syncFoodDisplayIfChanged();
		}
	}

	private void migrateEatAtEndFoodState() {
		ItemStack stack = getFoodStack();
		stack.shrink(1);
		if (stack.isEmpty()) {
			foodInventory.setItem(0, ItemStack.EMPTY);
		} else {
			foodInventory.setItem(0, stack);
		}
	}

	/**
	 * Only non-empty slots are written, each with its index as a Slot byte.
	 */
	private void saveHarvestInventory(CompoundTag tag) {
		ListTag listTag = new ListTag();
		for (int slot = 0; slot < harvestInventory.getContainerSize(); slot++) {
			ItemStack stack = harvestInventory.getItem(slot);
			if (!stack.isEmpty()) {
				CompoundTag itemTag = new CompoundTag();
				itemTag.putByte("Slot", (byte) slot);
				listTag.add(stack.save(registryAccess(), itemTag));
			}
		}
		tag.put("HarvestInventory", listTag);
	}

	/**
	 * Slot bytes are read unsigned with & 255, and indices outside the container are dropped.
	 */
	private void loadHarvestInventory(CompoundTag tag) {
		harvestInventory.clearContent();
		// A missing or mistyped key leaves the inventory empty after the clear above.
		if (!tag.contains("HarvestInventory", Tag.TAG_LIST)) {
			return;
		}
		ListTag listTag = tag.getList("HarvestInventory", Tag.TAG_COMPOUND);
		for (int index = 0; index < listTag.size(); index++) {
			CompoundTag itemTag = listTag.getCompound(index);
			int slot = itemTag.getByte("Slot") & 255;
			if (slot >= 0 && slot < harvestInventory.getContainerSize()) {
				harvestInventory.setItem(slot, ItemStack.parseOptional(registryAccess(), itemTag));
			}
		}
	}

	/**
	 * Single-slot stores are saved as one compound and left out entirely when empty.
	 */
	private void saveFarmerBonusInventory(CompoundTag tag) {
		ItemStack stack = getFarmerBonusStack();
		if (!stack.isEmpty()) {
			tag.put("FarmerBonusInventory", stack.save(registryAccess(), new CompoundTag()));
		}
	}

	private void loadFarmerBonusInventory(CompoundTag tag) {
		farmerBonusInventory.clearContent();
		if (!tag.contains("FarmerBonusInventory", Tag.TAG_COMPOUND)) {
			return;
		}
		ItemStack stack = ItemStack.parseOptional(registryAccess(), tag.getCompound("FarmerBonusInventory"));
		if (!stack.isEmpty()) {
			farmerBonusInventory.setItem(0, stack);
		}
	}

	private void saveBottleInventory(CompoundTag tag) {
		ItemStack stack = bottleInventory.getItem(0);
		if (!stack.isEmpty()) {
			tag.put("BottleInventory", stack.save(registryAccess(), new CompoundTag()));
		}
	}

	private void loadBottleInventory(CompoundTag tag) {
		bottleInventory.clearContent();
		if (!tag.contains("BottleInventory", Tag.TAG_COMPOUND)) {
			return;
		}
		ItemStack stack = ItemStack.parseOptional(registryAccess(), tag.getCompound("BottleInventory"));
		if (!stack.isEmpty()) {
			bottleInventory.setItem(0, stack);
		}
	}

	/**
	 * Same slot-list format as the harvest inventory.
	 */
	private void savePersonalInventory(CompoundTag tag) {
		ListTag listTag = new ListTag();
		for (int slot = 0; slot < personalInventory.getContainerSize(); slot++) {
			ItemStack stack = personalInventory.getItem(slot);
			if (!stack.isEmpty()) {
				CompoundTag itemTag = new CompoundTag();
				itemTag.putByte("Slot", (byte) slot);
				listTag.add(stack.save(registryAccess(), itemTag));
			}
		}
		tag.put("PersonalInventory", listTag);
	}

	private void loadPersonalInventory(CompoundTag tag) {
		personalInventory.clearContent();
		if (!tag.contains("PersonalInventory", Tag.TAG_LIST)) {
			return;
		}
		ListTag listTag = tag.getList("PersonalInventory", Tag.TAG_COMPOUND);
		for (int index = 0; index < listTag.size(); index++) {
			CompoundTag itemTag = listTag.getCompound(index);
			int slot = itemTag.getByte("Slot") & 255;
			if (slot >= 0 && slot < personalInventory.getContainerSize()) {
				personalInventory.setItem(slot, ItemStack.parseOptional(registryAccess(), itemTag));
			}
		}
	}

	/**
	 * Cargo indices reach 107, which still fits in the Slot byte.
	 */
	private void saveCargoInventory(CompoundTag tag) {
		ListTag listTag = new ListTag();
		for (int slot = 0; slot < cargoInventory.getContainerSize(); slot++) {
			ItemStack stack = cargoInventory.getItem(slot);
			if (!stack.isEmpty()) {
				CompoundTag itemTag = new CompoundTag();
				itemTag.putByte("Slot", (byte) slot);
				listTag.add(stack.save(registryAccess(), itemTag));
			}
		}
		tag.put("CargoInventory", listTag);
	}

	private void loadCargoInventory(CompoundTag tag) {
		cargoInventory.clearContent();
		if (!tag.contains("CargoInventory", Tag.TAG_LIST)) {
			return;
		}
		ListTag listTag = tag.getList("CargoInventory", Tag.TAG_COMPOUND);
		for (int index = 0; index < listTag.size(); index++) {
			CompoundTag itemTag = listTag.getCompound(index);
			int slot = itemTag.getByte("Slot") & 255;
			if (slot >= 0 && slot < cargoInventory.getContainerSize()) {
				cargoInventory.setItem(slot, ItemStack.parseOptional(registryAccess(), itemTag));
			}
		}
	}

	/**
	 * Equipment entries are keyed by the slot's serialized name instead of an index.
	 */
	private void saveEquipment(CompoundTag tag) {
		ListTag listTag = new ListTag();
		for (EquipmentSlot slot : new EquipmentSlot[]{
				EquipmentSlot.HEAD,
				EquipmentSlot.CHEST,
				EquipmentSlot.LEGS,
				EquipmentSlot.FEET,
				EquipmentSlot.MAINHAND}) {
			ItemStack stack = getEquippedItem(slot);
			if (!stack.isEmpty()) {
				CompoundTag itemTag = new CompoundTag();
				itemTag.putString("Slot", slot.getSerializedName());
				listTag.add(stack.save(registryAccess(), itemTag));
			}
		}
		tag.put("Equipment", listTag);
	}

	/**
	 * Gear is cleared first, so slots absent from the list end up empty; names that do not map to
	 * a slot are skipped by the null check.
	 */
	private void loadEquipment(CompoundTag tag) {
		clearEquippedItems();
		if (!tag.contains("Equipment", Tag.TAG_LIST)) {
			return;
		}
		ListTag listTag = tag.getList("Equipment", Tag.TAG_COMPOUND);
		for (int index = 0; index < listTag.size(); index++) {
			CompoundTag itemTag = listTag.getCompound(index);
			// Entries without a string slot name are skipped.
			if (itemTag.contains("Slot", Tag.TAG_STRING)) {
				EquipmentSlot slot = EquipmentSlot.byName(itemTag.getString("Slot"));
				if (slot != null) {
					setEquippedItem(slot, ItemStack.parseOptional(registryAccess(), itemTag));
				}
			}
		}
	}

	/**
	 * Each position is read only when all of its keys are present, otherwise it becomes null. The
	 * guard post is loaded here too, so a collar tag, which never writes it, clears it.
	 */
	private void loadWanderOriginChunk(CompoundTag tag) {
		if (tag.contains("WanderOriginChunkX") && tag.contains("WanderOriginChunkZ")) {
			wanderOriginChunk = new ChunkPos(tag.getInt("WanderOriginChunkX"), tag.getInt("WanderOriginChunkZ"));
		} else {
			wanderOriginChunk = null;
		}
		if (tag.contains("WanderCombatReturnX") && tag.contains("WanderCombatReturnY") && tag.contains("WanderCombatReturnZ")) {
			wanderCombatReturnPos = new BlockPos(
					tag.getInt("WanderCombatReturnX"),
					tag.getInt("WanderCombatReturnY"),
					tag.getInt("WanderCombatReturnZ"));
		} else {
			wanderCombatReturnPos = null;
		}
		if (tag.contains("GuardPostX") && tag.contains("GuardPostY") && tag.contains("GuardPostZ")) {
			guardPostPos = new BlockPos(
					tag.getInt("GuardPostX"),
					tag.getInt("GuardPostY"),
					tag.getInt("GuardPostZ"));
		} else {
			guardPostPos = null;
		}
	}

	/**
	 * Written as a one-entry list; loading reads entry 0 only.
	 */
	private void saveSeedInventory(CompoundTag tag) {
		ListTag listTag = new ListTag();
		ItemStack stack = seedInventory.getItem(0);
		if (!stack.isEmpty()) {
			CompoundTag itemTag = new CompoundTag();
			itemTag.putByte("Slot", (byte) 0);
			listTag.add(stack.save(registryAccess(), itemTag));
		}
		tag.put("SeedInventory", listTag);
	}

	private void loadSeedInventory(CompoundTag tag) {
		seedInventory.clearContent();
		if (!tag.contains("SeedInventory", Tag.TAG_LIST)) {
			return;
		}
		ListTag listTag = tag.getList("SeedInventory", Tag.TAG_COMPOUND);
		if (!listTag.isEmpty()) {
			CompoundTag itemTag = listTag.getCompound(0);
			seedInventory.setItem(0, ItemStack.parseOptional(registryAccess(), itemTag));
		}
	}

	private void saveFoodInventory(CompoundTag tag) {
		ListTag listTag = new ListTag();
		ItemStack stack = foodInventory.getItem(0);
		if (!stack.isEmpty()) {
			CompoundTag itemTag = new CompoundTag();
			itemTag.putByte("Slot", (byte) 0);
			listTag.add(stack.save(registryAccess(), itemTag));
		}
		tag.put("FoodInventory", listTag);
	}

	private void loadFoodInventory(CompoundTag tag) {
		foodInventory.clearContent();
		if (!tag.contains("FoodInventory", Tag.TAG_LIST)) {
			return;
		}
		ListTag listTag = tag.getList("FoodInventory", Tag.TAG_COMPOUND);
		if (!listTag.isEmpty()) {
			CompoundTag itemTag = listTag.getCompound(0);
			foodInventory.setItem(0, ItemStack.parseOptional(registryAccess(), itemTag));
		}
	}

	/**
	 * Saves the threshold, any healing in progress and the potion slot, so a heal resumes after
	 * reload.
	 */
	private void saveWarriorPotionState(CompoundTag tag) {
		tag.putInt("WarriorPotionThreshold", warriorPotionUseThresholdPercent);
		tag.putInt("WarriorPotionHealRemaining", warriorPotionHealPointsRemaining);
		tag.putInt("WarriorPotionHealCooldown", warriorPotionHealCooldownTicks);
		tag.putInt("WarriorPotionHealInterval", warriorPotionHealIntervalTicks);
		saveWarriorPotionInventory(tag);
	}

	/**
	 * A saved threshold is snapped to the 5% step and clamped, and the healing timers floor at 0.
	 */
	private void loadWarriorPotionState(CompoundTag tag) {
		if (tag.contains("WarriorPotionThreshold")) {
			warriorPotionUseThresholdPercent = clampWarriorPotionThreshold(tag.getInt("WarriorPotionThreshold"));
		} else {
			warriorPotionUseThresholdPercent = DEFAULT_WARRIOR_POTION_THRESHOLD_PERCENT;
		}
		warriorPotionHealPointsRemaining = Math.max(0, tag.getInt("WarriorPotionHealRemaining"));
		warriorPotionHealCooldownTicks = Math.max(0, tag.getInt("WarriorPotionHealCooldown"));
		warriorPotionHealIntervalTicks = Math.max(0, tag.getInt("WarriorPotionHealInterval"));
		loadWarriorPotionInventory(tag);
	}

	/**
	 * Rounds to the nearest multiple of 5, then clamps to 5..95. Examples: 47 gives 45; 2 rounds
	 * to 0 and clamps to 5; 100 gives 95.
	 */
	private static int clampWarriorPotionThreshold(int value) {
		int stepped = Math.round(value / (float) WARRIOR_POTION_THRESHOLD_STEP_PERCENT)
				* WARRIOR_POTION_THRESHOLD_STEP_PERCENT;
		return Math.max(MIN_WARRIOR_POTION_THRESHOLD_PERCENT,
				Math.min(MAX_WARRIOR_POTION_THRESHOLD_PERCENT, stepped));
	}

	private void saveWarriorPotionInventory(CompoundTag tag) {
		ListTag listTag = new ListTag();
		ItemStack stack = warriorPotionInventory.getItem(0);
		if (!stack.isEmpty()) {
			CompoundTag itemTag = new CompoundTag();
			itemTag.putByte("Slot", (byte) 0);
			listTag.add(stack.save(registryAccess(), itemTag));
		}
		tag.put("WarriorPotionInventory", listTag);
	}

	private void loadWarriorPotionInventory(CompoundTag tag) {
		warriorPotionInventory.clearContent();
		if (!tag.contains("WarriorPotionInventory", Tag.TAG_LIST)) {
			return;
		}
		ListTag listTag = tag.getList("WarriorPotionInventory", Tag.TAG_COMPOUND);
		if (!listTag.isEmpty()) {
			CompoundTag itemTag = listTag.getCompound(0);
			warriorPotionInventory.setItem(0, ItemStack.parseOptional(registryAccess(), itemTag));
		}
	}

	/**
	 * Reaches the owner only when they are in this level and within the alert range.
	 */
	private void notifyOwner(String messageKey) {
		if (!(level() instanceof ServerLevel serverLevel) || ownerUuid == null) {
			return;
		}
		Player owner = serverLevel.getPlayerByUUID(ownerUuid);
		if (owner instanceof ServerPlayer serverOwner
				&& !(serverOwner.distanceToSqr(this) > SlavesConfig.getSlaveAlertRangeSqr())) {
			serverOwner.sendSystemMessage(SlaveMessages.forPlayer(serverOwner, messageKey, getDisplayName()));
		}
	}

	/**
	 * Sends to every player in this level within the configured alert range.
	 */
	private void notifyNearbyPlayers(String messageKey) {
		if (!(level() instanceof ServerLevel serverLevel)) {
			return;
		}
		double maxDistanceSqr = SlavesConfig.getSlaveAlertRangeSqr();
		Component slaveName = getDisplayName();
		for (ServerPlayer player : serverLevel.players()) {
			if (player.distanceToSqr(this) <= maxDistanceSqr) {
				player.sendSystemMessage(SlaveMessages.forPlayer(player, messageKey, slaveName));
			}
		}
	}

	/**
	 * The cooldown starts only if at least one player was in range, so an alert nobody received is
	 * tried again on the next call. Each alert type keeps its own 600-tick cooldown.
	 */
	private void notifyNearbyPlayersWithCooldown(String messageKey, boolean missingChestAlert) {
		if (!(level() instanceof ServerLevel serverLevel)) {
			return;
		}
		int nextAllowedTick = missingChestAlert ? nextMissingChestAlertTick : nextFullChestAlertTick;
		if (tickCount < nextAllowedTick) {
			return;
		}
		double maxDistanceSqr = SlavesConfig.getSlaveAlertRangeSqr();
		boolean notifiedAnyPlayer = false;
		Component slaveName = getDisplayName();
		for (ServerPlayer player : serverLevel.players()) {
			if (player.distanceToSqr(this) <= maxDistanceSqr) {
				player.sendSystemMessage(SlaveMessages.forPlayer(player, messageKey, slaveName));
				notifiedAnyPlayer = true;
			}
		}
		if (notifiedAnyPlayer) {
			if (missingChestAlert) {
				nextMissingChestAlertTick = tickCount + CHEST_ALERT_COOLDOWN_TICKS;
			} else {
				nextFullChestAlertTick = tickCount + CHEST_ALERT_COOLDOWN_TICKS;
			}
		}
	}

}
