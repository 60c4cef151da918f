/*
 * Keeps one saved StorageInventory per UUID for the whole server, stored in the overworld's data
 * storage so that every dimension shares it. getOrCreate returns the live inventory object, so
 * callers change the stored contents directly. save writes each non-empty inventory under its UUID
 * string inside "Inventories", and load rebuilds them through StorageInventory.load.
 */
package cz.bravafen.world;

import cz.bravafen.storage.StorageInventory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class PlayerNetworkStorageData extends SavedData {
    private static final String DATA_ID = "slaves_player_network_storage";
    private static final String TAG_INVENTORIES = "Inventories";

    private final Map<UUID, StorageInventory> inventories = new HashMap<>();

    /**
     * The level passed in only leads to the server; the data is always stored in and read from the
     * overworld.
     */
    public static PlayerNetworkStorageData getGlobal(ServerLevel anyLevel) {
        ServerLevel overworld = anyLevel.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        PlayerNetworkStorageData::new,
                        PlayerNetworkStorageData::load,
                        null),
                DATA_ID);
    }

    private static PlayerNetworkStorageData load(CompoundTag tag, HolderLookup.Provider registries) {
        PlayerNetworkStorageData data = new PlayerNetworkStorageData();
        CompoundTag inventoriesTag = tag.getCompound(TAG_INVENTORIES);
        for (String key : inventoriesTag.getAllKeys()) {
            // The catch covers the UUID parse and the inventory load together, so an
            // IllegalArgumentException from either one drops only that entry.
            try {
                UUID identity = UUID.fromString(key);
                StorageInventory inventory = new StorageInventory();
                inventory.load(inventoriesTag.getCompound(key), registries);
                data.inventories.put(identity, inventory);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    public StorageInventory getOrCreate(UUID identity) {
        // The same UUID always gets the same instance back, which is created empty the first time
        // it is asked for.
        return inventories.computeIfAbsent(identity, ignored -> new StorageInventory());
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag inventoriesTag = new CompoundTag();
        for (Map.Entry<UUID, StorageInventory> entry : inventories.entrySet()) {
            // Empty inventories are not written, so after a save and reload they come back only
            // when getOrCreate builds them again, still empty.
            if (entry.getValue().isEmpty()) {
                continue;
            }
            CompoundTag inventoryTag = new CompoundTag();
            entry.getValue().save(inventoryTag, registries);
            inventoriesTag.put(entry.getKey().toString(), inventoryTag);
        }
        tag.put(TAG_INVENTORIES, inventoriesTag);
        return tag;
    }
}
