/*
 * Models one connected group of energy cables as a single pooled buffer. The capacity is the sum
 * of the per-cable segment capacities, and the buffer is bounded by that capacity.
 * rebuildAcceptors must run first to record the neighbouring blocks that expose energy on
 * connected sides. pullFromExtractors and onUpdate then resolve those links again each time to
 * draw energy in and push it out. On save or split, the pooled energy can be shared back into each
 * cable host, in proportion to segment capacity, in a fixed position order.
 */
package cz.bravafen.energy;

import cz.bravafen.block.EnergyCableBlock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

public final class CableEnergyNetwork {
    private final UUID networkId;
    /**
     * Positions of member cables. Its size scales the pull budget, and it decides which neighbours
     * count as inside the network.
     */
    private final Set<BlockPos> cables = new HashSet<>();
    /**
     * Neighbour position and facing side pairs found by rebuildAcceptors. Only the pairs are kept;
     * the capability is looked up again on every use.
     */
    private final List<ExternalLink> externalLinks = new ArrayList<>();
    private long energy;
    private long capacity;
    /**
     * Holds the segment capacity of the most recently added cable, and the pull budget treats it
     * as the per-cable rate.
     */
    private long segmentCapacity;

    public CableEnergyNetwork(UUID networkId) {
        this.networkId = networkId;
    }

    public UUID getNetworkId() {
        return this.networkId;
    }

    public Set<BlockPos> getCables() {
        return this.cables;
    }

    public long getEnergy() {
        return this.energy;
    }

    public long getCapacity() {
        return this.capacity;
    }

    public long getNeeded() {
        return Math.max(0L, this.capacity - this.energy);
    }

    public boolean hasExternalLinks() {
        return !this.externalLinks.isEmpty();
    }

    /**
     * A position already in the set is ignored, so adding a cable twice does not double its
     * capacity.
     */
    public void addCable(BlockPos pos, long segmentCapacity) {
        if (this.cables.add(pos)) {
            this.capacity += segmentCapacity;
            this.segmentCapacity = segmentCapacity;
            this.clampEnergy();
        }
    }

    public void absorbInitialEnergy(long amount) {
        if (amount <= 0L) {
            return;
        }
        // Adds energy up to capacity and drops the excess. Zero or negative amounts are ignored.
        this.energy = Math.min(this.capacity, this.energy + amount);
    }

    public void setEnergy(long amount) {
        // Clamps the value to the range from 0 to capacity.
        this.energy = Math.max(0L, Math.min(this.capacity, amount));
    }

    public void rebuildAcceptors(ServerLevel level) {
        this.externalLinks.clear();
        Set<ExternalLink> seenLinks = new HashSet<>();

        for (BlockPos cablePos : this.cables) {
            BlockState state = EnergyCableBlock.resolveCableState(level, cablePos);
            if (state == null) {
                continue;
            }

            for (Direction direction : Direction.values()) {
                // Only sides where the cable state shows a connection can lead to an external
                // block.
                if (!state.getValue(EnergyCableBlock.getConnectionProperty(direction))) {
                    continue;
                }

                BlockPos neighborPos = cablePos.relative(direction);
                // Neighbours that are themselves member cables are internal joins, not external
                // links.
                if (this.cables.contains(neighborPos)) {
                    continue;
                }

                // The capability is queried from the neighbour's side that faces back toward the
                // cable.
                Direction neighborSide = direction.getOpposite();
                ExternalLink link = new ExternalLink(neighborPos, neighborSide);
                // Two cables can never share the same neighbour side, but the set still skips any
                // link already recorded in this rebuild.
                if (!seenLinks.add(link)) {
                    continue;
                }

                BlockState neighborState = level.getBlockState(neighborPos);
                var externalEnergy = getExternalEnergy(level, neighborPos, neighborState, neighborSide);
                // A link is kept only if the neighbour exposes an energy storage when it is
                // checked here.
                if (externalEnergy != null) {
                    this.externalLinks.add(link);
                }
            }
        }
    }

