/*
 * A client request that carries only a container id and asks the server to send the storage
 * contents again. The handler drops the request unless the sender is a server player whose open
 * menu is a StorageMenu with that id. When it matches, the handler calls syncStorageToPlayer,
 * which answers the request.
 */
package cz.bravafen.network.payload;

import cz.bravafen.menu.StorageMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StorageRequestSyncPayload(int containerId) implements CustomPacketPayload {
    public static final Type<StorageRequestSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("slaves", "storage_request_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StorageRequestSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, StorageRequestSyncPayload::containerId,
            StorageRequestSyncPayload::new);

    public static void handleServer(StorageRequestSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            if (!(player.containerMenu instanceof StorageMenu menu)) {
                return;
            }
            // A stale id from a menu that has since been closed or reopened is ignored, so
            // contents are never sent for the wrong screen.
            if (menu.containerId != payload.containerId()) {
                return;
            }
            menu.syncStorageToPlayer(player);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
