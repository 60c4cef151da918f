/*
 * Exposes the energy stored on one goggles item stack through the NeoForge IEnergyStorage
 * interface, keeping no count of its own. Every read goes through
 * NightVisionGogglesItem.readStoredEnergy and every committed change through setStoredEnergy,
 * while capacity is read from config on each call.
 */
package cz.bravafen.energy;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.item.NightVisionGogglesItem;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.energy.IEnergyStorage;

public final class NightVisionGogglesItemEnergyStorage implements IEnergyStorage {
    private final ItemStack stack;

    public NightVisionGogglesItemEnergyStorage(final ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public int receiveEnergy(final int maxReceive, final boolean simulate) {
        if (maxReceive <= 0 || !this.canReceive()) {
            return 0;
        }

        final int stored = NightVisionGogglesItem.readStoredEnergy(this.stack);
        // Clamps to free space: with capacity 1000, stored 950 and maxReceive 100, 50 is accepted.
        // canReceive has already required stored below capacity, so the free space here is
        // positive.
        final int received = Math.min(maxReceive, this.getMaxEnergyStored() - stored);
        if (!simulate && received > 0) {
            NightVisionGogglesItem.setStoredEnergy(this.stack, stored + received);
        }

        return received;
    }

    @Override
    public int extractEnergy(final int maxExtract, final boolean simulate) {
        if (maxExtract <= 0 || !this.canExtract()) {
            return 0;
        }

        final int stored = NightVisionGogglesItem.readStoredEnergy(this.stack);
        // Never takes more than is stored, so the stack cannot go negative; in simulate mode the
        // amount is only reported.
        final int extracted = Math.min(maxExtract, stored);
        if (!simulate && extracted > 0) {
            NightVisionGogglesItem.setStoredEnergy(this.stack, stored - extracted);
        }

        return extracted;
    }

    @Override
    public int getEnergyStored() {
        return NightVisionGogglesItem.readStoredEnergy(this.stack);
    }

    @Override
    public int getMaxEnergyStored() {
        return SlavesConfig.getNightVisionGogglesEnergyCapacity();
    }

    @Override
    public boolean canExtract() {
        return this.getEnergyStored() > 0;
    }

    @Override
    public boolean canReceive() {
        return this.getEnergyStored() < this.getMaxEnergyStored();
    }
}
