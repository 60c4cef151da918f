package cz.bravafen.farming;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Finds the blocks a lumberjack may chop in a work chunk and its border ring.
 */
public final class TreeScanner {

    private TreeScanner() {
    }

    /**
     * Scans the whole build height of the chunk widened by border on each side, in x, z, y order.
     * A zero or negative border scans the exact chunk, as WorkChunkHelper.isInHarvestBorder does.
     */
    public static List<BlockPos> findChoppableBlocks(ServerLevel level, ChunkPos chunk, int border) {
        List<BlockPos> blocks = new ArrayList<>();
        int padding = Math.max(0, border);
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();

        for (int x = WorkChunkHelper.scanMinBlockX(chunk, padding); x <= WorkChunkHelper.scanMaxBlockX(chunk, padding); x++) {
            for (int z = WorkChunkHelper.scanMinBlockZ(chunk, padding); z <= WorkChunkHelper.scanMaxBlockZ(chunk, padding); z++) {
                for (int y = minY; y < maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (TreeHarvestHelper.isChoppableForLumberjack(level.getBlockState(pos))) {
                        blocks.add(pos);
                    }
                }
            }
        }
        return blocks;
    }
}
