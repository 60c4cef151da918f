/*
 * Keeps a per-server, per-slave event log that is stored in the overworld's data storage and
 * rebuilt from NBT on load. get(server) fetches or creates the single instance. Callers read an
 * entry, derive a new immutable entry through one of the with... methods, and hand it back through
 * put, which marks the data dirty so it is written on the next save. Each entry holds its events
 * oldest first, capped at 256 by dropping the oldest, plus the last recorded position and the
 * collar and release flags set by the newest event. Loading also converts older saves, which
 * stored one timestamp and position per event kind, into the event list.
 */
package cz.bravafen.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent slave audit. Each slave keeps a rolling event history (placed, recalled, released, work)
 * with dimension/coordinates/timestamp.
 */
public final class SlaveAuditData extends SavedData {

    private static final String DATA_ID = "slaves_slave_audit";
    private static final String TAG_ENTRIES = "Entries";
    /**
     * Cap on events kept per slave; append drops from the front, so a 257th event evicts the
     * oldest one.
     */
    private static final int MAX_EVENTS_PER_SLAVE = 256;

    /**
     * Keyed by slave UUID; load and put overwrite any entry with the same id, so a duplicate id in
     * saved data keeps the one read later.
     */
    private final Map<UUID, SlaveAuditEntry> entries = new HashMap<>();

