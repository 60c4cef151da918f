package cz.bravafen.entity;
import cz.bravafen.brain.api.BrainOwner;
import cz.bravafen.brain.api.core.BrainActivityGroup;
import cz.bravafen.brain.api.core.SlaveBrainProvider;
import cz.bravafen.brain.api.core.sensor.ExtendedSensor;
import cz.bravafen.entity.goal.WarriorWanderHelper;
import cz.bravafen.entity.runner.RunnerProgress;
import cz.bravafen.entity.warrior.SlaveWarriorBrain;
import cz.bravafen.entity.warrior.WarriorCombat;
import cz.bravafen.entity.warrior.WarriorGuard;
import cz.bravafen.entity.warrior.WarriorGuardLantern;
import cz.bravafen.entity.warrior.WarriorLootCollector;
import cz.bravafen.entity.warrior.WarriorOrder;
import cz.bravafen.entity.warrior.WarriorPatrol;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.profession.SlaveProfessionDefinition;
import cz.bravafen.profession.SlaveProfessions;
import cz.bravafen.util.CollarParts;
import cz.bravafen.util.SlaveSkins;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * This is a slave mob. Warriors run the brain-based AI and every other profession uses the base AI
 * step. Server fields are mirrored into synced data for clients.
 */
public class SlaveEntity extends PathfinderMob implements MenuProvider, BrainOwner<SlaveEntity> {
    private static final EntityDataAccessor<Boolean> DATA_FOLLOWING_PLAYER = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_COLLAR_FRAME = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_RELEASED = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_PROFESSION = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_SKIN_ID = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.STRING);
    /**
     * The owner UUID is synced as a string. An empty string means it has not been synced yet.
     */
    private static final EntityDataAccessor<String> DATA_OWNER_UUID = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_WARRIOR_ORDER = SynchedEntityData.defineId(SlaveEntity.class, EntityDataSerializers.INT);
    private WarriorOrder warriorOrder = WarriorOrder.PATROL;
    private final WarriorWanderHelper.State warriorPatrolState = new WarriorWanderHelper.State();
    private final Map<UUID, Long> warriorUnreachableUntil = new HashMap<>();
    private boolean runnerNeedsTreadmillReattach;
    @Nullable
    private ChunkPos wanderOriginChunk;
    @Nullable
    private BlockPos guardLanternLightPos;
    private final SimpleContainer seedInventory = new SimpleContainer(1);
    /**
     * Skill levels and XP are indexed by SlaveSkill ordinal.
     */
    private final int[] skillLevels = new int[SlaveSkill.values().length];
    private final int[] skillXp = new int[SlaveSkill.values().length];
    private boolean released;
    private int releaseTicksRemaining;
    private boolean releaseCockroachSwarm;
    @Nullable
    private UUID followTargetUuid;
    @Nullable
    private UUID ownerUuid;
    private boolean autoSeedRestock = true;
    private boolean autoPlanting = true;
    private SlaveProfession profession = SlaveProfession.DEFAULT;

    @Override
    protected Brain.Provider<?> brainProvider() {
        return new SlaveBrainProvider<>(this, true);
    }

    @Override
    public void aiStep() {
        updateSwingTime();
        if (!level().isClientSide() && usesWarriorBrain()) {
            // This runs before super.aiStep so the brain works from an up-to-date combat target on
            // this tick. Proactive combat is skipped while patrolling.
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
            // Several paths (setFollowingPlayer, stopFollowing, relinquishFollowForAnotherSlave,
            // assignProfession) change warriorOrder without touching DATA_WARRIOR_ORDER, so the
            // order is copied to the synced value every tick to keep clients in step.
            this.entityData.set(DATA_WARRIOR_ORDER, this.warriorOrder.ordinal());
            WarriorGuardLantern.tick(this);
        } else if (!level().isClientSide() && this.guardLanternLightPos != null) {
            WarriorGuardLantern.clear(this);
        }

        if (!level().isClientSide()) {
            WarriorLootCollector.tick(this);
        }

        if (!level().isClientSide() && isRunnerProfession()) {
            tickRunnerRest();
            // The flag is cleared before the attempt, so reattaching is tried only once per
            // request whether or not it succeeds.
            if (this.runnerNeedsTreadmillReattach) {
                this.runnerNeedsTreadmillReattach = false;
                tryReattachRunnerTreadmill();
            }
        }

        // Farming status 19: running on a treadmill
        if (getFarmingStatus() == 19) {
            // On the treadmill, sprinting is decided by productivity rather than by movement.
            setSprinting(RunnerProgress.shouldSprint(getRunnerProductivity()));
        }
    }

    @Override
    protected void updateWalkAnimation(float distanceMoved) {
        if (getFarmingStatus() == 19) {
            // On the treadmill the entity barely moves, so the leg swing is driven by runner
            // productivity instead of the distance moved.
            float fakeStep = RunnerProgress.treadmillWalkSwingAmount(getRunnerProductivity());
            this.walkAnimation.update(fakeStep, 0.4F);
        } else {
            super.updateWalkAnimation(distanceMoved);
        }
    }

    private boolean shouldTickWarriorPatrol() {
        if (!isWarriorProfession() || isReleased() || getWarriorOrder() != WarriorOrder.PATROL) {
            return false;
        }
        if (hasActiveCombatTarget() || shouldPauseWanderingForMenu()) {
            return false;
        }
        // The patrol origin is anchored lazily. If anchoring leaves no origin, the patrol does not
        // tick.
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

    @Override
    protected void customServerAiStep() {
        // Only warriors tick the brain. Other professions keep the default server AI step.
        if (usesWarriorBrain()) {
            tickBrain(this);
        } else {
            super.customServerAiStep();
        }
    }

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

    public boolean usesWarriorBrain() {
        return WarriorCombat.usesWarriorBrain(this);
    }

    public WarriorOrder getWarriorOrder() {
        if (level().isClientSide()) {
            return WarriorOrder.fromOrdinal(this.entityData.get(DATA_WARRIOR_ORDER));
        }
        return this.warriorOrder;
    }

    /**
     * Unlike applyWarriorOrder, this sets the order without anchoring a post or notifying the
     * owner.
     */
    public void setWarriorOrder(WarriorOrder order) {
        this.warriorOrder = order;
        this.entityData.set(DATA_WARRIOR_ORDER, order.ordinal());
        // Leaving FOLLOW drops the follow target. Only GUARD and PATROL keep the guard lantern.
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

    public void cycleWarriorOrder(ServerPlayer player) {
        applyWarriorOrder(player, this.warriorOrder.next());
    }

    public void applyWarriorOrder(ServerPlayer player, WarriorOrder order) {
        // Only professions that can take combat damage accept warrior orders.
        if (!getProfessionDefinition().vulnerableToCombatDamage()) {
            return;
        }
        // Re-issuing the current order is not a no-op. It re-anchors the patrol origin or guard
        // post at the current position.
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
            case FOLLOW:
                SlaveFollowHelper.claimExclusiveFollow(player, this);
                setFarmingEnabled(false);
                this.followTargetUuid = player.getUUID();
                this.entityData.set(DATA_FOLLOWING_PLAYER, true);
                notifyOwner("message.slaves.slave.follow_start");
                break;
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
        refreshFarmingAi();
    }

    public WarriorWanderHelper.State getWarriorPatrolState() {
        return this.warriorPatrolState;
    }

    public void markWarriorTargetUnreachable(java.util.UUID targetId, long untilGameTime) {
        this.warriorUnreachableUntil.put(targetId, untilGameTime);
    }

    public boolean isWarriorTargetUnreachable(java.util.UUID targetId, long gameTime) {
        Long until = this.warriorUnreachableUntil.get(targetId);
        if (until == null) {
            return false;
        }
        // The unreachable mark expires at untilGameTime itself. Expired entries are removed only
        // when they are looked up.
        if (gameTime >= until) {
            this.warriorUnreachableUntil.remove(targetId);
            return false;
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            // The owner is synced again if the synced string is still empty while an owner is set.
            if (this.ownerUuid != null && this.entityData.get(DATA_OWNER_UUID).isEmpty()) {
                syncOwnerData();
            }
            // While the menu is open, navigation is halted unless the entity has a combat target.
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
            // The server-side field drives the countdown. Clients read DATA_RELEASED through
            // isReleased.
            if (this.released) {
                tickRelease();
            } else if (getProfessionDefinition().usesFoodSystem()) {
                tickFoodSystem();
            }
        }
    }

    private void tickRelease() {
        this.getNavigation().stop();
        syncCollarFrame();
        this.releaseTicksRemaining--;
        // The release countdown is read as elapsed time out of 110 ticks. The sound plays once, on
        // the tick where 10 ticks have passed.
        int elapsedTicks = 110 - this.releaseTicksRemaining;
        if (elapsedTicks == 10) {
            playReleaseSound();
        }
        if (this.releaseTicksRemaining <= 0) {
            finishRelease();
        }
    }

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

            // A zero-power explosion with no block interaction only produces the effect. The
            // lightning above is visual only.
            serverLevel.explode(null, x, y, z, 0.0F, Level.ExplosionInteraction.NONE);

            CollarParts.tryDropReleasedSlaveParts(serverLevel, x, y, z, this.random);
            if (this.releaseCockroachSwarm) {
                CockroachEntity.spawnReleasedSwarm(serverLevel, x, y, z, this.random);
            }
        }
        // The entity is discarded even when the level is not a ServerLevel. In that case no
        // effects or drops are produced.
        discard();
    }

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

    private void syncCollarFrame() {
        if (!this.released) {
            this.entityData.set(DATA_COLLAR_FRAME, 0);
            return;
        }
        // Elapsed 0 gives frame 0, 50 gives 500/99 = 5, and 99 or more gives 10. This is called
        // before the countdown is decremented, so it reflects the previous tick's count.
        int elapsedTicks = 110 - this.releaseTicksRemaining;
        int frame;
        if (elapsedTicks < 100) {
            frame = elapsedTicks * 10 / 99;
        } else {
            frame = 10;
        }
        this.entityData.set(DATA_COLLAR_FRAME, frame);
    }

    public SlaveProfession getProfession() {
        int ordinal = this.entityData.get(DATA_PROFESSION);
        SlaveProfession[] professions = SlaveProfession.values();
        // An out-of-range synced ordinal falls back to DEFAULT instead of throwing.
        if (ordinal < 0 || ordinal >= professions.length) {
            return SlaveProfession.DEFAULT;
        }
        return professions[ordinal];
    }

    public String getSkinId() {
        return SlaveSkins.normalize(this.entityData.get(DATA_SKIN_ID));
    }

    public void setSkinId(@Nullable String skinId) {
        this.entityData.set(DATA_SKIN_ID, SlaveSkins.normalize(skinId));
    }

    public SlaveProfessionDefinition getProfessionDefinition() {
        return SlaveProfessions.get(getProfession());
    }

    public void assignProfession(SlaveProfession newProfession, boolean resetSkillProgress) {
        assignProfession(newProfession, resetSkillProgress, null);
    }

    public void assignProfession(SlaveProfession newProfession, boolean resetSkillProgress, @Nullable Player ejectTarget) {
        // The old profession is captured here because this.profession is overwritten below.
        // Storage is ejected under the old profession before the switch.
        boolean professionChanged = this.profession != newProfession;
        SlaveProfession previousProfession = this.profession;
        // Nothing happens if the profession is unchanged and no reset was asked for.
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
        if (professionChanged) {
            clearWanderCombatState();
            if (newProfession == SlaveProfession.WARRIOR) {
                kickstartWarriorPatrol();
            }
        }
        applyProfessionCombatAttributes(professionChanged);
        // This runs after DATA_PROFESSION is set, because the check reads the profession back from
        // synced data.
        clearSeedSlotIfIncompatible();
        refreshFarmingAi();
        refreshFarmerHydrationRegistration();
    }

    public void resetAllSkillProgress() {
        for (SlaveSkill skill : SlaveSkill.values()) {
            int index = skill.ordinal();
            // Skill levels reset to 1, not 0, while XP resets to 0.
            this.skillLevels[index] = 1;
            this.skillXp[index] = 0;
        }
        syncAllSkillData();
    }

    private void clearSeedSlotIfIncompatible() {
        ItemStack seed = getSeedStack();
        if (seed.isEmpty()) {
            return;
        }
        // For a butcher the single slot holds feed rather than seeds, so it is validated against
        // feed.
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

    private void loadProfessionFromTag(CompoundTag tag) {
        // A missing or non-string Profession tag loads as DEFAULT. The synced value is updated in
        // both cases.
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

    public boolean isActivelyFollowingPlayer(Player player) {
        if (isReleased() || !isOwnedBy(player) || this.followTargetUuid == null) {
            return false;
        }
        if (!this.followTargetUuid.equals(player.getUUID())) {
            return false;
        }
        // For warriors the order decides whether they follow, not the synced follow flag.
        if (isWarriorProfession()) {
            return this.warriorOrder == WarriorOrder.FOLLOW;
        }
        return isFollowingPlayer();
    }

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

    public void toggleFollow(ServerPlayer player) {
        if (isFollowingPlayer()) {
            stopFollowing(true);
        } else {
            setFollowingPlayer(player, true);
        }
    }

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

    public void stopFollowing(boolean updateWorkChunkAtCurrentPosition) {
        boolean wasFollowing = isFollowingPlayer();
        this.followTargetUuid = null;
        this.entityData.set(DATA_FOLLOWING_PLAYER, false);
        if (isWarriorProfession() && this.warriorOrder == WarriorOrder.FOLLOW) {
            this.warriorOrder = WarriorOrder.PATROL;
        }
        getNavigation().stop();
        // The work chunk moves only if the entity was actually following, so repeated calls keep
        // the existing chunk.
        if (wasFollowing && updateWorkChunkAtCurrentPosition && usesWorkChunk()) {
            initializeWorkChunk(blockPosition());
        }
        restoreDefaultMovementSpeed();
        refreshFarmingAi();
    }

    public void relinquishFollowForAnotherSlave() {
        if (!isFollowingPlayer()) {
            return;
        }
        // A warrior that loses its follow slot holds a guard post where it stands instead of
        // returning to patrol. Other professions stop following and move their work chunk here.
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

    public double getFollowNavigationSpeed(Player player) {
        double playerWalkSpeed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (playerWalkSpeed <= 0.0) {
            playerWalkSpeed = 0.1;
        }
        // The follow speed scales with the player's speed relative to 0.1. A player speed of 0.1
        // gives a 1.3x multiplier and 0.13 gives 1.69x. A non-positive speed is treated as 0.1.
        double playerSprintRatio = 1.3 * (playerWalkSpeed / 0.1);
        return getFarmNavigationSpeed() * playerSprintRatio;
    }

}
