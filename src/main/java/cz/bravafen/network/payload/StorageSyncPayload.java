/*
 * Sends the storage entries for one StorageMenu from the server to the client, keyed by container
 * id. On the client, the handler replaces the menu's entries through updateClientEntries. It does
 * so only when the player's open menu is a StorageMenu with a matching id, and drops the payload
 * otherwise.
 */
package cz.bravafen.network.payload;

import cz.bravafen.menu.StorageMenu;
import cz.bravafen.storage.StorageEntry;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StorageSyncPayload(int containerId, List<StorageEntry> entries) implements CustomPacketPayload {
    public static final Type<StorageSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("slaves", "storage_sync"));

    /**
     * The entries are encoded as a length-prefixed list of StorageEntry values.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, StorageSyncPayload::containerId,
            StorageEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), StorageSyncPayload::entries,
            StorageSyncPayload::new);

    /**
     * Returns a copy aimed at another menu; the new record refers to the same entries list, not a
     * copy of it.
     */
    public StorageSyncPayload withContainerId(int containerId) {
        return new StorageSyncPayload(containerId, this.entries);
    }

    public static void handleClient(StorageSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player().containerMenu instanceof StorageMenu menu)) {
                return;
            }
            // A sync that arrives after the player switched menus is discarded so the new screen
            // keeps its own contents.
            if (menu.containerId != payload.containerId()) {
                return;
            }
            menu.updateClientEntries(payload.entries());
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
