/*
 * Energy storage view over an energy orb item stack: the stored amount is read through
 * `EnergyOrbItem` and written back into the stack's block-entity data component. Capacity and
 * charge rate come from config on each call.
 */
package cz.bravafen.energy;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.item.EnergyOrbItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.energy.IEnergyStorage;

public final class EnergyOrbItemEnergyStorage implements IEnergyStorage {
	private final ItemStack stack;

	public EnergyOrbItemEnergyStorage(ItemStack stack) {
		this.stack = stack;
	}

	@Override
	public int receiveEnergy(int maxReceive, boolean simulate) {
		if (maxReceive <= 0 || !canReceive()) {
			return 0;
		}

		// Accepted energy is capped by free space and by the configured per-call charge rate.
		// Example: capacity 1000, stored 900, rate 50, offered 200 gives 50. Extraction has no
		// rate cap.
		int stored = EnergyOrbItem.readStoredEnergy(this.stack);
		int freeSpace = getMaxEnergyStored() - stored;
		int received = Math.min(maxReceive, freeSpace);
		received = Math.min(received, SlavesConfig.getEnergyOrbItemChargeRate());
		if (!simulate && received > 0) {
			setStoredEnergy(stored + received);
		}
		return received;
	}

	@Override
	public int extractEnergy(int maxExtract, boolean simulate) {
		if (maxExtract <= 0 || !canExtract()) {
			return 0;
		}

		int stored = EnergyOrbItem.readStoredEnergy(this.stack);
		int extracted = Math.min(maxExtract, stored);
		if (!simulate && extracted > 0) {
			setStoredEnergy(stored - extracted);
		}
		return extracted;
	}

	@Override
	public int getEnergyStored() {
		return EnergyOrbItem.readStoredEnergy(this.stack);
	}

	@Override
	public int getMaxEnergyStored() {
		return SlavesConfig.getEnergyOrbCapacity();
	}

	@Override
	public boolean canExtract() {
		return getEnergyStored() > 0;
	}

	@Override
	public boolean canReceive() {
		return getEnergyStored() < getMaxEnergyStored();
	}

	/**
	 * Copies the existing tag so other keys survive, adds an `id` entry when absent so the data
	 * can be applied to a block entity, then overwrites `Energy`.
	 */
	private void setStoredEnergy(int energy) {
		CompoundTag tag = new CompoundTag();
		CustomData existing = this.stack.get(DataComponents.BLOCK_ENTITY_DATA);
		if (existing != null) {
			tag = existing.copyTag();
		}

		if (!tag.contains("id")) {
			tag.putString("id", "slaves:energy_orb");
		}
		tag.putInt("Energy", energy);
		this.stack.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(tag));
	}
}
