/*
 * Decides from x and z alone whether a position is a sapling spot inside a chunk: a fixed column
 * pattern restricted to the inner rows. The y coordinate is ignored.
 */
package cz.bravafen.farming;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public final class SaplingPlantHelper {
    private static final int CHUNK_SIZE = 16;
    private static final int BORDER = 2;

    private SaplingPlantHelper() {
    }

    /**
     * Coordinates are made local to the chunk first. For example, x = 37 in a chunk starting at 32
     * gives localX 5. Any position outside the chunk gives false.
     */
    public static boolean canPlantSaplingAt(ChunkPos chunk, BlockPos pos) {
        int localX = pos.getX() - chunk.getMinBlockX();
        int localZ = pos.getZ() - chunk.getMinBlockZ();

        if (localX < 0 || localX >= CHUNK_SIZE || localZ < 0 || localZ >= CHUNK_SIZE) {
            return false;
        }

        // With BORDER 2, only local rows 2 through 13 pass, so the two outer rows on each z edge
        // are kept free.
        if (localZ < BORDER || localZ > CHUNK_SIZE - 1 - BORDER) {
            return false;
        }

        return SAPLING_GRID_X[localX];
    }

    /**
     * One entry for each of the 16 local x columns, indexed by localX after the range check. Its
     * length must stay CHUNK_SIZE.
     */
    private static final boolean[] SAPLING_GRID_X = { false, false, true, false, false, true, false, true, true, false, true, false, false, true, false, false };
}
