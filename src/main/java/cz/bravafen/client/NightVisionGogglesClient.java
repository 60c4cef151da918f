/*
 * Keeps track of the goggles the client should show: the local player's own goggles slot, updated
 * from server sync, and a map from entity id to the goggles each other player wears.
 * getWornGoggles reads the slot for the local player and the map for everyone else, falling back
 * to an empty stack for unknown ids.
 */
package cz.bravafen.client;

import cz.bravafen.item.NightVisionGogglesSlot;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class NightVisionGogglesClient {
    private static final Int2ObjectMap<ItemStack> REMOTE_EQUIPPED = new Int2ObjectOpenHashMap<>();

    private NightVisionGogglesClient() {
    }

    public static void applySlotSync(ItemStack stack) {
        Minecraft minecraft = Minecraft.getInstance();
        // Sync is skipped while the inventory screen is open, so the slot is not replaced under
        // the open screen.
        if (minecraft.screen instanceof InventoryScreen) {
            return;
        }

        Player player = minecraft.player;
        if (player == null) {
            return;
        }

        NightVisionGogglesSlot.setGoggles(player, stack.copy());
    }

    public static void setRemoteEquipped(int entityId, ItemStack stack) {
        // Null or empty removes the entry, so the map only ever holds non-empty stacks.
        if (stack == null || stack.isEmpty()) {
            REMOTE_EQUIPPED.remove(entityId);
        } else {
            // Stored as a copy, so later changes to the caller's stack do not alter what is shown.
            REMOTE_EQUIPPED.put(entityId, stack.copy());
        }
    }

    public static void clearRemoteEquipped(int entityId) {
        REMOTE_EQUIPPED.remove(entityId);
    }

    public static ItemStack getWornGoggles(Player player) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && player.getId() == minecraft.player.getId()) {
            return NightVisionGogglesSlot.getGoggles(player);
        }
        return REMOTE_EQUIPPED.getOrDefault(player.getId(), ItemStack.EMPTY);
    }
}
