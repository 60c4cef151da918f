/*
 * Places a slop trough whose block entity holds the contents and whose FILL property only mirrors
 * them for display. The block entity pushes its level through applyFillVisual. A click opens its
 * menu on the server, and a real removal drops what it stored.
 */
package cz.bravafen.block;

import cz.bravafen.block.entity.FeedingTroughBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Trough for slops. FILL, 0 to 4, shows how full it is.
 */
public class FeedingTroughBlock extends SlaveNamedBlock implements EntityBlock {
    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 4);

    public FeedingTroughBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FILL, 0));
    }

    /**
     * Clients only need the new look, so neighbours are not notified.
     */
    public static void applyFillVisual(Level level, BlockPos pos, int fillLevel) {
        BlockState state = level.getBlockState(pos);
        // Writes only when pos still holds a trough and the fill differs, so repeated calls with
        // the same level send nothing. fillLevel must lie in 0 to 4, because setValue rejects
        // values FILL does not allow.
        if (state.getBlock() instanceof FeedingTroughBlock && state.getValue(FILL) != fillLevel) {
            level.setBlock(pos, state.setValue(FILL, fillLevel), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof FeedingTroughBlockEntity trough) {
            // The position is passed along with the player for the menu; only a server player gets
            // it.
            trough.openMenu(serverPlayer, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /**
     * The trough is flagged first, so emptying it does not rewrite the block being removed.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!level.isClientSide() && !state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof FeedingTroughBlockEntity trough) {
            trough.markRemoving();
            // Runs only on a real removal, not when FILL changes within this block, so a fill
            // update never spills the contents.
            trough.dropStoredContents(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FeedingTroughBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FILL);
    }
}