    public void pullFromExtractors(ServerLevel level) {
        long needed = this.getNeeded();
        if (needed <= 0L || this.externalLinks.isEmpty()) {
            return;
        }

        // The budget is the smaller of the free space and segment capacity times cable count. For
        // example, needed 5000, segment 200 and 10 cables give 2000. Math.max keeps at least one
        // segment when the set is empty.
        long pullBudget = Math.min(needed, this.segmentCapacity * Math.max(1, this.cables.size()));
        if (pullBudget <= 0L) {
            return;
        }

        for (ExternalLink link : this.externalLinks) {
            if (pullBudget <= 0L) {
                break;
            }

            var acceptor = resolveLink(level, link);
            if (acceptor == null || !acceptor.canExtract()) {
                continue;
            }

            // The long budget is narrowed to int for the IEnergyStorage call by first capping it
            // at Integer.MAX_VALUE.
            int toExtract = (int) Math.min(pullBudget, Integer.MAX_VALUE);
            int extracted = acceptor.extractEnergy(toExtract, false);
            if (extracted <= 0) {
                continue;
            }

            // Extracted energy goes through receiveEnergy, which caps it at the current free
            // space.
            this.receiveEnergy(extracted, false);
            pullBudget -= extracted;
        }
    }

    public void onUpdate(ServerLevel level) {
        if (this.energy <= 0L || this.externalLinks.isEmpty()) {
            return;
        }

        // The pool is a long, but acceptors take an int, so at most Integer.MAX_VALUE is offered
        // in one update.
        int energyToSend = (int) Math.min(this.energy, Integer.MAX_VALUE);
        if (energyToSend <= 0) {
            return;
        }

        List<IEnergyStorage> targets = new ArrayList<>();
        for (ExternalLink link : this.externalLinks) {
            var acceptor = resolveLink(level, link);
            if (acceptor == null || !acceptor.canReceive()) {
                continue;
            }

            // A simulated receive filters out acceptors that would take nothing, so only acceptors
            // that accept some energy are handed to the distributor.
            int simulated = acceptor.receiveEnergy(energyToSend, true);
            if (simulated > 0) {
                targets.add(acceptor);
            }
        }

        if (targets.isEmpty()) {
            return;
        }

        // Only the amount EnergyDistribution reports as sent is deducted from the pool.
        int sent = EnergyDistribution.sendToAcceptors(targets, energyToSend);
        if (sent > 0) {
            this.energy -= sent;
        }
    }

    public int receiveEnergy(int maxReceive, boolean simulate) {
        if (maxReceive <= 0 || this.getNeeded() <= 0L) {
            return 0;
        }

        // Limited by both the request and the free space. With capacity 1000, energy 950 and a
        // request of 200, 50 is inserted.
        int inserted = (int) Math.min(Math.min(maxReceive, this.getNeeded()), Integer.MAX_VALUE);

        if (!simulate && inserted > 0) {
            this.energy += inserted;
        }

        return inserted;
    }

    public int extractEnergy(int maxExtract, boolean simulate) {
        if (maxExtract <= 0 || this.energy <= 0L) {
            return 0;
        }

        int extracted = (int) Math.min(Math.min(maxExtract, this.energy), Integer.MAX_VALUE);

        if (!simulate && extracted > 0) {
            this.energy -= extracted;
        }

        return extracted;
    }

    /**
     * Returns the share this cable would get if the current pool were split now. It returns 0 when
     * the cable has no host block entity or the pool is empty.
     */
    public long getSaveShareForCable(ServerLevel level, BlockPos cablePos) {
        List<CableShareEntry> cableEntries = collectCableShareEntries(level);
        if (this.energy <= 0L || cableEntries.isEmpty()) {
            return 0L;
        }

        for (int index = 0; index < cableEntries.size(); index++) {
            if (cableEntries.get(index).pos().equals(cablePos)) {
                return computeShareAmount(this.energy, cableEntries, index);
            }
        }

        return 0L;
    }

