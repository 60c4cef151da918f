/*
 * Keeps one pipe component's discovered machine endpoints and paces item moves between them and
 * the access terminal that backs the component. Endpoint lists and the terminal lookup are cached
 * and rebuilt lazily after a dirty mark. tick then runs every extract endpoint before every insert
 * endpoint, and each successful move spends one unit of the caller's transfer budget. A failing
 * endpoint gets its own growing cooldown in endpointStates, and a round where endpoints were tried
 * but none succeeded puts the whole network on an idle cooldown that isDue checks.
 * countdownBackoff ages both kinds of cooldown, and the wake methods clear them early.
 */
package cz.bravafen.pipe;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.CamouflageBlockEntity;
import cz.bravafen.block.entity.ItemPipeBlockEntity;
import cz.bravafen.config.SlavesConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Runtime endpoint registry and scheduler for one connected item pipe network.
 *
 * <p>The network stores discovered import/export endpoints and associated
 * transfer backoff state. Endpoint lists are only rebuilt after the network
 * has been marked dirty, not every tick.
 */
public final class ItemPipeNetwork {

    private final UUID networkId;
    private final Set<BlockPos> pipes;

    /**
     * Discovered pipe-side connection to a machine or inventory with adjacent
     * item capability availability.
     */
    public record Endpoint(BlockPos pipePos, Direction machineSide, PipeEndpointConfig config) {
        /**
         * Record equality on position and side lets a key built elsewhere for the same pipe side,
         * such as the one wakeExtract receives, find the same entry in endpointStates.
         */
        public ItemPipeEndpointKey key() {
            return new ItemPipeEndpointKey(pipePos, machineSide);
        }

        public BlockPos machinePos() {
            return pipePos.relative(machineSide);
        }

        /**
         * The machine's face that touches the pipe; ItemPipeTransfer asks for the item handler on
         * this face.
         */
        public Direction machineFacing() {
            return machineSide.getOpposite();
        }
    }

    /**
     * Endpoints in EXTRACT mode; tick pulls items from their machines into the terminal.
     */
    private final List<Endpoint> extractEndpoints = new ArrayList<>();
    /**
     * Endpoints in INSERT mode; tick pushes filtered items from the terminal into their machines.
     */
    private final List<Endpoint> insertEndpoints = new ArrayList<>();
    /**
     * Filled lazily by tick on an endpoint's first attempt and emptied on every dirty mark and
     * rebuild, so backoff, failure streaks and export rotation all restart after a dirty mark.
     */
    private final Map<ItemPipeEndpointKey, ItemPipeEndpointState> endpointStates = new HashMap<>();
    /**
     * Starts true so the first tick discovers endpoints.
     */
    private boolean endpointsDirty = true;
    /**
     * Network-wide cooldown in ticks; while it is above zero isDue is false and tick does nothing.
     */
    private int idleBackoffTicks;
    @Nullable
    private AccessTerminalBlockEntity cachedTerminal;
    private boolean terminalCacheDirty = true;

    /**
     * Creates a network wrapper around a pipe component set.
     *
     * @param networkId network id
     * @param pipes pipe positions currently belonging to the component
     */
    public ItemPipeNetwork(UUID networkId, Set<BlockPos> pipes) {
        this.networkId = networkId;
        this.pipes = pipes;
    }

    /**
     * @return network id
     */
    public UUID getNetworkId() {
        return networkId;
    }

    /**
     * @return live pipe set currently owned by this network
     */
    public Set<BlockPos> getPipes() {
        return pipes;
    }

    /**
     * Forces endpoint discovery and a fresh terminal lookup on next tick.
     */
    public void markEndpointsDirty() {
        endpointsDirty = true;
        terminalCacheDirty = true;
        endpointStates.clear();
    }

    /**
     * Clears global and endpoint-scoped backoff.
     */
    public void wake() {
        idleBackoffTicks = 0;
        for (ItemPipeEndpointState state : endpointStates.values()) {
            state.resetBackoff();
        }
    }

