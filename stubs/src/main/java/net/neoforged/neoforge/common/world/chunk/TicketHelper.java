// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common.world.chunk;

import com.mojang.datafixers.util.Pair;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;

// Views of one controller's tickets in one level; each Pair is (non-ticking, ticking) chunk longs.
public class TicketHelper {
    private final TicketController.LevelTickets tickets;

    TicketHelper(TicketController.LevelTickets tickets) { this.tickets = tickets; }

    public Map<BlockPos, Pair<LongSet, LongSet>> getBlockTickets() { return Collections.unmodifiableMap(tickets.snapshot(tickets.blockOwners)); }
    public Map<UUID, Pair<LongSet, LongSet>> getEntityTickets() { return Collections.unmodifiableMap(tickets.snapshot(tickets.entityOwners)); }

    public void removeAllTickets(BlockPos owner) { tickets.blockOwners.remove(owner); }
    public void removeAllTickets(UUID owner) { tickets.entityOwners.remove(owner); }
    public void removeTicket(BlockPos owner, long chunk, boolean ticking) { tickets.remove(tickets.blockOwners, owner, chunk, ticking); }
    public void removeTicket(UUID owner, long chunk, boolean ticking) { tickets.remove(tickets.entityOwners, owner, chunk, ticking); }
}
