/*
 * Static access to a per-player, single-slot item handler held as a player data attachment.
 * createHandler builds that handler; it accepts only the goggles item and at most one of it, and
 * the getter and setter here always use slot 0. hasGoggles checks the stack in that slot through
 * NightVisionGogglesHelper.
 */
package cz.bravafen.item;

import cz.bravafen.registry.ModAttachments;
import cz.bravafen.registry.ModItems;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class NightVisionGogglesSlot {
    /**
     * Fixed coordinate offsets exposed as constants for other code.
     */
    public static final int SLOT_X = 74;
    public static final int SLOT_Y = -26;

    private NightVisionGogglesSlot() {
    }

    public static ItemStackHandler getHandler(Player player) {
        return player.getData(ModAttachments.NIGHT_VISION_GOGGLES_SLOT.get());
    }

    public static net.minecraft.world.item.ItemStack getGoggles(Player player) {
        return getHandler(player).getStackInSlot(0);
    }

    public static void setGoggles(Player player, net.minecraft.world.item.ItemStack stack) {
        getHandler(player).setStackInSlot(0, stack);
    }

    /**
     * Tests the stack itself with NightVisionGogglesHelper, so an empty slot reports false.
     */
    public static boolean hasGoggles(Player player) {
        return NightVisionGogglesHelper.isNightVisionGoggles(getGoggles(player));
    }

    /**
     * Creates a fresh one-slot handler. isItemValid and getSlotLimit limit it to a single goggles
     * item.
     */
    public static ItemStackHandler createHandler() {
        return new ItemStackHandler(1) {
            @Override
            public boolean isItemValid(int slot, net.minecraft.world.item.ItemStack stack) {
                return stack.is(ModItems.NIGHTVISION_GOOGLES.get());
            }

            @Override
            public int getSlotLimit(int slot) {
                return 1;
            }
        };
    }
}