    /**
     * Clears global and import-endpoint backoff.
     */
    public void wakeExtract(ItemPipeEndpointKey key) {
        // A key with no state yet, meaning the endpoint was not attempted since the last rebuild,
        // only clears the idle cooldown.
        idleBackoffTicks = 0;
        ItemPipeEndpointState state = endpointStates.get(key);
        if (state != null) {
            state.resetBackoff();
        }
    }

    /**
     * A matching extract endpoint clears only its own cooldown, but a single matching insert
     * endpoint clears every endpoint's cooldown through wake. The lists from the last rebuild are
     * used as they stand, even after a dirty mark.
     */
    public void wakeMachine(BlockPos machinePos) {
        idleBackoffTicks = 0;
        for (Endpoint extract : extractEndpoints) {
            if (extract.machinePos().equals(machinePos)) {
                wakeExtract(extract.key());
            }
        }
        for (Endpoint insert : insertEndpoints) {
            if (insert.machinePos().equals(machinePos)) {
                wake();
            }
        }
    }

    /**
     * @return whether no idle cooldown is active
     */
    public boolean isDue() {
        return idleBackoffTicks <= 0;
    }

    /**
     * Ages the idle cooldown and every endpoint cooldown by one tick, stopping at zero;
     * failureStreak is left alone, so only a success shortens the next delay.
     */
    public void countdownBackoff() {
        if (idleBackoffTicks > 0) {
            idleBackoffTicks--;
        }
        for (ItemPipeEndpointState state : endpointStates.values()) {
            if (state.backoffTicks > 0) {
                state.backoffTicks--;
            }
        }
    }

    /**
     * Rebuilds adjacent import/export endpoints after a dirty mark.
     *
     * <p>Only operational endpoints with a supported item-capability target are
     * retained. Stored per-endpoint state is reset.
     */
    public void rebuildEndpointsIfNeeded(ServerLevel level) {
        if (!endpointsDirty) {
            return;
        }
        extractEndpoints.clear();
        insertEndpoints.clear();
        this.endpointStates.clear();
        this.terminalCacheDirty = true;
        // A position with neither an item pipe block entity nor a camouflage block holding an item
        // pipe is skipped but stays in the set.
        for (var it = pipes.iterator(); it.hasNext(); ) {
            var pipePos = it.next();
            BlockEntity blockEntity = level.getBlockEntity(pipePos);
            ItemPipeHost pipe = null;
            if (blockEntity instanceof ItemPipeBlockEntity itemPipe) {
                pipe = itemPipe;
            } else if (blockEntity instanceof CamouflageBlockEntity camouflage && camouflage.hasItemPipe()) {
                pipe = camouflage;
            }
            if (pipe == null) {
                continue;
            }
            for (Direction direction : Direction.values()) {
                var machinePos = pipePos.relative(direction);
                // The target must expose a handler on the face pointing back at the pipe; storage
                // modules and access terminals never qualify because ItemPipeTargets returns no
                // handler for them.
                if (!ItemPipeTargets.isPipeTarget(level, machinePos, direction.getOpposite())) {
                    continue;
                }
                var config = pipe.getEndpointConfig(direction);
                if (!config.isOperational()) {
                    continue;
                }
                var endpoint = new Endpoint(pipePos, direction, config);
                switch (config.getMode()) {
                    case EXTRACT -> extractEndpoints.add(endpoint);
                    case INSERT -> insertEndpoints.add(endpoint);
                    default -> {
                    }
                }
            }
        }
        // Cleared only after the full scan; endpoints are listed in pipe-set iteration order and
        // then Direction order, which is the order tick visits them.
        endpointsDirty = false;
    }

