/*
 * Keeps a three-block machine consistent as one unit. Each block state stores its facing and
 * segment, and getMasterPos and getStructurePositions turn those into the center position and the
 * full list of positions. Placement checks all three spots, and onPlace on the center schedules
 * ensureStructure to fill missing side segments, while placeStructure writes the whole set and
 * rolls back on failure. Removing any segment goes through breakEntireStructure, which uses the
 * shared BREAKING set so its own removals do not recurse. syncLinkedAppearance copies LINKED to
 * all segments, and shapeFor gives each segment a slice of one low platform.
 */
package cz.bravafen.block;

import cz.bravafen.block.entity.SlaveMasterBlockEntity;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.util.CreativeBreakDrops;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Block of the three-block SlaveMaster structure. Only the center segment carries the block entity and machine logic. Energy is exposed from the bottom face only.
 */
public class SlaveMasterBlock extends SlaveNamedBlock implements EntityBlock {
    /**
     * Direction the structure faces; segment offsets come from it, so the front segment sits one
     * block along this direction from the center and the back segment one block the other way.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Visual flag that syncLinkedAppearance keeps equal on all segments; placement starts it
     * false.
     */
    public static final BooleanProperty LINKED = BooleanProperty.create("linked");
    /**
     * Which of the three positions a block occupies; together with FACING it locates the center
     * through getMasterPos.
     */
    public static final EnumProperty<SlaveMasterSegment> SEGMENT = EnumProperty.create("segment", SlaveMasterSegment.class);
    /**
     * Height of the platform top in block units, used both by the segment shapes and by
     * getStandPosition, so a standing player rests exactly on the surface.
     */
    public static final double PLATFORM_HEIGHT = 0.2125D;

    /**
     * Vertical range of the back segment's bump, 0.25 blocks tall; its bottom lies just below
     * PLATFORM_HEIGHT, so bump and platform boxes overlap instead of leaving a gap.
     */
    private static final double BUMP_MIN_Y = 0.19375D;
    private static final double BUMP_MAX_Y = 0.44375D;
    /**
     * Positions whose removal breakEntireStructure or a placement rollback is doing right now.
     * onRemove checks it so that setting those segments to air does not start another structure
     * break.
     */
    private static final Set<BlockPos> BREAKING = new HashSet<>();

