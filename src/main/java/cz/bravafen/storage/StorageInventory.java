/*
 * Stores any number of items as entries that pair a one-item copy of the stack with a long count,
 * so totals can go past normal stack limits. Deposits add to the entry with the same item and
 * components, or append a new one. Withdrawals return at most one stack and remove entries that
 * reach zero. deposit and load both end with consolidate, and save writes the state as an "Items"
 * list of Item/Count pairs.
 */
package cz.bravafen.storage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * Unlimited item storage that keeps one normalized template per distinct item with a long count.
 */
public final class StorageInventory {
    private static final String TAG_ITEMS = "Items";

    private final List<StoredStack> items = new ArrayList<>();

    public long getStoredCount(final ItemStack template) {
        if (template.isEmpty()) {
            return 0L;
        }
        // Matching ignores the template's own count, so a stack of 5 and a stack of 1 of the same
        // item both read the full stored total.
        final StoredStack stored = findStored(template);
        return stored != null ? stored.count : 0L;
    }

    public List<StorageEntry> getSortedEntries() {
        final List<StorageEntry> entries = new ArrayList<>(this.items.size());
        for (final StoredStack stored : this.items) {
            if (stored.count > 0L) {
                entries.add(new StorageEntry(stored.stack.copy(), stored.count));
            }
        }
        // Sorts alphabetically by display name, then by the item's string form, so two items that
        // share a name still come out in a fixed order.
        entries.sort(Comparator.comparing((StorageEntry entry) -> entry.stack().getHoverName().getString())
                .thenComparing(entry -> entry.stack().getItem().toString()));
        return entries;
    }

    /**
     * @return any overflow that could not be stored (always empty for this unlimited model)
     */
    public ItemStack deposit(final ItemStack stack) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        final StoredStack existing = findStored(stack);
        if (existing != null) {
            existing.count += stack.getCount();
        } else {
            this.items.add(new StoredStack(normalize(stack), stack.getCount()));
        }
        // Keeps one entry per distinct item after every deposit.
        consolidate();
        return ItemStack.EMPTY;
    }

    public ItemStack withdraw(final ItemStack template, final int amount) {
        if (template.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        final StoredStack stored = findStored(template);
        if (stored == null || stored.count <= 0L) {
            return ItemStack.EMPTY;
        }

        // The amount is capped by the stored count, the request and one stack's size. With 100
        // stored, a request of 64 and a max stack size of 16, take is 16 and 84 remain. The cast
        // holds because the result never exceeds amount, which is an int.
        final int take = (int) Math.min(Math.min(stored.count, amount), template.getMaxStackSize());
        stored.count -= take;
        final ItemStack result = stored.stack.copy();
        result.setCount(take);
        // Removing emptied entries keeps isEmpty and the matching methods from seeing spent items.
        if (stored.count <= 0L) {
            this.items.remove(stored);
        }
        return result;
    }

    /**
     * Scans in list order, not the sorted order of getSortedEntries. Returns a one-item copy of
     * the first positive entry the matcher accepts, or null when none matches.
     */
    @Nullable
    public ItemStack findMatchingTemplate(final Predicate<ItemStack> matcher) {
        for (final StoredStack stored : this.items) {
            if (stored.count > 0L && matcher.test(stored.stack)) {
                return stored.stack.copyWithCount(1);
            }
        }
        return null;
    }

    public long countMatching(final Predicate<ItemStack> matcher) {
        long total = 0L;
        for (final StoredStack stored : this.items) {
            if (stored.count > 0L && matcher.test(stored.stack)) {
                total += stored.count;
            }
        }
        return total;
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    /**
     * Splits each entry into stacks no bigger than its max size, then clears the storage. For
     * example, 130 items with a max of 64 become stacks of 64, 64 and 2.
     */
    public NonNullList<ItemStack> createDropStacks() {
        final NonNullList<ItemStack> drops = NonNullList.create();
        for (final StoredStack stored : this.items) {
            long remaining = stored.count;
            while (remaining > 0L) {
                final int amount = (int) Math.min(remaining, stored.stack.getMaxStackSize());
                final ItemStack drop = stored.stack.copy();
                drop.setCount(amount);
                drops.add(drop);
                remaining -= amount;
            }
        }
        this.items.clear();
        return drops;
    }

    public void save(final CompoundTag tag, final HolderLookup.Provider registries) {
        final ListTag list = new ListTag();
        for (final StoredStack stored : this.items) {
            if (stored.count <= 0L) {
                continue;
            }
            final CompoundTag itemTag = new CompoundTag();
            itemTag.put("Item", stored.stack.saveOptional(registries));
            itemTag.putLong("Count", stored.count);
            list.add(itemTag);
        }
        tag.put(TAG_ITEMS, list);
    }

    public void load(final CompoundTag tag, final HolderLookup.Provider registries) {
        this.items.clear();
        // getList with TAG_COMPOUND yields a list of compounds, or an empty list when the stored
        // list holds another type, which is what makes the cast below hold.
        final ListTag list = tag.getList(TAG_ITEMS, Tag.TAG_COMPOUND);
        for (final Tag raw : list) {
            final CompoundTag itemTag = (CompoundTag) raw;
            final ItemStack stack = ItemStack.parseOptional(registries, itemTag.getCompound("Item"));
            if (stack.isEmpty()) {
                continue;
            }
            final long count = itemTag.getLong("Count");
            if (count <= 0L) {
                continue;
            }
            // Loaded stacks are normalized to count 1 because the real amount is kept in the
            // separate long Count.
            this.items.add(new StoredStack(normalize(stack), count));
        }
        consolidate();
    }

    /**
     * Rebuilds the list by skipping non-positive counts and folding each entry into the first
     * earlier one with the same item and components, keeping first-seen order. For example,
     * entries A×3, B×0, A×2 become a single A×5.
     */
    private void consolidate() {
        final List<StoredStack> merged = new ArrayList<>();
        for (final StoredStack stored : this.items) {
            if (stored.count <= 0L) {
                continue;
            }
            boolean added = false;
            for (final StoredStack combined : merged) {
                if (ItemStack.isSameItemSameComponents(combined.stack, stored.stack)) {
                    combined.count += stored.count;
                    added = true;
                    break;
                }
            }
            if (!added) {
                merged.add(new StoredStack(stored.stack.copy(), stored.count));
            }
        }
        this.items.clear();
        this.items.addAll(merged);
    }

    @Nullable
    private StoredStack findStored(final ItemStack stack) {
        for (final StoredStack stored : this.items) {
            if (ItemStack.isSameItemSameComponents(stored.stack, stack)) {
                return stored;
            }
        }
        return null;
    }

    private static ItemStack normalize(final ItemStack stack) {
        final ItemStack normalized = stack.copy();
        normalized.setCount(1);
        return normalized;
    }

    private static final class StoredStack {
        private final ItemStack stack;
        private long count;

        private StoredStack(final ItemStack stack, final long count) {
            this.stack = stack;
            this.count = count;
        }
    }
}
