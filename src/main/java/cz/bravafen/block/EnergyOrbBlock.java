/*
 * Places an energy orb whose block entity carries its charge between block and item form.
 * Placement loads the held stack into the orb. Breaking writes the orb back into a dropped stack
 * unless CreativeBreakDrops rules the drop out, then refreshes neighbouring cables so they
 * recompute their sides without it. FACING comes from where the placer looks, LINKED starts false,
 * and only the server ticks the block entity.
 */
package cz.bravafen.block;

import cz.bravafen.block.entity.EnergyOrbBlockEntity;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.util.CreativeBreakDrops;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
 * Energy store that keeps its charge as an item. FACING may point any way, since the orb's
 * relative sides also handle up and down; its front is the default output side.
 */
public class EnergyOrbBlock extends SlaveNamedBlock implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty LINKED = BooleanProperty.create("linked");

    public EnergyOrbBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LINKED, false));
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getNearestLookingDirection is where the placer looks, so its opposite turns the front
        // toward them; a player looking straight down gets FACING UP.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Loading is skipped when no orb block entity sits at pos, so a stack is only read into a
        // matching entity.
        if (level.getBlockEntity(pos) instanceof EnergyOrbBlockEntity orb) {
            orb.loadFromStack(stack);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only a server player gets the menu; the client still reports success through
        // sidedSuccess, so the click counts on both sides.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof EnergyOrbBlockEntity orb) {
            orb.openMenu(serverPlayer);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Marking must happen here, before removal, so that onRemove can later ask
        // CreativeBreakDrops.shouldDrop for this same position.
        CreativeBreakDrops.markIfCreative(level, pos, player);
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // False for a mere state change within this block, such as LINKED flipping, so such
        // updates neither drop a copy nor clear the link.
        boolean removed = !level.isClientSide() && !state.is(newState.getBlock());
        if (removed && level.getBlockEntity(pos) instanceof EnergyOrbBlockEntity orb) {
            // The link is cleared on every real removal, whether or not a drop follows.
            orb.clearLink();
            // The drop stack carries the stored energy, the side setup and the charge slot.
            if (CreativeBreakDrops.shouldDrop(pos)) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), orb.createDropStack(level.registryAccess()));
            }
        }
        // The neighbour refresh comes after super.onRemove, which removes the block entity, so the
        // cables no longer find an energy handler at pos when they recompute.
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (removed) {
            EnergyCableBlock.refreshNeighborCables(level, pos);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EnergyOrbBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker exists only on the server and only for the orb's own block entity type; the
        // double cast passes the concrete ticker off as the generic T.
        return !level.isClientSide() && type == ModBlockEntities.ENERGY_ORB.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<EnergyOrbBlockEntity>) EnergyOrbBlockEntity::serverTick
                : null;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here before the constructor's registerDefaultState
        // can set them.
        builder.add(FACING, LINKED);
    }
}
