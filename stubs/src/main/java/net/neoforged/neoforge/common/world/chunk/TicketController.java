// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common.world.chunk;

import com.mojang.datafixers.util.Pair;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

// Keeps forced-chunk tickets per level and owner (chunks stay loaded in the stand-in anyway).
// validateTickets(level) runs the callback, as the game does when a level loads.
public final class TicketController {
    private final ResourceLocation id;
    @Nullable private final LoadingValidationCallback callback;
    /**
     * Tickets live only in memory for each level object, whereas NeoForge saves them with the
     * level's forced-chunk data so they outlast a restart.
     */
    private final Map<ServerLevel, LevelTickets> levels = new WeakHashMap<>();

    public TicketController(ResourceLocation id, @Nullable LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public TicketController(ResourceLocation id) { this(id, null); }

    public ResourceLocation id() { return id; }
    @Nullable public LoadingValidationCallback callback() { return callback; }

    /**
     * Nothing checks that this controller was registered; NeoForge throws an
     * IllegalArgumentException when an unregistered controller forces a chunk.
     */
    public boolean forceChunk(ServerLevel level, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        return tickets(level).change(tickets(level).blockOwners, owner.immutable(), ChunkPos.asLong(chunkX, chunkZ), add, ticking);
    }

    public boolean forceChunk(ServerLevel level, Entity owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        return forceChunk(level, owner.getUUID(), chunkX, chunkZ, add, ticking);
    }

    public boolean forceChunk(ServerLevel level, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        return tickets(level).change(tickets(level).entityOwners, owner, ChunkPos.asLong(chunkX, chunkZ), add, ticking);
    }

    public boolean isChunkForced(ServerLevel level, int chunkX, int chunkZ) {
        long chunk = ChunkPos.asLong(chunkX, chunkZ);
        LevelTickets t = tickets(level);
        return t.blockOwners.values().stream().anyMatch(p -> p.getFirst().contains(chunk) || p.getSecond().contains(chunk))
                || t.entityOwners.values().stream().anyMatch(p -> p.getFirst().contains(chunk) || p.getSecond().contains(chunk));
    }

    public void validateTickets(ServerLevel level) {
        if (callback != null) callback.validateTickets(level, new TicketHelper(tickets(level)));
    }

    private LevelTickets tickets(ServerLevel level) { return levels.computeIfAbsent(level, l -> new LevelTickets()); }

    static final class LevelTickets {
        final Map<BlockPos, Pair<LongSet, LongSet>> blockOwners = new LinkedHashMap<>();
        final Map<UUID, Pair<LongSet, LongSet>> entityOwners = new LinkedHashMap<>();

        <K> boolean change(Map<K, Pair<LongSet, LongSet>> owners, K owner, long chunk, boolean add, boolean ticking) {
            if (!add) return remove(owners, owner, chunk, ticking);
            Pair<LongSet, LongSet> sets = owners.computeIfAbsent(owner, o -> Pair.of(new LongOpenHashSet(), new LongOpenHashSet()));
            return (ticking ? sets.getSecond() : sets.getFirst()).add(chunk);
        }

        <K> boolean remove(Map<K, Pair<LongSet, LongSet>> owners, K owner, long chunk, boolean ticking) {
            Pair<LongSet, LongSet> sets = owners.get(owner);
            if (sets == null) return false;
            boolean removed = (ticking ? sets.getSecond() : sets.getFirst()).remove(chunk);
            if (sets.getFirst().isEmpty() && sets.getSecond().isEmpty()) owners.remove(owner);
            return removed;
        }

        <K> Map<K, Pair<LongSet, LongSet>> snapshot(Map<K, Pair<LongSet, LongSet>> owners) {
            Map<K, Pair<LongSet, LongSet>> copy = new HashMap<>();
            owners.forEach((k, p) -> copy.put(k, Pair.of(new LongOpenHashSet(p.getFirst()), new LongOpenHashSet(p.getSecond()))));
            return copy;
        }
    }
}
