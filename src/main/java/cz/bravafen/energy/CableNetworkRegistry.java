/*
 * Keeps one registry per dimension that groups connected energy cables into shared networks and
 * keeps every cable position mapped to its network's UUID. Block events (cable added, removed,
 * changed or reconnected) dissolve the affected networks and rebuild them by flood fill. Before a
 * network is dissolved, its energy is pushed into the cables' saved shares, and a rebuild adds
 * those shares back into the new network's pool. Each server tick, networks with external links
 * pull from extractors and then push to acceptors.
 */
package cz.bravafen.energy;

import cz.bravafen.block.EnergyCableBlock;
import cz.bravafen.block.entity.CamouflageBlockEntity;
import cz.bravafen.block.entity.EnergyCableBlockEntity;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class CableNetworkRegistry {
	/**
	 * Registries are static and keyed by dimension, so `clear` must run when a level goes away or
	 * the stale registry and its `ServerLevel` stay reachable.
	 */
	private static final Map<ResourceKey<Level>, CableNetworkRegistry> REGISTRIES = new HashMap<>();

	private final ServerLevel level;
	private final Map<UUID, CableEnergyNetwork> networks = new HashMap<>();
	/**
	 * Reverse index from cable position to network id; it must stay in step with each network's
	 * cable set, since every lookup here starts from it.
	 */
	private final Map<BlockPos, UUID> cableToNetwork = new HashMap<>();

	private CableNetworkRegistry(ServerLevel level) {
		this.level = level;
	}

	/**
	 * Created lazily with the level from the first call; later calls for the same dimension return
	 * that instance regardless of the level passed.
	 */
	public static CableNetworkRegistry get(ServerLevel level) {
		return REGISTRIES.computeIfAbsent(level.dimension(), key -> new CableNetworkRegistry(level));
	}

	public static void clear(ServerLevel level) {
		REGISTRIES.remove(level.dimension());
	}

	public void onServerTick() {
		// Iterates a snapshot of the networks, so the loop is unaffected if the map changes during
		// the network calls.
		for (CableEnergyNetwork network : new HashSet<>(this.networks.values())) {
			if (!network.hasExternalLinks()) {
				continue;
			}

			if (network.getNeeded() > 0L) {
				network.pullFromExtractors(this.level);
			}

			if (network.getEnergy() > 0L) {
				network.onUpdate(this.level);
			}
		}
	}

	/**
	 * Returns an empty set for a non-cable, a singleton for a cable not yet assigned to a network,
	 * and otherwise an immutable copy of the whole network's cables.
	 */
	public Set<BlockPos> getCableComponent(BlockPos cablePos) {
		if (!isCable(this.level, cablePos)) {
			return Set.of();
		}

		UUID networkId = this.cableToNetwork.get(cablePos);
		if (networkId == null) {
			return Set.of(cablePos);
		}

		CableEnergyNetwork network = this.networks.get(networkId);
		return network != null ? Set.copyOf(network.getCables()) : Set.of(cablePos);
	}

	public void onCableAdded(BlockPos pos) {
		rebuildComponent(pos);
	}

	public void onCableRemoved(BlockPos pos) {
		UUID networkId = this.cableToNetwork.remove(pos);
		if (networkId == null) {
			return;
		}

		CableEnergyNetwork network = this.networks.get(networkId);
		if (network == null) {
			return;
		}

		network.getCables().remove(pos);
		if (network.getCables().isEmpty()) {
			this.networks.remove(networkId);
			return;
		}

		// Energy moves into saved shares before dissolving, because dissolving drops the network
		// object; each neighbour rebuild then pools the shares of its own side. Example: removing
		// the middle of a three-cable line leaves two one-cable networks that split the old energy
		// by share.
		network.transferEnergyToSavedShares(this.level);
		dissolveNetwork(network);
		for (Direction direction : Direction.values()) {
			BlockPos neighborPos = pos.relative(direction);
			if (isCable(this.level, neighborPos)) {
				rebuildComponent(neighborPos);
			}
		}
	}

	/**
	 * Used when a cable's surroundings change but not its links: only the acceptor list is
	 * rebuilt, unless the cable has no network yet.
	 */
	public void onCableChanged(BlockPos pos) {
		if (!isCable(this.level, pos)) {
			return;
		}

		UUID networkId = this.cableToNetwork.get(pos);
		if (networkId == null) {
			rebuildComponent(pos);
			return;
		}

		CableEnergyNetwork network = this.networks.get(networkId);
		if (network != null) {
			network.rebuildAcceptors(this.level);
		}
	}

	public void onCableTopologyChanged(BlockPos pos) {
		if (!isCable(this.level, pos)) {
			return;
		}

		// Seeds are the cable, its cable neighbours and every cable of their current networks, so
		// each fragment of a split network gets rebuilt.
		Set<BlockPos> seeds = new HashSet<>();
		seeds.add(pos.immutable());
		Set<UUID> affectedNetworkIds = new HashSet<>();

		UUID networkId = this.cableToNetwork.get(pos);
		if (networkId != null) {
			affectedNetworkIds.add(networkId);
			CableEnergyNetwork network = this.networks.get(networkId);
			if (network != null) {
				seeds.addAll(network.getCables());
			}
		}

		for (Direction direction : Direction.values()) {
			BlockPos neighborPos = pos.relative(direction);
			if (!isCable(this.level, neighborPos)) {
				continue;
			}

			seeds.add(neighborPos.immutable());

			UUID neighborNetworkId = this.cableToNetwork.get(neighborPos);
			if (neighborNetworkId != null) {
				affectedNetworkIds.add(neighborNetworkId);
				CableEnergyNetwork neighborNetwork = this.networks.get(neighborNetworkId);
				if (neighborNetwork != null) {
					seeds.addAll(neighborNetwork.getCables());
				}
			}
		}

		for (UUID affectedNetworkId : affectedNetworkIds) {
			CableEnergyNetwork network = this.networks.get(affectedNetworkId);
			if (network == null) {
				continue;
			}

			network.transferEnergyToSavedShares(this.level);
			dissolveNetwork(network);
		}

		// Each component is collected first only to mark its members as done, so a component
		// reached from several seeds is rebuilt once.
		Set<BlockPos> rebuilt = new HashSet<>();
		for (BlockPos seed : seeds) {
			if (rebuilt.contains(seed) || !isCable(this.level, seed)) {
				continue;
			}

			Set<BlockPos> component = collectCableComponent(seed);
			rebuilt.addAll(component);
			rebuildComponent(seed);
		}
	}

	/**
	 * Builds the cable's component on demand if it is unmapped; if the position is not a cable, no
	 * id appears and the host is left untouched.
	 */
	public void assignNetwork(EnergyCableHost cable) {
		UUID networkId = this.cableToNetwork.get(cable.getBlockPos());
		if (networkId == null) {
			rebuildComponent(cable.getBlockPos());
			networkId = this.cableToNetwork.get(cable.getBlockPos());
		}
		if (networkId != null) {
			cable.setNetwork(this.networks.get(networkId));
		}
	}

	private void rebuildComponent(BlockPos start) {
		if (!isCable(this.level, start)) {
			return;
		}

		Set<BlockPos> component = collectCableComponent(start);
		if (component.isEmpty()) {
			return;
		}

		// Pooled energy is the sum of every member's saved share plus the stored energy of every
		// old network touching the component. Example: networks holding 100 and 50 joined by a new
		// cable with share 0 give one network with 150.
		long pooledEnergy = 0L;
		Set<UUID> affectedNetworks = new HashSet<>();
		for (BlockPos cablePos : component) {
			UUID networkId = this.cableToNetwork.get(cablePos);
			if (networkId != null) {
				affectedNetworks.add(networkId);
			}

			EnergyCableHost cable = resolveCableHost(this.level, cablePos);
			if (cable != null) {
				pooledEnergy += cable.getSavedShare();
			}
		}

		for (UUID networkId : affectedNetworks) {
			CableEnergyNetwork network = this.networks.remove(networkId);
			if (network == null) {
				continue;
			}

			pooledEnergy += network.getEnergy();
			// Unmaps all cables of each old network, not only those inside this component.
			for (BlockPos cablePos : network.getCables()) {
				this.cableToNetwork.remove(cablePos);
			}
		}

		CableEnergyNetwork network = new CableEnergyNetwork(UUID.randomUUID());
		for (BlockPos cablePos : component) {
			EnergyCableHost cable = resolveCableHost(this.level, cablePos);
			// Positions without a resolvable host block entity still count toward capacity, using
			// the configured default segment capacity.
			long segmentCapacity = cable != null ? cable.getSegmentCapacity() : SlavesConfig.getEnergyCableSegmentCapacity();
			network.addCable(cablePos, segmentCapacity);
			this.cableToNetwork.put(cablePos, network.getNetworkId());
			if (cable != null) {
				cable.setSavedShare(0L);
				cable.setNetwork(network);
			}
		}

		// Energy is absorbed only after every cable is added, so the pool meets the full capacity
		// of the component.
		network.absorbInitialEnergy(pooledEnergy);
		network.rebuildAcceptors(this.level);
		this.networks.put(network.getNetworkId(), network);
	}

	private void dissolveNetwork(CableEnergyNetwork network) {
		for (BlockPos cablePos : new HashSet<>(network.getCables())) {
			this.cableToNetwork.remove(cablePos);
			EnergyCableHost cable = resolveCableHost(this.level, cablePos);
			if (cable != null) {
				cable.setNetwork(null);
			}
		}
		this.networks.remove(network.getNetworkId());
	}

	/**
	 * Both a plain cable block entity and a camouflage block entity that holds a cable act as
	 * hosts; anything else yields null.
	 */
	@Nullable
	private static EnergyCableHost resolveCableHost(ServerLevel level, BlockPos pos) {
		BlockEntity blockEntity = level.getBlockEntity(pos);
		if (blockEntity instanceof EnergyCableBlockEntity cable) {
			return cable;
		}
		if (blockEntity instanceof CamouflageBlockEntity camouflage && camouflage.hasEnergyCable()) {
			return camouflage;
		}
		return null;
	}

	/**
	 * Breadth-first search over cable positions. A neighbour joins when the current cable's
	 * resolved state has a connection toward it; the neighbour's own connection back is not
	 * checked. A cable whose state cannot be resolved is kept but not expanded.
	 */
	private Set<BlockPos> collectCableComponent(BlockPos start) {
		Set<BlockPos> component = new HashSet<>();
		Queue<BlockPos> queue = new ArrayDeque<>();
		queue.add(start);

		while (!queue.isEmpty()) {
			BlockPos pos = queue.poll();
			if (!component.add(pos)) {
				continue;
			}

			if (!isCable(this.level, pos)) {
				continue;
			}

			BlockState cableState = EnergyCableBlock.resolveCableState(this.level, pos);
			if (cableState == null) {
				continue;
			}

			for (Direction direction : Direction.values()) {
				if (!cableState.getValue(EnergyCableBlock.getConnectionProperty(direction))) {
					continue;
				}

				BlockPos neighborPos = pos.relative(direction);
				if (component.contains(neighborPos) || !isCable(this.level, neighborPos)) {
					continue;
				}

				queue.add(neighborPos);
			}
		}

		return component;
	}

	private static boolean isCable(ServerLevel level, BlockPos pos) {
		return EnergyCableBlock.isCablePosition(level, pos);
	}
}
