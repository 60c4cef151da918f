package cz.bravafen.storage;

import cz.bravafen.world.PlayerNetworkStorageData;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;

/**
 * Entrypoint for reading and mutating network storage.
 *
 * <p>Storage is identified by the network owner's UUID.
 */
public final class PlayerNetworkStorage {

    /** Shared empty inventory returned when no level or identity is given. */
    private static final StorageInventory EMPTY = new StorageInventory();

    private PlayerNetworkStorage() {}

    public static StorageInventory get(ServerLevel level, UUID identity) {
        // Storage is created on first lookup for an identity.
        return PlayerNetworkStorageData.getGlobal(level).getOrCreate(identity);
    }

    /** Never returns null. */
    public static StorageInventory getOrEmpty(@Nullable ServerLevel level, @Nullable UUID identity) {
        // The same EMPTY instance goes to every such caller and is not part of the saved data.
        if (identity == null || level == null) return EMPTY;
        return get(level, identity);
    }

    /**
     * Must follow any mutation, or the change is not saved.
     */
    public static void markDirty(ServerLevel level) {
        PlayerNetworkStorageData.getGlobal(level).setDirty();
    }
}
