// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The players on the server. placeNewPlayer puts one into its level and posts PlayerLoggedInEvent. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final java.util.Set<UUID> ops = new java.util.HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.closeContainer();
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    public List<ServerPlayer> getPlayers() { return players; }
    @Nullable public ServerPlayer getPlayer(UUID id) { for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player; return null; }
    @Nullable public ServerPlayer getPlayerByName(String name) { for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player; return null; }
    /**
     * Only the id is kept, so every operator gets getOperatorUserPermissionLevel, while Minecraft
     * stores a permission level with each operator entry.
     */
    public void op(com.mojang.authlib.GameProfile profile) { ops.add(profile.getId()); }
    public boolean isOp(com.mojang.authlib.GameProfile profile) { return ops.contains(profile.getId()); }
}
