/*
 * Stores, per network identity, the set of other players granted access, and saves them as NBT in
 * the overworld's data storage so that every dimension shares one instance. Owners need no entry:
 * canAccess treats a player whose UUID equals the identity as allowed. grant and revoke change the
 * sets and call setDirty only when something actually changed, and revoke drops empty sets so the
 * map holds only networks with grants. load and save convert between the map and a tag of identity
 * keys, each holding a string list of player UUIDs.
 */
package cz.bravafen.world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Global server-side access grants for network identities.
 * <p>
 * Every network can be opened by its owner. This data stores extra explicit grants for other
 * players. Stored in overworld data storage.
 */
public class NetworkAccessData extends SavedData {
    private static final String DATA_ID = "slaves_network_access";
    private static final String TAG_NETWORKS = "Networks";
    private static final String TAG_ALLOWED = "Allowed";

    private final Map<UUID, Set<UUID>> allowedPlayers = new HashMap<>();

    public NetworkAccessData() {
    }

    public static NetworkAccessData getGlobal(ServerLevel anyLevel) {
        // Always resolves the overworld, whatever level is passed, so grants are the same from any
        // dimension.
        ServerLevel overworld = anyLevel.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(
                        NetworkAccessData::new,
                        NetworkAccessData::load,
                        null
                ),
                DATA_ID
        );
    }

    /**
     * Same as getGlobal; the given level is only used to reach the server.
     */
    public static NetworkAccessData get(ServerLevel level) {
        return getGlobal(level);
    }

    private static NetworkAccessData load(CompoundTag tag, HolderLookup.Provider registries) {
        NetworkAccessData data = new NetworkAccessData();
        CompoundTag networksTag = tag.getCompound(TAG_NETWORKS);
        // A key that is not a valid UUID is skipped through the outer catch, so one bad entry does
        // not stop loading the rest.
        for (String key : networksTag.getAllKeys()) {
            try {
                UUID identity = UUID.fromString(key);
                Set<UUID> allowed = new HashSet<>();
                CompoundTag networkTag = networksTag.getCompound(key);
                ListTag list = networkTag.getList(TAG_ALLOWED, Tag.TAG_STRING);
                for (Tag entry : list) {
                    try {
                        // Bad player entries are skipped one by one, keeping the valid ones of the
                        // same network.
                        allowed.add(UUID.fromString(entry.getAsString()));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                // Networks left with no valid players are not added, matching the rule that the
                // map holds no empty sets.
                if (!allowed.isEmpty()) {
                    data.allowedPlayers.put(identity, allowed);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    public boolean grant(UUID identity, UUID playerUuid) {
        // The set is created on first grant; granting a player who already has access returns
        // false and does not mark the data dirty.
        Set<UUID> allowed = allowedPlayers.computeIfAbsent(identity, ignored -> new HashSet<>());
        boolean added = allowed.add(playerUuid);
        if (added) {
            setDirty();
        }
        return added;
    }

    public boolean revoke(UUID identity, UUID playerUuid) {
        Set<UUID> allowed = allowedPlayers.get(identity);
        if (allowed == null) {
            return false;
        }
        boolean removed = allowed.remove(playerUuid);
        if (removed) {
            // Dropping the empty set keeps getGrantedPlayers and save from seeing networks with no
            // grants.
            if (allowed.isEmpty()) {
                allowedPlayers.remove(identity);
            }
            setDirty();
        }
        return removed;
    }

    /** Whether {@code playerUuid} may access {@code identity} (owner or granted). */
    public boolean canAccess(UUID identity, UUID playerUuid) {
        if (identity.equals(playerUuid)) {
            return true;
        }
        Set<UUID> allowed = allowedPlayers.get(identity);
        return allowed != null && allowed.contains(playerUuid);
    }

    /** Players explicitly granted access (excludes implicit owner). */
    public Set<UUID> getGrantedPlayers(UUID identity) {
        Set<UUID> allowed = allowedPlayers.get(identity);
        if (allowed == null || allowed.isEmpty()) {
            return Set.of();
        }
        // Returns an immutable copy, so callers cannot change stored grants through it.
        return Set.copyOf(allowed);
    }

    /** Clears all grants for one network identity. */
    public void clearAll(UUID identity) {
        if (allowedPlayers.remove(identity) != null) {
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag networksTag = new CompoundTag();
        for (Map.Entry<UUID, Set<UUID>> entry : allowedPlayers.entrySet()) {
            // Empty sets are skipped so no empty network entries are written.
            if (entry.getValue().isEmpty()) {
                continue;
            }
            CompoundTag networkTag = new CompoundTag();
            ListTag list = new ListTag();
            for (UUID playerUuid : entry.getValue()) {
                list.add(StringTag.valueOf(playerUuid.toString()));
            }
            networkTag.put(TAG_ALLOWED, list);
            networksTag.put(entry.getKey().toString(), networkTag);
        }
        tag.put(TAG_NETWORKS, networksTag);
        return tag;
    }
}
