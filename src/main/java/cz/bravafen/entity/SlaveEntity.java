package cz.bravafen.entity;
import cz.bravafen.brain.api.BrainOwner;
import cz.bravafen.config.SlavesConfig;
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
import cz.bravafen.entity.runner.RunnerStat;
import cz.bravafen.entity.warrior.WarriorOrder;
import cz.bravafen.entity.warrior.WarriorStat;
import cz.bravafen.farming.BeeHarvestMode;
import cz.bravafen.profession.SlaveProfession;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

/**
 * Slave mob that the player can open a menu on and that is driven by a brain typed to this class.
 * Whether the entity acts as a worker, carrier, runner or warrior depends on its profession.
 */
public class SlaveEntity extends PathfinderMob implements MenuProvider, BrainOwner<SlaveEntity> {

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
     * Translation keys, not literal text. Their number sets how many different hunger lines there
     * are to pick from.
     */
    private static final String[] EMPTY_TROUGH_HUNGER_MESSAGES = {
        "message.slaves.slave.empty_trough_hunger_1",
        "message.slaves.slave.empty_trough_hunger_2",
        "message.slaves.slave.empty_trough_hunger_3",
        "message.slaves.slave.empty_trough_hunger_4"
    };
    /**
     * 600 ticks is 30 seconds at 20 ticks per second.
     */
    private static final int ISSUE_ALERT_COOLDOWN_TICKS = 600;
    /**
     * These status codes are synced to clients as a plain int through DATA_FARMING_STATUS. Each
     * value must stay unique and keep its number. The numbers do not follow declaration order: 14
     * to 16 sit next to 5, and 17 to 20 come last.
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
     * 64 matches a full vanilla item stack, so each of these single-slot buffers holds at most one
     * stack.
     */
    public static final int BOTTLE_SLOT_MAX_COUNT = 64;
    public static final int SEED_SLOT_TARGET_COUNT = 64;
    public static final int FOOD_SLOT_TARGET_COUNT = 64;
    public static final int WARRIOR_POTION_SLOT_MAX_COUNT = 64;
    /**
     * The potion threshold runs from 5 to 95 percent in steps of 5, which gives 19 settings. The
     * default of 50 lies on that grid.
     */
    public static final int WARRIOR_POTION_THRESHOLD_MIN = 5;
    public static final int WARRIOR_POTION_THRESHOLD_MAX = 95;
    public static final int WARRIOR_POTION_THRESHOLD_STEP = 5;
    public static final int WARRIOR_POTION_THRESHOLD_DEFAULT = 50;
    /**
     * The butcher population threshold ranges from 2 to 20 and defaults to 10.
     */
    public static final int BUTCHER_POPULATION_THRESHOLD_MIN = 2;
    public static final int BUTCHER_POPULATION_THRESHOLD_MAX = 20;
    public static final int BUTCHER_POPULATION_THRESHOLD_DEFAULT = 10;
    public static final int COLLAR_FRAME_COUNT = 11;
    private static final int COLLAR_ANIMATION_TICKS = 100;
    private static final int COLLAR_FINISH_DELAY_TICKS = 10;
    /**
     * 110 ticks is 5.5 seconds at 20 ticks per second.
     */
    private static final int RELEASE_DURATION_TICKS = 110;
    private static final int RELEASE_SOUND_DELAY_TICKS = 10;
    private static final int RELEASE_COCKROACH_SWARM_CHANCE_PERCENT = 30;
    /**
     * Each accessor gets its id from the order of defineId calls for this class. Adding, removing
     * or reordering accessors changes those ids, and client and server must run the same class.
     */
    private static final EntityDataAccessor<Boolean> DATA_FARMING_ENABLED = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SHOW_WORK_CHUNK = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_FARMING_STATUS = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_NEXT_SCAN_SECONDS = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SKILL_HARVEST_SPEED = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SKILL_YIELD_BONUS = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SKILL_MOVEMENT_SPEED = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SKILL_FASTING = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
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
     * Several stat allocations are packed into one int so they sync as a single value. Only the
     * code that packs them should read or write it.
     */
    private static final EntityDataAccessor<Integer> DATA_WARRIOR_STATS_PACKED = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RUNNER_LEVEL = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RUNNER_XP = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RUNNER_FREE_POINTS = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RUNNER_STATS_PACKED = SynchedEntityData.defineId(SlaveEntity.class,
        EntityDataSerializers.INT);
    private static final int HARVEST_INVENTORY_SIZE = 36;
    private static final int FARMER_BONUS_INVENTORY_SIZE = 1;
    public static final int PERSONAL_INVENTORY_SIZE = 36;
    public static final int CARGO_INVENTORY_PAGE_SIZE = 54;
    /**
     * 108 slots are exactly two pages of CARGO_INVENTORY_PAGE_SIZE (2 x 54).
     */
    public static final int CARGO_INVENTORY_SIZE = 108;

