/*
 * Helpers for night-vision goggles in the player's goggles slot: detecting them, checking the
 * toggle and charging energy for each effect tick. The per-tick cost may be fractional. The unpaid
 * remainder is kept as a double in the player's persistent data and carried between calls.
 * clearEnergyAccumulator resets it when no charge applies.
 */
package cz.bravafen.item;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

/** Shared helpers for night-vision goggles energy and gameplay effects. */
public final class NightVisionGogglesHelper {

    private static final String ENERGY_ACCUMULATOR_TAG = "slaves_nightvision_googles_energy_acc";

    private NightVisionGogglesHelper() {}

    public static boolean isNightVisionGoggles(ItemStack stack) {
        return stack.is(ModItems.NIGHTVISION_GOOGLES.get());
    }

    /** Equipped goggles with the toggle enabled. */
    public static boolean isActivelyProvidingNightVision(Player player) {
        ItemStack goggles = NightVisionGogglesSlot.getGoggles(player);
        return isNightVisionGoggles(goggles) && NightVisionGogglesItem.isEnabled(goggles);
    }

    public static ItemStack getEquippedGoggles(Player player) {
        ItemStack equipped = NightVisionGogglesSlot.getGoggles(player);
        return isNightVisionGoggles(equipped) ? equipped : ItemStack.EMPTY;
    }

    /**
     * Consumes runtime energy for one effect tick; fractional costs accumulate between calls.
     *
     * @return {@code false} when energy is depleted and effects should stop
     */
    public static boolean consumeActiveEnergy(Player player, ItemStack goggles) {
        // Creative and spectator players pay nothing. Their leftover fraction is discarded, so it
        // isn't charged later.
        if (player.isCreative() || player.isSpectator()) {
            clearEnergyAccumulator(player);
            return true;
        }

        double cost = SlavesConfig.getNightVisionGogglesEnergyConsumption();
        if (cost <= 0.0) {
            clearEnergyAccumulator(player);
            return true;
        }

        CompoundTag data = player.getPersistentData();
        // For example, with a cost of 0.25, the first three calls extract 0 and carry 0.25, 0.5
        // and 0.75. The fourth call reaches 1.0, extracts 1 and leaves 0.
        double accumulator = data.getDouble(ENERGY_ACCUMULATOR_TAG) + cost;
        int toExtract = (int) Math.floor(accumulator);
        accumulator -= toExtract;
        data.putDouble(ENERGY_ACCUMULATOR_TAG, accumulator);

        if (toExtract <= 0) {
            // While nothing whole is owed, the goggles stay on as long as any energy is stored.
            return NightVisionGogglesItem.readStoredEnergy(goggles) > 0;
        }

        // The energy capability is used first, and the call succeeds only if the whole amount was
        // extracted. Without the capability, the item's own stored value is read and reduced
        // directly.
        IEnergyStorage storage = goggles.getCapability(Capabilities.EnergyStorage.ITEM);
        if (storage != null) {
            return storage.extractEnergy(toExtract, false) >= toExtract;
        }

        int stored = NightVisionGogglesItem.readStoredEnergy(goggles);
        if (stored < toExtract) {
            return false;
        }
        NightVisionGogglesItem.setStoredEnergy(goggles, stored - toExtract);
        return true;
    }

    public static void clearEnergyAccumulator(Player player) {
        // This removes the leftover fraction so the next charge starts from zero.
        player.getPersistentData().remove(ENERGY_ACCUMULATOR_TAG);
    }
}
