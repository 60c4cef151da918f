// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Stands on cactus or sand with nothing solid beside it. */
public class CactusBlock extends Block {
    public static final MapCodec<CactusBlock> CODEC = simpleCodec(CactusBlock::new);
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;

    public CactusBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected MapCodec<CactusBlock> codec() { return CODEC; }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        for (Direction direction : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            BlockState side = level.getBlockState(pos.relative(direction));
            // A side blocks the cactus when it is neither air nor replaceable, where Minecraft
            // tests solidity and lava; Minecraft also refuses a liquid above, which this stub
            // skips.
            if (!side.isAir() && !side.canBeReplaced()) return false;
        }
        BlockState below = level.getBlockState(pos.below());
        return below.is(this) || below.is(Blocks.SAND) || below.is(Blocks.RED_SAND) || below.is(Blocks.SUSPICIOUS_SAND);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }
}
