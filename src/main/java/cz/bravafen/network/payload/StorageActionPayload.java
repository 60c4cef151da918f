/*
 * Carries one click or button action on a storage grid from client to server, with the container
 * id and an item stack naming the grid entry involved. The server hands the action to the open
 * StorageMenu when the container id matches, and drops it otherwise.
 */
package cz.bravafen.network.payload;

import cz.bravafen.menu.StorageMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StorageActionPayload(int containerId, Interaction interaction, ItemStack template) implements CustomPacketPayload {
    public static final Type<StorageActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("slaves", "storage_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageActionPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT,
        StorageActionPayload::containerId,
        ByteBufCodecs.STRING_UTF8.map(Interaction::valueOf, Interaction::name),
        StorageActionPayload::interaction,
        ItemStack.OPTIONAL_STREAM_CODEC,
        StorageActionPayload::template,
        StorageActionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(StorageActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The player is not required to be a ServerPlayer here; only the menu type and
            // container id are checked.
            if (!(context.player().containerMenu instanceof StorageMenu menu) || menu.containerId != payload.containerId()) {
                return;
            }
            menu.handleGridInteraction(payload.interaction(), payload.template());
        });
    }

    /**
     * The names of these constants are part of the wire format.
     */
    public enum Interaction {
        PICKUP_OR_SET_DOWN,
        SPLIT_OR_PLACE_SINGLE,
        SHIFT_CLICK,
        PICKUP_SINGLE,
        ROLL_DOWN,
        CLEAR_CRAFTING_TO_INVENTORY,
        CLEAR_CRAFTING_TO_NETWORK
    }
}
