package cz.bravafen.client.gui;

import cz.bravafen.menu.ProcessingInterfaceMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Shows the 27 ghost product slots and the player inventory. Setting and clearing a product goes
 * through the vanilla slot click, which the menu turns into a ghost copy.
 */
public class ProcessingInterfaceScreen extends AbstractContainerScreen<ProcessingInterfaceMenu> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath(
            "slaves", "textures/gui/processing_interface/processing_interface_menu.png");

    /**
     * The background sheet is 512×512; only its top-left 230×207 region is drawn.
     */
    private static final int TEXTURE_WIDTH = 512;
    private static final int TEXTURE_HEIGHT = 512;

    public ProcessingInterfaceScreen(ProcessingInterfaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = ProcessingInterfaceMenu.GUI_WIDTH;
        this.imageHeight = ProcessingInterfaceMenu.GUI_HEIGHT;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(BACKGROUND, this.leftPos, this.topPos, 0.0F, 0.0F,
                this.imageWidth, this.imageHeight, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }
}
