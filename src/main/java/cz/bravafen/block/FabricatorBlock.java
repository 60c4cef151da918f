/*
 * Places the network crafter. A click on the server opens its block entity's menu, a real removal
 * clears its link, and only the server ticks the block entity. LINKED and WORKING both start
 * false.
 */
package cz.bravafen.block;

import cz.bravafen.block.entity.FabricatorBlockEntity;
import cz.bravafen.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Network crafter. WORKING shows that it is crafting right now.
 */
public class FabricatorBlock extends SlaveNamedBlock implements EntityBlock {
    public static final BooleanProperty LINKED = BooleanProperty.create("linked");
    public static final BooleanProperty WORKING = BooleanProperty.create("working");

    public FabricatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LINKED, false).setValue(WORKING, false));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The menu opens only for a server player with a fabricator block entity present; both
        // sides still report success.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof FabricatorBlockEntity fabricator) {
            fabricator.openMenu(serverPlayer);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a real removal counts: a change between this block's own states, such as WORKING
        // toggling while crafting, keeps the link.
        if (!level.isClientSide() && !state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof FabricatorBlockEntity fabricator) {
            fabricator.clearLink();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FabricatorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // On the client, or for any other block entity type, null means no ticking; the cast goes
        // through the concrete ticker type to fit the generic T.
        return !level.isClientSide() && type == ModBlockEntities.FABRICATOR.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<FabricatorBlockEntity>) FabricatorBlockEntity::serverTick
                : null;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both flags must be registered here for the default state set in the constructor.
        builder.add(LINKED, WORKING);
    }
}
