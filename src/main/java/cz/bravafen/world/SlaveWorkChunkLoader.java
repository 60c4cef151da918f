package cz.bravafen.world;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.SlaveEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.world.chunk.TicketController;

public final class SlaveWorkChunkLoader {

    /**
     * Ticket validation callback, run when the level loads and before its entities do. It drops
     * every ticket while the feature is disabled, and the tickets of a loaded owner that is not a
     * SlaveEntity or no longer keeps its work chunk loaded; an owner not loaded yet keeps its
     * tickets.
     */
    public static final TicketController CONTROLLER = new TicketController(
            ResourceLocation.fromNamespaceAndPath("slaves", "slave_work_chunk"),
            (level, ticketHelper) -> {
                for (UUID ownerId : ticketHelper.getEntityTickets().keySet()) {
                    Entity entity = level.getEntity(ownerId);
                    if (!SlavesConfig.WORK_CHUNK_FORCE_LOAD_ENABLED.get()
                            || entity != null && (!(entity instanceof SlaveEntity slave) || !slave.keepsWorkChunkLoaded())) {
                        ticketHelper.removeAllTickets(ownerId);
                    }
                }
            });

    private SlaveWorkChunkLoader() {
    }

    public static void force(ServerLevel level, SlaveEntity slave, ChunkPos chunk) {
        // Adds a forced ticket owned by this slave. The last flag requests full ticking, so work
        // in the chunk keeps running.
        CONTROLLER.forceChunk(level, slave, chunk.x, chunk.z, true, true);
    }

    /**
     * Must use the same ticking flag as force so that the matching ticket is removed.
     */
    public static void unforce(ServerLevel level, SlaveEntity slave, ChunkPos chunk) {
        CONTROLLER.forceChunk(level, slave, chunk.x, chunk.z, false, true);
    }

    /**
     * Does nothing when either the level or the chunk is unknown.
     */
    public static void clear(@Nullable ServerLevel level, SlaveEntity slave, @Nullable ChunkPos chunk) {
        if (level == null || chunk == null) {
            return;
        }
        unforce(level, slave, chunk);
    }
}
