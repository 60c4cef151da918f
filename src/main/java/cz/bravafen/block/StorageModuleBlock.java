/*
 * Block for the two-block storage module. Placement needs free space above, picks floor or wall
 * attachment from the clicked face, and precomputes the lower half's pipe connections; setPlacedBy
 * then writes the matching upper half. Connections are recomputed from ItemPipeBlock whenever a
 * neighbour changes or refreshNeighborStorageModules is called, and they are stored in the same
 * per-direction properties EnergyCableBlock defines. Clicks on either half open the lower half's
 * block entity, and removing one half removes the other.
 */
package cz.bravafen.block;

import cz.bravafen.block.entity.StorageModuleBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Two blocks tall, standing on the floor or hung on a wall. Only the lower half carries the block
 * entity and the pipe connection properties; the block entity renderer draws the whole model, so
 * neither half renders as a block.
 */
public class StorageModuleBlock extends SlaveNamedBlock implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    /**
     * FLOOR or WALL, chosen at placement from the clicked face.
     */
    public static final EnumProperty<StorageModuleAttachment> ATTACHMENT = EnumProperty.create("attachment", StorageModuleAttachment.class);
    public static final BooleanProperty LINKED = BooleanProperty.create("linked");

    public StorageModuleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(ATTACHMENT, StorageModuleAttachment.FLOOR)
                .setValue(LINKED, false);
        // Reuses EnergyCableBlock's six per-direction connection properties, all starting
        // unconnected.
        for (Direction direction : Direction.values()) {
            state = state.setValue(EnergyCableBlock.getConnectionProperty(direction), false);
        }
        registerDefaultState(state);
    }

    public static BlockPos getLowerPos(BlockState state, BlockPos pos) {
        // For an upper half at y 65 this gives y 64; a lower half returns its own position.
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    /**
     * Pipes attach to the lower half on any side but its front and the top, where the upper half
     * sits.
     */
    public static boolean isPipeConnectionSideAllowed(BlockState state, Direction side) {
        // For a lower half facing north, pipes may join on the south, east, west and down sides,
        // four in all; an upper half allows no side.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER && side != state.getValue(FACING) && side != Direction.UP;
    }

    /**
     * Checks the six positions around pos and recomputes connections only for those holding a
     * storage module.
     */
    public static void refreshNeighborStorageModules(Level level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighborState = level.getBlockState(neighborPos);
            if (neighborState.getBlock() instanceof StorageModuleBlock) {
                updateConnections(level, neighborPos, neighborState);
            }
        }
    }

    /**
     * Writes with UPDATE_CLIENTS only, so neighbours are not notified and no refresh loop starts.
     */
    private static void updateConnections(Level level, BlockPos pos, BlockState state) {
        BlockState updated = withConnections(level, pos, state);
        // Block states are shared instances, so an identity compare is enough to skip writes that
        // would not change anything.
        if (updated != state) {
            level.setBlock(pos, updated, Block.UPDATE_CLIENTS);
        }
    }

    private static BlockState withConnections(Level level, BlockPos pos, BlockState state) {
        // The upper half is left exactly as it is.
        if (state.getValue(HALF) != DoubleBlockHalf.LOWER) {
            return state;
        }
        for (Direction side : Direction.values()) {
            // A side connects only if it is allowed for this half and facing and a pipe there
            // reports a connection from this anchor.
            state = state.setValue(EnergyCableBlock.getConnectionProperty(side),
                    isPipeConnectionSideAllowed(state, side) && ItemPipeBlock.isConnectedFromAnchor(level, pos, side));
        }
        return state;
    }

    /**
     * Clicking a wall hangs the module on it, facing away from the wall; otherwise it stands on the
     * floor facing the player. The space above must be free for the upper half.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The build limit is exclusive, so with a limit of 320 a click at y 319 leaves no row for
        // the upper half and is refused.
        if (pos.getY() >= level.getMaxBuildHeight() - 1 || !level.getBlockState(pos.above()).canBeReplaced(context)) {
            return null;
        }
        Direction clickedFace = context.getClickedFace();
        // Clicking the top or bottom of a block gives a vertical face, which means floor
        // placement; any side face means a wall.
        boolean wall = clickedFace.getAxis().isHorizontal();
        BlockState state = defaultBlockState()
                .setValue(FACING, wall ? clickedFace : context.getHorizontalDirection().getOpposite())
                .setValue(ATTACHMENT, wall ? StorageModuleAttachment.WALL : StorageModuleAttachment.FLOOR);
        // Connections are filled in before the block is set, so the first placed state already
        // shows attached pipes.
        return withConnections(level, pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The upper half copies the lower's whole state with only HALF switched; UPDATE_ALL
        // notifies the neighbours and clients.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(getLowerPos(state, pos)) instanceof StorageModuleBlockEntity storage) {
            storage.openMenu(serverPlayer);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!level.isClientSide()) {
            // Recomputes only this block's own connections; for the upper half withConnections
            // returns the state unchanged, so no write happens.
            updateConnections(level, pos, state);
        }
    }

    /**
     * Either half takes the other with it. The lower half unlinks from its terminal and drops its
     * crafting grid while its block entity still exists.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!level.isClientSide() && !state.is(newState.getBlock())) {
            // Only the lower half has a block entity, so only it unlinks and drops items.
            boolean lower = state.getValue(HALF) == DoubleBlockHalf.LOWER;
            if (lower && level.getBlockEntity(pos) instanceof StorageModuleBlockEntity storage) {
                storage.clearLink();
                storage.dropCraftingMatrixContents(level, pos);
            }
            // The world already holds newState at pos when this runs, so when the other half's
            // removal calls back, it finds no module here and the chain stops after one step.
            BlockPos otherPos = lower ? pos.above() : pos.below();
            BlockState other = level.getBlockState(otherPos);
            // The half check keeps this from tearing down a neighbouring module that happens to
            // sit directly above or below.
            if (other.is(this) && other.getValue(HALF) != state.getValue(HALF)) {
                // UPDATE_SUPPRESS_DROPS stops the second half from dropping an item of its own.
                level.setBlock(otherPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Returns null for the upper half, so only one block entity exists per module.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new StorageModuleBlockEntity(pos, state) : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Neither half draws a block model.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, ATTACHMENT, LINKED);
        // Registers the six connection properties, which the constructor's setValue calls need.
        for (Direction direction : Direction.values()) {
            builder.add(EnergyCableBlock.getConnectionProperty(direction));
        }
    }
}
