/*
 * Lets a client rename the slave shown in its open slave menu. The server applies the name only if
 * the sender's current menu is a SlaveMenu with the same container id and that menu still reports
 * itself valid for the player.
 */
package cz.bravafen.network.payload;

import cz.bravafen.menu.SlaveMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RenameSlavePayload(int containerId, String name) implements CustomPacketPayload {
    public static final Type<RenameSlavePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("slaves", "rename_slave"));
    /**
     * The name is a plain UTF-8 string with the codec's default length limit.
     */
    public static final StreamCodec<FriendlyByteBuf, RenameSlavePayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT,
        RenameSlavePayload::containerId,
        ByteBufCodecs.STRING_UTF8,
        RenameSlavePayload::name,
        RenameSlavePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(RenameSlavePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            if (!(player.containerMenu instanceof SlaveMenu menu)) {
                return;
            }
            // Matching the container id ties the request to the menu instance it was sent from. A
            // rename for a menu that has since been closed and reopened carries the old id and is
            // dropped.
            if (menu.containerId != payload.containerId()) {
                return;
            }
            if (!menu.stillValid(player)) {
                return;
            }
            // The name is passed exactly as received; this handler does no trimming or length
            // check of its own.
            menu.getSlave().renameFromGui(payload.name());
        });
    }
}
