/*
 * Screen for a feeding trough menu that reuses the vanilla 54-slot chest background, sized from
 * the menu's row count. The panel is 114 plus 18 per row tall, and the player-inventory caption
 * sits 94 above the bottom.
 */
package cz.bravafen.client.gui;

import cz.bravafen.menu.FeedingTroughMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class FeedingTroughScreen extends AbstractContainerScreen<FeedingTroughMenu> {
    private static final ResourceLocation CONTAINER_BACKGROUND =
            ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

    public FeedingTroughScreen(FeedingTroughMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 114 + menu.getRowCount() * 18;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;
        int containerRows = this.menu.getRowCount();
        // Cuts the sheet in two: first the header and the menu's rows, then the 96-pixel player
        // inventory from v 126. With 3 rows, the first part is 71 tall and the second starts at
        // 71.
        graphics.blit(CONTAINER_BACKGROUND, left, top, 0, 0, this.imageWidth, containerRows * 18 + 17);
        graphics.blit(CONTAINER_BACKGROUND, left, top + containerRows * 18 + 17, 0, 126, this.imageWidth, 96);
    }
}