    // ---------------------------------------------------------------------
    // Warrior brain state.
    // ---------------------------------------------------------------------

    /** Currently assigned warrior order. PATROL by default. */
    private WarriorOrder warriorOrder = WarriorOrder.PATROL;

    private final WarriorWanderHelper.State warriorPatrolState = new WarriorWanderHelper.State();

    private final Map<UUID, Long> warriorUnreachableUntil = new HashMap<>();

    /** Last game tick when patrol was kickstarted. */
    private int lastPatrolKickstartTick = -100;
    /**
     * Warrior level starts at 1 and runner level at 0. These match the defaults defined for
     * DATA_WARRIOR_LEVEL and DATA_RUNNER_LEVEL, so client and server agree before the first sync.
     */
    private int warriorLevel = 1;
    private int warriorXp = 0;
    private int warriorFreePoints = 0;
    /**
     * Indexed by enum ordinal, so the length follows the enum. Reordering the enum reassigns which
     * stat each slot belongs to.
     */
    private final int[] warriorStatPoints = new int[WarriorStat.values().length];
    private int runnerLevel = 0;
    private int runnerXp = 0;
    private int runnerFreePoints = 0;
    private final int[] runnerStatPoints = new int[RunnerStat.values().length];
    private int runnerRunTicksRemaining;
    private int runnerRestTicksRemaining;
    private boolean runnerOnTreadmill;
    private boolean runnerNeedsTreadmillReattach;
    @Nullable
    private BlockPos linkedTreadmillPos;
    private int warriorRegenTicksRemaining;
    private int warriorPotionUseThresholdPercent = WARRIOR_POTION_THRESHOLD_DEFAULT;
    private int butcherPopulationThreshold = BUTCHER_POPULATION_THRESHOLD_DEFAULT;
    private int warriorPotionHealPointsRemaining;
    private int warriorPotionHealIntervalTicks;
    private int warriorPotionHealCooldownTicks;
    @Nullable
    private ChunkPos workChunk;
    @Nullable
    private ChunkPos wanderOriginChunk;
    @Nullable
    private BlockPos wanderCombatReturnPos;
    @Nullable
    private BlockPos guardPostPos;
    @Nullable
    private BlockPos guardLanternLightPos;

    /** Chunk currently registered for hydration. */
    @Nullable
    private ChunkPos registeredHydrationChunk;
    @Nullable
    private ChunkPos forcedWorkChunk;
    @Nullable
    private BlockPos linkedChest;
    private final SimpleContainer harvestInventory = new SimpleContainer(HARVEST_INVENTORY_SIZE);
    private final SimpleContainer farmerBonusInventory = new SimpleContainer(FARMER_BONUS_INVENTORY_SIZE);
    private long farmerBonusRewardCooldownUntilGameTime;
    private long lumberjackLatexBonusCooldownUntilGameTime;
    private final SimpleContainer personalInventory = new SimpleContainer(PERSONAL_INVENTORY_SIZE);
    private final SimpleContainer cargoInventory = new SimpleContainer(CARGO_INVENTORY_SIZE);
    private final SimpleContainer seedInventory = new SimpleContainer(1);
    private final SimpleContainer foodInventory = new SimpleContainer(1);
    private final SimpleContainer bottleInventory = new SimpleContainer(1);
    /** Healing potions cached for automatic warrior use. */
    private final SimpleContainer warriorPotionInventory = new SimpleContainer(1);
    private int nextMissingChestAlertTick;
    private int nextFullChestAlertTick;
    /**
     * Both arrays are indexed by SlaveSkill ordinal. initializeSkills fills them with level 1 and
     * 0 xp.
     */
    private final int[] skillLevels = new int[SlaveSkill.values().length];
    private final int[] skillXp = new int[SlaveSkill.values().length];
    @Nullable
    private Vec3 lastMovementSamplePos;
    private double movementDistanceAccumulator;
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
    @Nullable
    private BlockPos linkedStorageModule;
    private boolean autoSeedRestock = true;
    private boolean seedSlotLocked;
    private boolean autoPlanting = true;
    private boolean autoFoodRestock = true;
    private BeeHarvestMode beeHarvestMode = BeeHarvestMode.HONEY_BOTTLE;
    private SlaveProfession profession = SlaveProfession.DEFAULT;
    /**
     * Read from config once, when the entity is constructed.
     */
    private int emptyTroughHungerMessageTicksRemaining = SlavesConfig.getEmptyTroughHungerMessageIntervalTicks();
    /**
     * Viewer UUIDs are kept in sets, so opening the same menu twice does not count the player
     * twice.
     */
    private final Set<UUID> menuViewers = new HashSet<>();
    private final Set<UUID> adminMenuViewers = new HashSet<>();

