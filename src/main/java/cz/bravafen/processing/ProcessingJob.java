/*
 * Tracks one production order for a single product type: how many pieces are still owed, the total
 * ordered, how many ingredients have gone out, and the game time of the last progress. The public
 * constructor starts an order and addAmount enlarges it. save writes the order to an NBT tag and
 * load reads it back. load returns null instead of a job when the tag has no product or nothing
 * left to make, so callers must handle null.
 */
package cz.bravafen.processing;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class ProcessingJob {
    public final ItemStack product;
    /** Kusy, ktere se jeste musi vyrobit. */
    public int remaining;
    /** Celkove pozadovane mnozstvi; nikdy mensi nez remaining. */
    public int targetAmount;
    public int ingredientsSent;
    public long lastProgressGameTime;

    public ProcessingJob(ItemStack product, int amount, long gameTime) {
        // Only a one-item copy is kept, so the stack identifies the item type; every quantity
        // lives in the int fields.
        this.product = product.copyWithCount(1);
        // A zero or negative request still creates an order for one piece.
        this.targetAmount = Math.max(1, amount);
        this.remaining = targetAmount;
        this.ingredientsSent = 0;
        this.lastProgressGameTime = gameTime;
    }

    private ProcessingJob(ItemStack product, int remaining, int targetAmount, int ingredientsSent, long lastProgressGameTime) {
        this.product = product.copyWithCount(1);
        this.remaining = remaining;
        // Restores the rule targetAmount >= remaining even when a saved tag holds a smaller
        // target; a negative sent count is clamped to 0.
        this.targetAmount = Math.max(targetAmount, remaining);
        this.ingredientsSent = Math.max(0, ingredientsSent);
        this.lastProgressGameTime = lastProgressGameTime;
    }

    /** Kolik craftu zbyva, kdyz jeden craft udela {@code resultPerCraft} kusu. */
    public int craftsStillNeeded(int resultPerCraft) {
        // A result size of zero or less is treated as 1, so the division below can never divide by
        // zero.
        int rpc = Math.max(1, resultPerCraft);
        int debt = Math.max(0, remaining);
        if (debt <= 0) {
            return 0;
        }
        // Ceiling division: with remaining 7 and 3 pieces per craft, (7 + 2) / 3 = 3 crafts; the
        // last craft overshoots by 2.
        return (debt + rpc - 1) / rpc;
    }

    /** Kolik surovin jeste zbyva poslat do stroje. */
    public int ingredientsStillNeeded() {
        // Capped both by what is still owed and by target minus already sent: target 10, sent 4,
        // remaining 8 gives 6. If sent exceeds target, the result is 0 rather than negative.
        return Math.max(0, Math.min(remaining, targetAmount - ingredientsSent));
    }

    public void addAmount(int amount, long gameTime) {
        // Negative amounts add nothing but still refresh lastProgressGameTime.
        int add = Math.max(0, amount);
        remaining += add;
        targetAmount += add;
        lastProgressGameTime = gameTime;
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.put("Product", product.saveOptional(registries));
        tag.putInt("Remaining", remaining);
        tag.putInt("TargetAmount", targetAmount);
        tag.putInt("IngredientsSent", ingredientsSent);
        tag.putLong("LastProgress", lastProgressGameTime);
        return tag;
    }

    public static ProcessingJob load(CompoundTag tag, HolderLookup.Provider registries) {
        ItemStack product = ItemStack.parseOptional(registries, tag.getCompound("Product"));
        if (product.isEmpty()) {
            return null;
        }
        int remaining = tag.getInt("Remaining");
        if (remaining <= 0) {
            return null;
        }
        // A tag without TargetAmount falls back to remaining; the private constructor then raises
        // any smaller value to remaining.
        int target = tag.contains("TargetAmount") ? tag.getInt("TargetAmount") : remaining;
        int sent = tag.getInt("IngredientsSent");
        return new ProcessingJob(product, remaining, target, sent, tag.getLong("LastProgress"));
    }
}
