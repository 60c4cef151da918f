// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

// Stand-in for the connection: payload handlers by id and direction, and the one server player that
// the local client is connected as (set by the host). Payloads are handed over as objects, not
// encoded. Server-bound ones run with that server player as context player; client-bound ones run
// with Minecraft.getInstance().player. With no registered handler, no connection or no client player, nothing happens.
public final class NetworkRegistry {
    private static final Map<ResourceLocation, IPayloadHandler<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, IPayloadHandler<?>> TO_SERVER = new HashMap<>();
    @Nullable private static ServerPlayer connectedPlayer;

    private NetworkRegistry() {}

    // A later registration of the same id replaces the earlier one (a test may load the mod again).
    static void register(ResourceLocation id, @Nullable IPayloadHandler<?> toClient, @Nullable IPayloadHandler<?> toServer) {
        TO_CLIENT.remove(id);
        TO_SERVER.remove(id);
        if (toClient != null) TO_CLIENT.put(id, toClient);
        if (toServer != null) TO_SERVER.put(id, toServer);
    }

    public static void setConnectedPlayer(@Nullable ServerPlayer player) { connectedPlayer = player; }
    @Nullable public static ServerPlayer getConnectedPlayer() { return connectedPlayer; }

    public static void clear() {
        TO_CLIENT.clear();
        TO_SERVER.clear();
        connectedPlayer = null;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        if (connectedPlayer != null) handle(TO_SERVER, payload, connectedPlayer, false);
    }

    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        if (player != null && player == connectedPlayer && Minecraft.getInstance().player != null) handle(TO_CLIENT, payload, Minecraft.getInstance().player, true);
    }

    @SuppressWarnings("unchecked")
    private static void handle(Map<ResourceLocation, IPayloadHandler<?>> handlers, CustomPacketPayload payload, Player player, boolean clientbound) {
        IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) handlers.get(payload.type().id());
        if (handler == null) return;
        handler.handle(payload, new IPayloadContext() {
            @Override public Player player() { return player; }
            @Override public boolean isClientbound() { return clientbound; }
            @Override public void reply(CustomPacketPayload answer) {
                if (clientbound) sendToServer(answer); else sendToClient((ServerPlayer) player, answer);
            }
        });
    }
}
