/*
 * Classifies block states as crops and reads their growth stage from the property named "age".
 * isHarvestableCrop is the main gate: a finished torchflower always passes, hemp never passes, and
 * otherwise the block must be a mature crop type that is not a stem. A state counts as mature when
 * its age equals the highest value the property allows; a state without an integer age counts as
 * immature. getBasePos walks down through a stack of the same crop to its lowest block.
 */
package cz.bravafen.farming;

import java.util.Collections;
import java.util.NoSuchElementException;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.PitcherCropBlock;
import net.minecraft.world.level.block.TorchflowerCropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class CropUtils {

    private CropUtils() {
    }

    public static boolean isCrop(Block block) {
        // The growing torchflower is excluded here; the finished torchflower block is recognised
        // separately by isTorchflowerHarvest.
        return !(block instanceof TorchflowerCropBlock)
                && (block instanceof CropBlock
                || block instanceof NetherWartBlock
                || block instanceof CocoaBlock
                || block instanceof PitcherCropBlock);
    }

    public static boolean isStemCrop(Block block) {
        return StemCropHelper.isStemCrop(block);
    }

    public static boolean isHarvestableCrop(BlockState state) {
        if (isTorchflowerHarvest(state)) {
            return true;
        }
        if (IeHempHarvestHelper.isHemp(state)) {
            return false;
        }
        return isCrop(state) && isMature(state) && !isStemCrop(state.getBlock());
    }

    public static boolean isTorchflowerHarvest(BlockState state) {
        return state.is(Blocks.TORCHFLOWER);
    }

    public static boolean isPitcherCrop(Block block) {
        return block == Blocks.PITCHER_CROP;
    }

    public static boolean isCrop(BlockState state) {
        return isCrop(state.getBlock());
    }

    public static IntegerProperty getAge(BlockState state) {
        // Throws NoSuchElementException when no property is named age and ClassCastException when
        // it is not an integer property; only isMature catches them.
        return (IntegerProperty) state.getProperties().stream()
                .filter(property -> "age".equals(property.getName()))
                .findFirst()
                .orElseThrow();
    }

    public static boolean isMature(BlockState state) {
        try {
            IntegerProperty age = getAge(state);
            // For example, wheat allows ages 0 through 7, so only age 7 counts as mature.
            return state.getOptionalValue(age).orElse(0) >= Collections.max(age.getPossibleValues());
        } catch (NoSuchElementException | ClassCastException ignored) {
            return false;
        }
    }

    public static boolean isTallButSeparate(Block crop) {
        return crop instanceof CocoaBlock;
    }

    public static BlockPos getBasePos(BlockGetter level, Block crop, BlockPos pos) {
        BlockPos basePos = pos;
        // The CROPS test reads the starting pos, not basePos, so it stays constant across the
        // loop; the walk continues while the block below is the same crop, and cocoa never moves.
        while (level.getBlockState(pos).is(BlockTags.CROPS) && !isTallButSeparate(crop) && level.getBlockState(basePos.below()).is(crop)) {
            basePos = basePos.below();
        }

        return basePos;
    }
}
