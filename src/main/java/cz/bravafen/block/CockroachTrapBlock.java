/*
 * Ties the trap's facing and VISUAL look to a block entity that holds its contents and runs on
 * server ticks. Using the block opens the block entity's menu on the server. Breaking or replacing
 * the block drops the contents before the block entity is removed. This class only sets VISUAL's
 * default.
 */
package cz.bravafen.block;

import cz.bravafen.block.entity.CockroachTrapBlockEntity;
import cz.bravafen.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Baited trap. VISUAL is EMPTY without bait, INPUT while baited and CLOSED once it holds a catch.
 */
public class CockroachTrapBlock extends SlaveNamedBlock implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Its values come from TrapVisualState.
     */
    public static final EnumProperty<TrapVisualState> VISUAL = EnumProperty.create("visual", TrapVisualState.class);

    public CockroachTrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(VISUAL, TrapVisualState.EMPTY));
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the placer, being the opposite of their horizontal look direction.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The menu opens only for a server player; the client still reports success.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof CockroachTrapBlockEntity trap) {
            trap.openMenu(serverPlayer);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Changing FACING or VISUAL keeps the same block, so the contents drop only when the trap
        // is broken or replaced, and they drop before super removes the block entity.
        if (!level.isClientSide() && !state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CockroachTrapBlockEntity trap) {
            trap.dropContents(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CockroachTrapBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns a ticker only on the server and only for the trap's registered type; otherwise
        // null, so nothing ticks.
        return !level.isClientSide() && type == ModBlockEntities.COCKROACH_TRAP.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<CockroachTrapBlockEntity>) CockroachTrapBlockEntity::serverTick
                : null;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, VISUAL);
    }
}
