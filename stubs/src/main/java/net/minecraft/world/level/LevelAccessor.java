// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean destroyBlock(BlockPos pos, boolean dropBlock);

    RandomSource getRandom();

    boolean isClientSide();

    @Nullable default MinecraftServer getServer() { return null; }
    default long dayTime() { return 0L; }
    default void blockUpdated(BlockPos pos, Block block) { }
    /**
     * Schedules nothing in this stub; Minecraft queues a block tick delay ticks later.
     */
    default void scheduleTick(BlockPos pos, Block block, int delay) { }
    default void levelEvent(int type, BlockPos pos, int data) { }
}
