/*
 * Holds one line of the storage grid: an item stack with a long count, or a crafting request for
 * an item. Craft requests always carry a count of zero and a one-item stack. A request with a
 * recipe id is a recipe craft, and one without is a processing request. STREAM_CODEC sends entries
 * over the network with the recipe id as an optional field.
 */
package cz.bravafen.storage;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Read-only snapshot of a single stack in the storage grid.
 */
public record StorageEntry(ItemStack stack, long count, boolean craftRequest,
                           @Nullable ResourceLocation craftRecipeId) {

    /**
     * Encoder and decoder must keep the same field order: stack, count, request flag, id presence
     * flag, then the id if present.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageEntry> STREAM_CODEC =
            StreamCodec.of(
                    (buf, entry) -> {
                        ItemStack.STREAM_CODEC.encode(buf, entry.stack);
                        // The count is written as a variable-length long, so small counts take
                        // fewer bytes.
                        buf.writeVarLong(entry.count);
                        buf.writeBoolean(entry.craftRequest);
                        buf.writeBoolean(entry.craftRecipeId != null);
                        if (entry.craftRecipeId != null) {
                            ResourceLocation.STREAM_CODEC.encode(buf, entry.craftRecipeId);
                        }
                    },
                    buf -> {
                        ItemStack stack = ItemStack.STREAM_CODEC.decode(buf);
                        long count = buf.readVarLong();
                        boolean craftRequest = buf.readBoolean();
                        ResourceLocation craftRecipeId = buf.readBoolean()
                                ? ResourceLocation.STREAM_CODEC.decode(buf)
                                : null;
                        return new StorageEntry(stack, count, craftRequest, craftRecipeId);
                    });

    public StorageEntry(ItemStack stack, long count) {
        this(stack, count, false, null);
    }

    public static StorageEntry craftRequest(ItemStack stack, ResourceLocation recipeId) {
        // Copies the stack down to one item and records the recipe; the count of zero marks that
        // nothing is stored.
        return new StorageEntry(stack.copyWithCount(1), 0L, true, recipeId);
    }

    public static StorageEntry processingRequest(ItemStack stack) {
        return new StorageEntry(stack.copyWithCount(1), 0L, true, null);
    }

    public boolean isProcessingRequest() {
        // A request with no recipe id is treated as a processing request.
        return craftRequest && craftRecipeId == null;
    }

    /**
     * Returns a fresh one-item copy, leaving the stored stack untouched.
     */
    public ItemStack displayStack() {
        return stack.copyWithCount(1);
    }
}
