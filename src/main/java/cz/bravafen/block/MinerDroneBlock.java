/*
 * Places the mining drone dock and ties the block to its block entity. Placement turns the dock to
 * face the player, unless the config bans the drone in the current dimension, in which case the
 * placer is told and placement is cancelled. A server-side click opens the block entity's menu.
 * Removal unlinks the block entity before the block entity is discarded. Each side gets its own
 * ticker: the server one runs the drone and the client one drives its effects.
 */
package cz.bravafen.block;

import cz.bravafen.block.entity.MinerDroneBlockEntity;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.util.SlaveMessages;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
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
 * Dock of the mining drone. Drawn by its animated block entity renderer; the client tick spawns
 * the thruster particles.
 */
public class MinerDroneBlock extends SlaveNamedBlock implements EntityBlock {
    /**
     * Horizontal only; placement sets it from the player's look, so it never points up or down.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * LINKED and WORKING start false, and nothing in this class changes them after the default is
     * set.
     */
    public static final BooleanProperty LINKED = BooleanProperty.create("linked");
    public static final BooleanProperty WORKING = BooleanProperty.create("working");

    public MinerDroneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Fixes the defaults explicitly, so a fresh dock faces north, unlinked and idle, instead
        // of relying on whichever state any() returns.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LINKED, false).setValue(WORKING, false));
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The drone cannot be placed in a banned dimension.
        if (SlavesConfig.isMinerDroneDimensionBanned(context.getLevel())) {
            // The check runs on both sides, but only the server-side player is a ServerPlayer, so
            // the message is sent once; the null return cancels placement on both sides.
            if (context.getPlayer() instanceof ServerPlayer player) {
                player.sendSystemMessage(SlaveMessages.text("block.slaves.miner_drone.dimension_banned").withStyle(ChatFormatting.RED));
            }
            return null;
        }
        // Opposite of where the player looks: a player facing north places a dock facing south,
        // toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The menu is opened only on the server; on the client the click just reports success.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof MinerDroneBlockEntity miner) {
            miner.openMenu(serverPlayer);
        }
        // Gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Comparing blocks skips pure state changes such as WORKING flipping, so the link is
        // cleared only when the dock is actually replaced by another block.
        if (!level.isClientSide() && !state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof MinerDroneBlockEntity miner) {
            miner.clearLink();
        }
        // super.onRemove discards the block entity, which is why clearLink has to run before it.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MinerDroneBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The unchecked casts below are only sound once the type is known to be the miner drone's.
        if (type != ModBlockEntities.MINER_DRONE.get()) {
            return null;
        }
        // The client ticker wraps clientTick, which takes only the block entity, so level,
        // position and state are ignored there.
        return level.isClientSide()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<MinerDroneBlockEntity>) (world, blockPos, blockState, miner) -> MinerDroneBlockEntity.clientTick(miner)
                : (BlockEntityTicker<T>) (BlockEntityTicker<MinerDroneBlockEntity>) MinerDroneBlockEntity::serverTick;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Skips the baked block model so the block entity renderer draws the dock.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property set in the constructor or at placement must be registered here, or
        // setValue throws.
        builder.add(FACING, LINKED, WORKING);
    }
}
