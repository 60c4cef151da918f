// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The block hooks the game calls through BlockState; all overridable, with the game's plain defaults. */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) { this.properties = properties; this.hasCollision = properties.hasCollision; }

    protected abstract MapCodec<? extends Block> codec();

    /**
     * This codec encodes nothing and decodes by building a new block from default Properties.of().
     * The game's simpleCodec instead carries the block's properties through a properties codec.
     */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) { return MapCodec.unit(() -> factory.apply(Properties.of())); }

    public Properties properties() { return properties; }
    public float defaultDestroyTime() { return properties.destroyTime; }
    public float getExplosionResistance() { return properties.explosionResistance; }
    public boolean isRandomlyTicking(BlockState state) { return properties.isRandomlyTicking; }
    public SoundType getSoundType(BlockState state) { return properties.soundType; }
    protected abstract Block asBlock();

    /**
     * With no collision, the outline shape here is empty. The game's default outline is always a
     * full block, whatever the collision flag.
     */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return properties.hasCollision ? Shapes.block() : Shapes.empty(); }
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return hasCollision ? state.getShape(level, pos, context) : Shapes.empty(); }
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) { return Shapes.empty(); }
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return getCollisionShape(state, level, pos, context); }
    protected boolean useShapeForLightOcclusion(BlockState state) { return false; }
    /**
     * Skylight passes here whenever the block cannot occlude. The game instead checks that the
     * shape is not a full block and that the state holds no fluid.
     */
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) { return !properties.canOcclude; }
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    /**
     * Here, land and air paths only ask whether the block has collision, and water paths accept
     * any fluid. The game tests for a full-block collision shape, and for water in particular.
     */
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return switch (type) {
            case LAND, AIR -> !hasCollision;
            case WATER -> !state.getFluidState().isEmpty();
        };
    }
    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }
    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }
    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) { return state.canBeReplaced() && (context.getItemInHand().isEmpty() || !context.getItemInHand().is(state.getBlock().asItem())); }
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION; }
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) { }
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) { }
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) { }
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return state; }
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) { }
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { }
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { }
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) { return false; }
    protected boolean isSignalSource(BlockState state) { return false; }
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }
    /**
     * Uses the main-hand item's speed and always divides by 30. The game uses the player's own dig
     * speed, which includes effects, and divides by 100 when the player lacks the right tool for
     * drops. A destroy time of 0 gives 1.0 here.
     */
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float speed = state.getDestroySpeed(level, pos);
        if (speed == -1.0F) return 0.0F;
        return speed == 0.0F ? 1.0F : player.getMainHandItem().getDestroySpeed(state) / speed / 30.0F;
    }

    /**
     * What the block's loot table gives for this state (nothing with noLootTable()). The host ships vanilla's
     * tables and the stand-in does not, so a vanilla block without one here drops one of its own item.
     */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        if (properties.noLootTable) return List.of();
        LootTable table = params.getLevel().getServer().reloadableRegistries().getLootTable(getLootTable());
        if (table == LootTable.EMPTY && getLootTable().location().getNamespace().equals("minecraft")) {
            ItemStack stack = new ItemStack(state.getBlock());
            return stack.isEmpty() ? List.of() : List.of(stack);
        }
        return table.getRandomItems(params.withParameter(LootContextParams.BLOCK_STATE, state).create());
    }

    public final ResourceKey<LootTable> getLootTable() { return ResourceKey.create(Registries.LOOT_TABLE, BuiltInRegistries.BLOCK.getKey(asBlock()).withPrefix("blocks/")); }

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean isAir;
        boolean replaceable;
        boolean liquid;
        boolean canOcclude = true;
        boolean dynamicShape;
        boolean noLootTable;
        boolean requiresCorrectToolForDrops;
        boolean isRandomlyTicking;
        boolean ignitedByLava;
        float friction = 0.6F;
        float speedFactor = 1.0F;
        float jumpFactor = 1.0F;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() { return new Properties(); }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties copy = ofLegacyCopy(block);
            copy.noLootTable = block.properties.noLootTable;
            return copy;
        }

        public static Properties ofLegacyCopy(BlockBehaviour block) {
            Properties from = block.properties;
            Properties copy = new Properties();
            copy.destroyTime = from.destroyTime;
            copy.explosionResistance = from.explosionResistance;
            copy.hasCollision = from.hasCollision;
            copy.isAir = from.isAir;
            copy.replaceable = from.replaceable;
            copy.liquid = from.liquid;
            copy.canOcclude = from.canOcclude;
            copy.dynamicShape = from.dynamicShape;
            copy.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            copy.isRandomlyTicking = from.isRandomlyTicking;
            copy.ignitedByLava = from.ignitedByLava;
            copy.friction = from.friction;
            copy.speedFactor = from.speedFactor;
            copy.jumpFactor = from.jumpFactor;
            copy.soundType = from.soundType;
            copy.lightEmission = from.lightEmission;
            return copy;
        }

        public Properties strength(float destroyTime, float explosionResistance) { this.destroyTime = destroyTime; this.explosionResistance = Math.max(0, explosionResistance); return this; }
        public Properties strength(float strength) { return strength(strength, strength); }
        public Properties instabreak() { return strength(0); }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        // isSolid here follows hasCollision alone, so a block with collision is solid already.
        public Properties forceSolidOn() { return this; }
        public Properties dynamicShape() { dynamicShape = true; return this; }
        public Properties noLootTable() { noLootTable = true; return this; }
        public Properties randomTicks() { isRandomlyTicking = true; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties ignitedByLava() { ignitedByLava = true; return this; }
        public Properties sound(SoundType soundType) { this.soundType = soundType; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) { this.lightEmission = lightEmission; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties liquid() { liquid = true; return this; }
    }
}
