/*
 * Carries the night vision goggles stack worn by one entity, identified by its network id, from
 * server to client. On the client the handler sends the stack to the local slot sync when the id
 * is the local player's, and records it as that remote entity's equipment otherwise.
 */
package cz.bravafen.network.payload;

import cz.bravafen.client.NightVisionGogglesClient;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record NightVisionGogglesSlotSyncPayload(int entityId, ItemStack stack) implements CustomPacketPayload {
    public static final Type<NightVisionGogglesSlotSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("slaves", "nightvision_googles_slot_sync"));
    /**
     * OPTIONAL_STREAM_CODEC also encodes an empty stack, so the payload can report that an entity
     * no longer wears anything.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NightVisionGogglesSlotSyncPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT,
        NightVisionGogglesSlotSyncPayload::entityId,
        ItemStack.OPTIONAL_STREAM_CODEC,
        NightVisionGogglesSlotSyncPayload::stack,
        NightVisionGogglesSlotSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClient(NightVisionGogglesSlotSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            // Before the client has a player, or for any other entity id, the stack is stored as
            // remote equipment under the given id.
            if (minecraft.player != null && payload.entityId() == minecraft.player.getId()) {
                NightVisionGogglesClient.applySlotSync(payload.stack());
                return;
            }
            NightVisionGogglesClient.setRemoteEquipped(payload.entityId(), payload.stack());
        });
    }
}
