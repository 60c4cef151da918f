/*
 * Defines a small GeckoLib-animated animal that only damage from a living entity holding the
 * cockroach smasher can hurt, and such a hit always kills it. checkCockroachSpawnRules decides
 * natural spawns: it checks the config switch, excluded dimensions and biomes, and solid ground,
 * then applies the first matching biome rule (village, swamp, mangrove, global overworld, cave
 * depth), most of which come down to "day spawning allowed" or "light level 7 or less".
 * spawnReleasedSwarm places 4 to 8 cockroaches around a point, giving each a short vertical search
 * for sturdy ground with two air blocks above it.
 */
package cz.bravafen.entity;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.goal.CockroachEatCropGoal;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.registry.ModItems;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.world.CockroachSpawnBiomes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class CockroachEntity extends Animal implements GeoEntity {
    private static final int RELEASED_SWARM_MIN_COUNT = 4;
    private static final int RELEASED_SWARM_MAX_COUNT = 8;
    /**
     * Full width of the square that swarm members scatter over, centred on the release point, so
     * offsets run from -2 to +2 blocks on X and Z.
     */
    private static final double RELEASED_SWARM_SPAWN_SPREAD = 4.0D;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.walk");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public CockroachEntity(final EntityType<? extends CockroachEntity> entityType, final Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 4.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.STEP_HEIGHT, 0.6D);
    }

    public static void spawnReleasedSwarm(
            final ServerLevel level,
            final double x,
            final double y,
            final double z,
            final RandomSource random
    ) {
        // nextInt(8 - 4 + 1) returns 0..4, so the count is 4 to 8 inclusive.
        final int count = RELEASED_SWARM_MIN_COUNT + random.nextInt(RELEASED_SWARM_MAX_COUNT - RELEASED_SWARM_MIN_COUNT + 1);
        for (int i = 0; i < count; i++) {
            final double spawnX = x + (random.nextDouble() - 0.5D) * RELEASED_SWARM_SPAWN_SPREAD;
            final double spawnZ = z + (random.nextDouble() - 0.5D) * RELEASED_SWARM_SPAWN_SPREAD;
            // Each member gets its own column search, so some may land higher or lower than y, and
            // any whose column has no valid spot are skipped, giving fewer than the rolled count.
            final BlockPos spawnPos = findReleasedSwarmSpawnPos(
                    level,
                    BlockPos.containing(spawnX, y, spawnZ)
            );
            if (spawnPos == null) {
                continue;
            }

            final CockroachEntity cockroach = ModEntities.COCKROACH.get().create(level);
            if (cockroach == null) {
                continue;
            }

            // Centres the entity on the found block and gives it a random facing.
            cockroach.moveTo(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            level.addFreshEntity(cockroach);
        }
    }

    /**
     * Searches the origin and up to 4 blocks above first, then 1 to 4 below, so higher positions
     * near the origin are preferred. Example: if the origin is in the air and ground lies 2 blocks
     * down, the upward pass fails and dy = -2 is returned. Returns null when all nine positions
     * fail.
     */
    private static BlockPos findReleasedSwarmSpawnPos(final Level level, final BlockPos origin) {
        final BlockPos.MutableBlockPos checkPos = new BlockPos.MutableBlockPos();

        for (int dy = 0; dy <= 4; dy++) {
            checkPos.set(origin.getX(), origin.getY() + dy, origin.getZ());
            if (canSpawnAt(level, checkPos)) {
                // checkPos is reused across iterations, so an immutable copy must be returned.
                return checkPos.immutable();
            }
        }

        for (int dy = -1; dy >= -4; dy--) {
            checkPos.set(origin.getX(), origin.getY() + dy, origin.getZ());
            if (canSpawnAt(level, checkPos)) {
                return checkPos.immutable();
            }
        }

        return null;
    }

    /**
     * A spot needs a top face below that is sturdy enough to stand on, plus air at the feet and
     * head blocks.
     */
    private static boolean canSpawnAt(final Level level, final BlockPos pos) {
        final BlockState ground = level.getBlockState(pos.below());
        if (!ground.isFaceSturdy(level, pos.below(), Direction.UP)) {
            return false;
        }

        return level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
    }

    public static boolean checkCockroachSpawnRules(
            final EntityType<? extends CockroachEntity> entityType,
            final LevelAccessor level,
            final MobSpawnType spawnReason,
            final BlockPos pos,
            final RandomSource random
    ) {
        if (!SlavesConfig.COCKROACH_SPAWN_ENABLED.get()) {
            return false;
        }

        final Holder<Biome> biome = level.getBiome(pos);
        // These exclusions come before every other rule, so no config option can enable spawning
        // in the deep dark, the Nether or the End.
        if (biome.is(Biomes.DEEP_DARK) || biome.is(BiomeTags.IS_NETHER) || biome.is(BiomeTags.IS_END)) {
            return false;
        }

        final BlockPos below = pos.below();
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
            return false;
        }

        // Biome rules are tried in order and the first match decides. When village spawning is
        // disabled, a village biome skips this rule and falls through to the later checks.
        if (SlavesConfig.COCKROACH_VILLAGE_ENABLED.get() && CockroachSpawnBiomes.isVillageBiome(biome)) {
            return allowsSurfaceSpawn(SlavesConfig.COCKROACH_VILLAGE_ALLOW_DAY_SPAWN.get(), level, pos);
        }

        if (CockroachSpawnBiomes.isSwampBiome(biome)) {
            return allowsSurfaceSpawn(SlavesConfig.COCKROACH_SWAMP_ALLOW_DAY_SPAWN.get(), level, pos);
        }

        if (CockroachSpawnBiomes.isMangroveSwampBiome(biome)) {
            return allowsSurfaceSpawn(SlavesConfig.COCKROACH_MANGROVE_ALLOW_DAY_SPAWN.get(), level, pos);
        }

        // Biomes matched by isSpecificBiome that reach this point never spawn, not even through
        // the cave fallback below.
        if (CockroachSpawnBiomes.isSpecificBiome(biome)) {
            return false;
        }

        if (!biome.is(BiomeTags.IS_OVERWORLD)) {
            return false;
        }

        if (SlavesConfig.COCKROACH_GLOBAL_ENABLED.get()) {
            // When day spawning is allowed, a pass of the vanilla animal rules is enough. If those
            // rules fail, the darkness test that follows is skipped and only the cave check below
            // can still succeed.
            if (SlavesConfig.COCKROACH_GLOBAL_ALLOW_DAY_SPAWN.get()
                    && Animal.checkAnimalSpawnRules(entityType, level, spawnReason, pos, random)) {
                return true;
            }

            // Runs only if vanilla animal rules were skipped or failed. When day spawning is
            // disallowed, darkness alone is enough.
            if (!SlavesConfig.COCKROACH_GLOBAL_ALLOW_DAY_SPAWN.get() && isDarkEnoughForCockroaches(level, pos)) {
                return true;
            }
        }

        // Fallback for overworld positions not accepted above. With a configured cave max Y of 0,
        // a dark spot at Y -20 passes, while one at Y 64 fails whatever its light.
        return pos.getY() <= SlavesConfig.COCKROACH_CAVE_MAX_Y.get() && isDarkEnoughForCockroaches(level, pos);
    }

    private static boolean allowsSurfaceSpawn(
            final boolean allowDaySpawn,
            final LevelAccessor level,
            final BlockPos pos
    ) {
        return allowDaySpawn || isDarkEnoughForCockroaches(level, pos);
    }

    public static boolean isDarkEnoughForCockroaches(final LevelAccessor level, final BlockPos pos) {
        // Level 7 or below counts as dark; 8 and up rejects any spawn that requires darkness.
        return level.getMaxLocalRawBrightness(pos) <= 7;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers run first: staying afloat comes before eating crops, and eating crops
        // comes before wandering or looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new CockroachEatCropGoal(this));
        this.goalSelector.addGoal(2, new RandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(final ItemStack stack) {
        return false;
    }

    @Override
    public boolean canBreed() {
        return false;
    }

    @Override
    public AgeableMob getBreedOffspring(final ServerLevel level, final AgeableMob otherParent) {
        return ModEntities.COCKROACH.get().create(level);
    }

    @Override
    public int getMaxSpawnClusterSize() {
        // The pack size for natural spawns follows config rather than a fixed value.
        return SlavesConfig.COCKROACH_MAX_SPAWNED_IN_CHUNK.get();
    }

    @Override
    public boolean isInvulnerableTo(final DamageSource source) {
        // Any damage source without a smasher holder makes the entity invulnerable.
        return !isCockroachSmasherSource(source);
    }

    @Override
    public boolean hurt(final DamageSource source, final float amount) {
        if (!isCockroachSmasherSource(source)) {
            return false;
        }

        // The incoming amount is ignored and replaced with full max health, so one smasher hit
        // kills (for example 4 damage against 4 health).
        return super.hurt(source, this.getMaxHealth());
    }

    private static boolean isCockroachSmasherSource(final DamageSource source) {
        // The direct entity, such as a projectile, is checked first, and the causing entity is
        // only used when there is no direct one. A projectile therefore counts only if it is
        // itself a living entity holding a smasher.
        Entity attacker = source.getDirectEntity();
        if (attacker == null) {
            attacker = source.getEntity();
        }

        if (attacker instanceof final LivingEntity livingEntity) {
            // A smasher in either hand qualifies.
            return isCockroachSmasher(livingEntity.getMainHandItem()) || isCockroachSmasher(livingEntity.getOffhandItem());
        }

        return false;
    }

    private static boolean isCockroachSmasher(final ItemStack stack) {
        return stack.is(ModItems.COCKROACH_SMASHER.get());
    }

    @Override
    protected ResourceKey<LootTable> getDefaultLootTable() {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("slaves", "entities/cockroach"));
    }

    @Override
    public boolean checkSpawnRules(final LevelAccessor level, final MobSpawnType spawnReason) {
        // Uses the entity's own block position and the level's random source, so the same rules
        // apply here as in the static spawn predicate.
        return checkCockroachSpawnRules(ModEntities.COCKROACH.get(), level, spawnReason, this.blockPosition(), level.getRandom());
    }

    @Override
    public Component getName() {
        // A custom name, if set, takes priority over the translated default.
        return this.getCustomName() != null ? this.getCustomName() : SlaveMessages.text("entity.slaves.cockroach");
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SILVERFISH_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource damageSource) {
        return SoundEvents.SILVERFISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 0.35F;
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        // The controller blends over 5 ticks between the looping walk animation while moving and
        // the idle loop otherwise.
        controllers.add(new AnimationController<>(this, "movement", 5, state -> {
            if (state.isMoving()) {
                return state.setAndContinue(WALK);
            }

            return state.setAndContinue(IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