    /**
     * Runs one network transfer slice.
     *
     * <p>Import endpoints run before export endpoints. Transfer work is capped
     * by the remaining transfer budget, and failed endpoints are backed off
     * independently.
     */
    public int tick(ServerLevel level, int transfersRemaining) {
        // Returns before any rebuild while idle or out of budget, so a dirty network waits until
        // it is due again.
        if (transfersRemaining <= 0 || !isDue()) {
            return 0;
        }
        rebuildEndpointsIfNeeded(level);
        if (extractEndpoints.isEmpty() && insertEndpoints.isEmpty()) {
            return 0;
        }
        AccessTerminalBlockEntity terminal = resolveTerminal(level);
        // With no endpoints or no active terminal, idleBackoffTicks is left untouched, so the
        // check repeats on the next call.
        if (terminal == null) {
            return 0;
        }
        var maxStackSize = SlavesConfig.getItemPipeMaxStackSize();
        var transferred = 0;
        var anySucceeded = false;
        var anyAttempted = false;

        for (Endpoint extract : extractEndpoints) {
            if (transfersRemaining <= 0) {
                break;
            }
            // Each endpoint gets at most one attempt per tick, and a success costs one unit of
            // transfersRemaining whatever stack size moved.
            var state = endpointStates.computeIfAbsent(extract.key(), ignored -> new ItemPipeEndpointState());
            if (state.backoffTicks > 0) {
                continue;
            }
            anyAttempted = true;
            if (ItemPipeTransfer.tryImport(level, extract, terminal, maxStackSize)) {
                transferred++;
                transfersRemaining--;
                anySucceeded = true;
                state.resetBackoff();
            } else {
                scheduleBackoff(state);
            }
        }

        // Insert endpoints only run on budget left over from the extract pass.
        for (Endpoint insert : insertEndpoints) {
            if (transfersRemaining <= 0) {
                break;
            }
            var state = endpointStates.computeIfAbsent(insert.key(), ignored -> new ItemPipeEndpointState());
            if (state.backoffTicks > 0) {
                continue;
            }
            anyAttempted = true;
            if (ItemPipeTransfer.tryExport(level, insert, terminal, state, maxStackSize)) {
                transferred++;
                transfersRemaining--;
                anySucceeded = true;
                state.resetBackoff();
            } else {
                scheduleBackoff(state);
            }
        }

        // Any success keeps the network running every tick, and a round where endpoints were tried
        // and all failed starts the idle interval. If every endpoint was still cooling down,
        // nothing changes here and endpoint cooldowns keep counting without an added network
        // delay.
        if (anySucceeded) {
            idleBackoffTicks = 0;
        } else if (anyAttempted) {
            idleBackoffTicks = SlavesConfig.getItemPipeIdleTickInterval();
        }
        return transferred;
    }

    @Nullable
    private AccessTerminalBlockEntity resolveTerminal(ServerLevel level) {
        // A cached terminal is reused only while it is active and not removed. A null lookup is
        // never reused either, because this branch needs cachedTerminal to be non-null.
        if (!terminalCacheDirty && cachedTerminal != null) {
            if (cachedTerminal.isActive() && !cachedTerminal.isRemoved()) {
                return cachedTerminal;
            }
            terminalCacheDirty = true;
        }
        cachedTerminal = ItemPipeNetworkStorage.resolve(level, pipes);
        terminalCacheDirty = false;
        return cachedTerminal;
    }

    private static void scheduleBackoff(ItemPipeEndpointState state) {
        // failureStreak stops at 8 and the exponent at 5, so the multiplier is at most 32. With a
        // base of 4 and a max of 100 ticks, streaks 1, 2 and 3 give 8, 16 and 32 ticks, and streak
        // 5 gives 128, clipped to 100. The first failure already doubles the base.
        state.failureStreak = Math.min(state.failureStreak + 1, 8);
        var delay = Math.min(SlavesConfig.getItemPipeMaxBackoffTicks(), SlavesConfig.getItemPipeBaseBackoffTicks() * (1 << Math.min(state.failureStreak, 5)));
        state.scheduleBackoff(delay);
    }
}
