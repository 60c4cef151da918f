/*
 * Decides whether an item may sit in a seed slot and what block state planting it produces. Items
 * fall into two groups: saplings, either from the SAPLINGS block tag or listed as extra saplings
 * in SlavesConfig; and crops, namely carrot, potato, sweet berries, config-listed seeds, and block
 * items whose block is a crop-type class or a tall plant. The profession overload then allows each
 * group only when the profession can plant it.
 */
package cz.bravafen.farming;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.profession.SlaveProfessionDefinition;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.PitcherCropBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.TorchflowerCropBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class SeedSlotHelper {
    /**
     * Ids are made in the minecraft namespace by id(), so these match vanilla cactus and sugar
     * cane. SlavesConfig can add more tall plants through isExtraPlantBlock.
     */
    private static final Set<ResourceLocation> DEFAULT_PLANT_BLOCKS = Set.of(
            id("cactus"),
            id("sugar_cane"));

    private SeedSlotHelper() {
    }

    public static boolean canUseAsSeed(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        return isSaplingSeed(stack) || isPlantableCropItem(stack);
    }

    /**
     * The sapling test runs first, so an item that counts as both a sapling and a seed needs
     * canPlantSaplings, not canPlantCrops.
     */
    public static boolean canUseAsSeed(ItemStack stack, SlaveProfessionDefinition profession) {
        if (!canUseAsSeed(stack)) {
            return false;
        }
        if (isSaplingSeed(stack)) {
            return profession.canPlantSaplings();
        }
        return profession.canPlantCrops();
    }

    /**
     * A block item plants its block's default state, and carrot, potato and sweet berries map to
     * their crop blocks. A config-listed seed or sapling that is not a BlockItem passes
     * canUseAsSeed but still yields null here.
     */
    @Nullable
    public static BlockState getPlantState(ItemStack stack) {
        if (stack.isEmpty() || !canUseAsSeed(stack)) {
            return null;
        }

        Item item = stack.getItem();
        if (item instanceof BlockItem blockItem) {
            return blockItem.getBlock().defaultBlockState();
        }

        if (item == Items.CARROT) {
            return Blocks.CARROTS.defaultBlockState();
        }
        if (item == Items.POTATO) {
            return Blocks.POTATOES.defaultBlockState();
        }
        if (item == Items.SWEET_BERRIES) {
            return Blocks.SWEET_BERRY_BUSH.defaultBlockState();
        }

        return null;
    }

    /**
     * A block counts as a tall plant when it is cactus, sugar cane, or any block id that
     * SlavesConfig lists as an extra plant.
     */
    public static boolean isTallPlantBlock(Block block) {
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
        return DEFAULT_PLANT_BLOCKS.contains(blockId) || SlavesConfig.isExtraPlantBlock(blockId);
    }

    /**
     * A config-listed item counts as a sapling even when it is not a block item. Otherwise the
     * item's block must be in the SAPLINGS tag.
     */
    public static boolean isSaplingSeed(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (SlavesConfig.isExtraSaplingItem(itemId)) {
            return true;
        }
        if (stack.getItem() instanceof BlockItem blockItem) {
            return isSaplingBlock(blockItem.getBlock());
        }
        return false;
    }

    public static boolean isSaplingBlock(Block block) {
        return block.defaultBlockState().is(BlockTags.SAPLINGS);
    }

    private static boolean isPlantableCropItem(ItemStack stack) {
        Item item = stack.getItem();
        if (item == Items.CARROT || item == Items.POTATO || item == Items.SWEET_BERRIES) {
            return true;
        }
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
        if (SlavesConfig.isExtraSeedItem(itemId)) {
            return true;
        }
        if (item instanceof BlockItem blockItem) {
            return isPlantableCropBlock(blockItem.getBlock());
        }
        return false;
    }

    /**
     * Saplings are rejected first, so a sapling block that also extends a crop class never counts
     * as a crop here. This keeps the sapling and crop groups apart.
     */
    private static boolean isPlantableCropBlock(Block block) {
        if (isSaplingBlock(block)) {
            return false;
        }
        return block instanceof CropBlock
                || block instanceof StemBlock
                || block instanceof NetherWartBlock
                || block instanceof PitcherCropBlock
                || block instanceof TorchflowerCropBlock
                || block instanceof SweetBerryBushBlock
                || isTallPlantBlock(block);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }
}
