// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.renderer;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.BlockDestructionProgress;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

// No lighting: every position is fully lit. Block-breaking progress is kept per breaker id.
public class LevelRenderer {
    private final Int2ObjectMap<BlockDestructionProgress> destroyingBlocks = new Int2ObjectOpenHashMap<>();

    public static int getLightColor(BlockGetter level, BlockPos pos) { return LightTexture.FULL_BRIGHT; }
    public static int getLightColor(BlockGetter level, BlockState state, BlockPos pos) { return LightTexture.FULL_BRIGHT; }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        if (progress < 0 || progress >= 10) {
            destroyingBlocks.remove(breakerId);
            return;
        }
        BlockDestructionProgress entry = destroyingBlocks.get(breakerId);
        if (entry == null || !entry.getPos().equals(pos)) {
            entry = new BlockDestructionProgress(breakerId, pos);
            destroyingBlocks.put(breakerId, entry);
        }
        // No update tick is stamped and no per-position index is kept here, unlike Minecraft,
        // which does both for each progress entry.
        entry.setProgress(progress);
    }
}
