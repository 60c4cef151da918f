// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean destroyBlock(BlockPos pos, boolean dropBlock);

    RandomSource getRandom();

    boolean isClientSide();
}
