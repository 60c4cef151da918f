/*
 * Decides whether a crop needs farmland and prepares the soil under a planting spot.
 * canTillForPlant only predicts; when the plant cannot survive on the current soil, it uses a
 * temporary invisible swap to farmland. prepareSoilForPlanting actually tills the soil, plays the
 * hoe sound, and then reports whether the seedling can survive. Flowers and replaceable blocks
 * count as clearable obstacles, and clearPlantObstacle destroys them without drops.
 */
package cz.bravafen.farming;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.PitcherCropBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class FarmlandHelper {
    private FarmlandHelper() {
    }

    public static boolean isClearablePlantObstacle(BlockState state) {
        return state.is(BlockTags.FLOWERS) || state.is(BlockTags.REPLACEABLE);
    }

    public static boolean isPlantableSpace(BlockState state) {
        return state.isAir() || isClearablePlantObstacle(state);
    }

    public static void clearPlantObstacle(ServerLevel level, BlockPos plantPos) {
        BlockState state = level.getBlockState(plantPos);
        if (!isClearablePlantObstacle(state)) {
            return;
        }
        level.destroyBlock(plantPos, false);
    }

    public static boolean requiresFarmland(Block block) {
        // Nether wart is ruled out first and never needs farmland; other plants need it when they
        // are crops, pitcher crops or stem plants according to StemCropHelper.
        if (block instanceof NetherWartBlock) {
            return false;
        }
        return block instanceof CropBlock
                || block instanceof PitcherCropBlock
                || StemCropHelper.isStemPlant(block);
    }

    public static boolean isTillableSoil(BlockState state) {
        return state.is(Blocks.GRASS_BLOCK)
                || state.is(Blocks.DIRT)
                || state.is(Blocks.DIRT_PATH)
                || state.is(Blocks.COARSE_DIRT);
    }

    public static boolean canTillForPlant(ServerLevel level, BlockPos plantPos, BlockState seedlingState) {
        if (!requiresFarmland(seedlingState.getBlock())) {
            return false;
        }
        BlockState below = level.getBlockState(plantPos.below());
        // Existing farmland is accepted without a survival check, unlike the tilled-soil path
        // below.
        if (below.is(Blocks.FARMLAND)) {
            return true;
        }
        if (!isTillableSoil(below)) {
            return false;
        }
        // Survival on the current soil is tried first, so the farmland swap only happens when it
        // is needed.
        return seedlingState.canSurvive(level, plantPos) || wouldSurviveOnFarmland(level, plantPos, seedlingState);
    }

    public static boolean prepareSoilForPlanting(ServerLevel level, BlockPos plantPos, BlockState seedlingState) {
        if (!requiresFarmland(seedlingState.getBlock())) {
            // Plants that do not need farmland never change the soil; the result is just their
            // survival check.
            return seedlingState.canSurvive(level, plantPos);
        }
        BlockPos soilPos = plantPos.below();
        BlockState below = level.getBlockState(soilPos);
        if (below.is(Blocks.FARMLAND)) {
            return seedlingState.canSurvive(level, plantPos);
        }
        BlockState farmland = toFarmland(below);
        if (farmland == null) {
            return false;
        }
        // UPDATE_ALL sends neighbour updates and the client change, unlike the probe. The soil
        // stays tilled even if the seedling then fails to survive.
        level.setBlock(soilPos, farmland, Block.UPDATE_ALL);
        level.playSound(null, soilPos, SoundEvents.HOE_TILL, SoundSource.BLOCKS, 1.0F, 1.0F);
        return seedlingState.canSurvive(level, plantPos);
    }

    /**
     * Temporarily swaps the soil for farmland to test survival, then restores the original. UPDATE_INVISIBLE
     * leaves out neighbour updates and client sync, so the probe is not seen outside this call.
     */
    private static boolean wouldSurviveOnFarmland(ServerLevel level, BlockPos plantPos, BlockState seedlingState) {
        BlockPos soilPos = plantPos.below();
        BlockState original = level.getBlockState(soilPos);
        BlockState farmland = toFarmland(original);
        if (farmland == null) {
            return false;
        }
        level.setBlock(soilPos, farmland, Block.UPDATE_INVISIBLE);
        boolean ok = seedlingState.canSurvive(level, plantPos);
        level.setBlock(soilPos, original, Block.UPDATE_INVISIBLE);
        return ok;
    }

    @javax.annotation.Nullable
    private static BlockState toFarmland(BlockState below) {
        // Existing farmland is returned as it is, keeping its current properties; tillable soil
        // becomes default farmland, and anything else gives null.
        if (below.is(Blocks.FARMLAND)) {
            return below;
        }
        if (isTillableSoil(below)) {
            return Blocks.FARMLAND.defaultBlockState();
        }
        return null;
    }
}
