// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Dynamic;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Health, attributes, effects, equipment, brain, damage and death. Damage: LivingIncomingDamageEvent (may cancel or
 * change the amount), invulnerability frames as in the game, armour, absorption, LivingDamageEvent.Pre/Post; at zero
 * health die() posts LivingDeathEvent (may cancel), drops the loot (LivingDropsEvent) and the entity is removed 20 ticks later. Motion set on the entity is applied each tick and slows down; there is no gravity.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    protected Brain<?> brain;
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public int hurtDuration;
    protected float lastHurt;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable private DamageSource lastDamageSource;
    private long lastDamageStamp;
    protected int lastHurtByPlayerTime;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public float attackAnim;
    public float oAttackAnim;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    private float speed;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.brain = makeBrain(new Dynamic<>(NbtOps.INSTANCE, new CompoundTag()));
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // Leaves out some attributes the game also adds here, such as jump strength and fall
        // damage multiplier.
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION).add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE).add(Attributes.GRAVITY).add(Attributes.SAFE_FALL_DISTANCE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    // Brain.
    protected Brain.Provider<?> brainProvider() { return Brain.provider(ImmutableList.of(), ImmutableList.of()); }
    protected Brain<?> makeBrain(Dynamic<?> dynamic) { return brainProvider().makeBrain(dynamic); }
    public Brain<?> getBrain() { return brain; }

    // Attributes and health.
    public AttributeMap getAttributes() { return attributes; }
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Mth.clamp(health, 0.0F, getMaxHealth()); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /**
     * Posts no LivingHealEvent, unlike NeoForge, where a listener can change or cancel the amount.
     */
    public void heal(float amount) { if (getHealth() > 0.0F) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    public float getAbsorptionAmount() { return absorptionAmount; }
    /**
     * Only floors at zero, while the game also caps absorption at the max absorption attribute.
     */
    public void setAbsorptionAmount(float amount) { absorptionAmount = Math.max(0.0F, amount); }
    public int getArmorValue() { return Mth.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public boolean isBaby() { return false; }
    public float getAgeScale() { return isBaby() ? 0.5F : 1.0F; }

    // Effects.
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }
    /**
     * Replaces a weaker or equal existing instance outright and posts no effect events, where the
     * game merges the two instances and posts MobEffectEvent.Applicable and Added.
     */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!canBeAffected(instance)) return false;
        MobEffectInstance existing = activeEffects.get(instance.getEffect());
        if (existing != null && existing.getAmplifier() > instance.getAmplifier()) return false;
        activeEffects.put(instance.getEffect(), instance);
        return true;
    }
    public boolean canBeAffected(MobEffectInstance instance) { return true; }
    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect) != null; }

    // Equipment.
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    // Swinging.
    public void swing(InteractionHand hand) { swing(hand, false); }
    public void swing(InteractionHand hand, boolean updateSelf) {
        // Uses a fixed six-tick swing and ignores updateSelf, while the game's swing length
        // changes with Haste and Mining Fatigue and the game sends the swing to clients.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }
    protected void updateSwingTime() {
        if (swinging) {
            swingTime++;
            if (swingTime >= 6) { swingTime = 0; swinging = false; }
        } else {
            swingTime = 0;
        }
        attackAnim = swingTime / 6.0F;
    }

    // Rotation.
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    @Override public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }

    // Combat.
    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    public void setLastHurtByPlayer(@Nullable net.minecraft.world.entity.player.Player player) { if (player != null) { lastHurtByPlayerTime = 100; setLastHurtByMob(player); } }
    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public void setLastHurtMob(Entity entity) { if (entity instanceof LivingEntity living) { lastHurtMob = living; lastHurtMobTimestamp = tickCount; } }
    @Nullable public LivingEntity getKillCredit() { return lastHurtByMob; }

    /** The last damage taken, while it is recent (40 ticks). */
    @Nullable
    public DamageSource getLastDamageSource() {
        if (level().getGameTime() - lastDamageStamp > 40L) lastDamageSource = null;
        return lastDamageSource;
    }

    /**
     * Ignores difficulty, while the game refuses player targets on Peaceful.
     */
    public boolean canAttack(LivingEntity target) { return !(target instanceof net.minecraft.world.entity.player.Player player && (player.isCreative() || player.isSpectator())) && target.canBeSeenAsEnemy(); }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && canBeSeenByAnyone(); }
    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }
    /**
     * Checks distance only, while the game also needs a block ray trace between the eyes to miss.
     */
    public boolean hasLineOfSight(Entity target) { return target.level() == level() && target.getEyePosition().distanceTo(getEyePosition()) <= 128.0; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        if (amount < 0.0F) amount = 0.0F;
        boolean full = true;
        // Unlike the game, damage tagged BYPASSES_COOLDOWN is still held to this invulnerability
        // window.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            full = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && !(attacker == this)) {
            if (attacker instanceof net.minecraft.world.entity.player.Player player) setLastHurtByPlayer(player);
            else setLastHurtByMob(living);
        }
        if (full) {
            markHurt();
            Entity direct = source.getDirectEntity();
            // Makes no check for the NO_KNOCKBACK damage tag, which the game does.
            if (direct != null && attacker != null) {
                double dx = attacker.getX() - getX();
                double dz = attacker.getZ() - getZ();
                knockback(0.4F, dx, dz);
            }
        }
        // Makes no totem of undying check and plays no hurt or death sound, all of which the game
        // does here.
        if (isDeadOrDying()) die(source);
        lastDamageSource = source;
        lastDamageStamp = level().getGameTime();
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float absorbed = Math.min(amount, getAbsorptionAmount());
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        float original = amount - absorbed;
        amount = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, original)).getNewDamage();
        if (amount > 0.0F) setHealth(getHealth() - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, original, Math.max(0.0F, amount)));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)) return amount;
        return CombatRules.getDamageAfterAbsorb(this, amount, source, getArmorValue(), (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
    }

    /**
     * Returns the amount unchanged, so Resistance and protection enchantments reduce nothing,
     * unlike the game.
     */
    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) { return amount; }
    protected void hurtArmor(DamageSource source, float damage) { }

    /**
     * Posts no LivingKnockBackEvent, and a zero x and z give no horizontal push, where the game
     * picks a small random direction.
     */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        Entity killer = source.getEntity();
        LivingEntity credit = getKillCredit();
        // The game awards kill score to the kill credit and drops loot only if the killer's
        // killedEntity returns true; here the score goes to the killer and that result is ignored.
        if (killer != null) killer.awardKillScore(this, 0, source);
        if (credit != null) credit.killedEntity(level() instanceof ServerLevel serverLevel ? serverLevel : null, this);
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
    }

    public boolean killedEntity(@Nullable ServerLevel level, LivingEntity entity) { return true; }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        captureDrops = drops;
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        // Ignores the doMobLoot game rule and drops no experience, both of which the game applies.
        if (shouldDropLoot()) {
            dropFromLootTable(source, recentlyHit);
            dropCustomDeathLoot(level, source, recentlyHit);
        }
        dropEquipment();
        captureDrops = null;
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, recentlyHit);
        if (!NeoForge.EVENT_BUS.post(event).isCanceled()) drops.forEach(level::addFreshEntity);
    }

    @Nullable private List<ItemEntity> captureDrops;

    @Override
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (captureDrops == null) return super.spawnAtLocation(stack, yOffset);
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        captureDrops.add(item);
        return item;
    }

    protected boolean shouldDropLoot() { return !isBaby(); }
    protected void dropEquipment() { }
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) { }
    /** Drops what the entity's loot table gives. */
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        ServerLevel level = (ServerLevel) level();
        // Omits the attacker and last-damage-player parameters that the game adds, so loot
        // conditions on them find nothing.
        LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.THIS_ENTITY, this).withParameter(LootContextParams.ORIGIN, position()).withParameter(LootContextParams.DAMAGE_SOURCE, source).create();
        level.getServer().reloadableRegistries().getLootTable(getLootTable()).getRandomItems(params).forEach(this::spawnAtLocation);
    }
    public ResourceKey<LootTable> getLootTable() { return getType().getDefaultLootTable(); }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    // Sounds.
    @Nullable protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Nullable protected SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1.0F; }

    // Ticking.
    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) setLastHurtByMob(null);
        if (lastHurtMob != null && (!lastHurtMob.isAlive() || tickCount - lastHurtMobTimestamp > 100)) lastHurtMob = null;
        activeEffects.values().removeIf(instance -> !instance.tickDown());
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        aiStep();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        double moved = Math.sqrt(Math.pow(getX() - xo, 2) + Math.pow(getZ() - zo, 2));
        updateWalkAnimation((float) moved);
    }

    public void aiStep() {
        if (isEffectiveAi()) serverAiStep();
        travel(new Vec3(xxa, yya, zza));
    }

    protected void serverAiStep() { }

    /** Applies and then slows down the entity's motion; there is no gravity or collision. */
    public void travel(Vec3 input) {
        Vec3 motion = getDeltaMovement();
        if (motion.lengthSqr() < 1.0E-6) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        move(MoverType.SELF, motion);
        setDeltaMovement(motion.x * 0.6, motion.y * 0.6, motion.z * 0.6);
    }

    protected void updateWalkAnimation(float distanceMoved) { walkAnimation.update(Math.min(distanceMoved * 4.0F, 1.0F), 0.4F); }

    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public void setZza(float zza) { this.zza = zza; }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        AABB attackBox = getAttackBoundingBox();
        return attackBox.intersects(target.getHitbox());
    }

    protected AABB getAttackBoundingBox() { return getBoundingBox().inflate(Math.sqrt(2.04) - 0.6, 0.0, Math.sqrt(2.04) - 0.6); }
    public AABB getHitbox() { return getBoundingBox(); }

    // Saving.
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Active effects are not saved, unlike the game's active_effects list, so they are lost on
        // reload.
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.put("attributes", attributes.save());
        brain.serializeStart(NbtOps.INSTANCE).result().ifPresent(encoded -> tag.put("Brain", encoded));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("attributes", Tag.TAG_LIST)) attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
        if (tag.contains("Brain", Tag.TAG_COMPOUND)) brain = makeBrain(new Dynamic<>(NbtOps.INSTANCE, tag.get("Brain")));
    }
}
