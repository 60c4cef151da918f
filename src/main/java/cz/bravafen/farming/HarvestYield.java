package cz.bravafen.farming;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Applies a harvest yield multiplier to a list of drops.
 */
public final class HarvestYield {
    private HarvestYield() {
    }

    /**
     * Scales each non-empty drop stack by {@code multiplier}, rounding down
     * but never below the original count. Empty stacks are left out of the
     * scaled list. A multiplier of 1.0 or less returns the list unchanged.
     */
    public static List<ItemStack> applyMultiplier(List<ItemStack> drops, double multiplier) {
        // Returns the same list instance, with any empty stacks still in it.
        if (multiplier <= 1.0) {
            return drops;
        }
        List<ItemStack> scaled = new ArrayList<>(drops.size());
        for (ItemStack drop : drops) {
            if (drop.isEmpty()) {
                continue;
            }
            // Works on a copy so the caller's stacks keep their counts.
            ItemStack copy = drop.copy();
            // Rounds down; for example, 3 × 1.5 = 4.5 becomes 4.
            int scaledCount = (int) Math.floor(copy.getCount() * multiplier);
            if (scaledCount < copy.getCount()) {
                scaledCount = copy.getCount();
            }
            copy.setCount(scaledCount);
            scaled.add(copy);
        }
        return scaled;
    }
}
