// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    // {"Name": "minecraft:oak_log", "Properties": {"axis": "y"}}, as NbtUtils reads and writes it.
    public static final Codec<BlockState> CODEC = CompoundTag.CODEC.xmap(tag -> NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag), NbtUtils::writeBlockState);

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean is(TagKey<Block> tag) { return owner.builtInRegistryHolder().is(tag); }
    public boolean isAir() { return owner.properties().isAir; }
    public boolean canBeReplaced() { return owner.properties().replaceable; }
    public boolean canBeReplaced(BlockPlaceContext context) { return owner.canBeReplaced(this, context); }
    public boolean liquid() { return owner.properties().liquid; }
    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getShape(this, level, pos, context); }
    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }
    public BlockState mirror(Mirror mirror) { return owner.mirror(this, mirror); }
    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) { return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit); }
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) { return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit); }
    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) { owner.onPlace(this, level, pos, oldState, movedByPiston); }
    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) { owner.onRemove(this, level, pos, newState, movedByPiston); }
    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) { owner.neighborChanged(this, level, pos, neighborBlock, neighborPos, movedByPiston); }
    public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return owner.updateShape(this, direction, neighborState, level, pos, neighborPos); }
    public List<ItemStack> getDrops(LootParams.Builder params) { return owner.getDrops(this, params); }
    public FluidState getFluidState() { return owner.getFluidState(this); }
    public boolean isSolid() { return owner.hasCollision && !isAir(); }
    public boolean blocksMotion() { return owner.hasCollision && !isAir() && !liquid(); }
    public boolean canOcclude() { return owner.properties().canOcclude; }
    public boolean requiresCorrectToolForDrops() { return owner.properties().requiresCorrectToolForDrops; }
    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }
    public boolean ignitedByLava() { return owner.properties().ignitedByLava; }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.defaultDestroyTime(); }
    public float getExplosionResistance(BlockGetter level, BlockPos pos, Explosion explosion) { return owner.getExplosionResistance(); }
    public int getLightEmission() { return owner.properties().lightEmission.applyAsInt(this); }
    public int getLightEmission(BlockGetter level, BlockPos pos) { return getLightEmission(); }
    public SoundType getSoundType() { return owner.getSoundType(this); }
    public RenderShape getRenderShape() { return owner.getRenderShape(this); }
    /**
     * The seed here is the packed position itself, while the game mixes the coordinates through a
     * hash, so the two give different seeds for the same position.
     */
    public long getSeed(BlockPos pos) { return pos.asLong(); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getCollisionShape(this, level, pos, context); }
    public VoxelShape getInteractionShape(BlockGetter level, BlockPos pos) { return owner.getInteractionShape(this, level, pos); }
    public VoxelShape getVisualShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getVisualShape(this, level, pos, context); }
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return Block.isShapeFullBlock(getCollisionShape(level, pos)); }
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return canOcclude() && Block.isShapeFullBlock(getShape(level, pos)); }
    public boolean useShapeForLightOcclusion() { return owner.useShapeForLightOcclusion(this); }
    public boolean propagatesSkylightDown(BlockGetter level, BlockPos pos) { return owner.propagatesSkylightDown(this, level, pos); }
    public boolean isPathfindable(PathComputationType type) { return owner.isPathfindable(this, type); }

    /** A face is sturdy when the collision shape covers the whole block (a plain stand-in for the game's face test). */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) { return isCollisionShapeFullBlock(level, pos); }

    public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(this, level, pos, entity); }
    public void attack(Level level, BlockPos pos, Player player) { owner.attack(this, level, pos, player); }
    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }
    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(this, level, pos, random); }
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) { return owner.getDestroyProgress(this, player, level, pos); }
    public boolean triggerEvent(Level level, BlockPos pos, int id, int param) { return owner.triggerEvent(this, level, pos, id, param); }
    public boolean isSignalSource() { return owner.isSignalSource(this); }
    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getSignal(this, level, pos, direction); }
    public ItemStack getCloneItemStack(HitResult target, LevelReader level, BlockPos pos, Player player) { return owner.getCloneItemStack(this, target, level, pos, player); }
    public boolean is(Holder<Block> holder) { return holder.value() == owner; }
}
