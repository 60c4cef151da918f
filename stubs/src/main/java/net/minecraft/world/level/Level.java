// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Holds block states, block entities and entities in memory and ticks them. */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private RecipeManager recipeManager;
    private long gameTime;
    private long dayTime;

    public Level(ResourceKey<Level> dimension, boolean isClientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
    }

    private static ResourceKey<Level> key(String name) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name)); }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    @Nullable public MinecraftServer getServer() { return null; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }

    public RecipeManager getRecipeManager() {
        if (recipeManager == null) recipeManager = new RecipeManager(registryAccess);
        return recipeManager;
    }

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
        if ((flags & 1) != 0) updateNeighborsAt(pos, state.getBlock());
        if ((flags & 16) == 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                BlockState updated = neighbor.updateShape(direction.getOpposite(), state, this, neighborPos, pos);
                if (updated != neighbor) setBlock(neighborPos, updated, flags & ~1);
            }
        }
        return true;
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            getBlockState(neighborPos).handleNeighborChanged(this, neighborPos, block, pos, false);
        }
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos));
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : entities) if (entity.getId() == id) return entity;
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(entity)) found.add(entity);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, entity -> true); }

    public List<? extends Player> players() { return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList(); }

    /** All entities currently in this level, removed ones excluded. */
    public List<Entity> getAllEntities() { return entities.stream().filter(entity -> !entity.isRemoved()).toList(); }

    /** One game tick: time advances, block entities with a ticker tick, then the entities tick. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        tickBlockEntities();
        for (Entity entity : List.copyOf(entities)) if (!entity.isRemoved()) entity.tick();
        entities.removeIf(Entity::isRemoved);
    }

    @SuppressWarnings("unchecked")
    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntity.isRemoved()) continue;
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock entityBlock)) continue;
            BlockEntityTicker<BlockEntity> ticker = (BlockEntityTicker<BlockEntity>) (BlockEntityTicker<?>) entityBlock.getTicker(this, state, blockEntity.getType());
            if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }
}