    /**
     * Looks up the overworld with getLevel, falling back to server.overworld() when that returns
     * null, then fetches the instance under DATA_ID from its data storage, building an empty one
     * or loading it from NBT on first access; the null third factory argument means no data fixer
     * type is applied.
     */
    public static SlaveAuditData get(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) {
            overworld = server.overworld();
        }
        return overworld.getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(SlaveAuditData::new, SlaveAuditData::load, null), DATA_ID);
    }

    private static SlaveAuditData load(CompoundTag tag, HolderLookup.Provider registries) {
        SlaveAuditData data = new SlaveAuditData();
        // getList with TAG_COMPOUND yields an empty list when the key is missing or holds another
        // type, so a fresh tag loads with no entries.
        ListTag list = tag.getList(TAG_ENTRIES, Tag.TAG_COMPOUND);
        for (Tag entryTag : list) {
            SlaveAuditEntry entry = SlaveAuditEntry.load((CompoundTag) entryTag);
            // Entries without a SlaveId load as null and are dropped here.
            if (entry != null) {
                data.entries.put(entry.slaveId(), entry);
            }
        }
        return data;
    }

    /**
     * Entries are written in HashMap iteration order; that order carries no meaning, because load
     * re-keys them by slave id.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (SlaveAuditEntry entry : entries.values()) {
            list.add(entry.save());
        }
        tag.put(TAG_ENTRIES, list);
        return tag;
    }

    /**
     * Null when the slave has no recorded history; the tracker then starts from createNew.
     */
    @Nullable
    public SlaveAuditEntry get(UUID slaveId) {
        return entries.get(slaveId);
    }

    /**
     * Returns the live values view of the map, so it reflects later puts; a put made while
     * iterating over it can break the iteration.
     */
    public Collection<SlaveAuditEntry> allEntries() {
        return entries.values();
    }

    /**
     * Replaces the entry for its slave id and calls setDirty; entries are immutable records, so
     * this is the only path by which a change reaches disk.
     */
    public void put(SlaveAuditEntry entry) {
        this.entries.put(entry.slaveId(), entry);
        setDirty();
    }

    public enum AuditEventKind {
        PLACE,
        RECALL,
        RELEASE,
        WORK;

        /**
         * The stored id is the constant's name, e.g. "RECALL", which fromId reads back
         * case-insensitively.
         */
        public String id() {
            return name();
        }

        /**
         * Returns null for null, empty or unknown text; it trims and upper-cases with Locale.ROOT,
         * so " work " maps to WORK whatever the server's default locale is.
         */
        @Nullable
        public static AuditEventKind fromId(String raw) {
            if (raw == null || raw.isEmpty()) {
                return null;
            }
            try {
                return AuditEventKind.valueOf(raw.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
    }

    /**
     * One timestamped action: epochMs is wall-clock milliseconds, dimension is the level id as
     * text, x/y/z are block coordinates, and actorUuid is who triggered it, or null.
     */
    public record AuditEvent(
            AuditEventKind kind,
            long epochMs,
            String dimension,
            int x,
            int y,
            int z,
            @Nullable UUID actorUuid) {

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("Kind", kind.id());
            tag.putLong("At", epochMs);
            tag.putString("Dim", dimension);
            tag.putInt("X", x);
            tag.putInt("Y", y);
            tag.putInt("Z", z);
            // "By" is written only when there is an actor, so load uses hasUUID to restore a null.
            if (actorUuid != null) {
                tag.putUUID("By", actorUuid);
            }
            return tag;
        }

        /**
         * Returns null for a missing or unknown Kind, which drops the event; missing numbers read
         * as 0 and a missing Dim as empty text.
         */
        @Nullable
        public static AuditEvent load(CompoundTag tag) {
            AuditEventKind kind = AuditEventKind.fromId(tag.getString("Kind"));
            if (kind == null) {
                return null;
            }
            return new AuditEvent(kind,
                    tag.getLong("At"),
                    tag.getString("Dim"),
                    tag.getInt("X"),
                    tag.getInt("Y"),
                    tag.getInt("Z"),
                    tag.hasUUID("By") ? tag.getUUID("By") : null);
        }
    }

    /**
     * Full audit history for one slave.
     */
    public record SlaveAuditEntry(
            UUID slaveId,
            String slaveName,
            @Nullable UUID ownerUuid,
            String professionId,
            List<AuditEvent> events,
            String lastDimension,
            int lastX,
            int lastY,
            int lastZ,
            boolean inCollar,
            boolean released) {

        /**
         * The compact constructor copies events into an unmodifiable list, so later changes to the
         * caller's list do not affect the entry; List.copyOf throws on a null list or null
         * elements.
         */
        public SlaveAuditEntry {
            events = List.copyOf(events);
        }

        /**
         * Events are written in list order, so load restores them oldest first.
         */
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("SlaveId", slaveId);
            tag.putString("SlaveName", slaveName);
            if (ownerUuid != null) {
                tag.putUUID("OwnerUuid", ownerUuid);
            }
            tag.putString("Profession", professionId);

            ListTag eventList = new ListTag();
            for (AuditEvent event : events) {
                eventList.add(event.save());
            }
            tag.put("Events", eventList);

            tag.putString("LastDim", lastDimension);
            tag.putInt("LastX", lastX);
            tag.putInt("LastY", lastY);
            tag.putInt("LastZ", lastZ);
            tag.putBoolean("InCollar", inCollar);
            tag.putBoolean("Released", released);
            return tag;
        }

        @Nullable
        public static SlaveAuditEntry load(CompoundTag tag) {
            // Without a SlaveId the entry cannot be keyed in the map, so it is skipped.
            if (!tag.hasUUID("SlaveId")) {
                return null;
            }
            List<AuditEvent> events = new ArrayList<>();
            if (tag.contains("Events", Tag.TAG_LIST)) {
                ListTag eventList = tag.getList("Events", Tag.TAG_COMPOUND);
                for (Tag eventTag : eventList) {
                    AuditEvent event = AuditEvent.load((CompoundTag) eventTag);
                    if (event != null) {
                        events.add(event);
                    }
                }
            }
            // The older one-field-per-kind layout is read only when no valid event came from the
            // Events list; an entry with any listed event ignores those fields.
            if (events.isEmpty()) {
                // Migrate legacy single-event entries.
                migrateLegacyEvent(events, AuditEventKind.PLACE, tag,
                        "PlacedAt", "PlacedDim", "PlacedX", "PlacedY", "PlacedZ", "PlacedBy");
                migrateLegacyEvent(events, AuditEventKind.RECALL, tag,
                        "RecalledAt", "RecalledDim", "RecalledX", "RecalledY", "RecalledZ", "RecalledBy");
                migrateLegacyEvent(events, AuditEventKind.WORK, tag,
                        "WorkActivatedAt", "WorkActivatedDim", "WorkActivatedX", "WorkActivatedY", "WorkActivatedZ",
                        "WorkActivatedBy");
                migrateLegacyEvent(events, AuditEventKind.RELEASE, tag,
                        "ReleasedAt", "ReleasedDim", "ReleasedX", "ReleasedY", "ReleasedZ", "ReleasedBy");
                // The four kinds are collected in a fixed order, so this sort restores time order;
                // e.g. PLACE at 100, RECALL at 400 and WORK at 200 end up as PLACE, WORK, RECALL.
                // List.sort is stable, so equal times keep that kind order.
                events.sort((a, b) -> Long.compare(a.epochMs(), b.epochMs()));
            }

            // Missing fields fall back to defaults: name, profession and LastDim become empty
            // text, coordinates 0 and both flags false.
            return new SlaveAuditEntry(
                    tag.getUUID("SlaveId"),
                    tag.getString("SlaveName"),
                    tag.hasUUID("OwnerUuid") ? tag.getUUID("OwnerUuid") : null,
                    tag.getString("Profession"),
                    events,
                    tag.getString("LastDim"),
                    tag.getInt("LastX"),
                    tag.getInt("LastY"),
                    tag.getInt("LastZ"),
                    tag.getBoolean("InCollar"),
                    tag.getBoolean("Released"));
        }

        /**
         * Adds one event of the given kind only when its timestamp key holds a positive value; a
         * missing key reads as 0 and adds nothing.
         */
        private static void migrateLegacyEvent(
                List<AuditEvent> events,
                AuditEventKind kind,
                CompoundTag tag,
                String atKey,
                String dimKey,
                String xKey,
                String yKey,
                String zKey,
                String byKey) {
            long at = tag.getLong(atKey);
            if (at <= 0L) {
                return;
            }
            String dim = tag.getString(dimKey);
            // An old recall with no stored dimension takes the entry's LastDim; other kinds keep
            // empty text, which matchesChunkRadius never matches.
            if (dim.isEmpty() && kind == AuditEventKind.RECALL) {
                dim = tag.getString("LastDim");
            }
            events.add(new AuditEvent(kind, at, dim,
                    tag.getInt(xKey),
                    tag.getInt(yKey),
                    tag.getInt(zKey),
                    tag.hasUUID(byKey) ? tag.getUUID(byKey) : null));
        }

        /**
         * lastDimension stays empty on a createNew entry until the first event is appended.
         */
        public boolean hasLastKnownPosition() {
            return lastDimension != null && !lastDimension.isEmpty();
        }

        /**
         * Scans from the end, so with oldest-first order it returns the newest event of that kind.
         */
        public Optional<AuditEvent> latestOf(AuditEventKind kind) {
            for (int i = events.size() - 1; i >= 0; i--) {
                AuditEvent event = events.get(i);
                if (event.kind() == kind) {
                    return Optional.of(event);
                }
            }
            return Optional.empty();
        }

        /**
         * Returns a new mutable list in stored order, empty when nothing matches.
         */
        public List<AuditEvent> eventsOf(AuditEventKind kind) {
            List<AuditEvent> matched = new ArrayList<>();
            for (AuditEvent event : events) {
                if (event.kind() == kind) {
                    matched.add(event);
                }
            }
            return matched;
        }

        /**
         * Any recorded position inside a square chunk radius (including {@code radiusChunks} = 0,
         * which matches only the target chunk).
         */
        public boolean isInChunkRadius(
                ResourceKey<Level> dimension,
                int centerChunkX,
                int centerChunkZ,
                int radiusChunks) {
            // Checks the last known position first, then every event, so a slave matches if any of
            // its up to 256 kept events lies in the area.
            if (matchesChunkRadius(lastDimension, lastX, lastZ, dimension, centerChunkX, centerChunkZ,
                    radiusChunks)) {
                return true;
            }
            for (AuditEvent event : events) {
                if (matchesChunkRadius(event.dimension(), event.x(), event.z(), dimension, centerChunkX,
                        centerChunkZ, radiusChunks)) {
                    return true;
                }
            }
            return false;
        }

        private static boolean matchesChunkRadius(
                String eventDimension,
                int blockX,
                int blockZ,
                ResourceKey<Level> dimension,
                int centerChunkX,
                int centerChunkZ,
                int radiusChunks) {
            if (eventDimension == null || eventDimension.isEmpty()) {
                return false;
            }
            // The stored dimension text is accepted either as the full id, such as
            // "minecraft:overworld", or as its path alone, such as "overworld".
            String dimId = dimension.location().toString();
            String dimPath = dimension.location().getPath();
            if (!eventDimension.equals(dimId) && !eventDimension.equals(dimPath)) {
                return false;
            }
            // An arithmetic shift by 4 floors toward negative infinity, so block -1 is in chunk -1
            // and block 15 is in chunk 0.
            int chunkX = blockX >> 4;
            int chunkZ = blockZ >> 4;
            // Square test on each axis: center chunk (2,3) with radius 1 accepts x from 1 to 3 and
            // z from 2 to 4; a negative radius matches nothing.
            return Math.abs(chunkX - centerChunkX) <= radiusChunks
                    && Math.abs(chunkZ - centerChunkZ) <= radiusChunks;
        }

        /**
         * Keeps the current owner when owner is null; a placement clears both inCollar and
         * released.
         */
        public SlaveAuditEntry withPlacement(
                String name,
                @Nullable UUID owner,
                String profession,
                long epochMs,
                ResourceLocation dimension,
                BlockPos pos,
                @Nullable UUID actor) {
            return append(name, owner != null ? owner : ownerUuid, profession,
                    new AuditEvent(AuditEventKind.PLACE, epochMs, dimension.toString(), pos.getX(), pos.getY(),
                            pos.getZ(), actor),
                    false, false);
        }

        /**
         * A recall keeps the stored owner, sets inCollar and clears released.
         */
        public SlaveAuditEntry withRecall(
                String name,
                String profession,
                long epochMs,
                ResourceLocation dimension,
                BlockPos pos,
                @Nullable UUID actor) {
            return append(name, ownerUuid, profession,
                    new AuditEvent(AuditEventKind.RECALL, epochMs, dimension.toString(), pos.getX(), pos.getY(),
                            pos.getZ(), actor),
                    true, false);
        }

        /**
         * A release keeps the stored owner, sets released and clears inCollar.
         */
        public SlaveAuditEntry withRelease(
                String name,
                String profession,
                long epochMs,
                ResourceLocation dimension,
                BlockPos pos,
                @Nullable UUID actor) {
            return append(name, ownerUuid, profession,
                    new AuditEvent(AuditEventKind.RELEASE, epochMs, dimension.toString(), pos.getX(), pos.getY(),
                            pos.getZ(), actor),
                    false, true);
        }

        /**
         * A work activation keeps the stored owner and clears both flags.
         */
        public SlaveAuditEntry withWorkActivation(
                String name,
                String profession,
                long epochMs,
                ResourceLocation dimension,
                BlockPos pos,
                @Nullable UUID actor) {
            return append(name, ownerUuid, profession,
                    new AuditEvent(AuditEventKind.WORK, epochMs, dimension.toString(), pos.getX(), pos.getY(),
                            pos.getZ(), actor),
                    false, false);
        }

        private SlaveAuditEntry append(
                String name,
                @Nullable UUID owner,
                String profession,
                AuditEvent event,
                boolean inCollar,
                boolean released) {
            // Builds a fresh list because events is unmodifiable; the new entry's last position is
            // copied from the appended event.
            List<AuditEvent> next = new ArrayList<>(events.size() + 1);
            next.addAll(events);
            next.add(event);
            // Drops from the front until at most MAX_EVENTS_PER_SLAVE remain; with 256 stored,
            // adding one removes the oldest.
            while (next.size() > MAX_EVENTS_PER_SLAVE) {
                next.remove(0);
            }
            return new SlaveAuditEntry(slaveId, name, owner, profession, next,
                    event.dimension(), event.x(), event.y(), event.z(),
                    inCollar, released);
        }

        /**
         * An empty entry with no owner, no events, flags false and empty LastDim, so
         * hasLastKnownPosition is false until a with... call appends an event.
         */
        public static SlaveAuditEntry createNew(UUID slaveId) {
            return new SlaveAuditEntry(slaveId, "", null, "", List.of(), "", 0, 0, 0, false, false);
        }
    }
}
