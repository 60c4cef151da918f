/*
 * Carries the stacks of a crafting recipe from client to server so the open StorageMenu can
 * arrange its crafting grid from them. The encoder always writes exactly nine stacks, so the
 * server decodes a nine-entry list whatever length the sender built. The server handler passes
 * that list to transferRecipe, but only when the player's open menu is a StorageMenu with the same
 * container id.
 */
package cz.bravafen.network.payload;

import cz.bravafen.menu.StorageMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StorageCraftingRecipeTransferPayload(int containerId, List<ItemStack> recipeItems) implements CustomPacketPayload {
    public static final Type<StorageCraftingRecipeTransferPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("slaves", "storage_crafting_recipe_transfer"));

    /**
     * Size of a 3x3 crafting grid; entries past the ninth are dropped when encoding.
     */
    private static final int CRAFTING_GRID_SIZE = 9;

    public static final StreamCodec<RegistryFriendlyByteBuf, StorageCraftingRecipeTransferPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, StorageCraftingRecipeTransferPayload::containerId,
            ByteBufCodecs.collection(ArrayList::new, ItemStack.OPTIONAL_STREAM_CODEC),
            StorageCraftingRecipeTransferPayload::normalizedRecipeItems,
            StorageCraftingRecipeTransferPayload::new);

    // Always encodes exactly one stack per crafting grid slot, padding with empty stacks
    private static List<ItemStack> normalizedRecipeItems(StorageCraftingRecipeTransferPayload payload) {
        // Slot positions are kept: for four stacks with the third empty, the result is a, b,
        // EMPTY, d followed by five EMPTY, and a list of twelve loses its last three.
        List<ItemStack> normalized = new ArrayList<>(CRAFTING_GRID_SIZE);
        for (int i = 0; i < CRAFTING_GRID_SIZE; i++) {
            if (i < payload.recipeItems().size() && !payload.recipeItems().get(i).isEmpty()) {
                normalized.add(payload.recipeItems().get(i));
            } else {
                normalized.add(ItemStack.EMPTY);
            }
        }
        return normalized;
    }

    public static void handleServer(StorageCraftingRecipeTransferPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player().containerMenu instanceof StorageMenu menu)) {
                return;
            }
            if (menu.containerId != payload.containerId()) {
                return;
            }
            // Matching the container id keeps the recipe from going into a different menu than the
            // one the client filled.
            menu.transferRecipe(payload.recipeItems());
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
