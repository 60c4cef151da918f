/*
 * Energy handler exposed to neighbours: the receive and extract directions are fixed when it is
 * built, and the work goes to a storage delegate. Queries for stored and maximum energy are never
 * gated.
 */
package cz.bravafen.energy;

import net.neoforged.neoforge.energy.IEnergyStorage;

public final class NetworkEnergyHandler implements IEnergyStorage {
	private final StorageDelegate delegate;
	private final boolean canReceive;
	private final boolean canExtract;

	public NetworkEnergyHandler(StorageDelegate delegate, boolean canReceive, boolean canExtract) {
		this.delegate = delegate;
		this.canReceive = canReceive;
		this.canExtract = canExtract;
	}

	/**
	 * Adapts a cable network as the delegate, clamping its long energy and capacity to int range.
	 */
	public NetworkEnergyHandler(CableEnergyNetwork network, boolean canReceive, boolean canExtract) {
		this(new StorageDelegate() {
			@Override
			public int getEnergyStored() {
				return (int) Math.min(network.getEnergy(), Integer.MAX_VALUE);
			}

			@Override
			public int getMaxEnergyStored() {
				return (int) Math.min(network.getCapacity(), Integer.MAX_VALUE);
			}

			@Override
			public int receiveEnergy(int maxReceive, boolean simulate) {
				return network.receiveEnergy(maxReceive, simulate);
			}

			@Override
			public int extractEnergy(int maxExtract, boolean simulate) {
				return network.extractEnergy(maxExtract, simulate);
			}
		}, canReceive, canExtract);
	}

	@Override
	public int receiveEnergy(int maxReceive, boolean simulate) {
		// A blocked direction returns 0 without touching the delegate, so simulated and real calls
		// both report nothing moved.
		if (!this.canReceive) {
			return 0;
		}
		return this.delegate.receiveEnergy(maxReceive, simulate);
	}

	@Override
	public int extractEnergy(int maxExtract, boolean simulate) {
		if (!this.canExtract) {
			return 0;
		}
		return this.delegate.extractEnergy(maxExtract, simulate);
	}

	@Override
	public int getEnergyStored() {
		return this.delegate.getEnergyStored();
	}

	@Override
	public int getMaxEnergyStored() {
		return this.delegate.getMaxEnergyStored();
	}

	@Override
	public boolean canExtract() {
		return this.canExtract;
	}

	@Override
	public boolean canReceive() {
		return this.canReceive;
	}

	public interface StorageDelegate {
		int getEnergyStored();

		int getMaxEnergyStored();

		int receiveEnergy(int maxReceive, boolean simulate);

		int extractEnergy(int maxExtract, boolean simulate);
	}
}
