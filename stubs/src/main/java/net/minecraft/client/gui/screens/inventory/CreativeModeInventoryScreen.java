// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Its background pass draws nothing here, while Minecraft's creative screen draws its tab
 * background.
 */
public class CreativeModeInventoryScreen extends EffectRenderingInventoryScreen<AbstractContainerMenu> {
    public CreativeModeInventoryScreen(AbstractContainerMenu menu, Inventory playerInventory) { super(menu, playerInventory, Component.empty()); }

    @Override protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {}
}
