/*
 * Computes the block area a farm job works in: the assigned chunk, optionally widened by a border
 * on every horizontal side. The scan* methods return the inclusive minimum and maximum X/Z of that
 * area. Their one-argument forms use the melon/pumpkin border of 1. isInHarvestBorder tests a
 * position against those bounds.
 */
package cz.bravafen.farming;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

/**
 * Chunk bounds for farm job scanning, ground loot, and fruit-block harvesting.
 * Melon and pumpkin work extends a 1-block ring beyond the assigned chunk.
 */
public final class WorkChunkHelper {
    /** Padding beyond the assigned chunk for melon/pumpkin work (blocks). */
    public static final int MELON_PUMPKIN_HARVEST_BORDER = 1;

    private WorkChunkHelper() {}

    public static boolean isInsideChunk(ChunkPos chunk, BlockPos pos) {
        // Converts pos to its chunk and compares. This matches isInHarvestBorder with a border of
        // 0.
        return chunk.equals(new ChunkPos(pos));
    }

    /** True only when the block is outside the assigned chunk. */
    public static boolean isStrictlyOutsideChunk(ChunkPos chunk, BlockPos pos) {
        // Gives the same answer as !isInsideChunk, but compares block bounds instead of building a
        // ChunkPos.
        return pos.getX() < chunk.getMinBlockX() || pos.getX() > chunk.getMaxBlockX()
                || pos.getZ() < chunk.getMinBlockZ() || pos.getZ() > chunk.getMaxBlockZ();
    }

    public static boolean isInHarvestBorder(ChunkPos chunk, BlockPos pos, int border) {
        // A border of zero or less falls back to the plain chunk test, so a negative border never
        // shrinks the area.
        if (border <= 0) return isInsideChunk(chunk, pos);
        // Bounds are inclusive: chunk 0 with border 1 accepts x from -1 to 16.
        return pos.getX() >= scanMinBlockX(chunk, border) && pos.getX() <= scanMaxBlockX(chunk, border)
                && pos.getZ() >= scanMinBlockZ(chunk, border) && pos.getZ() <= scanMaxBlockZ(chunk, border);
    }

    public static boolean isInMelonPumpkinHarvestBorder(ChunkPos chunk, BlockPos pos) {
        return isInHarvestBorder(chunk, pos, MELON_PUMPKIN_HARVEST_BORDER);
    }

    public static int scanMinBlockX(ChunkPos chunk) {
        return scanMinBlockX(chunk, MELON_PUMPKIN_HARVEST_BORDER);
    }

    public static int scanMaxBlockX(ChunkPos chunk) {
        return scanMaxBlockX(chunk, MELON_PUMPKIN_HARVEST_BORDER);
    }

    public static int scanMinBlockZ(ChunkPos chunk) {
        return scanMinBlockZ(chunk, MELON_PUMPKIN_HARVEST_BORDER);
    }

    public static int scanMaxBlockZ(ChunkPos chunk) {
        return scanMaxBlockZ(chunk, MELON_PUMPKIN_HARVEST_BORDER);
    }

    public static int scanMinBlockX(ChunkPos chunk, int border) {
        // Subtracts the border from the chunk's first block: chunk 2 (min 32) with border 1 gives
        // 31.
        return chunk.getMinBlockX() - border;
    }

    public static int scanMaxBlockX(ChunkPos chunk, int border) {
        // Adds the border to the chunk's last block: chunk 2 (max 47) with border 1 gives 48.
        return chunk.getMaxBlockX() + border;
    }

    public static int scanMinBlockZ(ChunkPos chunk, int border) {
        return chunk.getMinBlockZ() - border;
    }

    public static int scanMaxBlockZ(ChunkPos chunk, int border) {
        return chunk.getMaxBlockZ() + border;
    }
}
