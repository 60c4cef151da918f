/*
 * Keeps a saved per-dimension record of which player placed each access terminal, keyed by block
 * positions packed with BlockPos.asLong. get fetches or creates it from the level's data storage,
 * reading saved data through load. Terminals then call registerTerminal and unregisterTerminal,
 * and each change calls setDirty so save writes the whole map back as a list of Pos/Placer
 * entries.
 */
package cz.bravafen.world;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class AccessTerminalPlacementData extends SavedData {
    private static final String DATA_ID = "slaves_access_terminal_placements";
    private static final String TAG_TERMINALS = "Terminals";

    /**
     * Packed position to placer UUID; this is the only state that save writes.
     */
    private final Map<Long, UUID> placerByPos = new HashMap<>();
    /**
     * Holds positions registered since this instance was created, and load does not fill it. The
     * first registerTerminal for a position therefore writes its placer and marks dirty, and later
     * calls for that position return early.
     */
    private final Set<Long> loadedPositions = new HashSet<>();

    public static AccessTerminalPlacementData get(ServerLevel level) {
        // The null third Factory argument means no data-fixer type is applied to the stored tag.
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(
                        AccessTerminalPlacementData::new,
                        AccessTerminalPlacementData::load,
                        null
                ),
                DATA_ID
        );
    }

    private static AccessTerminalPlacementData load(CompoundTag tag, HolderLookup.Provider registries) {
        AccessTerminalPlacementData data = new AccessTerminalPlacementData();
        ListTag terminals = tag.getList(TAG_TERMINALS, Tag.TAG_COMPOUND);
        for (Tag entry : terminals) {
            CompoundTag terminalTag = (CompoundTag) entry;
            long pos = terminalTag.getLong("Pos");
            UUID placer = UUID.fromString(terminalTag.getString("Placer"));
            data.placerByPos.put(pos, placer);
        }
        return data;
    }

    public Set<Long> getTerminalPositions() {
        // Returns an immutable copy, so callers can iterate it while terminals register or
        // unregister.
        return Set.copyOf(placerByPos.keySet());
    }

    public int countFor(UUID playerUuid) {
        int count = 0;
        // Scans every terminal in the dimension, so the cost grows with the total terminal count.
        for (UUID placer : placerByPos.values()) {
            if (placer.equals(playerUuid)) {
                count++;
            }
        }
        return count;
    }

    public void registerTerminal(AccessTerminalBlockEntity terminal) {
        if (terminal.getLevel() == null || terminal.getLevel().isClientSide()) return;
        long key = terminal.getBlockPos().asLong();
        if (!loadedPositions.add(key)) return;
        placerByPos.put(key, terminal.getPlacerUuid());
        setDirty();
    }

    public void unregisterTerminal(BlockPos pos) {
        long key = pos.asLong();
        // loadedPositions is cleared only when an entry really existed, so a terminal placed again
        // at the same position registers anew.
        if (placerByPos.remove(key) != null) {
            loadedPositions.remove(key);
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag terminals = new ListTag();
        for (Map.Entry<Long, UUID> entry : placerByPos.entrySet()) {
            CompoundTag terminalTag = new CompoundTag();
            terminalTag.putLong("Pos", entry.getKey());
            terminalTag.putString("Placer", entry.getValue().toString());
            terminals.add(terminalTag);
        }
        tag.put(TAG_TERMINALS, terminals);
        return tag;
    }
}
