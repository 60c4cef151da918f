/*
 * Block for the solar panel, with one LINKED state flag that starts false. Energy may only be
 * exchanged through the bottom face. Breaking the panel marks a creative break first. On removal,
 * the panel is unlinked, may drop an item built from its block entity if the marked break allows
 * it, and then makes adjacent energy cables re-check their connections. The block entity ticks on
 * the server only.
 */
package cz.bravafen.block;

import cz.bravafen.block.entity.SolarPanelBlockEntity;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.util.CreativeBreakDrops;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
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

/**
 * Generates energy under open sky and hands it down through its bottom face only.
 */
public class SolarPanelBlock extends SlaveNamedBlock implements EntityBlock {
    public static final BooleanProperty LINKED = BooleanProperty.create("linked");

    public SolarPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LINKED, false));
    }

    /**
     * A null side is never allowed.
     */
    public static boolean isEnergySideAllowed(@Nullable Direction side) {
        // Of the six faces only DOWN passes; the other five and null all give false.
        return side == Direction.DOWN;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Marks the position before the block goes, so onRemove can later ask CreativeBreakDrops
        // whether to drop the panel item.
        CreativeBreakDrops.markIfCreative(level, pos, player);
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Computed once because it gates both the block-entity work before super.onRemove and the
        // cable refresh after it.
        boolean removed = !level.isClientSide() && !state.is(newState.getBlock());
        if (removed && level.getBlockEntity(pos) instanceof SolarPanelBlockEntity panel) {
            panel.clearLink();
            // The drop stack is created from the block entity, so it has to be built here, before
            // super.onRemove discards that entity.
            if (CreativeBreakDrops.shouldDrop(pos)) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), panel.createDropStack(level.registryAccess()));
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (removed) {
            // Runs after super.onRemove, so the neighbouring cables re-evaluate against a spot
            // that no longer holds the panel.
            EnergyCableBlock.refreshNeighborCables(level, pos);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SolarPanelBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Server ticker only; clients and other block entity types get null.
        return !level.isClientSide() && type == ModBlockEntities.SOLAR_PANEL.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<SolarPanelBlockEntity>) SolarPanelBlockEntity::serverTick
                : null;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // LINKED is the only state property, with no facing.
        builder.add(LINKED);
    }
}