    /**
     * The entity is marked persistence-required so it never despawns like an ordinary mob. Skills
     * are initialised before anything reads them, and the starvation timer starts at its full
     * duration.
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
     * Setting the malus to 0 makes these cell types cost the same as open ground. Paths then go
     * through them instead of being refused or routed around them.
     */
    private void configurePathfinding() {
        this.setPathfindingMalus(PathType.DAMAGE_OTHER, 0.0F);
        this.setPathfindingMalus(PathType.DANGER_OTHER, 0.0F);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new SlaveGroundNavigation(this, level);
    }

    /**
     * Every skill starts at level 1 with 0 xp. This is the same state as the pack(1, 0) defaults
     * in defineSynchedData.
     */
    private void initializeSkills() {
        for (SlaveSkill skill : SlaveSkill.values()) {
            this.skillLevels[skill.ordinal()] = 1;
            this.skillXp[skill.ordinal()] = 0;
        }
    }

    /**
     * A step height of 1.25 lets the slave walk up full blocks without jumping. Attack damage is 0
     * here, so any combat stats must be applied separately. Max health uses the worker value.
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
     * Defaults here must mirror the field initialisers, or clients show wrong values until the
     * first update. Profession and warrior order are synced as enum ordinals, so reordering those
     * enums changes what existing values mean. The countdown converts ticks to seconds at 20 ticks
     * per second; for example, 6000 ticks shows as 300.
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
     * Runs on whichever side receives a synced value. Only warriors rebuild combat attributes, and
     * only when a stat, level or free-point value changes. A change of DATA_PROFESSION alone does
     * not trigger the rebuild here.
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
     * A lower number means higher priority. Trough refill and food restock at 1 can interrupt the
     * work goals at 2, and those can in turn interrupt patrol and following at 3. The order of
     * addGoal calls does not affect priority, which is why the carrier follow goal at 2 can be
     * added after patrol at 3.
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
        // Ordinary following is disabled for carriers, which have their own follow goal at
        // priority 2, and for warriors, which are driven by the warrior brain. Both canUse and
        // canContinueToUse repeat this check, so a profession change also stops a follow that is
        // already running.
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
        // Same priority as the random stroll below. This goal covers wandering bound to a work
        // chunk, while the stroll only runs when no such chunk exists.
        this.goalSelector.addGoal(6, new WorkChunkWanderGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7D, 80.0F) {
            @Override
            public boolean canUse() {
                // Free strolling is allowed only for an idle slave. It must not be a carrier,
                // following a player or released, and must have farming off, no work chunk, no
                // wander origin, and no open menu that pauses wandering.
                return !SlaveEntity.this.isCarrierProfession()
                    && !SlaveEntity.this.isFollowingPlayer()
                    && !SlaveEntity.this.isReleased()
                    && !SlaveEntity.this.isFarmingEnabled()
                    && !SlaveEntity.this.hasWorkChunk()
                    && !SlaveEntity.this.hasWanderOriginChunk()
                    && !SlaveEntity.this.shouldPauseWanderingForMenu()
                    && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return this.canUse() && super.canContinueToUse();
            }
        });
    }

}
