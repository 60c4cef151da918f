// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Goals and AI: each server tick runs sensing, the target then goal selector, navigation, customServerAiStep, then
 * the move, look and jump controls (serverAiStep).
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    @Nullable private LivingEntity target;
    private boolean persistenceRequired;
    private boolean aggressive;
    private boolean noAi;
    private boolean canPickUpLoot;
    public int ambientSoundTime;
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() { return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK); }

    protected void registerGoals() { }
    public void playAttackSound() { }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public float getDropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085F); }
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public MoveControl getMoveControl() { return moveControl; }
    public JumpControl getJumpControl() { return jumpControl; }
    public Sensing getSensing() { return sensing; }

    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }

    @Nullable public LivingEntity getTarget() { return target; }
    public void setTarget(@Nullable LivingEntity target) { this.target = target; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }
    public int getMaxSpawnClusterSize() { return 4; }
    public int getMaxHeadXRot() { return 40; }
    public int getMaxHeadYRot() { return 75; }
    public int getHeadRotSpeed() { return 10; }
    @Nullable protected SoundEvent getAmbientSound() { return null; }
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnReason) { return true; }

    public boolean isWithinRestriction() { return isWithinRestriction(blockPosition()); }
    public boolean isWithinRestriction(BlockPos pos) { return restrictRadius == -1.0F || restrictCenter.distSqr(pos) < (double) (restrictRadius * restrictRadius); }

    protected ResourceKey<LootTable> getDefaultLootTable() { return super.getLootTable(); }
    @Override public ResourceKey<LootTable> getLootTable() { return getDefaultLootTable(); }

    /** Equipment drops with its drop chance when the mob was recently hit by a player, or always if guaranteed. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Unlike Mob, this drop does not skip equipment whose enchantments prevent dropping,
        // ignores enchantment bonuses to the chance, and leaves non-guaranteed drops undamaged,
        // where Mob damages them at random.
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            net.minecraft.world.item.ItemStack stack = getItemBySlot(slot);
            float chance = getDropChance(slot);
            if (!stack.isEmpty() && (recentlyHit || chance > 1.0F) && random.nextFloat() < chance) {
                spawnAtLocation(stack);
                setItemSlot(slot, net.minecraft.world.item.ItemStack.EMPTY);
            }
        }
    }

    /**
     * Unlike Mob, this skips enchantment damage and post-attack effects, does not slow the
     * attacker to 0.6 of its horizontal motion after a knockback, and never calls playAttackSound.
     */
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = damageSources().mobAttack(this);
        boolean hurt = target.hurt(source, damage);
        if (hurt) {
            float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                living.knockback(knockback * 0.5F, Math.sin(getYRot() * (Math.PI / 180.0)), -Math.cos(getYRot() * (Math.PI / 180.0)));
            }
            setLastHurtMob(target);
        }
        return hurt;
    }

    /** Player interaction: mobInteract decides. */
    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        // Unlike Mob, leads and name tags get no handling here before mobInteract.
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    public void aiStep() {
        super.aiStep();
    }

    @Override
    protected final void serverAiStep() {
        if (noAi) return;
        sensing.tick();
        // Mob runs the full selector ticks only on alternate ticks and otherwise just ticks the
        // running goals; this stub runs the full tick every time.
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() { }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only these three flags are saved here; Mob also saves equipment, drop chances, the leash
        // and more.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("CanPickUpLoot", canPickUpLoot);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        canPickUpLoot = tag.getBoolean("CanPickUpLoot");
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
    }
}
