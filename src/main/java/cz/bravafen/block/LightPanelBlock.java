/*
 * Defines a thin square panel that attaches to a floor, ceiling or wall. Its outline comes from
 * the attach face and, on walls, from the horizontal facing. The block name is produced through
 * SlaveMessages instead of the default translation path.
 */
package cz.bravafen.block;

import com.mojang.serialization.MapCodec;

import cz.bravafen.util.SlaveMessages;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LightPanelBlock extends FaceAttachedHorizontalDirectionalBlock {
    /**
     * Built with simpleCodec around the properties constructor, and returned by codec().
     */
    public static final MapCodec<LightPanelBlock> CODEC = simpleCodec(LightPanelBlock::new);

    /**
     * The panel covers pixels 3 to 13 on its two flat axes and is 1.3 pixels thick.
     */
    private static final VoxelShape FLOOR_SHAPE = Block.box(3.0, 0.0, 3.0, 13.0, 1.3, 13.0);
    private static final VoxelShape CEILING_SHAPE = Block.box(3.0, 14.7, 3.0, 13.0, 16.0, 13.0);
    /**
     * Wall panels sit against the side opposite their facing; for example, a NORTH-facing panel
     * occupies z 14.7 to 16, at the block's south edge.
     */
    private static final VoxelShape NORTH_WALL_SHAPE = Block.box(3.0, 3.0, 14.7, 13.0, 13.0, 16.0);
    private static final VoxelShape SOUTH_WALL_SHAPE = Block.box(3.0, 3.0, 0.0, 13.0, 13.0, 1.3);
    private static final VoxelShape WEST_WALL_SHAPE = Block.box(14.7, 3.0, 3.0, 16.0, 13.0, 13.0);
    private static final VoxelShape EAST_WALL_SHAPE = Block.box(0.0, 3.0, 3.0, 1.3, 13.0, 13.0);

    public LightPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACE, AttachFace.FLOOR)
                .setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends FaceAttachedHorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public MutableComponent getName() {
        // Resolves the name by passing the description id to SlaveMessages.text.
        return SlaveMessages.text(getDescriptionId());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACE)) {
            case FLOOR -> FLOOR_SHAPE;
            case CEILING -> CEILING_SHAPE;
            case WALL -> switch (state.getValue(FACING)) {
                case SOUTH -> SOUTH_WALL_SHAPE;
                case WEST -> WEST_WALL_SHAPE;
                case EAST -> EAST_WALL_SHAPE;
                // FACING holds only horizontal directions, so this default branch is reached only
                // by NORTH.
                default -> NORTH_WALL_SHAPE;
            };
        };
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING rotates; FACE stays the same, so floor and ceiling panels keep their
        // attachment.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation that the mirror yields for the current facing, so it
        // also changes only FACING.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACE, FACING);
    }
}
