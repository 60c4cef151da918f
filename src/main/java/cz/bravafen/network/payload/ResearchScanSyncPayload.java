/*
 * Sends the research terminal's scan progress from server to client: which recipe is being
 * scanned, if any, with seconds remaining and total. The client applies it only to an open
 * ResearchTerminalMenu with the matching container id.
 */
package cz.bravafen.network.payload;

import cz.bravafen.craft.UnlockedRecipeEntry;
import cz.bravafen.menu.ResearchTerminalMenu;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ResearchScanSyncPayload(int containerId, Optional<ResourceLocation> scanningRecipeId, int secondsRemaining, int secondsTotal) implements CustomPacketPayload {
    public static final Type<ResearchScanSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("slaves", "research_scan_sync"));
    /**
     * The recipe id is optional on the wire, so an idle terminal can be described without an id;
     * both second counts are variable-length ints.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ResearchScanSyncPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT,
        ResearchScanSyncPayload::containerId,
        UnlockedRecipeEntry.OPTIONAL_ID_CODEC,
        ResearchScanSyncPayload::scanningRecipeId,
        ByteBufCodecs.VAR_INT,
        ResearchScanSyncPayload::secondsRemaining,
        ByteBufCodecs.VAR_INT,
        ResearchScanSyncPayload::secondsTotal,
        ResearchScanSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleClient(ResearchScanSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player().containerMenu instanceof ResearchTerminalMenu menu)) {
                // The packet is ignored if the player has closed the terminal or opened another
                // menu.
                return;
            }
            if (menu.containerId != payload.containerId()) {
                return;
            }
            // An absent id reaches the menu as null, together with whatever second counts were
            // sent: for example, empty, 0, 0 becomes null, 0, 0.
            menu.updateClientScanState(payload.scanningRecipeId().orElse(null), payload.secondsRemaining(), payload.secondsTotal());
        });
    }
}
