/*
 * Handles sugar cane and cactus columns. getBasePos finds a column's lowest block and
 * getColumnHeight counts upward from it. The harvest checks, the top target and the list of blocks
 * to clear all build on that height, and the lowest block is always kept. Cactus planting needs an
 * odd X/Z grid position, sand or red sand below, no cactus directly beneath, and no solid or
 * cactus block on any horizontal side.
 */
package cz.bravafen.farming;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sugar cane and cactus grow upward: harvest upper segments, keep the root block.
 */
public final class TallPlantHelper {
    private TallPlantHelper() {}

    public static boolean isTallHarvestPlant(Block block) {
        return block == Blocks.SUGAR_CANE || block == Blocks.CACTUS;
    }

    public static boolean isCactus(Block block) {
        return block == Blocks.CACTUS;
    }

    public static boolean isCactusFarmGridPos(BlockPos pos) {
        // floorMod keeps negative coordinates on the same grid: x = -1 gives 1. Every second block
        // on both axes qualifies, which leaves a free block between cacti.
        return Math.floorMod(pos.getX(), 2) == 1 && Math.floorMod(pos.getZ(), 2) == 1;
    }

    public static boolean isSandFoundation(BlockState state) {
        return state.is(Blocks.SAND) || state.is(Blocks.RED_SAND);
    }

    public static boolean hasClearCactusNeighbors(BlockGetter level, BlockPos pos) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = pos.relative(dir);
            BlockState neighborState = level.getBlockState(neighbor);
            // Air and replaceable blocks pass this check. Any other neighbour stops planting.
            if (!neighborState.isAir() && !neighborState.canBeReplaced()) return false;
            if (neighborState.is(Blocks.CACTUS)) return false;
        }
        return true;
    }

    public static boolean canPlantCactusAt(BlockGetter level, BlockPos pos) {
        if (!isCactusFarmGridPos(pos)) return false;
        if (!isSandFoundation(level.getBlockState(pos.below()))) return false;
        if (!isValidRootPlantPos(level, pos, Blocks.CACTUS)) return false;
        return hasClearCactusNeighbors(level, pos);
    }

    public static BlockPos getBasePos(BlockGetter level, Block block, BlockPos pos) {
        BlockPos current = pos;
        // Walks down while the block below is the same kind. The result is the lowest block of the
        // column, which may be pos itself.
        while (level.getBlockState(current.below()).is(block)) {
            current = current.below();
        }
        return current;
    }

    public static int getColumnHeight(BlockGetter level, Block block, BlockPos basePos) {
        int height = 0;
        BlockPos scan = basePos;
        // Counts from basePos upward until a different block is reached. It returns 0 if basePos
        // itself is not that block.
        while (level.getBlockState(scan).is(block)) {
            height++;
            scan = scan.above();
        }
        return height;
    }

    /** Harvest when at least two segments stand (leave the root block). */
    public static boolean isHarvestableColumn(BlockGetter level, BlockPos pos, BlockState state) {
        if (!isTallHarvestPlant(state.getBlock())) return false;
        Block block = state.getBlock();
        BlockPos base = getBasePos(level, block, pos);
        return getColumnHeight(level, block, base) >= 2;
    }

    public static BlockPos getHarvestTargetPos(BlockGetter level, BlockPos basePos, Block block) {
        int height = getColumnHeight(level, block, basePos);
        // Targets the top block: a column of height 3 based at y = 64 gives y = 66. Columns
        // shorter than two return the base.
        return height >= 2 ? basePos.above(height - 1) : basePos;
    }

    /** Segments above the root to clear (root block stays). */
    public static List<BlockPos> getBlocksToHarvest(BlockGetter level, BlockPos basePos, Block block) {
        List<BlockPos> blocks = new ArrayList<>();
        int height = getColumnHeight(level, block, basePos);
        // Starting at 1 skips the base. Height 3 yields base+1 and base+2, and height 0 or 1
        // yields an empty list.
        for (int i = 1; i < height; i++) {
            blocks.add(basePos.above(i));
        }
        return blocks;
    }

    /** Root planting: never stack a tall plant on its own kind. */
    public static boolean isValidRootPlantPos(BlockGetter level, BlockPos pos, Block block) {
        // Blocks other than sugar cane and cactus are not restricted here.
        if (!isTallHarvestPlant(block)) return true;
        return !level.getBlockState(pos.below()).is(block);
    }
}
