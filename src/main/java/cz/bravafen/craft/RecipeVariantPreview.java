/*
 * Holds one recipe variant for display, together with its network codec. encode writes the recipe
 * id, type id, result, slot count, each slot's option count and stacks, then width, height and the
 * shapeless flag. decode reads them back in exactly that order, so the two methods must change
 * together. LIST_STREAM_CODEC sends a whole list using the same per-entry codec.
 */
package cz.bravafen.craft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * ingredientSlots holds one list of option stacks per grid slot, and width and height give the
 * recipe's shape.
 */
public record RecipeVariantPreview(
        ResourceLocation recipeId,
        ResourceLocation recipeTypeId,
        ItemStack result,
        List<List<ItemStack>> ingredientSlots,
        int width,
        int height,
        boolean shapeless
) {
    public static final StreamCodec<RegistryFriendlyByteBuf, RecipeVariantPreview> STREAM_CODEC = StreamCodec.of(
            RecipeVariantPreview::encode,
            RecipeVariantPreview::decode
    );

    private static void encode(RegistryFriendlyByteBuf buf, RecipeVariantPreview preview) {
        ResourceLocation.STREAM_CODEC.encode(buf, preview.recipeId());
        ResourceLocation.STREAM_CODEC.encode(buf, preview.recipeTypeId());
        // The result goes through STREAM_CODEC, which does not accept empty stacks. Options use
        // OPTIONAL_STREAM_CODEC, which does.
        ItemStack.STREAM_CODEC.encode(buf, preview.result());
        buf.writeVarInt(preview.ingredientSlots().size());
        for (List<ItemStack> options : preview.ingredientSlots()) {
            buf.writeVarInt(options.size());
            for (ItemStack stack : options) {
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
            }
        }
        buf.writeVarInt(preview.width());
        buf.writeVarInt(preview.height());
        buf.writeBoolean(preview.shapeless());
    }

    private static RecipeVariantPreview decode(RegistryFriendlyByteBuf buf) {
        ResourceLocation recipeId = ResourceLocation.STREAM_CODEC.decode(buf);
        ResourceLocation recipeTypeId = ResourceLocation.STREAM_CODEC.decode(buf);
        ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
        // The slot count is whatever the sender wrote, not a fixed nine. The decoded lists are
        // wrapped with List.copyOf and so cannot be modified.
        int slotCount = buf.readVarInt();
        List<List<ItemStack>> slots = new ArrayList<>(slotCount);
        for (int i = 0; i < slotCount; i++) {
            int optionCount = buf.readVarInt();
            List<ItemStack> options = new ArrayList<>(optionCount);
            for (int j = 0; j < optionCount; j++) {
                options.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
            }
            slots.add(List.copyOf(options));
        }
        int width = buf.readVarInt();
        int height = buf.readVarInt();
        boolean shapeless = buf.readBoolean();
        return new RecipeVariantPreview(recipeId, recipeTypeId, result, List.copyOf(slots), width, height, shapeless);
    }

    /**
     * Must stay below STREAM_CODEC, because static fields initialize in text order and apply on a
     * codec that is still null would throw.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<RecipeVariantPreview>> LIST_STREAM_CODEC =
            STREAM_CODEC.apply(ByteBufCodecs.list());
}
