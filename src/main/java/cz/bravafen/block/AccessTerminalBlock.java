/*
 * Connects the terminal's placement, use and removal to its block entity and to the level's
 * placement data. Placement checks the placer's terminal count and derives facing and six
 * connection flags. setPlacedBy then records the owner and re-registers the terminal. Using the
 * block opens the block entity's menu. Removal drops the card, stops chunk loading, and then
 * refreshes neighbouring cables. On the server, connection flags are recomputed whenever a
 * neighbour changes, and a ticker hands each server tick to the block entity.
 */
package cz.bravafen.block;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.world.AccessTerminalPlacementData;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
 * The network's terminal. HAS_CARD mirrors whether the terminal is active. Like the energy cable it
 * keeps one connection property per side, set where a pipe, cable or energy block attaches on a
 * side the terminal allows.
 */
public class AccessTerminalBlock extends SlaveNamedBlock implements EntityBlock {
    /**
     * Placement sets this to the opposite of the placer's horizontal direction, so the screen
     * faces the placer.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty HAS_CARD = BooleanProperty.create("has_card");

    public AccessTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Each of the six connection properties needs a default here and must also be added in
        // createBlockStateDefinition, or setValue throws.
        BlockState state = stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HAS_CARD, false);
        for (Direction direction : Direction.values()) {
            state = state.setValue(EnergyCableBlock.getConnectionProperty(direction), false);
        }
        registerDefaultState(state);
    }

    /**
     * Every side except the front (the screen) takes energy and pipes.
     */
    public static boolean isEnergySideAllowed(BlockState state, Direction side) {
        // Only the facing side is excluded, so up and down are always allowed.
        return side != state.getValue(FACING);
    }

    /**
     * Called from neighbouring blocks: re-derives the connections of each adjacent terminal and
     * leaves any other block untouched.
     */
    public static void refreshNeighborAccessTerminals(Level level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighborState = level.getBlockState(neighborPos);
            if (neighborState.getBlock() instanceof AccessTerminalBlock) {
                updateCableConnections(level, neighborPos, neighborState);
            }
        }
    }

    /**
     * Writes with UPDATE_CLIENTS only, so neighbours are not notified and no refresh loop starts.
     */
    public static void updateCableConnections(Level level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof AccessTerminalBlock)) {
            return;
        }
        // Block states are interned, so the reference comparison below detects any changed flag
        // and skips the write when nothing differs.
        BlockState updated = withConnections(level, pos, state);
        if (updated != state) {
            level.setBlock(pos, updated, Block.UPDATE_CLIENTS);
        }
    }

    private static BlockState withConnections(Level level, BlockPos pos, BlockState state) {
        for (Direction side : Direction.values()) {
            BlockPos neighborPos = pos.relative(side);
            BlockState cable = EnergyCableBlock.resolveCableState(level, neighborPos);
            // A side connects only if the terminal allows it and one of three things holds: an
            // item pipe anchored here reaches that side; the neighbour resolves to a cable with a
            // connection back toward this block; or, when no cable resolves, the neighbour exposes
            // energy toward this block. For example, the front always stays unconnected.
            boolean connected = isEnergySideAllowed(state, side)
                    && (ItemPipeBlock.isConnectedFromAnchor(level, pos, side)
                    || (cable != null
                    ? EnergyCableBlock.hasConnection(cable, side.getOpposite())
                    : EnergyCableBlock.exposesEnergy(level, neighborPos, side.getOpposite())));
            state = state.setValue(EnergyCableBlock.getConnectionProperty(side), connected);
        }
        return state;
    }

    /**
     * A player at the configured terminal limit gets a message and the placement is refused on the
     * server; the client's guess is then corrected by the server.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        int max = SlavesConfig.getAccessTerminalMaxPerPlayer();
        // Skipped on the client and when the limit is unlimited. With a max of 3, a player who
        // already owns 3 terminals is refused.
        if (context.getPlayer() instanceof ServerPlayer player && context.getLevel() instanceof ServerLevel serverLevel
                && !SlavesConfig.isAccessTerminalLimitUnlimited()
                && AccessTerminalPlacementData.get(serverLevel).countFor(player.getUUID()) >= max) {
            player.sendSystemMessage(SlaveMessages.text("block.slaves.access_terminal.limit_reached", max).withStyle(ChatFormatting.RED));
            // Returning null cancels the placement.
            return null;
        }
        BlockState state = defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        // Connections are computed at placement, so the first state is already correct before any
        // neighbour update arrives.
        return withConnections(context.getLevel(), context.getClickedPos(), state);
    }

    /**
     * The placer becomes the owner. The terminal is registered again so the placement data counts
     * it for the placer, whether or not the block entity has already loaded.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // With no placer, no owner is set and the placement data is not touched.
        if (placer != null && level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof AccessTerminalBlockEntity terminal) {
            // The owner is set before registerTerminal, so the new entry carries the placer's
            // UUID.
            terminal.setOwner(placer.getUUID());
            AccessTerminalPlacementData data = AccessTerminalPlacementData.get(serverLevel);
            // The entry at this position is removed first, then added again from the terminal.
            data.unregisterTerminal(pos);
            data.registerTerminal(terminal);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof AccessTerminalBlockEntity terminal) {
            terminal.openMenu(serverPlayer);
        }
        // The menu opens only on the server, while both sides report success for the interaction.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Only the server computes connections; clients receive them through the UPDATE_CLIENTS
        // write.
        if (!level.isClientSide()) {
            updateCableConnections(level, pos, state);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A change to another state of the same block, such as a HAS_CARD flip, does not count as
        // removal.
        boolean removed = !level.isClientSide() && !state.is(newState.getBlock());
        if (removed && level.getBlockEntity(pos) instanceof AccessTerminalBlockEntity terminal) {
            // Runs before super.onRemove, while the block entity still exists.
            terminal.dropCardOnBreak(level, pos);
            terminal.disableChunkLoading();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (removed) {
            // Runs after super, so the cables see the position without the terminal.
            EnergyCableBlock.refreshNeighborCables(level, pos);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AccessTerminalBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker exists only on the server and only for the terminal's own type; the inner cast
        // fixes the method reference's type before it is widened to T.
        return !level.isClientSide() && type == ModBlockEntities.ACCESS_TERMINAL.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<AccessTerminalBlockEntity>) AccessTerminalBlockEntity::serverTick
                : null;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HAS_CARD);
        // The connection properties are the cable's own, so both blocks share the same property
        // names.
        for (Direction direction : Direction.values()) {
            builder.add(EnergyCableBlock.getConnectionProperty(direction));
        }
    }
}
