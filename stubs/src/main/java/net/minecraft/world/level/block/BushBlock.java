// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A plant that survives only on the blocks mayPlaceOn accepts (soil by default). */
public class BushBlock extends Block {
    public static final MapCodec<BushBlock> CODEC = simpleCodec(BushBlock::new);

    public BushBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected MapCodec<? extends BushBlock> codec() { return CODEC; }

    /**
     * Matches a fixed set of blocks, where Minecraft tests the dirt block tag plus farmland, so
     * other blocks in that tag don't count here.
     */
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT) || state.is(Blocks.PODZOL)
                || state.is(Blocks.ROOTED_DIRT) || state.is(Blocks.MYCELIUM) || state.is(Blocks.MUD) || state.is(Blocks.FARMLAND);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return mayPlaceOn(level.getBlockState(pos.below()), level, pos.below()); }
}
