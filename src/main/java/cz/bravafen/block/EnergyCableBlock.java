package cz.bravafen.block;

import cz.bravafen.block.entity.CamouflageBlockEntity;
import cz.bravafen.block.entity.EnergyCableBlockEntity;
import cz.bravafen.energy.CableNetworkRegistry;
import cz.bravafen.energy.EnergyCableHost;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;

/**
 * Energy cable whose six side properties are recomputed from the neighbours: a side is connected
 * toward another cable (plain or camouflaged) or toward a block exposing energy on that face,
 * unless either end has disabled it with the configurator.
 */
public class EnergyCableBlock extends SlaveNamedBlock implements EntityBlock {
    private static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = new EnumMap<>(Direction.class);
    private static final Map<Direction, VoxelShape> ARM_SHAPES = new EnumMap<>(Direction.class);
    private static final VoxelShape CORE_SHAPE = Block.box(6.0, 6.0, 6.0, 10.0, 10.0, 10.0);

    static {
        for (Direction direction : Direction.values()) {
            PROPERTY_BY_DIRECTION.put(direction, BooleanProperty.create(direction.getSerializedName()));
        }
        ARM_SHAPES.put(Direction.NORTH, Block.box(6.0, 6.0, 0.0, 10.0, 10.0, 6.0));
        ARM_SHAPES.put(Direction.SOUTH, Block.box(6.0, 6.0, 10.0, 10.0, 10.0, 16.0));
        ARM_SHAPES.put(Direction.WEST, Block.box(0.0, 6.0, 6.0, 6.0, 10.0, 10.0));
        ARM_SHAPES.put(Direction.EAST, Block.box(10.0, 6.0, 6.0, 16.0, 10.0, 10.0));
        ARM_SHAPES.put(Direction.DOWN, Block.box(6.0, 0.0, 6.0, 10.0, 6.0, 10.0));
        ARM_SHAPES.put(Direction.UP, Block.box(6.0, 10.0, 6.0, 10.0, 16.0, 10.0));
    }

