/*
 * A breedable ground animal animated through GeckoLib. Its attribute builder and spawn check are
 * static hooks for registration. Its goals make it float, breed, follow rift berries and wander.
 * One animation controller switches between the idle and walk loops. Rift berries are its only
 * food, and isFood drives both tempting and breeding. A new animal from the registered rift grazer
 * type is its offspring. Its name and sounds come from the mod's registries and the SlaveMessages
 * helper.
 */
package cz.bravafen.entity;

import cz.bravafen.registry.ModEntities;
import cz.bravafen.registry.ModItems;
import cz.bravafen.registry.ModSounds;
import cz.bravafen.util.SlaveMessages;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A farm animal that eats rift berries: they tempt it and put it in love, and butchers feed and
 * slaughter it like the vanilla herd animals.
 */
public class RiftGrazerEntity extends Animal implements GeoEntity {
    /**
     * Looping animations looked up by name in the model's animation data; the movement controller
     * chooses between them.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.walk");

    /**
     * Per-instance GeckoLib animation state, created once and handed back by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public RiftGrazerEntity(final EntityType<? extends RiftGrazerEntity> entityType, final Level level) {
        super(entityType, level);
    }

    /**
     * Standard mob attributes with 10 health, which is five hearts, and a movement speed of 0.2;
     * the entity type needs these attributes registered before instances can exist.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.2D);
    }

    /**
     * The biome modifier already limits spawns to biomes with farm animals, so the vanilla animal
     * rule (grass below, enough light) is all that is checked here.
     */
    public static boolean checkRiftGrazerSpawnRules(
            final EntityType<? extends RiftGrazerEntity> entityType,
            final LevelAccessor level,
            final MobSpawnType spawnReason,
            final BlockPos pos,
            final RandomSource random
    ) {
        return Animal.checkAnimalSpawnRules(entityType, level, spawnReason, pos, random);
    }

    /**
     * Babies are drawn, and cast their shadow, at half size.
     */
    public float getAgeScale() {
        return this.isBaby() ? 0.5F : 1.0F;
    }

    @Override
    protected void registerGoals() {
        // Lower number means higher priority.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // BreedGoal only runs while the animal is in love, which feeding it an item that passes
        // isFood sets.
        this.goalSelector.addGoal(1, new BreedGoal(this, 1.0D));
        // Speed multipliers scale the 0.2 base speed, so a tempted grazer walks 1.25 times faster;
        // false means sudden player movement does not scare it off.
        this.goalSelector.addGoal(2, new TemptGoal(this, 1.25D, this::isFood, false));
        this.goalSelector.addGoal(3, new RandomStrollGoal(this, 1.0D));
        // Turns to watch players within 6 blocks.
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(final ItemStack stack) {
        // Compares against the single registered berry item; tempting and breeding both call this.
        return stack.is(ModItems.RIFT_BERRY.get());
    }

    @Override
    public AgeableMob getBreedOffspring(final ServerLevel level, final AgeableMob otherParent) {
        // Creates a fresh rift grazer; the vanilla breeding code in Animal makes it a baby and
        // places it at the parent.
        return ModEntities.RIFT_GRAZER.get().create(level);
    }

    /**
     * Replaces the default name, which would come from the entity type's description, with text
     * from SlaveMessages.
     */
    @Override
    public Component getName() {
        // A custom name takes precedence over the translated default.
        return this.getCustomName() != null ? this.getCustomName() : SlaveMessages.text("entity.slaves.rift_grazer");
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Sounds are resolved from registry holders on each call, so they must be registered
        // before the entity first makes a sound.
        return ModSounds.RIFT_GRAZER_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource damageSource) {
        return ModSounds.RIFT_GRAZER_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.RIFT_GRAZER_DEATH.get();
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        // A 5-tick blend between idle and walk, chosen each frame by whether the entity moves.
        controllers.add(new AnimationController<>(this, "movement", 5, state -> {
            if (state.isMoving()) {
                // setAndContinue keeps the chosen loop playing, and when the choice flips the
                // controller blends over its 5 ticks.
                return state.setAndContinue(WALK);
            }

            return state.setAndContinue(IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Must return the same cache on every call, because GeckoLib keeps this entity's animation
        // state in it.
        return this.cache;
    }
}
