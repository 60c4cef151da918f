/*
 * Tracks items taken from a storage inventory during crafting, and withdraws them from storage
 * only when the transaction is closed. The constructor snapshots the stored count of each distinct
 * item in the recipe matrix. Each extract spends one unit from that snapshot and adds it to a
 * per-item used total. Close then withdraws those totals, so calls belong in the order construct,
 * extract, close, as in try-with-resources.
 */
package cz.bravafen.menu.crafting;

import cz.bravafen.storage.StorageInventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class StorageExtractTransaction implements AutoCloseable {
    /**
     * Shared instance whose extract always refuses and whose close does nothing.
     */
    public static final StorageExtractTransaction NOOP = new StorageExtractTransaction(null, null) {
        @Override
        public boolean extract(ItemStack resource, Player player) {
            return false;
        }

        @Override
        public void close() {
        }
    };
    private final StorageInventory inventory;
    /**
     * Holds one entry per distinct item and components in the matrix that has a positive stored
     * count; counts are read once here and never refreshed.
     */
    private final List<TrackedAmount> available = new ArrayList<>();
    private final List<TrackedAmount> used = new ArrayList<>();

    public StorageExtractTransaction(StorageInventory inventory, RecipeMatrixContainer craftingMatrix) {
        this.inventory = inventory;
        if (inventory == null || craftingMatrix == null) {
            return;
        }

        for (int i = 0; i < craftingMatrix.getContainerSize(); i++) {
            ItemStack stack = craftingMatrix.getItem(i);
            // An item in several slots is tracked once, e.g. planks in three slots give a single
            // entry holding the full stored count.
            if (stack.isEmpty() || findTracked(available, stack) != null) {
                continue;
            }

            long amount = inventory.getStoredCount(stack);
            if (amount > 0) {
                available.add(new TrackedAmount(stack.copyWithCount(1), amount));
            }
        }
    }

    public boolean extract(ItemStack resource, Player player) {
        if (inventory == null) {
            return false;
        }

        TrackedAmount tracked = findTracked(available, resource);
        // With a snapshot of 2, the first two extracts succeed and the third returns false.
        if (tracked == null || tracked.amount <= 0) {
            return false;
        }

        tracked.amount--;
        addUsedAmount(resource, 1);
        return true;
    }

    // Extractions are only recorded until now; the storage is withdrawn from here.
    @Override
    public void close() {
        if (inventory == null) {
            return;
        }

        // Repeated extracts of one item are summed, then withdrawn; a withdraw hands out at most
        // one stack, so it repeats until the whole sum is taken.
        for (TrackedAmount tracked : used) {
            for (long left = tracked.amount; left > 0; ) {
                ItemStack taken = inventory.withdraw(tracked.template, (int) left);
                // If storage now holds less than was recorded, the loop stops and the rest stays
                // in storage.
                if (taken.isEmpty()) {
                    break;
                }
                // E.g. a sum of 70 answered with 64 leaves 6 for the next withdraw.
                left -= taken.getCount();
            }
        }
    }

    private void addUsedAmount(ItemStack template, long amount) {
        TrackedAmount tracked = findTracked(used, template);
        if (tracked == null) {
            used.add(new TrackedAmount(template.copyWithCount(1), amount));
            return;
        }

        tracked.amount += amount;
    }

    private static TrackedAmount findTracked(List<TrackedAmount> trackedAmounts, ItemStack stack) {
        for (TrackedAmount tracked : trackedAmounts) {
            // Matches on item and components while ignoring count; the first match wins.
            if (ItemStack.isSameItemSameComponents(tracked.template, stack)) {
                return tracked;
            }
        }

        return null;
    }

    private static final class TrackedAmount {
        private final ItemStack template;
        private long amount;

        private TrackedAmount(ItemStack template, long amount) {
            this.template = template;
            this.amount = amount;
        }
    }
}