    /**
     * Default state is an unlinked center facing north; getStateForPlacement then sets FACING from
     * the player.
     */
    public SlaveMasterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LINKED, false)
                .setValue(SEGMENT, SlaveMasterSegment.CENTER));
    }

    /**
     * Subtracts the segment's own offset from its position. Example: facing NORTH (step z = -1),
     * FRONT has offset (0, 0, -1), so a FRONT block at (10, 64, 5) maps to the center at (10, 64,
     * 6); a CENTER block maps to itself.
     */
    public static BlockPos getMasterPos(BlockState state, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        BlockPos offset = state.getValue(SEGMENT).offsetFromMaster(facing);
        return pos.subtract(offset);
    }

    /**
     * Returns one position per enum value in declaration order, FRONT, CENTER, BACK, computed from
     * the given center without reading the level, so positions come back even where the blocks are
     * missing.
     */
    public static List<BlockPos> getStructurePositions(BlockPos masterPos, Direction facing) {
        List<BlockPos> positions = new ArrayList<>(SlaveMasterSegment.values().length);
        for (SlaveMasterSegment segment : SlaveMasterSegment.values()) {
            positions.add(masterPos.offset(segment.offsetFromMaster(facing)));
        }
        return positions;
    }

    /**
     * Places the center first and then each side segment, all copying the template's FACING and
     * LINKED; returns false on the client, if the center cannot be set, or if any side fails, and
     * in that last case clears every block placed so far without drops.
     */
    public static boolean placeStructure(Level level, BlockPos masterPos, BlockState templateState) {
        if (level.isClientSide()) {
            return false;
        }

        Direction facing = templateState.getValue(FACING);
        boolean linked = templateState.getValue(LINKED);
        BlockState masterState = templateState
                .setValue(SEGMENT, SlaveMasterSegment.CENTER)
                .setValue(LINKED, linked);
        List<BlockPos> placed = new ArrayList<>();

        if (!level.setBlock(masterPos, masterState, Block.UPDATE_ALL)) {
            return false;
        }
        placed.add(masterPos);

        for (SlaveMasterSegment segment : SlaveMasterSegment.values()) {
            if (segment.isMaster()) {
                continue;
            }

            BlockPos partPos = masterPos.offset(segment.offsetFromMaster(facing));
            BlockState partState = masterState.setValue(SEGMENT, segment);
            if (!level.setBlock(partPos, partState, Block.UPDATE_ALL)) {
                // Roll back the already placed segments. They are marked as breaking, so clearing
                // the center does not break the structure and drop the machine.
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
     * Fills missing side segments around an existing center, skipping any spot that already holds
     * this block (of any segment) or cannot be replaced, so other blocks are never overwritten;
     * does nothing unless masterPos holds a center of this block.
     */
    public static void ensureStructure(ServerLevel level, BlockPos masterPos) {
        BlockState masterState = level.getBlockState(masterPos);
        if (!masterState.is(ModBlocks.SLAVEMASTER_9000.get()) || !masterState.getValue(SEGMENT).isMaster()) {
            return;
        }

        Direction facing = masterState.getValue(FACING);
        for (SlaveMasterSegment segment : SlaveMasterSegment.values()) {
            if (segment.isMaster()) {
                continue;
            }

            BlockPos partPos = masterPos.offset(segment.offsetFromMaster(facing));
            BlockState existing = level.getBlockState(partPos);
            if (existing.is(ModBlocks.SLAVEMASTER_9000.get()) || !existing.canBeReplaced()) {
                continue;
            }
            level.setBlock(partPos, masterState.setValue(SEGMENT, segment), Block.UPDATE_ALL);
        }
    }

    /**
     * Sets LINKED on each of the three positions that still hold this block, writing only where
     * the value differs so unchanged segments cause no block update; ignored unless masterPos
     * holds the center.
     */
    public static void syncLinkedAppearance(Level level, BlockPos masterPos, boolean linked) {
        BlockState masterState = level.getBlockState(masterPos);
        if (!masterState.is(ModBlocks.SLAVEMASTER_9000.get()) || !masterState.getValue(SEGMENT).isMaster()) {
            return;
        }

        Direction facing = masterState.getValue(FACING);
        for (BlockPos partPos : getStructurePositions(masterPos, facing)) {
            BlockState partState = level.getBlockState(partPos);
            if (!partState.is(ModBlocks.SLAVEMASTER_9000.get())) {
                continue;
            }

            if (partState.getValue(LINKED) != linked) {
                level.setBlock(partPos, partState.setValue(LINKED, linked), Block.UPDATE_ALL);
            }
        }
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos masterPos = context.getClickedPos();
        // Facing is opposite the player's look direction, so the front segment lands on the
        // player's side. Example: looking north gives facing SOUTH, and FRONT goes to z + 1,
        // toward the player.
        Direction facing = context.getHorizontalDirection().getOpposite();

        // Every segment position must be replaceable.
        for (SlaveMasterSegment segment : SlaveMasterSegment.values()) {
            BlockPos pos = masterPos.offset(segment.offsetFromMaster(facing));
            if (!level.getBlockState(pos).canBeReplaced(context)) {
                // Null makes the game refuse the placement, so a partly blocked spot never gets a
                // center.
                return null;
            }
        }

        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(SEGMENT, SlaveMasterSegment.CENTER)
                .setValue(LINKED, false);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(new Property[]{FACING, LINKED, SEGMENT});
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING changes; because segment offsets are derived from FACING, the stored SEGMENT
        // stays valid after rotation.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is applied as the rotation the mirror gives for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Because side positions have no block entity, code that needs the machine must first
        // resolve the center with getMasterPos.
        if (!state.getValue(SEGMENT).isMaster()) {
            return null;
        }
        return new SlaveMasterBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Tickers are returned only for the center and only for this mod's block-entity type; the
        // client runs clientTick and the server serverTick.
        if (type == ModBlockEntities.SLAVEMASTER_9000.get() && state.getValue(SEGMENT).isMaster()) {
            return level.isClientSide()
                    ? (BlockEntityTicker<T>) (BlockEntityTicker<SlaveMasterBlockEntity>) (world, pos, blockState, blockEntity) -> blockEntity.clientTick()
                    : (BlockEntityTicker<T>) (BlockEntityTicker<SlaveMasterBlockEntity>) SlaveMasterBlockEntity::serverTick;
        }
        return null;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Marks the center rather than the clicked segment, because breakEntireStructure asks
        // shouldDrop about masterPos.
        CreativeBreakDrops.markIfCreative(level, getMasterPos(state, pos), player);
        if (!level.isClientSide()) {
            // Runs before the clicked block is removed, so the whole structure, this block
            // included, is cleared here and the single drop happens at the center.
            breakEntireStructure(level, state, pos, player, true);
        }
        return state;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Skips same-block state changes such as LINKED toggles, client calls, and positions this
        // class is clearing itself, which stops the cascade each set-to-air would otherwise
        // trigger.
        if (!state.is(newState.getBlock()) && !level.isClientSide() && !BREAKING.contains(pos)) {
            breakEntireStructure(level, state, pos, null, true);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * Tears the structure down once from any segment: resolves the center, returns if any position
     * is already in BREAKING, marks all three, notifies and optionally drops the machine, clears
     * the segments, refreshes cables, then unmarks. Both callers in this class pass dropItem true.
     */
    private static void breakEntireStructure(Level level, BlockState state, BlockPos pos, @Nullable Player player, boolean dropItem) {
        if (level.isClientSide() || !state.is(ModBlocks.SLAVEMASTER_9000.get())) {
            return;
        }

        BlockPos masterPos = getMasterPos(state, pos);
        // When the center itself is being removed, its position may already be air, so the
        // removed state stands in for it.
        BlockState masterState = masterPos.equals(pos) ? state : level.getBlockState(masterPos);
        // A side segment whose center is already gone has nothing to tear down.
        if (!masterState.is(ModBlocks.SLAVEMASTER_9000.get())) {
            return;
        }

        Direction facing = masterState.getValue(FACING);
        List<BlockPos> structure = getStructurePositions(masterPos, facing);
        // A second entry during the same teardown, from onRemove or playerWillDestroy of another
        // segment, stops here.
        if (structure.stream().anyMatch(BREAKING::contains)) {
            return;
        }
        structure.forEach(BREAKING::add);
        // shouldDrop is asked about the center, the same position playerWillDestroy marked.
        boolean drop = dropItem && CreativeBreakDrops.shouldDrop(masterPos);

        BlockEntity blockEntity = level.getBlockEntity(masterPos);
        if (blockEntity instanceof SlaveMasterBlockEntity machine) {
            // Called before the blocks are cleared, while the block entity is still in the level.
            machine.onBlockRemoved();
            // Players with instabuild never get the drop, whatever shouldDrop says; a null player
            // (non-player removal) does.
            if (drop && (player == null || !player.getAbilities().instabuild)) {
                Containers.dropItemStack(level, masterPos.getX(), masterPos.getY(), masterPos.getZ(),
                        machine.createDropStack(level.registryAccess()));
            }
        }

        for (BlockPos partPos : structure) {
            // Only spots still holding this block are cleared, so a foreign block at a segment
            // position is left alone.
            if (level.getBlockState(partPos).is(ModBlocks.SLAVEMASTER_9000.get())) {
                level.setBlock(partPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
            // Cables are refreshed at every structure position, including ones that were not
            // cleared.
            EnergyCableBlock.refreshNeighborCables(level, partPos);
        }
        structure.forEach(BREAKING::remove);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Side segments need no follow-up; only the center schedules completion and refreshes
        // cables.
        if (level.isClientSide() || !state.getValue(SEGMENT).isMaster()) {
            return;
        }

        if (level instanceof ServerLevel serverLevel) {
            // Fill in missing segments once the current placement has finished.
            serverLevel.getServer().execute(() -> ensureStructure(serverLevel, pos));
        }

        // Refreshes cables around the center and around both side positions computed from FACING,
        // whether or not the sides exist yet.
        EnergyCableBlock.refreshNeighborCables(level, pos);
        for (SlaveMasterSegment segment : SlaveMasterSegment.values()) {
            if (!segment.isMaster()) {
                EnergyCableBlock.refreshNeighborCables(level, pos.offset(segment.offsetFromMaster(state.getValue(FACING))));
            }
        }
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The center always survives; a side segment survives only while its computed center holds
        // this block as a center with the same FACING, which rejects a segment whose neighbor
        // center faces another way.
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
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // Side segments drop no loot; the machine item comes only from the center or from
        // breakEntireStructure.
        if (!state.getValue(SEGMENT).isMaster()) {
            return Collections.emptyList();
        }
        return super.getDrops(state, builder);
    }

    public static boolean isEnergySideAllowed(@Nullable Direction side) {
        // Only the bottom face accepts energy; a null side gives false because
        // Direction.DOWN.equals(null) is false.
        return Direction.DOWN.equals(side);
    }

    /**
     * Platform shape of a segment; the back segment adds a raised bump.
     */
    public static VoxelShape shapeFor(Direction facing, SlaveMasterSegment segment) {
        // The default branch covers NORTH, since HORIZONTAL_FACING never holds UP or DOWN.
        return switch (facing) {
            case SOUTH -> shapeSouth(segment);
            case WEST -> shapeWest(segment);
            case EAST -> shapeEast(segment);
            default -> shapeNorth(segment);
        };
    }

    /**
     * For NORTH the front segment is at z - 1, so its half platform fills z 0.5 to 1.0 next to the
     * center; the back segment at z + 1 fills z 0 to 0.5, with the bump on its outer quarter, 0.25
     * to 0.5. The full footprint spans two blocks centered on the master.
     */
    private static VoxelShape shapeNorth(SlaveMasterSegment segment) {
        return switch (segment) {
            case FRONT -> Shapes.box(0.0D, 0.0D, 0.5D, 1.0D, PLATFORM_HEIGHT, 1.0D);
            case CENTER -> Shapes.box(0.0D, 0.0D, 0.0D, 1.0D, PLATFORM_HEIGHT, 1.0D);
            case BACK -> Shapes.or(
                    Shapes.box(0.0D, 0.0D, 0.0D, 1.0D, PLATFORM_HEIGHT, 0.5D),
                    Shapes.box(0.0D, BUMP_MIN_Y, 0.25D, 1.0D, BUMP_MAX_Y, 0.5D));
        };
    }

    /**
     * SOUTH flips NORTH along z: front at z + 1 uses z 0 to 0.5, and back at z - 1 uses z 0.5 to
     * 1.0 with the bump on its outer quarter, 0.5 to 0.75.
     */
    private static VoxelShape shapeSouth(SlaveMasterSegment segment) {
        return switch (segment) {
            case FRONT -> Shapes.box(0.0D, 0.0D, 0.0D, 1.0D, PLATFORM_HEIGHT, 0.5D);
            case CENTER -> Shapes.box(0.0D, 0.0D, 0.0D, 1.0D, PLATFORM_HEIGHT, 1.0D);
            case BACK -> Shapes.or(
                    Shapes.box(0.0D, 0.0D, 0.5D, 1.0D, PLATFORM_HEIGHT, 1.0D),
                    Shapes.box(0.0D, BUMP_MIN_Y, 0.5D, 1.0D, BUMP_MAX_Y, 0.75D));
        };
    }

    /**
     * Same layout on the x axis: WEST puts front at x - 1 (x 0.5 to 1.0) and back at x + 1 (x 0 to
     * 0.5, bump 0.25 to 0.5).
     */
    private static VoxelShape shapeWest(SlaveMasterSegment segment) {
        return switch (segment) {
            case FRONT -> Shapes.box(0.5D, 0.0D, 0.0D, 1.0D, PLATFORM_HEIGHT, 1.0D);
            case CENTER -> Shapes.box(0.0D, 0.0D, 0.0D, 1.0D, PLATFORM_HEIGHT, 1.0D);
            case BACK -> Shapes.or(
                    Shapes.box(0.0D, 0.0D, 0.0D, 0.5D, PLATFORM_HEIGHT, 1.0D),
                    Shapes.box(0.25D, BUMP_MIN_Y, 0.0D, 0.5D, BUMP_MAX_Y, 1.0D));
        };
    }

    /**
     * EAST puts front at x + 1 (x 0 to 0.5) and back at x - 1 (x 0.5 to 1.0, bump 0.5 to 0.75).
     */
    private static VoxelShape shapeEast(SlaveMasterSegment segment) {
        return switch (segment) {
            case FRONT -> Shapes.box(0.0D, 0.0D, 0.0D, 0.5D, PLATFORM_HEIGHT, 1.0D);
            case CENTER -> Shapes.box(0.0D, 0.0D, 0.0D, 1.0D, PLATFORM_HEIGHT, 1.0D);
            case BACK -> Shapes.or(
                    Shapes.box(0.5D, 0.0D, 0.0D, 1.0D, PLATFORM_HEIGHT, 1.0D),
                    Shapes.box(0.5D, BUMP_MIN_Y, 0.0D, 0.75D, BUMP_MAX_Y, 1.0D));
        };
    }

    /**
     * Position of a standing player: centered on the master block, on top of the platform.
     */
    public static Vec3 getStandPosition(BlockPos masterPos, Direction facing) {
        // Centers the player in x and z on the center block and lifts them by PLATFORM_HEIGHT onto
        // the platform top.
        return new Vec3(masterPos.getX() + 0.5D, masterPos.getY() + PLATFORM_HEIGHT, masterPos.getZ() + 0.5D);
    }

    public static float getStandYRot(Direction facing) {
        // Yaw of the direction opposite FACING; for example, facing NORTH gives SOUTH's yaw of 0,
        // so the player looks toward the back segment at z + 1.
        return facing.getOpposite().toYRot();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Outline, collision and interaction all use the same per-segment shape from shapeFor.
        return shapeFor(state.getValue(FACING), state.getValue(SEGMENT));
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state.getValue(FACING), state.getValue(SEGMENT));
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return shapeFor(state.getValue(FACING), state.getValue(SEGMENT));
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Only the master segment renders the model; the other two segments are invisible
        // collision shapes.
        return state.getValue(SEGMENT).isMaster() ? RenderShape.ENTITYBLOCK_ANIMATED : RenderShape.INVISIBLE;
    }
}
