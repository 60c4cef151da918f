/*
 * Handles melons and pumpkins that grow from stems: it classifies stem and fruit blocks, scans a
 * chunk for stems of each kind and decides whether a fruit should be harvested. It also checks
 * placement. A stem needs a horizontal neighbor where its fruit could stand and, by default, no
 * stem next to it. Any other plant may not take a cell beside a stem, because that cell is kept
 * for fruit.
 */
package cz.bravafen.farming;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class StemCropHelper {
    private StemCropHelper() {
    }

    /**
     * Only the unattached vanilla melon and pumpkin stems match here. isStemCrop below is broader:
     * it accepts any StemBlock or AttachedStemBlock, modded subclasses included.
     */
    public static boolean isStemPlant(Block block) {
        return block == Blocks.MELON_STEM || block == Blocks.PUMPKIN_STEM;
    }

    public static boolean isStemCrop(Block block) {
        return block instanceof StemBlock || block instanceof AttachedStemBlock;
    }

    public static boolean isStemFruit(BlockState state) {
        return state.is(Blocks.MELON) || state.is(Blocks.PUMPKIN);
    }

    public static boolean hasMelonStemInChunk(ServerLevel level, ChunkPos chunk) {
        return hasStemForFruitInChunk(level, chunk, Blocks.MELON);
    }

    public static boolean hasPumpkinStemInChunk(ServerLevel level, ChunkPos chunk) {
        return hasStemForFruitInChunk(level, chunk, Blocks.PUMPKIN);
    }

    /**
     * Stem presence comes in as flags, so this check does no world lookups. hasMelonStemInChunk
     * and hasPumpkinStemInChunk produce matching values. Blocks other than melon and pumpkin
     * always give false.
     */
    public static boolean shouldHarvestBorderFruit(BlockState state, boolean hasMelonStem, boolean hasPumpkinStem) {
        if (state.is(Blocks.MELON)) {
            return hasMelonStem;
        }
        if (state.is(Blocks.PUMPKIN)) {
            return hasPumpkinStem;
        }
        return false;
    }

    /**
     * Visits every block of the chunk up to full build height and stops at the first stem, growing
     * or attached, that bears the given fruit. A fruit block other than melon or pumpkin matches
     * nothing, so the whole chunk is scanned and false is returned.
     */
    private static boolean hasStemForFruitInChunk(ServerLevel level, ChunkPos chunk, Block fruitBlock) {
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++) {
                    Block block = level.getBlockState(new BlockPos(x, y, z)).getBlock();
                    if (fruitBlock == Blocks.MELON && (block == Blocks.MELON_STEM || block == Blocks.ATTACHED_MELON_STEM)) {
                        return true;
                    }
                    if (fruitBlock == Blocks.PUMPKIN && (block == Blocks.PUMPKIN_STEM || block == Blocks.ATTACHED_PUMPKIN_STEM)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Nullable
    public static Block getFruitBlock(Block plantBlock) {
        if (plantBlock == Blocks.MELON_STEM || plantBlock == Blocks.ATTACHED_MELON_STEM) {
            return Blocks.MELON;
        }
        if (plantBlock == Blocks.PUMPKIN_STEM || plantBlock == Blocks.ATTACHED_PUMPKIN_STEM) {
            return Blocks.PUMPKIN;
        }
        return null;
    }

    public static boolean canPlantStemAt(ServerLevel level, BlockPos stemPos, BlockState plantState) {
        return canPlantStemAt(level, stemPos, plantState, true);
    }

    /**
     * For a stem, both checks must pass: a free cell where the fruit can survive and, unless
     * spacing is switched off, no stem crop beside it. For example, a pumpkin stem with air and
     * valid ground on one side and no neighboring stem is accepted. For any other plant, the cell
     * is refused only when it sits beside a stem crop.
     */
    public static boolean canPlantStemAt(ServerLevel level, BlockPos stemPos, BlockState plantState, boolean enforceStemSpacing) {
        Block plantBlock = plantState.getBlock();
        if (isStemPlant(plantBlock)) {
            Block fruitBlock = getFruitBlock(plantBlock);
            if (fruitBlock == null) {
                return false;
            }
            boolean hasSpacing = !enforceStemSpacing || hasStemSpacing(level, stemPos);
            return hasFruitSpawnSlot(level, stemPos, fruitBlock) && hasSpacing;
        }

        return !isReservedStemFruitSlot(level, stemPos);
    }

    /**
     * True when any of the four horizontal neighbors is a stem crop, attached or not, so a
     * non-stem plant will not take the cell where that stem's fruit could grow.
     */
    public static boolean isReservedStemFruitSlot(ServerLevel level, BlockPos pos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos stemPos = pos.relative(direction);
            if (pos.getY() != stemPos.getY()) {
                continue;
            }
            if (isStemCrop(level.getBlockState(stemPos).getBlock())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFruitSpawnSlot(ServerLevel level, BlockPos stemPos, Block fruitBlock) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (isValidFruitSpawnSlot(level, stemPos, direction, fruitBlock)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The target cell must be air or replaceable, and the fruit's default state must be able to
     * survive there. An occupied solid cell fails before the survival check runs.
     */
    private static boolean isValidFruitSpawnSlot(ServerLevel level, BlockPos stemPos, Direction direction, Block fruitBlock) {
        BlockPos fruitPos = stemPos.relative(direction);
        BlockState fruitSpace = level.getBlockState(fruitPos);
        if (!fruitSpace.isAir() && !fruitSpace.canBeReplaced()) {
            return false;
        }

        BlockState fruitState = fruitBlock.defaultBlockState();
        return fruitState.canSurvive(level, fruitPos);
    }

    /**
     * False as soon as any horizontal neighbor is a stem crop, which keeps stems from being
     * planted next to each other.
     */
    public static boolean hasStemSpacing(ServerLevel level, BlockPos stemPos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            Block neighbor = level.getBlockState(stemPos.relative(direction)).getBlock();
            if (isStemCrop(neighbor)) {
                return false;
            }
        }
        return true;
    }
}
