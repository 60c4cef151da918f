/*
 * Decides whether an item stack may go into a feed slot: a fixed set of vanilla crops and foods
 * plus the mod's rift berry are accepted, and empty stacks are always refused.
 */
package cz.bravafen.farming;

import cz.bravafen.registry.ModItems;

import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FeedSlotHelper {
    /**
     * Set.of makes this set unmodifiable, so a new feed item has to be added to this list or to
     * the extra check in canUseAsFeed.
     */
    private static final Set<Item> FEED_ITEMS = Set.of(
            Items.WHEAT,
            Items.WHEAT_SEEDS,
            Items.CARROT,
            Items.POTATO,
            Items.BEETROOT,
            Items.DANDELION,
            Items.GOLDEN_CARROT,
            Items.HAY_BLOCK,
            Items.GOLDEN_APPLE
    );

    private FeedSlotHelper() {
    }

    public static boolean canUseAsFeed(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        return FEED_ITEMS.contains(stack.getItem()) || stack.is(ModItems.RIFT_BERRY.get());
    }
}
