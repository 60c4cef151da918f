/*
 * Holds the per-face settings of a pipe endpoint: its transfer mode, its filter mode, an I/O
 * switch and an 18-slot item filter. isOperational and allowsImport read these fields to decide
 * whether the endpoint acts and which stacks it lets through. save and load write the same fields
 * to and read them from a CompoundTag.
 */
package cz.bravafen.pipe;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public final class PipeEndpointConfig {
    /**
     * Fixed length of the filter list; save and load use it as the bound on slot indices.
     */
    public static final int FILTER_SLOT_COUNT = 18;

    private PipeEndpointMode mode = PipeEndpointMode.INSERT;
    private PipeFilterMode filterMode = PipeFilterMode.BLOCK;
    private boolean ioEnabled = false;
    private final NonNullList<ItemStack> filter = NonNullList.withSize(FILTER_SLOT_COUNT, ItemStack.EMPTY);

    public PipeEndpointMode getMode() {
        return mode;
    }

    public void setMode(PipeEndpointMode mode) {
        this.mode = mode;
    }

    public PipeFilterMode getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(PipeFilterMode filterMode) {
        this.filterMode = filterMode;
    }

    public boolean isIoEnabled() {
        return ioEnabled;
    }

    public void setIoEnabled(boolean ioEnabled) {
        this.ioEnabled = ioEnabled;
    }

    /**
     * The endpoint acts only when I/O is switched on and the mode is not DISABLED, so turning I/O
     * off keeps the chosen mode.
     */
    public boolean isOperational() {
        return ioEnabled && mode != PipeEndpointMode.DISABLED;
    }

    public boolean usesImportFilterMode() {
        return mode == PipeEndpointMode.EXTRACT;
    }

    /**
     * Returns the live list rather than a copy, so writes to it change this config directly.
     */
    public NonNullList<ItemStack> getFilter() {
        return filter;
    }

    public boolean hasImportFilter() {
        for (ItemStack filterStack : filter) {
            if (!filterStack.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty stack is always refused. With no filter entries, BLOCK lets everything through and
     * ALLOW lets nothing through. Otherwise ALLOW needs a match and BLOCK needs no match. A match
     * compares the item only, through ItemStack.isSameItem. For example, with one filter stack of
     * some item in ALLOW mode, a stack of that item passes and any other item fails.
     */
    public boolean allowsImport(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        boolean matches = false;
        for (ItemStack filterStack : filter) {
            if (!filterStack.isEmpty() && ItemStack.isSameItem(filterStack, stack)) {
                matches = true;
                break;
            }
        }
        if (!hasImportFilter()) {
            return filterMode == PipeFilterMode.BLOCK;
        }
        return filterMode == PipeFilterMode.ALLOW ? matches : !matches;
    }

    @Deprecated
    public boolean accepts(ItemStack stack) {
        // In EXTRACT mode this applies the filter; in any other mode it accepts every non-empty
        // stack.
        return mode == PipeEndpointMode.EXTRACT ? allowsImport(stack) : !stack.isEmpty();
    }

    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putString("Mode", mode.name());
        tag.putString("FilterMode", filterMode.name());
        tag.putBoolean("IoEnabled", ioEnabled);

        ListTag filters = new ListTag();
        // Only occupied slots are written, each tagged with its index, so an empty slot leaves no
        // entry.
        for (int slot = 0; slot < FILTER_SLOT_COUNT; slot++) {
            ItemStack stack = filter.get(slot);
            if (!stack.isEmpty()) {
                CompoundTag stackTag = new CompoundTag();
                stackTag.putInt("Slot", slot);
                filters.add(stack.save(registries, stackTag));
            }
        }
        // When every slot is empty the Filter key is left out, and load then leaves all slots
        // empty.
        if (!filters.isEmpty()) {
            tag.put("Filter", filters);
        }
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        // All slots are reset to EMPTY before reading, so a slot missing from the tag does not
        // keep an earlier stack.
        filter.clear();
        for (int slot = 0; slot < FILTER_SLOT_COUNT; slot++) {
            filter.set(slot, ItemStack.EMPTY);
        }

        // A missing key keeps the field's current value. An unknown name makes valueOf throw
        // IllegalArgumentException.
        if (tag.contains("Mode")) {
            mode = PipeEndpointMode.valueOf(tag.getString("Mode"));
        }
        if (tag.contains("FilterMode")) {
            filterMode = PipeFilterMode.fromLegacyName(tag.getString("FilterMode"));
        }
        if (tag.contains("IoEnabled")) {
            ioEnabled = tag.getBoolean("IoEnabled");
        }

        if (tag.contains("Filter", Tag.TAG_LIST)) {
            ListTag filters = tag.getList("Filter", Tag.TAG_COMPOUND);
            for (Tag entry : filters) {
                CompoundTag stackTag = (CompoundTag) entry;
                int slot = stackTag.getInt("Slot");
                // Entries whose Slot lies outside 0 to 17 are skipped instead of failing.
                if (slot >= 0 && slot < FILTER_SLOT_COUNT) {
                    filter.set(slot, ItemStack.parseOptional(registries, stackTag));
                }
            }
        }
    }
}
