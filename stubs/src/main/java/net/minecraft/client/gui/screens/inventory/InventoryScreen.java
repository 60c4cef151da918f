// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Its background pass draws nothing here, while Minecraft draws the inventory texture and the
 * player figure.
 */
public class InventoryScreen extends EffectRenderingInventoryScreen<InventoryMenu> {
    public InventoryScreen(Player player) { super(player.inventoryMenu, player.getInventory(), Component.translatable("container.crafting")); }

    @Override protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {}
}
