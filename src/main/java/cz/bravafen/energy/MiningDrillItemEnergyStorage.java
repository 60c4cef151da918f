/*
 * Energy storage view over a mining drill item stack, with reads and writes done through
 * `MiningDrillItem` and capacity read from config on each call.
 */
package cz.bravafen.energy;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.item.MiningDrillItem;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.energy.IEnergyStorage;

public final class MiningDrillItemEnergyStorage implements IEnergyStorage {
	private final ItemStack stack;

	public MiningDrillItemEnergyStorage(ItemStack stack) {
		this.stack = stack;
	}

	@Override
	public int receiveEnergy(int maxReceive, boolean simulate) {
		if (maxReceive <= 0 || !canReceive()) {
			return 0;
		}

		int stored = MiningDrillItem.readStoredEnergy(this.stack);
		// Only free space caps receiving; unlike the orb there is no per-call rate limit. Example:
		// capacity 1000, stored 990, offered 50 gives 10.
		int received = Math.min(maxReceive, getMaxEnergyStored() - stored);
		if (!simulate && received > 0) {
			MiningDrillItem.setStoredEnergy(this.stack, stored + received);
		}
		return received;
	}

	@Override
	public int extractEnergy(int maxExtract, boolean simulate) {
		if (maxExtract <= 0 || !canExtract()) {
			return 0;
		}

		int stored = MiningDrillItem.readStoredEnergy(this.stack);
		int extracted = Math.min(maxExtract, stored);
		if (!simulate && extracted > 0) {
			MiningDrillItem.setStoredEnergy(this.stack, stored - extracted);
		}
		return extracted;
	}

	@Override
	public int getEnergyStored() {
		return MiningDrillItem.readStoredEnergy(this.stack);
	}

	@Override
	public int getMaxEnergyStored() {
		return SlavesConfig.getMiningDrillEnergyCapacity();
	}

	@Override
	public boolean canExtract() {
		return getEnergyStored() > 0;
	}

	@Override
	public boolean canReceive() {
		return getEnergyStored() < getMaxEnergyStored();
	}
}