    public void transferEnergyToSavedShares(ServerLevel level) {
        if (this.cables.isEmpty() || this.energy <= 0L) {
            return;
        }

        // Only positions whose block entity is an EnergyCableHost take part, so capacities of
        // other cables are left out of the split.
        List<CableShareEntry> cableEntries = collectCableShareEntries(level);
        if (cableEntries.isEmpty()) {
            return;
        }

        long energyToSave = this.energy;

        for (int index = 0; index < cableEntries.size(); index++) {
            CableShareEntry entry = cableEntries.get(index);
            entry.cable().setSavedShare(computeShareAmount(energyToSave, cableEntries, index));
        }

        // The pool is emptied after the shares are handed to the cable hosts, so that energy is
        // held in the hosts and no longer in this network.
        this.energy = 0L;
    }

    private List<CableShareEntry> collectCableShareEntries(ServerLevel level) {
        List<BlockPos> sortedCables = new ArrayList<>(this.cables);
        // Sorting by packed position gives a fixed order, so the same cable always receives the
        // rounding remainder.
        sortedCables.sort(Comparator.comparingLong(BlockPos::asLong));

        List<CableShareEntry> cableEntries = new ArrayList<>();
        for (BlockPos cablePos : sortedCables) {
            BlockEntity blockEntity = level.getBlockEntity(cablePos);
            if (blockEntity instanceof EnergyCableHost cable) {
                cableEntries.add(new CableShareEntry(cablePos, cable));
            }
        }
        return cableEntries;
    }

    /**
     * Splits energy in proportion to host segment capacity using integer division. For example,
     * 100 energy over capacities 1, 1 and 1 gives 33, 33 and then 34.
     */
    private static long computeShareAmount(long energyToSave, List<CableShareEntry> cableEntries, int targetIndex) {
        long totalCapacity = 0L;
        for (CableShareEntry entry : cableEntries) {
            totalCapacity += entry.cable().getSegmentCapacity();
        }

        // A total capacity of zero would mean dividing by zero, so no share is given.
        if (totalCapacity <= 0L) {
            return 0L;
        }

        // The last cable takes the rounding remainder so no energy is lost.
        if (targetIndex == cableEntries.size() - 1) {
            long assigned = 0L;
            for (int index = 0; index < cableEntries.size() - 1; index++) {
                assigned += energyToSave * cableEntries.get(index).cable().getSegmentCapacity() / totalCapacity;
            }
            return energyToSave - assigned;
        }

        return energyToSave * cableEntries.get(targetIndex).cable().getSegmentCapacity() / totalCapacity;
    }

    /**
     * Used after capacity changes so the stored energy never exceeds the current capacity.
     */
    private void clampEnergy() {
        if (this.energy > this.capacity) {
            this.energy = this.capacity;
        }
    }

    /**
     * Looks up the capability again for the stored link each time, so a neighbour that has since
     * lost its storage resolves to null and is skipped.
     */
    @Nullable
    private static IEnergyStorage resolveLink(ServerLevel level, ExternalLink link) {
        BlockState state = level.getBlockState(link.pos());
        return getExternalEnergy(level, link.pos(), state, link.side());
    }

    /**
     * Tries the given side first and falls back to the side-less capability query when the sided
     * one returns null.
     */
    @Nullable
    private static IEnergyStorage getExternalEnergy(Level level, BlockPos pos, BlockState state, Direction side) {
        IEnergyStorage storage = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, state, level.getBlockEntity(pos), side);
        if (storage != null) {
            return storage;
        }

        return level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, state, level.getBlockEntity(pos), null);
    }

    private record ExternalLink(BlockPos pos, Direction side) {}
    private record CableShareEntry(BlockPos pos, EnergyCableHost cable) {}
}
