/*
 * Groups connected item pipes into networks, keeping one registry per dimension. The registry
 * holds two maps, network ID to network and pipe position to network ID. Adding, removing and
 * changing pipes keeps the two in step by flood-filling the connected pipes again and replacing
 * the old networks with a fresh one. Each server tick shares one transfer budget among the
 * networks that are due. The wake methods let block changes next to pipes reschedule the networks
 * that touch them.
 */
package cz.bravafen.pipe;

import cz.bravafen.block.ItemPipeBlock;
import cz.bravafen.config.SlavesConfig;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class PipeNetworkRegistry {
    /**
     * Keyed by dimension. clear drops the entry, so the next get builds a new registry with no
     * networks.
     */
    private static final Map<ResourceKey<Level>, PipeNetworkRegistry> REGISTRIES = new HashMap<>();

    private final ServerLevel level;
    private final Map<UUID, ItemPipeNetwork> networks = new HashMap<>();
    /**
     * Every pipe in a registered network should map to that network's ID. rebuildComponent and
     * dissolveNetwork keep this true.
     */
    private final Map<BlockPos, UUID> pipeToNetwork = new HashMap<>();

    private PipeNetworkRegistry(ServerLevel level) {
        this.level = level;
    }

    public static PipeNetworkRegistry get(ServerLevel level) {
        return REGISTRIES.computeIfAbsent(level.dimension(), key -> new PipeNetworkRegistry(level));
    }

    public static void clear(ServerLevel level) {
        REGISTRIES.remove(level.dimension());
    }

    public static void wakeMachine(Level level, BlockPos machinePos) {
        // Only the server keeps networks, so client-side calls do nothing.
        if (!(level instanceof ServerLevel serverLevel) || level.isClientSide) {
            return;
        }
        get(serverLevel).wakeNetworksForMachine(machinePos);
    }

    public void onServerTick() {
        // One budget from config is shared by all networks in this dimension. For example, with a
        // budget of 8, if the first network uses 5 the next is offered 3. Once the budget reaches
        // 0, the remaining networks, in the HashSet's unspecified order, are skipped and their
        // backoff does not count down this tick.
        int transfersRemaining = SlavesConfig.getItemPipeTransfersPerTick();
        // Iterates over a snapshot so the networks map can change while networks tick.
        for (ItemPipeNetwork network : new HashSet<>(networks.values())) {
            network.countdownBackoff();
            if (!network.isDue()) {
                continue;
            }
            transfersRemaining -= network.tick(level, transfersRemaining);
            if (transfersRemaining <= 0) {
                break;
            }
        }
    }

    /**
     * Returns no positions for a non-pipe and only the position itself for a pipe with no network.
     * Otherwise it returns an unmodifiable copy of the network's pipes.
     */
    public Set<BlockPos> getPipeComponent(BlockPos pipePos) {
        if (!isPipe(level, pipePos)) {
            return Set.of();
        }
        UUID networkId = pipeToNetwork.get(pipePos);
        if (networkId == null) {
            return Set.of(pipePos);
        }
        ItemPipeNetwork network = networks.get(networkId);
        return network != null ? Set.copyOf(network.getPipes()) : Set.of(pipePos);
    }

    public void onPipeAdded(BlockPos pos) {
        rebuildComponent(pos);
    }

    public void onPipeRemoved(BlockPos pos) {
        UUID networkId = pipeToNetwork.remove(pos);
        if (networkId == null) {
            return;
        }

        ItemPipeNetwork network = networks.get(networkId);
        if (network == null) {
            return;
        }

        network.getPipes().remove(pos);
        // Removing the last pipe drops the network with nothing to regroup.
        if (network.getPipes().isEmpty()) {
            networks.remove(networkId);
            return;
        }

        // Taking out a pipe can split the network into as many as six pieces, one per face. The
        // whole network is therefore unmapped and rebuilt from each neighbouring pipe. Neighbours
        // in the same piece are regrouped again, and each pass replaces the network just built
        // with one under a new ID.
        dissolveNetwork(network);
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            if (isPipe(level, neighborPos)) {
                rebuildComponent(neighborPos);
            }
        }
    }

    public void onPipeChanged(BlockPos pos) {
        if (!isPipe(level, pos)) {
            return;
        }
        UUID networkId = pipeToNetwork.get(pos);
        // A pipe not yet in any network is grouped here. A pipe already in a network only has its
        // endpoints marked for rescan and its network woken; its pipe grouping is not recomputed.
        if (networkId == null) {
            rebuildComponent(pos);
            return;
        }

        ItemPipeNetwork network = networks.get(networkId);
        if (network != null) {
            network.markEndpointsDirty();
            network.wake();
        }
    }

    public void wakeNetworksForMachine(BlockPos machinePos) {
        for (ItemPipeNetwork network : networks.values()) {
            network.wakeMachine(machinePos);
        }
    }

    public void wakeAdjacentNetworks(BlockPos changedPos) {
        // Only blocks that count as a pipe target on some face, or as a network anchor, wake their
        // neighbours.
        if (!isPipeTargetBlock(changedPos)) {
            return;
        }
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = changedPos.relative(direction);
            if (!isPipe(level, neighborPos)) {
                continue;
            }

            UUID networkId = pipeToNetwork.get(neighborPos);
            if (networkId != null) {
                ItemPipeNetwork network = networks.get(networkId);
                if (network != null) {
                    // A network that touches the block on several faces is woken once per face.
                    network.wake();
                    network.wakeMachine(changedPos);
                }
            }
        }
    }

    private boolean isPipeTargetBlock(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            // The anchor check does not depend on the direction, so the first pass through the
            // loop already decides it.
            if (ItemPipeTargets.isPipeTarget(level, pos, direction)
                    || ItemPipeTargets.isNetworkAnchor(level, pos)) {
                return true;
            }
        }
        return false;
    }

    private void rebuildComponent(BlockPos start) {
        if (!isPipe(level, start)) {
            return;
        }

        Set<BlockPos> component = collectPipeComponent(start);
        if (component.isEmpty()) {
            return;
        }

        // Collects every network that owned any pipe in the new component, since joining pipes can
        // merge several networks into one.
        Set<UUID> affectedNetworks = new HashSet<>();
        for (BlockPos pipePos : component) {
            UUID networkId = pipeToNetwork.get(pipePos);
            if (networkId != null) {
                affectedNetworks.add(networkId);
            }
        }

        for (UUID networkId : affectedNetworks) {
            ItemPipeNetwork network = networks.remove(networkId);
            if (network == null) {
                continue;
            }
            // Removes the mapping for every pipe of each old network. This includes pipes no
            // longer reachable from start, which stay unmapped until a later rebuild reaches them.
            for (BlockPos pipePos : network.getPipes()) {
                pipeToNetwork.remove(pipePos);
            }
        }

        // A fresh random ID is used even when the component is unchanged, and endpoints are marked
        // dirty so the new network scans its neighbours.
        ItemPipeNetwork network = new ItemPipeNetwork(UUID.randomUUID(), component);
        for (BlockPos pipePos : component) {
            pipeToNetwork.put(pipePos, network.getNetworkId());
        }
        network.markEndpointsDirty();
        network.wake();
        networks.put(network.getNetworkId(), network);
    }

    private void dissolveNetwork(ItemPipeNetwork network) {
        // Iterates over a copy of the network's pipe set while removing entries from the position
        // map.
        for (BlockPos pipePos : new HashSet<>(network.getPipes())) {
            pipeToNetwork.remove(pipePos);
        }
        networks.remove(network.getNetworkId());
    }

    private Set<BlockPos> collectPipeComponent(BlockPos start) {
        Set<BlockPos> component = new HashSet<>();
        Queue<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);

        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            // The add also marks positions as visited, so each position is expanded at most once.
            // A position that is not a pipe is still added to the set but not expanded.
            if (!component.add(pos) || !isPipe(level, pos)) {
                continue;
            }

            BlockState pipeState = ItemPipeBlock.resolvePipeState(level, pos);
            // A pipe whose state cannot be resolved stays in the component but leads nowhere.
            if (pipeState == null) {
                continue;
            }

            for (Direction direction : Direction.values()) {
                // Only this pipe's arm is checked. A neighbour is joined when this side's arm is
                // PIPE, whatever the neighbour's own arm says.
                if (pipeState.getValue(ItemPipeBlock.getConnectionProperty(direction)) != ItemPipeBlock.PipeArmConnection.PIPE) {
                    continue;
                }
                BlockPos neighborPos = pos.relative(direction);
                if (component.contains(neighborPos) || !isPipe(level, neighborPos)) {
                    continue;
                }
                queue.add(neighborPos);
            }
        }

        return component;
    }

    private static boolean isPipe(ServerLevel level, BlockPos pos) {
        return ItemPipeBlock.isPipePosition(level, pos);
    }
}
