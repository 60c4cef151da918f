/*
 * Implements a pipe block whose six arm properties record, for each direction, whether it joins
 * another pipe, a network anchor or a machine endpoint, and in which IO mode. Arm states are
 * recomputed from the neighbouring blocks when the pipe is placed, when a neighbour changes and
 * when the pipe is removed. Each change is reported to the server level's PipeNetworkRegistry and
 * spreads to neighbouring pipes, camouflaged pipes, access terminals and storage modules.
 * Collision, interaction and outline shapes are built from a central core plus one box per arm
 * that is not NONE. A hit-test helper maps a click location to the arm facing a machine, so
 * callers can pick which endpoint to configure.
 */
package cz.bravafen.block;

import cz.bravafen.block.entity.CamouflageBlockEntity;
import cz.bravafen.block.entity.ItemPipeBlockEntity;
import cz.bravafen.pipe.ItemPipeTargets;
import cz.bravafen.pipe.PipeEndpointConfig;
import cz.bravafen.pipe.PipeEndpointMode;
import cz.bravafen.pipe.PipeNetworkRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ItemPipeBlock extends SlaveNamedBlock implements EntityBlock {

    /**
     * NONE means no arm exists. PIPE is a plain arm, used toward pipes and allowed anchors and
     * also for machine endpoints in DISABLED mode. The three connector values are used only toward
     * pipe targets and follow that endpoint's configuration.
     */
    public enum PipeArmConnection implements StringRepresentable {
        NONE("none"),
        PIPE("pipe"),
        CONNECTOR_OFF("connector_off"),
        CONNECTOR_INPUT("connector_input"),
        CONNECTOR_OUTPUT("connector_output");

        private final String name;

        PipeArmConnection(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    public static final EnumProperty<PipeArmConnection> NORTH = EnumProperty.create("north", PipeArmConnection.class);
    public static final EnumProperty<PipeArmConnection> EAST = EnumProperty.create("east", PipeArmConnection.class);
    public static final EnumProperty<PipeArmConnection> SOUTH = EnumProperty.create("south", PipeArmConnection.class);
    public static final EnumProperty<PipeArmConnection> WEST = EnumProperty.create("west", PipeArmConnection.class);
    public static final EnumProperty<PipeArmConnection> UP = EnumProperty.create("up", PipeArmConnection.class);
    public static final EnumProperty<PipeArmConnection> DOWN = EnumProperty.create("down", PipeArmConnection.class);
    /**
     * Filled for all six directions in the static block; every property lookup in this class goes
     * through this map and expects an entry.
     */
    private static final Map<Direction, EnumProperty<PipeArmConnection>> PROPERTY_BY_DIRECTION = new EnumMap<>(Direction.class);

    /**
     * Box units are pixels from 0 to 16, so the core is a 4-pixel cube centred in the block, from
     * 6 to 10 on each axis.
     */
    private static final VoxelShape CORE_SHAPE = Block.box(6.0, 6.0, 6.0, 10.0, 10.0, 10.0);
    /**
     * Each arm box runs from the core's face to the block edge, for example NORTH covers z 0 to 6
     * and SOUTH covers z 10 to 16.
     */
    private static final Map<Direction, VoxelShape> ARM_SHAPES = new EnumMap<>(Direction.class);

    static {
        PROPERTY_BY_DIRECTION.put(Direction.NORTH, NORTH);
        PROPERTY_BY_DIRECTION.put(Direction.EAST, EAST);
        PROPERTY_BY_DIRECTION.put(Direction.SOUTH, SOUTH);
        PROPERTY_BY_DIRECTION.put(Direction.WEST, WEST);
        PROPERTY_BY_DIRECTION.put(Direction.UP, UP);
        PROPERTY_BY_DIRECTION.put(Direction.DOWN, DOWN);

        ARM_SHAPES.put(Direction.NORTH, Block.box(6.0, 6.0, 0.0, 10.0, 10.0, 6.0));
        ARM_SHAPES.put(Direction.SOUTH, Block.box(6.0, 6.0, 10.0, 10.0, 10.0, 16.0));
        ARM_SHAPES.put(Direction.WEST, Block.box(0.0, 6.0, 6.0, 6.0, 10.0, 10.0));
        ARM_SHAPES.put(Direction.EAST, Block.box(10.0, 6.0, 6.0, 16.0, 10.0, 10.0));
        ARM_SHAPES.put(Direction.DOWN, Block.box(6.0, 0.0, 6.0, 10.0, 6.0, 10.0));
        ARM_SHAPES.put(Direction.UP, Block.box(6.0, 10.0, 6.0, 10.0, 16.0, 10.0));
    }

    /**
     * Returns the machine endpoint facing the hit pipe arm, not the endpoint attached to the clicked block face.
     * The clicked face only breaks ties when more than one arm matches the hit.
     */
    public static Optional<Direction> getMachineEndpointFromHit(
            Level level,
            BlockPos pos,
            BlockState state,
            Vec3 hitLocation,
            @Nullable Direction clickedFace
    ) {
        // Converts the world hit into block-local coordinates in the 0 to 1 range so they can be
        // compared with the arm bounds, where 0.375 equals 6/16 and 0.625 equals 10/16.
        double localX = hitLocation.x - pos.getX();
        double localY = hitLocation.y - pos.getY();
        double localZ = hitLocation.z - pos.getZ();
        List<Direction> candidates = new ArrayList<>();

        // A direction becomes a candidate only if its arm exists, the hit lies inside that arm
        // beyond the core, and the neighbour accepts pipes on the side facing back toward this
        // pipe.
        for (Direction direction : Direction.values()) {
            if (!hasConnection(state, direction) || !isExclusiveArmHit(localX, localY, localZ, direction)) {
                continue;
            }

            BlockPos machinePos = pos.relative(direction);
            if (ItemPipeTargets.isPipeTarget(level, machinePos, direction.getOpposite())) {
                candidates.add(direction);
            }
        }

        if (candidates.isEmpty()) {
            return Optional.empty();
        }
        // A single match is returned directly; the clicked face and the distances are consulted
        // only when several arms match.
        if (candidates.size() == 1) {
            return Optional.of(candidates.getFirst());
        }
        if (clickedFace != null && candidates.contains(clickedFace)) {
            return Optional.of(clickedFace);
        }

        // The list is non-empty here, so min always yields the arm whose centre is nearest to the
        // hit.
        return candidates.stream()
                .min(Comparator.comparingDouble(direction -> armCenterDistanceSquared(localX, localY, localZ, direction)))
                .map(Optional::of)
                .orElse(Optional.empty());
    }

    /**
     * Only arms that are not NONE are checked, so the result depends on the arm properties of the
     * given state being current.
     */
    public static boolean hasMachineConnection(Level level, BlockPos pos, BlockState state) {
        for (Direction direction : Direction.values()) {
            if (!hasConnection(state, direction)) {
                continue;
            }

            BlockPos machinePos = pos.relative(direction);
            if (ItemPipeTargets.isPipeTarget(level, machinePos, direction.getOpposite())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The hit must fall inside the arm's 4-pixel cross-section, with inclusive bounds, and lie
     * strictly beyond the core along the arm's axis; for example, the local point (0.5, 0.5, 0.1)
     * matches NORTH only.
     */
    private static boolean isExclusiveArmHit(double localX, double localY, double localZ, Direction direction) {
        return switch (direction) {
            case NORTH -> isWithin(localX, 0.375, 0.625) && isWithin(localY, 0.375, 0.625) && localZ < 0.375;
            case SOUTH -> isWithin(localX, 0.375, 0.625) && isWithin(localY, 0.375, 0.625) && localZ > 0.625;
            case WEST -> isWithin(localY, 0.375, 0.625) && isWithin(localZ, 0.375, 0.625) && localX < 0.375;
            case EAST -> isWithin(localY, 0.375, 0.625) && isWithin(localZ, 0.375, 0.625) && localX > 0.625;
            case DOWN -> isWithin(localX, 0.375, 0.625) && isWithin(localZ, 0.375, 0.625) && localY < 0.375;
            case UP -> isWithin(localX, 0.375, 0.625) && isWithin(localZ, 0.375, 0.625) && localY > 0.625;
        };
    }

    /**
     * Arm centres lie halfway along each arm, for example 0.1875 is 3/16, the midpoint of 0 to
     * 6/16. The squared distance skips the square root and gives the same ordering.
     */
    private static double armCenterDistanceSquared(double localX, double localY, double localZ, Direction direction) {
        Vec3 center = switch (direction) {
            case NORTH -> new Vec3(0.5, 0.5, 0.1875);
            case SOUTH -> new Vec3(0.5, 0.5, 0.8125);
            case WEST -> new Vec3(0.1875, 0.5, 0.5);
            case EAST -> new Vec3(0.8125, 0.5, 0.5);
            case DOWN -> new Vec3(0.5, 0.1875, 0.5);
            case UP -> new Vec3(0.5, 0.8125, 0.5);
        };
        double dx = localX - center.x;
        double dy = localY - center.y;
        double dz = localZ - center.z;
        return dx * dx + dy * dy + dz * dz;
    }

    private static boolean isWithin(double value, double min, double max) {
        return value >= min && value <= max;
    }

    public ItemPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every arm starts as NONE; placement and onPlace then compute the real arms from the
        // neighbours.
        this.registerDefaultState(stateDefinition.any()
                .setValue(NORTH, PipeArmConnection.NONE)
                .setValue(EAST, PipeArmConnection.NONE)
                .setValue(SOUTH, PipeArmConnection.NONE)
                .setValue(WEST, PipeArmConnection.NONE)
                .setValue(UP, PipeArmConnection.NONE)
                .setValue(DOWN, PipeArmConnection.NONE));
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Arms are computed before the block is in the level. If no pipe or camouflage block
        // entity is found at this position, any machine arm comes out as CONNECTOR_OFF until
        // onPlace recomputes it.
        return updateConnectionStates(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Arm states are computed on the server only; clients receive them through the
        // UPDATE_CLIENTS flag.
        if (level.isClientSide()) {
            return;
        }

        BlockState updated = updateConnectionStates(level, pos, state);
        // setValue returns the shared instance for a given set of property values, so an identity
        // check is enough to skip a redundant write.
        if (updated != state) {
            level.setBlock(pos, updated, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        }

        // The registry is told on every neighbour change, even when no arm property changed.
        notifyNetworkChanged(level, pos);
    }

    private static void notifyNetworkChanged(Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            PipeNetworkRegistry.get(serverLevel).onPipeChanged(pos);
        }
    }

    private static void notifyNetworkAdded(Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            PipeNetworkRegistry.get(serverLevel).onPipeAdded(pos);
        }
    }

    private static void notifyNetworkRemoved(Level level, BlockPos pos) {
        if (level instanceof ServerLevel serverLevel) {
            PipeNetworkRegistry.get(serverLevel).onPipeRemoved(pos);
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Returns early when only the state of this same block changed. This includes the setBlock
        // calls made by this class, so without this check each rewrite would re-run the refresh
        // and the registry add.
        if (level.isClientSide() || oldState.is(state.getBlock())) {
            return;
        }

        // Reads the state back from the level, because by now this pipe's block entity can be
        // found and machine arms can show their configured mode.
        BlockState updated = updateConnectionStates(level, pos, level.getBlockState(pos));
        level.setBlock(pos, updated, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        refreshNeighborPipes(level, pos);
        notifyNetworkAdded(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // As in onPlace, a state change that keeps this block is not treated as a removal.
        if (!level.isClientSide() && !state.is(newState.getBlock())) {
            notifyNetworkRemoved(level, pos);
            // Neighbours recompute their arms toward this position, so pipes that were connected
            // to it can drop their arm.
            refreshNeighborPipes(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * Rewrites a neighbouring pipe only when its computed state differs from the current one.
     * Camouflage blocks covering a pipe refresh through their block entity instead of a state
     * write. Access terminals and storage modules around the position are refreshed after all six
     * directions.
     */
    public static void refreshNeighborPipes(Level level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighborState = level.getBlockState(neighborPos);
            if (neighborState.getBlock() instanceof ItemPipeBlock) {
                BlockState updated = updateConnectionStates(level, neighborPos, neighborState);
                if (updated != neighborState) {
                    level.setBlock(neighborPos, updated, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                }
            } else if (neighborState.getBlock() instanceof CamouflageBlock
                    && level.getBlockEntity(neighborPos) instanceof CamouflageBlockEntity camouflage
                    && camouflage.hasItemPipe()) {
                camouflage.refreshCoveredConnections();
            }
        }

        AccessTerminalBlock.refreshNeighborAccessTerminals(level, pos);
        StorageModuleBlock.refreshNeighborStorageModules(level, pos);
    }

    /**
     * Looks one step outward from the anchor for a bare or camouflaged pipe and checks whether
     * that pipe's arm points back at the anchor.
     */
    public static boolean isConnectedFromAnchor(Level level, BlockPos anchorPos, Direction outwardDirection) {
        BlockPos pipePos = anchorPos.relative(outwardDirection);
        BlockState pipeState = resolvePipeState(level, pipePos);
        if (pipeState == null) {
            return false;
        }
        return hasConnection(pipeState, outwardDirection.getOpposite());
    }

    @Nullable
    public static BlockState resolvePipeState(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ItemPipeBlock) {
            return state;
        }
        return CamouflageBlock.getCoveredItemPipeState(level, pos);
    }

    public static boolean isPipePosition(BlockGetter level, BlockPos pos) {
        return resolvePipeState(level, pos) != null;
    }

    /**
     * All six properties are overwritten, so any previous arm values in the given state have no
     * effect on the result.
     */
    private static BlockState updateConnectionStates(Level level, BlockPos pos, BlockState state) {
        BlockState updated = state;
        for (Direction direction : Direction.values()) {
            updated = updated.setValue(PROPERTY_BY_DIRECTION.get(direction), getArmConnection(level, pos, direction));
        }
        return updated;
    }

    public static BlockState refreshConnectionStates(Level level, BlockPos pos) {
        return updateConnectionStates(level, pos, level.getBlockState(pos));
    }

    /**
     * Unlike refreshConnectionStates, the caller supplies the state to update, so it need not be
     * the state currently stored at the position.
     */
    public static BlockState refreshConnectionStatesFor(Level level, BlockPos pos, BlockState state) {
        return updateConnectionStates(level, pos, state);
    }

    public static EnumProperty<PipeArmConnection> getConnectionProperty(Direction direction) {
        return PROPERTY_BY_DIRECTION.get(direction);
    }

    /**
     * Any value other than NONE counts, including PIPE arms that lead to anchors or to disabled
     * machine endpoints.
     */
    public static boolean hasConnection(BlockState state, Direction direction) {
        return state.getValue(getConnectionProperty(direction)) != PipeArmConnection.NONE;
    }

    public static boolean isMachineConnector(PipeArmConnection connection) {
        return connection == PipeArmConnection.CONNECTOR_OFF
                || connection == PipeArmConnection.CONNECTOR_INPUT
                || connection == PipeArmConnection.CONNECTOR_OUTPUT;
    }

    /**
     * Checks happen in priority order: a bare or camouflaged pipe always gives PIPE; a network
     * anchor gives PIPE or NONE depending on whether that side is allowed; any other block that is
     * not a pipe target gives NONE. Only pipe targets read the endpoint configuration from this
     * pipe's block entity or from a camouflage entity covering a pipe, falling back to
     * CONNECTOR_OFF.
     */
    private static PipeArmConnection getArmConnection(Level level, BlockPos pos, Direction direction) {
        BlockPos neighborPos = pos.relative(direction);
        BlockState neighborState = level.getBlockState(neighborPos);
        if (neighborState.getBlock() instanceof ItemPipeBlock || CamouflageBlock.coversItemPipe(level, neighborPos)) {
            return PipeArmConnection.PIPE;
        }
        if (ItemPipeTargets.isNetworkAnchor(level, neighborPos)) {
            return ItemPipeTargets.isPipeAnchorSideAllowed(level, neighborPos, direction.getOpposite())
                    ? PipeArmConnection.PIPE
                    : PipeArmConnection.NONE;
        }
        if (!ItemPipeTargets.isPipeTarget(level, neighborPos, direction.getOpposite())) {
            return PipeArmConnection.NONE;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof ItemPipeBlockEntity pipe) {
            return getMachineArmConnection(pipe.getEndpointConfig(direction));
        }
        if (blockEntity instanceof CamouflageBlockEntity camouflage && camouflage.hasItemPipe()) {
            return getMachineArmConnection(camouflage.getEndpointConfig(direction));
        }
        return PipeArmConnection.CONNECTOR_OFF;
    }

    private static PipeArmConnection getMachineArmConnection(PipeEndpointConfig config) {
        // A disabled endpoint is drawn as a plain pipe arm, not as a connector.
        if (config.getMode() == PipeEndpointMode.DISABLED) {
            return PipeArmConnection.PIPE;
        }
        // An endpoint that is not disabled but has IO turned off shows the connector in its off
        // state, whatever its mode.
        if (!config.isIoEnabled()) {
            return PipeArmConnection.CONNECTOR_OFF;
        }
        return switch (config.getMode()) {
            case INSERT -> PipeArmConnection.CONNECTOR_INPUT;
            case EXTRACT -> PipeArmConnection.CONNECTOR_OUTPUT;
            case DISABLED -> PipeArmConnection.PIPE;
        };
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ItemPipeBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return buildShape(state);
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return buildShape(state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return buildShape(state);
    }

    public static VoxelShape shapeForState(BlockState state) {
        return buildShape(state);
    }

    /**
     * OR-joins the core with the box of each arm that is present; for example, a pipe with NORTH
     * and UP arms gives the core plus the z 0 to 6 and y 10 to 16 boxes.
     */
    private static VoxelShape buildShape(BlockState state) {
        VoxelShape shape = CORE_SHAPE;
        for (Direction direction : Direction.values()) {
            if (state.getValue(PROPERTY_BY_DIRECTION.get(direction)) != PipeArmConnection.NONE) {
                shape = Shapes.join(shape, ARM_SHAPES.get(direction), BooleanOp.OR);
            }
        }
        return shape;
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        // Returning false keeps the partial pipe shape out of light-occlusion checks.
        return false;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All six properties must be registered here, because the constructor sets each of them on
        // the default state.
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN);
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType pathComputationType) {
        // Always false, so the block is never considered passable by path computation.
        return false;
    }
}
