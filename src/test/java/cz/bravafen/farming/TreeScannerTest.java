/*
 * Checks TreeScanner and TreeHarvestHelper in the example overworld. TreeScanner lists logs and
 * leaves in a chunk plus a border ring of the given width. TreeHarvestHelper breaks one such block
 * for a lumberjack and returns its drops.
 */
package cz.bravafen.farming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.example.SlavesExample;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** What a lumberjack finds and gets from a tree, in chunk (-1300, -1250) and its border. */
class TreeScannerTest {
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    private static final ServerLevel LEVEL = EXAMPLE.server.overworld();
    private static final ChunkPos CHUNK = new ChunkPos(-1300, -1250);

    /**
     * Offsets from the chunk's corner at block x -20800, z -20000; negative or 16-plus offsets
     * land in neighbouring chunks.
     */
    private static BlockPos at(int dx, int y, int dz) {
        return new BlockPos(CHUNK.getMinBlockX() + dx, y, CHUNK.getMinBlockZ() + dz);
    }

    @Test
    void logsAndLeavesAreFoundInTheChunkAndItsBorderRingOnly() {
        BlockPos inside = at(5, 70, 5);
        BlockPos leaves = at(5, 71, 5);
        // dx -4 with dz 19, three past the chunk's far edge, lies inside a 4-block ring, while dx
        // -5 is one block beyond it. The planks beside the log are not choppable.
        BlockPos inBorder = at(-4, 70, 19);
        BlockPos pastBorder = at(-5, 70, 5);
        BlockPos planks = at(6, 70, 5);
        for (BlockPos log : List.of(inside, inBorder, pastBorder)) {
            LEVEL.setBlockAndUpdate(log, Blocks.OAK_LOG.defaultBlockState());
        }
        LEVEL.setBlockAndUpdate(leaves, Blocks.OAK_LEAVES.defaultBlockState());
        LEVEL.setBlockAndUpdate(planks, Blocks.OAK_PLANKS.defaultBlockState());

        assertEquals(List.of(inBorder, inside, leaves), TreeScanner.findChoppableBlocks(LEVEL, CHUNK, 4));
        // A border of 0 finds only blocks inside the chunk, and a negative border does the same.
        assertEquals(List.of(inside, leaves), TreeScanner.findChoppableBlocks(LEVEL, CHUNK, 0));
        assertEquals(List.of(inside, leaves), TreeScanner.findChoppableBlocks(LEVEL, CHUNK, -3));
    }

    @Test
    void choppingALogGivesTheLogAndClearsTheBlock() {
        BlockPos log = at(10, 80, 10);
        BlockPos leaves = log.above();
        BlockState logState = Blocks.OAK_LOG.defaultBlockState();
        LEVEL.setBlockAndUpdate(log, logState);
        LEVEL.setBlockAndUpdate(leaves, Blocks.OAK_LEAVES.defaultBlockState());

        // Chopping a log returns a single oak log and leaves air.
        List<ItemStack> drops = TreeHarvestHelper.chopForLumberjack(LEVEL, log, logState);
        assertEquals(1, drops.size());
        assertTrue(drops.getFirst().is(Items.OAK_LOG));
        assertTrue(LEVEL.getBlockState(log).isAir());

        // Leaves may drop nothing, but no empty stack appears in the result and the block is
        // cleared.
        assertTrue(TreeHarvestHelper.chopForLumberjack(LEVEL, leaves, LEVEL.getBlockState(leaves)).stream().noneMatch(ItemStack::isEmpty));
        assertTrue(LEVEL.getBlockState(leaves).isAir());
    }
}