    public EnergyCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = stateDefinition.any();
        for (BooleanProperty property : PROPERTY_BY_DIRECTION.values()) {
            state = state.setValue(property, false);
        }
        registerDefaultState(state);
    }

    public static BooleanProperty getConnectionProperty(Direction direction) {
        return PROPERTY_BY_DIRECTION.get(direction);
    }

    public static boolean hasConnection(BlockState state, Direction direction) {
        return state.getValue(getConnectionProperty(direction));
    }

    /**
     * A plain cable's own state wins; otherwise the state of a cable covered by a camouflage block,
     * or null when neither is there.
     */
    @Nullable
    public static BlockState resolveCableState(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof EnergyCableBlock ? state : CamouflageBlock.getCoveredEnergyCableState(level, pos);
    }

    public static boolean isCablePosition(BlockGetter level, BlockPos pos) {
        return resolveCableState(level, pos) != null;
    }

    /**
     * Overwrites the six sides of the given state, which need not be the one stored at pos.
     */
    public static BlockState refreshConnectionStatesFor(Level level, BlockPos pos, BlockState state) {
        for (Direction direction : Direction.values()) {
            state = state.setValue(getConnectionProperty(direction), connects(level, pos, direction));
        }
        return state;
    }

    private static boolean connects(Level level, BlockPos pos, Direction side) {
        if (isDisabled(level, pos, side)) {
            return false;
        }
        BlockPos neighborPos = pos.relative(side);
        return isCablePosition(level, neighborPos)
                ? !isDisabled(level, neighborPos, side.getOpposite())
                : exposesEnergy(level, neighborPos, side.getOpposite());
    }

    private static boolean isDisabled(BlockGetter level, BlockPos pos, Direction side) {
        return level.getBlockEntity(pos) instanceof EnergyCableHost host && host.isConnectionDisabled(side);
    }

    /**
     * Machines return no energy handler for faces they do not expose, so this follows their side
     * rules.
     */
    static boolean exposesEnergy(Level level, BlockPos pos, Direction side) {
        return level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, level.getBlockState(pos), level.getBlockEntity(pos), side) != null;
    }

    /**
     * Recomputes the cable at pos, plain or camouflaged; the camouflage block entity syncs and
     * notifies the registry itself.
     */
    private static void refreshCable(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof EnergyCableBlock) {
            BlockState updated = refreshConnectionStatesFor(level, pos, state);
            if (updated != state) {
                level.setBlock(pos, updated, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                if (level instanceof ServerLevel serverLevel) {
                    CableNetworkRegistry.get(serverLevel).onCableChanged(pos);
                }
            }
        } else if (level.getBlockEntity(pos) instanceof CamouflageBlockEntity camouflage && camouflage.hasEnergyCable()) {
            camouflage.refreshCoveredConnections();
        }
    }

    /**
     * Access terminals show their own energy connections, so they are refreshed as well.
     */
    public static void refreshNeighborCables(Level level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            refreshCable(level, pos.relative(direction));
        }
        AccessTerminalBlock.refreshNeighborAccessTerminals(level, pos);
    }

    /**
     * Disconnects a connected side or reconnects a disabled one. A cable on the other side gets
     * the same setting, so neither end keeps the link cut on its own.
     */
    public static boolean toggleConnection(ServerLevel level, BlockPos pos, Direction side) {
        if (!isCablePosition(level, pos) || !(level.getBlockEntity(pos) instanceof EnergyCableHost host)) {
            return false;
        }
        boolean disable = hasConnection(host.getCableBlockState(), side);
        host.setConnectionDisabled(side, disable);
        BlockPos neighborPos = pos.relative(side);
        if (isCablePosition(level, neighborPos) && level.getBlockEntity(neighborPos) instanceof EnergyCableHost neighbor) {
            neighbor.setConnectionDisabled(side.getOpposite(), disable);
        }
        refreshCable(level, pos);
        refreshNeighborCables(level, pos);
        CableNetworkRegistry.get(level).onCableTopologyChanged(pos);
        return true;
    }

    /**
     * The hit arm is the axis on which the hit lies furthest from the centre; a hit on the core
     * uses the clicked face. Only sides that are connected or could connect are configurable.
     */
    public static Optional<Direction> getConfigurableSideFromHit(Level level, BlockPos pos, BlockState state, Vec3 hitLocation, @Nullable Direction clickedFace) {
        Vec3 local = hitLocation.subtract(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        Direction nearest = Direction.getNearest(local.x, local.y, local.z);
        // The core reaches 2/16 from the centre; anything further out lies on an arm.
        Direction side = Math.abs(local.get(nearest.getAxis())) > 0.126 || clickedFace == null ? nearest : clickedFace;
        BlockPos neighborPos = pos.relative(side);
        boolean configurable = hasConnection(state, side)
                || isCablePosition(level, neighborPos)
                || exposesEnergy(level, neighborPos, side.getOpposite());
        return configurable ? Optional.of(side) : Optional.empty();
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return refreshConnectionStatesFor(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (level.isClientSide()) {
            return;
        }
        BlockState updated = refreshConnectionStatesFor(level, pos, state);
        if (updated != state) {
            level.setBlock(pos, updated, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        }
        CableNetworkRegistry.get((ServerLevel) level).onCableChanged(pos);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // A change between states of this block is only a side update, not a new cable.
        if (level.isClientSide() || oldState.is(this)) {
            return;
        }
        refreshNeighborCables(level, pos);
        CableNetworkRegistry.get((ServerLevel) level).onCableAdded(pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!level.isClientSide() && !state.is(newState.getBlock())) {
            CableNetworkRegistry.get((ServerLevel) level).onCableRemoved(pos);
            refreshNeighborCables(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EnergyCableBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = CORE_SHAPE;
        for (Direction direction : Direction.values()) {
            if (hasConnection(state, direction)) {
                shape = Shapes.or(shape, ARM_SHAPES.get(direction));
            }
        }
        return shape;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PROPERTY_BY_DIRECTION.values().toArray(new BooleanProperty[0]));
    }
}
