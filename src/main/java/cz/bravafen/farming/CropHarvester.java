/*
 * Harvests one plant at a position and returns its non-empty drops, breaking blocks with drops
 * turned off so the caller receives the stacks instead of item entities. harvest dispatches by
 * plant kind in a fixed order: torchflower, stem fruit, tall plant, hemp, sweet berry, pitcher,
 * then ordinary aged crops, and the first check that matches decides. Standard crops are reset to
 * age 0 with one seed removed from the drops. Pitcher crops are reset only when the HarvestContext
 * agrees to supply a seed and are removed otherwise.
 */
package cz.bravafen.farming;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class CropHarvester {

    private CropHarvester() {
    }

    @FunctionalInterface
    public interface HarvestContext {
        /**
         * Declines every seed, so through this context a pitcher crop is always destroyed rather
         * than replanted.
         */
        HarvestContext NONE = stack -> false;

        boolean tryConsumeReplantSeed(ItemStack stack);
    }

    public static List<ItemStack> harvest(ServerLevel level, BlockPos pos, BlockState state) {
        return harvest(level, pos, state, HarvestContext.NONE);
    }

    public static List<ItemStack> harvest(ServerLevel level, BlockPos pos, BlockState state, HarvestContext context) {
        // The torchflower check must come before the generic crop test, because a finished
        // torchflower has no age property for isMature to read.
        if (CropUtils.isTorchflowerHarvest(state)) {
            return harvestTorchflower(level, pos, state);
        }
        if (StemCropHelper.isStemFruit(state)) {
            return harvestFruit(level, pos, state);
        }
        if (TallPlantHelper.isTallHarvestPlant(state.getBlock())) {
            return harvestTallPlant(level, pos, state);
        }
        if (IeHempHarvestHelper.isHemp(state)) {
            return IeHempHarvestHelper.harvest(level, pos, state);
        }
        if (SweetBerryHarvestHelper.isHarvestable(state)) {
            return SweetBerryHarvestHelper.harvest(level, pos, state);
        }
        if (CropUtils.isPitcherCrop(state.getBlock())) {
            return harvestPitcherCrop(level, pos, state, context);
        }

        // Stem blocks and immature or unknown states return nothing and leave the world unchanged.
        if (StemCropHelper.isStemCrop(state.getBlock()) || !CropUtils.isHarvestableCrop(state)) {
            return List.of();
        }

        return harvestStandardCrop(level, pos, state);
    }

    private static List<ItemStack> harvestTorchflower(ServerLevel level, BlockPos pos, BlockState state) {
        // Drops are computed with no entity and an empty tool before the block is removed, while
        // its state and block entity still exist; destroyBlock with false then spawns nothing, so
        // items are not produced twice.
        List<ItemStack> drops = new ArrayList<>(Block.getDrops(state, level, pos, level.getBlockEntity(pos), null, ItemStack.EMPTY));
        level.destroyBlock(pos, false);
        drops.removeIf(ItemStack::isEmpty);
        return drops;
    }

    private static List<ItemStack> harvestPitcherCrop(ServerLevel level, BlockPos pos, BlockState state, HarvestContext context) {
        Block crop = Blocks.PITCHER_CROP;
        // getBasePos walks down to the lowest block of the same crop; if that block is not a
        // mature pitcher crop nothing is harvested.
        BlockPos basePos = CropUtils.getBasePos(level, crop, pos);
        BlockState baseState = level.getBlockState(basePos);
        if (!baseState.is(crop) || !CropUtils.isMature(baseState)) {
            return List.of();
        }

        IntegerProperty age = CropUtils.getAge(baseState);
        List<ItemStack> drops = new ArrayList<>(Block.getDrops(baseState, level, basePos, level.getBlockEntity(basePos), null, ItemStack.EMPTY));
        // Unlike standard crops, the seed is not taken from the drops but requested from the
        // context, which may refuse.
        ItemStack replantSeed = crop.getCloneItemStack(level, basePos, baseState);
        if (!replantSeed.isEmpty() && context.tryConsumeReplantSeed(replantSeed)) {
            level.setBlockAndUpdate(basePos, baseState.setValue(age, 0));
        } else {
            level.destroyBlock(basePos, false);
        }

        // destroyUpperCropBlock acts only while basePos still holds a CROPS-tagged block, so after
        // the destroy branch it leaves the block above alone.
        destroyUpperCropBlock(level, basePos, crop);
        drops.removeIf(ItemStack::isEmpty);
        return drops;
    }

    private static List<ItemStack> harvestStandardCrop(ServerLevel level, BlockPos pos, BlockState state) {
        // getAge throws when there is no age property; harvest reaches this method only after
        // isHarvestableCrop, which requires isMature and so a readable age.
        IntegerProperty age = CropUtils.getAge(state);
        Block crop = state.getBlock();

        BlockPos basePos = CropUtils.getBasePos(level, crop, pos);
        BlockState baseState = level.getBlockState(basePos);
        List<ItemStack> drops = new ArrayList<>(Block.getDrops(baseState, level, basePos, level.getBlockEntity(basePos), null, ItemStack.EMPTY));

        // The crop is replanted in place, so one seed is taken out of the drops.
        ItemStack seed = baseState.getBlock().getCloneItemStack(level, basePos, baseState);
        // Only the first stack of the seed's item is shrunk; for example, drops of one wheat and
        // three seeds become one wheat and two seeds. If no drop matches, nothing is removed but
        // the crop is still replanted.
        if (!seed.isEmpty()) {
            for (ItemStack stack : drops) {
                if (stack.is(seed.getItem())) {
                    stack.shrink(1);
                    break;
                }
            }
        }

        // The age read from the clicked state is applied to the base state, resetting the growth
        // stage in place.
        level.setBlockAndUpdate(basePos, baseState.setValue(age, 0));
        destroyUpperCropBlock(level, basePos, crop);

        // Removes any seed stack that reached zero after the shrink above.
        drops.removeIf(ItemStack::isEmpty);
        return drops;
    }

    /**
     * Removes the block directly above the base when it is the same crop, except for cocoa, which
     * getBasePos also never stacks.
     */
    private static void destroyUpperCropBlock(ServerLevel level, BlockPos basePos, Block crop) {
        BlockPos above = basePos.above();
        if (level.getBlockState(basePos).is(BlockTags.CROPS) && level.getBlockState(above).is(crop) && !CropUtils.isTallButSeparate(crop)) {
            level.destroyBlock(above, false);
        }
    }

    /**
     * Drops of every block in the column are gathered before each block is broken; blocks not of
     * this plant are skipped.
     */
    public static List<ItemStack> harvestTallPlant(ServerLevel level, BlockPos pos, BlockState state) {
        Block block = state.getBlock();
        if (!TallPlantHelper.isTallHarvestPlant(block)) {
            return List.of();
        }

        BlockPos basePos = TallPlantHelper.getBasePos(level, block, pos);
        List<BlockPos> toHarvest = TallPlantHelper.getBlocksToHarvest(level, basePos, block);
        if (toHarvest.isEmpty()) {
            return List.of();
        }

        List<ItemStack> drops = new ArrayList<>();
        // The list is walked from its last entry to its first, and each state is read again so
        // that entries already removed or replaced are skipped.
        for (int index = toHarvest.size() - 1; index >= 0; index--) {
            BlockPos harvestPos = toHarvest.get(index);
            BlockState harvestState = level.getBlockState(harvestPos);
            if (harvestState.is(block)) {
                drops.addAll(Block.getDrops(harvestState, level, harvestPos, level.getBlockEntity(harvestPos), null, ItemStack.EMPTY));
                level.destroyBlock(harvestPos, false);
            }
        }

        drops.removeIf(ItemStack::isEmpty);
        return drops;
    }

    /**
     * Fruit blocks are broken whole; the stem that grew them is not touched.
     */
    public static List<ItemStack> harvestFruit(ServerLevel level, BlockPos pos, BlockState state) {
        if (!StemCropHelper.isStemFruit(state)) {
            return List.of();
        }

        List<ItemStack> drops = new ArrayList<>(Block.getDrops(state, level, pos, level.getBlockEntity(pos), null, ItemStack.EMPTY));
        level.destroyBlock(pos, false);
        drops.removeIf(ItemStack::isEmpty);
        return drops;
    }

}
