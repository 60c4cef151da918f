package cz.bravafen.farming;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/** Counting and withdrawal limits shared by chests, drawers and storage modules. */
public final class SeedStorage {
    private SeedStorage() {}

    /**
     * Matching needs the same item and the same data components.
     */
    public static int countMatchingItems(Container container, ItemStack template) {
        return countMatchingItems(new InvWrapper(container), template);
    }

    public static int countMatchingItems(IItemHandler handler, ItemStack template) {
        int count = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, template)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * At most max, and never so much that fewer than reserve stay behind; 0 when the source holds
     * no more than the reserve.
     */
    public static int maxWithdrawable(int available, int max, int reserve) {
        return Math.max(0, Math.min(max, available - reserve));
    }
}
