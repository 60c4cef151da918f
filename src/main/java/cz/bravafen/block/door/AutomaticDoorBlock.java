/*
 * Builds a three-by-three door out of nine cells of one block type, told apart by the SEGMENT
 * property. The bottom centre cell is the master: only it renders, owns the block entity and
 * ticks, and every other cell finds it through getMasterPos. Player placement checks all nine
 * cells, then the master's onPlace defers ensureStructure to fill in the parts, while
 * placeStructure sets all nine directly and rolls back on failure. Any removal goes through
 * breakEntireDoor, which uses the static BREAKING set so clearing each cell does not start another
 * teardown.
 */
package cz.bravafen.block.door;

import cz.bravafen.block.SlaveNamedBlock;
import cz.bravafen.block.entity.door.AutomaticDoorBlockEntity;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;
import cz.bravafen.storage.NetworkOwnership;
import cz.bravafen.util.SlaveMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AutomaticDoorBlock extends SlaveNamedBlock implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /**
     * Which of the nine cells a block is; together with FACING it yields the master position, so
     * both must match across the whole structure.
     */
    public static final EnumProperty<DoorSegment> SEGMENT = EnumProperty.create("segment", DoorSegment.class);

    // Positions currently being torn down, so removal of one part does not recurse into the others
    private static final Set<BlockPos> BREAKING = new HashSet<>();

    public AutomaticDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(SEGMENT, DoorSegment.BOTTOM_CENTER));
    }

    /**
     * Undoes offsetFromMaster: a TOP_RIGHT cell facing NORTH at (10, 66, 5) has offset (1, 2, 0),
     * so its master is at (9, 64, 5).
     */
    public static BlockPos getMasterPos(BlockState state, BlockPos pos) {
        DoorSegment segment = state.getValue(SEGMENT);
        Direction facing = state.getValue(FACING);
        BlockPos offset = segment.offsetFromMaster(facing);
        return pos.subtract(offset);
    }

    /**
     * Returns all nine cells, master included, in DoorSegment declaration order from bottom left
     * to top right, in a new list on each call.
     */
    public static List<BlockPos> getStructurePositions(BlockPos masterPos, Direction facing) {
        List<BlockPos> positions = new ArrayList<>(DoorSegment.values().length);
        for (DoorSegment segment : DoorSegment.values()) {
            positions.add(masterPos.offset(segment.offsetFromMaster(facing)));
        }
        return positions;
    }

    /**
     * Only cells that are still door blocks and whose OPEN differs are written, so foreign blocks
     * in the frame are untouched and repeated calls cause no extra updates.
     */
    public static void setOpenState(Level level, BlockPos masterPos, Direction facing, boolean open) {
        for (BlockPos pos : getStructurePositions(masterPos, facing)) {
            BlockState state = level.getBlockState(pos);
            if (!state.is(ModBlocks.AUTOMATIC_DOOR.get()) || state.getValue(OPEN) == open) {
                continue;
            }

            level.setBlock(pos, state.setValue(OPEN, open), Block.UPDATE_ALL);
        }
    }

    /**
     * Returns true only when all nine cells were set, and does nothing on the client. Each part
     * copies the master state, so FACING matches, which canSurvive requires.
     */
    public static boolean placeStructure(Level level, BlockPos masterPos, BlockState templateState) {
        if (level.isClientSide()) {
            return false;
        }

        Direction facing = templateState.getValue(FACING);
        BlockState masterState = templateState
                .setValue(SEGMENT, DoorSegment.BOTTOM_CENTER)
                .setValue(OPEN, false);
        List<BlockPos> placed = new ArrayList<>();
        // Nothing has been placed yet if the master fails, so there is nothing to undo.
        if (!level.setBlock(masterPos, masterState, Block.UPDATE_ALL)) {
            return false;
        }
        placed.add(masterPos);

        for (DoorSegment segment : DoorSegment.values()) {
            if (segment.isMaster()) {
                continue;
            }

            BlockPos partPos = masterPos.offset(segment.offsetFromMaster(facing));
            BlockState partState = masterState.setValue(SEGMENT, segment);
            if (!level.setBlock(partPos, partState, Block.UPDATE_ALL)) {
                // One part failed, so every cell placed so far, including the master, is cleared
                // again. No partial door is left behind. The cells are marked as breaking, so
                // clearing the master does not tear the door down and drop an item.
                placed.forEach(BREAKING::add);
                for (BlockPos placedPos : placed) {
                    level.setBlock(placedPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_SUPPRESS_DROPS);
                }
                placed.forEach(BREAKING::remove);
                return false;
            }
            placed.add(partPos);
        }

        return true;
    }

    /**
     * Sets any part cell that is not a door block and leaves existing door cells as they are.
     * Because onPlace runs it later, it first checks that the position still holds a master and
     * stops if not.
     */
    public static void ensureStructure(ServerLevel level, BlockPos masterPos) {
        BlockState masterState = level.getBlockState(masterPos);
        if (!masterState.is(ModBlocks.AUTOMATIC_DOOR.get()) || !masterState.getValue(SEGMENT).isMaster()) {
            return;
        }

        Direction facing = masterState.getValue(FACING);
        for (DoorSegment segment : DoorSegment.values()) {
            if (segment.isMaster()) {
                continue;
            }

            BlockPos partPos = masterPos.offset(segment.offsetFromMaster(facing));
            BlockState existing = level.getBlockState(partPos);
            if (!existing.is(ModBlocks.AUTOMATIC_DOOR.get())) {
                level.setBlock(partPos, masterState.setValue(SEGMENT, segment), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Only the master draws, through its block entity; the eight parts are invisible so the
        // door is drawn once.
        return state.getValue(SEGMENT).isMaster() ? RenderShape.ENTITYBLOCK_ANIMATED : RenderShape.INVISIBLE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, SEGMENT);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos masterPos = context.getClickedPos();
        // The door faces back toward the player. All nine cells, the clicked one included, must be
        // replaceable, or returning null cancels the placement.
        Direction facing = context.getHorizontalDirection().getOpposite();
        for (DoorSegment segment : DoorSegment.values()) {
            BlockPos pos = masterPos.offset(segment.offsetFromMaster(facing));
            if (!level.getBlockState(pos).canBeReplaced(context)) {
                return null;
            }
        }

        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(SEGMENT, DoorSegment.BOTTOM_CENTER);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Part cells return here; only a master schedules ensureStructure, and through the server
        // executor it runs after the current placement finishes rather than inside it.
        if (level.isClientSide() || !state.getValue(SEGMENT).isMaster()) {
            return;
        }

        if (level instanceof ServerLevel serverLevel) {
            serverLevel.getServer().execute(() -> ensureStructure(serverLevel, pos));
        }
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The master always survives; a part survives only while a master with the same FACING
        // sits where its own segment points.
        if (state.getValue(SEGMENT).isMaster()) {
            return true;
        }

        BlockPos masterPos = getMasterPos(state, pos);
        BlockState masterState = level.getBlockState(masterPos);
        return masterState.is(this)
                && masterState.getValue(SEGMENT).isMaster()
                && masterState.getValue(FACING) == state.getValue(FACING);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; SEGMENT stays, since offsets are measured relative to FACING.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is reduced to the rotation the mirror gives for the current FACING; SEGMENT is
        // left unchanged.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Each cell is a full cube while closed and has no shape while open, so an open door can
        // be walked through and its cells cannot be targeted.
        if (state.getValue(OPEN)) {
            return Shapes.empty();
        }

        return Shapes.block();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getShape(state, level, pos, context);
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // This overload has no context, so an empty one is passed; getShape does not read it.
        return getShape(state, level, pos, CollisionContext.empty());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Parts get no block entity, so the door's data lives only in the master's entity.
        if (!state.getValue(SEGMENT).isMaster()) {
            return null;
        }

        return new AutomaticDoorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticks only the master, and only for the door's own block entity type.
        if (type != ModBlockEntities.AUTOMATIC_DOOR.get() || !state.getValue(SEGMENT).isMaster()) {
            return null;
        }

        return (world, pos, blockState, blockEntity) -> {
            AutomaticDoorBlockEntity door = (AutomaticDoorBlockEntity) blockEntity;
            if (world.isClientSide()) {
                door.clientTick();
            } else {
                door.serverTick((ServerLevel) world);
            }
        };
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // The ownership check uses the master's block entity, whichever cell was hit. On failure
        // the player gets a red message and breakEntireDoor is skipped; when no door entity is
        // found, no check is made.
        if (!level.isClientSide()) {
            BlockPos masterPos = getMasterPos(state, pos);
            BlockEntity blockEntity = level.getBlockEntity(masterPos);
            if (blockEntity instanceof AutomaticDoorBlockEntity door && !NetworkOwnership.canPlayerBreakAutomaticDoor(player, door)) {
                if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.sendSystemMessage(SlaveMessages.text("block.slaves.network.cannot_break").withStyle(ChatFormatting.RED));
                }
                return state;
            }

            // The player is passed so that a player in creative mode gets no item.
            breakEntireDoor(level, state, pos, player, true);
        }
        return state;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Teardown starts only when the cell becomes a different block, so toggling OPEN does not
        // break the door, and never for a cell already in BREAKING. With a null player an item is
        // dropped on this path.
        if (!state.is(newState.getBlock()) && !level.isClientSide() && !BREAKING.contains(pos)) {
            breakEntireDoor(level, state, pos, null, true);
        }

        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * Clears every door cell of the structure containing pos and drops one door item at the
     * master, unless dropItem is false or the player builds instantly.
     */
    private static void breakEntireDoor(Level level, BlockState state, BlockPos pos, @Nullable Player player, boolean dropItem) {
        if (level.isClientSide() || !state.is(ModBlocks.AUTOMATIC_DOOR.get())) {
            return;
        }

        BlockPos masterPos = getMasterPos(state, pos);
        // For the master cell the passed state is used instead of reading the level, since the
        // caller may be removing that very cell. If the master is gone, nothing is cleared.
        BlockState masterState = masterPos.equals(pos) ? state : level.getBlockState(masterPos);
        if (!masterState.is(ModBlocks.AUTOMATIC_DOOR.get())) {
            return;
        }

        Direction facing = masterState.getValue(FACING);
        List<BlockPos> structure = getStructurePositions(masterPos, facing);
        // A marked cell means a teardown or rollback of this door is already running, so stopping
        // here avoids a second item drop.
        if (structure.stream().anyMatch(BREAKING::contains)) {
            return;
        }

        // Every cell is marked before any is cleared, so the onRemove fired by each cleared cell
        // finds it in BREAKING and returns.
        structure.forEach(BREAKING::add);

        BlockEntity masterEntity = level.getBlockEntity(masterPos);
        if (masterEntity instanceof AutomaticDoorBlockEntity door) {
            // The link is cleared while the master entity still exists, before its cell is
            // replaced.
            door.clearLink();
        }

        if (dropItem && (player == null || !player.getAbilities().instabuild)) {
            Containers.dropItemStack(level, masterPos.getX(), masterPos.getY(), masterPos.getZ(), new ItemStack(ModItems.AUTOMATIC_DOOR.get()));
        }

        for (BlockPos partPos : structure) {
            // Cells that are no longer door blocks are skipped, so other blocks in the frame are
            // not erased.
            if (level.getBlockState(partPos).is(ModBlocks.AUTOMATIC_DOOR.get())) {
                level.setBlock(partPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        // BREAKING is static and shared by all levels, so the marks must come off or later doors
        // at these positions could never be torn down.
        structure.forEach(BREAKING::remove);
    }
}
