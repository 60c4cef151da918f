/*
 * Keeps a reference count per dimension of the chunks marked as hydrated, in static state shared
 * by every level. Calls to register and unregister are meant to be paired: each register adds one
 * and each unregister removes one. A chunk counts as hydrated while it has an entry and the config
 * option is on.
 */
package cz.bravafen.farming;

import cz.bravafen.config.SlavesConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class FarmerHydratedChunks {
    private static final Map<ResourceKey<Level>, Map<Long, Integer>> HYDRATED_CHUNKS = new HashMap<>();

    private FarmerHydratedChunks() {
    }

    public static void register(ServerLevel level, ChunkPos chunkPos) {
        HYDRATED_CHUNKS.computeIfAbsent(level.dimension(), key -> new HashMap<>())
                .merge(ChunkPos.asLong(chunkPos.x, chunkPos.z), 1, Integer::sum);
    }

    public static void unregister(ServerLevel level, ChunkPos chunkPos) {
        Map<Long, Integer> chunks = HYDRATED_CHUNKS.get(level.dimension());
        if (chunks == null) {
            return;
        }
        long key = ChunkPos.asLong(chunkPos.x, chunkPos.z);
        Integer count = chunks.get(key);
        if (count == null) {
            return;
        }
        // A count of 1 or less removes the key, and an emptied dimension map is removed too.
        // Example: two registers and then one unregister leave a count of 1, so the chunk is still
        // hydrated.
        if (count <= 1) {
            chunks.remove(key);
            if (chunks.isEmpty()) {
                HYDRATED_CHUNKS.remove(level.dimension());
            }
        } else {
            chunks.put(key, count - 1);
        }
    }

    public static boolean isHydrated(Level level, BlockPos pos) {
        if (!SlavesConfig.WORK_CHUNK_FARMLAND_HYDRATION_ENABLED.get()) {
            return false;
        }
        Map<Long, Integer> chunks = HYDRATED_CHUNKS.get(level.dimension());
        return chunks != null && chunks.containsKey(ChunkPos.asLong(pos));
    }
}
