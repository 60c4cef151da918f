// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

// Clicks go to the given player's open menu and, as the packet would, to the connected server
// player's menu when that is a different one with the same container id.
public class MultiPlayerGameMode {
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = NetworkRegistry.getConnectedPlayer();
        if (player != null && player.containerMenu.containerId == containerId && player.containerMenu.stillValid(player)) {
            player.containerMenu.clickMenuButton(player, buttonId);
        }
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        if (player != null && player.containerMenu.containerId == containerId) player.containerMenu.clicked(slotId, mouseButton, clickType, player);
        ServerPlayer server = NetworkRegistry.getConnectedPlayer();
        if (server != null && server != player && server.containerMenu != (player == null ? null : player.containerMenu) && server.containerMenu.containerId == containerId) {
            server.containerMenu.clicked(slotId, mouseButton, clickType, server);
        }
    }
}
