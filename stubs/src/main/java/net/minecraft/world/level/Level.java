// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Holds block states, block entities, entities and chunks (for their attachments) in memory and ticks them.
 * Nothing is generated: unset blocks are air. One biome for the whole level. Light: the sky where nothing
 * above blocks motion (15 by day, 4 by night), else the brightest light-emitting block within 15 blocks, less
 * its distance.
 */
public class Level extends AttachmentHolder implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DimensionType dimensionType;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final java.util.Set<BlockPos> randomTickingBlocks = new java.util.LinkedHashSet<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    /**
     * Each Level keeps its own rules here; in the game, all levels of a server share one set.
     */
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    private Holder<Biome> biome;
    private RecipeManager recipeManager;
    private long gameTime;
    private long dayTime;

    public Level(ResourceKey<Level> dimension, boolean isClientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
        this.dimensionType = dimension == NETHER ? DimensionType.NETHER : dimension == END ? DimensionType.END : DimensionType.OVERWORLD;
        this.biome = Biomes.holder(dimension == NETHER ? Biomes.NETHER_WASTES : dimension == END ? Biomes.THE_END : Biomes.PLAINS);
    }

    private static ResourceKey<Level> key(String name) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name)); }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public DimensionType dimensionType() { return dimensionType; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    @Override @Nullable public MinecraftServer getServer() { return null; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public GameRules getGameRules() { return gameRules; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public DamageSources damageSources() { return damageSources; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    @Override public long dayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    /**
     * True for any position inside the build height; the game also requires the chunk to be
     * loaded.
     */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    public boolean isDay() { return dimensionType.hasSkyLight() && getSkyDarken() < 4; }

    /** Night (ticks 13000 to 23000 of the day) darkens the sky by 11. */
    @Override
    public int getSkyDarken() {
        // The game instead ramps the darkening smoothly with the sun angle and adds more for rain
        // and thunder.
        long timeOfDay = Math.floorMod(dayTime, 24000L);
        return timeOfDay >= 13000L && timeOfDay < 23000L ? 11 : 0;
    }

    @Override
    public int getRawBlockLight(BlockPos pos) {
        int light = 0;
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            int emission = entry.getValue().getLightEmission(this, entry.getKey());
            if (emission <= light) continue;
            light = Math.max(light, emission - entry.getKey().distManhattan(pos));
        }
        return Math.max(0, light);
    }

    @Override public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    public RecipeManager getRecipeManager() {
        if (recipeManager == null) recipeManager = new RecipeManager(registryAccess);
        return recipeManager;
    }

    // Chunks.
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public LevelChunk getChunk(int chunkX, int chunkZ) { return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), key -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ))); }

    // Blocks.
    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    /** Flag 1 notifies the neighbours, flag 16 skips the neighbours' shape updates. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        if (state.isRandomlyTicking()) randomTickingBlocks.add(pos); else randomTickingBlocks.remove(pos);
        if (!isClientSide) old.onRemove(this, pos, state, false);
        else if (!old.is(state.getBlock())) removeBlockEntity(pos);
        if (!isClientSide) state.onPlace(this, pos, old, false);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity existing = blockEntities.get(pos);
            if (existing == null) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) setBlockEntity(created);
            } else {
                existing.setBlockState(state);
            }
        }
        getChunkAt(pos).setUnsaved(true);
        if ((flags & 1) != 0) updateNeighborsAt(pos, state.getBlock());
        if ((flags & 16) == 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                BlockState updated = neighbor.updateShape(direction.getOpposite(), state, this, neighborPos, pos);
                // This recursion has no depth limit; the game stops chained shape updates after
                // 512 steps.
                if (updated != neighbor) setBlock(neighborPos, updated, flags & ~1);
            }
        }
        return true;
    }

    /** Posts BlockEvent.NeighborNotifyEvent first; a cancelled event notifies no one. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        if (!isClientSide && NeoForge.EVENT_BUS.post(new BlockEvent.NeighborNotifyEvent(this, pos, getBlockState(pos), EnumSet.allOf(Direction.class), false)).isCanceled()) return;
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            getBlockState(neighborPos).handleNeighborChanged(this, neighborPos, block, pos, false);
        }
    }

    public void neighborChanged(BlockPos pos, Block neighborBlock, BlockPos neighborPos) { getBlockState(pos).handleNeighborChanged(this, pos, neighborBlock, neighborPos, false); }
    @Override public void blockUpdated(BlockPos pos, Block block) { updateNeighborsAt(pos, block); }

    /**
     * isMoving is ignored and the result is always air; the game keeps the block's fluid, so a
     * waterlogged block leaves water behind.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), entity, net.minecraft.world.item.ItemStack.EMPTY);
        // Always air; the game leaves the block's fluid behind instead.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    // Block entities.
    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** The block entity joins this level; its onLoad runs before the next block entity tick. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        freshBlockEntities.add(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, @Nullable C context) {
        return capability.getCapability(this, pos, state, blockEntity, context);
    }

    /**
     * Both do nothing here; NeoForge notifies the capability caches and listeners of that position
     * or chunk.
     */
    public void invalidateCapabilities(BlockPos pos) { }
    public void invalidateCapabilities(ChunkPos pos) { }

    // What only the client or the network would show.
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { }
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { }
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }
    @Override public void levelEvent(int type, BlockPos pos, int data) { }
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) { }
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) { }

    // Explosions.
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, false, interaction);
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, fire, interaction);
    }

    /** ExplosionEvent.Start may cancel it; otherwise it goes off at once (see Explosion). */
    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion.BlockInteraction blockInteraction = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            // TNT always decays here; the game chooses by the tntExplosionDropDecay rule, which is
            // off by default, so TNT normally drops everything. In the game, BLOCK and MOB follow
            // their own decay rules, which are both on by default, as here.
            case BLOCK, TNT -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
            case MOB -> gameRules.getBoolean(GameRules.RULE_MOBGRIEFING) ? Explosion.BlockInteraction.DESTROY_WITH_DECAY : Explosion.BlockInteraction.KEEP;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
        };
        Explosion explosion = new Explosion(this, source, damageSource, calculator, x, y, z, radius, fire, blockInteraction);
        if (NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion)).isCanceled()) return explosion;
        explosion.explode();
        explosion.finalizeExplosion(false);
        return explosion;
    }

    // Entities.
    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entity.setLevel(this);
            entities.add(entity);
            entity.onAddedToLevel();
            // Here the event comes after the entity is added, and a cancel is ignored; in the game
            // it comes first, and a cancel keeps the entity out and returns false.
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this));
        }
        return true;
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) entity.onRemovedFromLevel();
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : entities) if (entity.getId() == id) return entity;
        return null;
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    @Nullable
    public Player getNearestPlayer(Entity entity, double maxDistance) { return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, candidate -> candidate != entity); }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, @Nullable Predicate<Entity> predicate) {
        Player nearest = null;
        double best = -1.0;
        for (Player player : players()) {
            if (player.isRemoved() || (predicate != null && !predicate.test(player))) continue;
            double distance = player.distanceToSqr(x, y, z);
            if ((maxDistance < 0.0 || distance < maxDistance * maxDistance) && (best == -1.0 || distance < best)) { best = distance; nearest = player; }
        }
        return nearest;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, entity -> true); }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(entity)) found.add(entity);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, entity -> true); }

    public List<? extends Player> players() { return entities.stream().filter(entity -> entity instanceof Player && !entity.isRemoved()).map(Player.class::cast).toList(); }

    /** All entities currently in this level, removed ones excluded. */
    public List<Entity> getAllEntities() { return entities.stream().filter(entity -> !entity.isRemoved()).toList(); }

    // Ticking.
    /** One game tick: time advances, every entity ticks (in the order added), then block entities with a ticker tick. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        if (!isClientSide && this instanceof net.minecraft.server.level.ServerLevel serverLevel) tickRandomBlocks(serverLevel);
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            entity.setOldPosAndRot();
            entity.tickCount++;
            entity.tick();
        }
        for (Entity entity : List.copyOf(entities)) if (entity.isRemoved()) removeEntity(entity);
        tickBlockEntities();
    }

    /** Each randomly ticking block gets a random tick with a chance of randomTickSpeed in 4096 per tick, as in the game. */
    private void tickRandomBlocks(net.minecraft.server.level.ServerLevel level) {
        int speed = gameRules.getInt(GameRules.RULE_RANDOMTICKING);
        if (speed <= 0) return;
        for (BlockPos pos : List.copyOf(randomTickingBlocks)) {
            // Each block is tested on its own, at most once per tick; the game picks
            // randomTickSpeed random positions in each 16-block section, so it can hit one block
            // twice.
            if (random.nextInt(4096) >= speed) continue;
            BlockState state = getBlockState(pos);
            if (state.isRandomlyTicking()) state.randomTick(level, pos, random);
        }
    }

    @SuppressWarnings("unchecked")
    protected void tickBlockEntities() {
        List<BlockEntity> fresh = List.copyOf(freshBlockEntities);
        freshBlockEntities.clear();
        for (BlockEntity blockEntity : fresh) if (!blockEntity.isRemoved() && blockEntities.get(blockEntity.getBlockPos()) == blockEntity) blockEntity.onLoad();
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntity.isRemoved()) continue;
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock entityBlock)) continue;
            BlockEntityTicker<BlockEntity> ticker = (BlockEntityTicker<BlockEntity>) (BlockEntityTicker<?>) entityBlock.getTicker(this, state, blockEntity.getType());
            if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }
}
