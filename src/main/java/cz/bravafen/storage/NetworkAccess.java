/*
 * Gives callers a static entry point for grant checks and changes on a network identity. Every
 * method fetches NetworkAccessData for the given level and delegates to it, so results and
 * persistence follow that class.
 */
package cz.bravafen.storage;

import cz.bravafen.world.NetworkAccessData;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/**
 * Grant checks for network operations.
 */
public final class NetworkAccess {

    private NetworkAccess() {}

    public static boolean canAccess(ServerLevel level, UUID identity, UUID playerUuid) {
        return NetworkAccessData.get(level).canAccess(identity, playerUuid);
    }

    public static boolean grant(ServerLevel level, UUID identity, UUID playerUuid) {
        return NetworkAccessData.get(level).grant(identity, playerUuid);
    }

    public static boolean revoke(ServerLevel level, UUID identity, UUID playerUuid) {
        return NetworkAccessData.get(level).revoke(identity, playerUuid);
    }

    public static Set<UUID> getGrantedPlayers(ServerLevel level, UUID identity) {
        return NetworkAccessData.get(level).getGrantedPlayers(identity);
    }

    public static void clearAll(ServerLevel level, UUID identity) {
        NetworkAccessData.get(level).clearAll(identity);
    }
}
