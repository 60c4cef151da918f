/*
 * Lets a client ask the server to start scanning the recipe variant at a given index in the open
 * research terminal. The server forwards the request only when the sender is a server player whose
 * current menu is a ResearchTerminalMenu with the same container id.
 */
package cz.bravafen.network.payload;

import cz.bravafen.menu.ResearchTerminalMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ResearchUnlockPayload(int containerId, int variantIndex) implements CustomPacketPayload {
    public static final Type<ResearchUnlockPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("slaves", "research_unlock"));
    /**
     * Both fields are variable-length ints: the menu's container id and the position of the chosen
     * variant.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ResearchUnlockPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT,
        ResearchUnlockPayload::containerId,
        ByteBufCodecs.VAR_INT,
        ResearchUnlockPayload::variantIndex,
        ResearchUnlockPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(ResearchUnlockPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            if (!(player.containerMenu instanceof ResearchTerminalMenu menu)) {
                return;
            }
            // A request from a terminal screen that has since been replaced carries a different
            // container id and is dropped.
            if (menu.containerId != payload.containerId()) {
                return;
            }
            // The player is passed along with the index; this handler checks neither, so any rules
            // on the index or on who may scan are left to startScan.
            menu.startScan(player, payload.variantIndex());
        });
    }
}
