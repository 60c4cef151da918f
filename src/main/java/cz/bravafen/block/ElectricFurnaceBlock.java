/*
 * Connects the furnace's facing, LIT and LINKED states to a block entity that smelts on server
 * ticks. Use opens its menu. Breaking goes through two hooks. playerWillDestroy records a creative
 * break. onRemove then clears the link, drops the contents, and, only when that mark is set, drops
 * the furnace as an item made from its block entity. Cables around it are refreshed once it is
 * gone.
 */
package cz.bravafen.block;

import cz.bravafen.block.entity.ElectricFurnaceBlockEntity;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.util.CreativeBreakDrops;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Smelts on stored energy. LIT shows active smelting; energy enters on every side except the front.
 */
public class ElectricFurnaceBlock extends SlaveNamedBlock implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /**
     * Starts false and is cleared through the block entity on removal.
     */
    public static final BooleanProperty LINKED = BooleanProperty.create("linked");

    public ElectricFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false).setValue(LINKED, false));
    }

    public static boolean isEnergySideAllowed(BlockState state, Direction side) {
        // Only the side the front faces is refused, so up and down always accept energy.
        return side != state.getValue(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces back toward the placer.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof ElectricFurnaceBlockEntity furnace) {
            furnace.openMenu(serverPlayer);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Runs before super and before onRemove, so the mark exists by the time shouldDrop is
        // checked.
        CreativeBreakDrops.markIfCreative(level, pos, player);
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Replacement by the same block, such as a LIT toggle, is not a removal, so nothing drops.
        boolean removed = !level.isClientSide() && !state.is(newState.getBlock());
        if (removed && level.getBlockEntity(pos) instanceof ElectricFurnaceBlockEntity furnace) {
            // Runs before the drops and before super, while the block entity still holds its link.
            furnace.clearLink();
            furnace.dropContentsOnBreak(level, pos);
            // Without a creative mark, no furnace item is dropped here.
            if (CreativeBreakDrops.shouldDrop(pos)) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), furnace.createDropStack(level.registryAccess()));
            }
        }
        // Removes the block entity; every call on furnace has to come first.
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (removed) {
            // Neighbouring cables are refreshed only after the furnace is gone, so they drop their
            // connection to it.
            EnergyCableBlock.refreshNeighborCables(level, pos);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ElectricFurnaceBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is returned only on the server and only for the furnace's own type.
        return !level.isClientSide() && type == ModBlockEntities.ELECTRIC_FURNACE.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<ElectricFurnaceBlockEntity>) ElectricFurnaceBlockEntity::serverTick
                : null;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT, LINKED);
    }
}
