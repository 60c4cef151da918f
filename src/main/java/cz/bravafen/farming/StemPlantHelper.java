/*
 * Decides whether a melon or pumpkin stem may go at a block, judged by the block's X/Z offset
 * inside the given chunk.
 */
package cz.bravafen.farming;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

/** Plot spacing for melon/pumpkin stems inside a chunk. */
public final class StemPlantHelper {
    private static final int CHUNK_SIZE = 16;

    private StemPlantHelper() {}

    public static boolean canPlantStemAt(ChunkPos chunk, BlockPos pos) {
        int dx = pos.getX() - chunk.getMinBlockX();
        int dz = pos.getZ() - chunk.getMinBlockZ();
        if (dx < 0 || dx >= CHUNK_SIZE || dz < 0 || dz >= CHUNK_SIZE) return false;
        if (dz == 0 || dz == 15) return false;
        if (dx == 0 || dx == 15) return false;
        // Allows dx 1, 2, 5, 6, 9, 10, 13 and 14, so stem columns come in pairs with two free
        // columns between them.
        return ((dx - 1) % 4) < 2;
    }
}
