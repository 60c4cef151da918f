// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.color.block;

import java.util.IdentityHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

// Tints registered per block; a block without one gives -1 (no tint).
public class BlockColors {
    private final Map<Block, BlockColor> colors = new IdentityHashMap<>();

    public void register(BlockColor color, Block... blocks) { for (Block block : blocks) colors.put(block, color); }

    public int getColor(BlockState state, @Nullable BlockGetter level, @Nullable BlockPos pos, int tintIndex) {
        BlockColor color = colors.get(state.getBlock());
        return color == null ? -1 : color.getColor(state, level, pos, tintIndex);
    }
}
