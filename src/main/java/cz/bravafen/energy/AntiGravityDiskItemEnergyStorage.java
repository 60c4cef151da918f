/*
 * Exposes an item stack's stored energy as an IEnergyStorage. Every read and write goes through
 * AntiGravityDiskItem's static accessors on the wrapped stack, and capacity is taken from
 * configuration on each call. Receive and extract clamp the request to free space or to current
 * charge, and change the stack only when not simulating.
 */
package cz.bravafen.energy;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.item.AntiGravityDiskItem;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.energy.IEnergyStorage;

public final class AntiGravityDiskItemEnergyStorage implements IEnergyStorage {
    private final ItemStack stack;

    public AntiGravityDiskItemEnergyStorage(ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public int receiveEnergy(int maxReceive, boolean simulate) {
        // canReceive is false once stored reaches capacity, so the free-space difference below is
        // never negative, even if the configured capacity is lowered under an existing charge.
        if (maxReceive <= 0 || !this.canReceive()) {
            return 0;
        }

        int stored = AntiGravityDiskItem.readStoredEnergy(this.stack);
        // Capped by free space. For example, capacity 1000, stored 900 and a request of 500 accept
        // 100.
        int received = Math.min(maxReceive, this.getMaxEnergyStored() - stored);
        if (!simulate && received > 0) {
            AntiGravityDiskItem.setStoredEnergy(this.stack, stored + received);
        }
        return received;
    }

    @Override
    public int extractEnergy(int maxExtract, boolean simulate) {
        if (maxExtract <= 0 || !this.canExtract()) {
            return 0;
        }

        int stored = AntiGravityDiskItem.readStoredEnergy(this.stack);
        // Capped by current charge. For example, stored 30 and a request of 100 extract 30 and
        // leave the stack at 0.
        int extracted = Math.min(maxExtract, stored);
        if (!simulate && extracted > 0) {
            AntiGravityDiskItem.setStoredEnergy(this.stack, stored - extracted);
        }
        return extracted;
    }

    @Override
    public int getEnergyStored() {
        return AntiGravityDiskItem.readStoredEnergy(this.stack);
    }

    @Override
    public int getMaxEnergyStored() {
        return SlavesConfig.getAntiGravityDiskEnergyCapacity();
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
