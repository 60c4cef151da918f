/*
 * Draws the drone menu on the client and forwards toggle clicks to the server. The toggle sprite
 * and its tooltip follow the menu's enabled flag, so they change only once the server's value
 * syncs back. mouseClicked and renderTooltip share isOverToggle, so the clickable area and the
 * hover tooltip cover the same rectangle.
 */
package cz.bravafen.client.gui;

import cz.bravafen.menu.MinerDroneMenu;
import cz.bravafen.util.SlaveMessages;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Shows the drone's on/off toggle, the 27 ghost void slots and the player inventory. A toggle
 * click sends menu button 0; the toggle changes once the server applies it and the data slot
 * syncs.
 */
public class MinerDroneScreen extends AbstractContainerScreen<MinerDroneMenu> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath(
            "slaves", "textures/gui/miner_drone/miner_drone_menu.png");
    private static final ResourceLocation TOGGLE_ON = ResourceLocation.fromNamespaceAndPath(
            "slaves", "textures/gui/miner_drone/toggle_on.png");
    private static final ResourceLocation TOGGLE_OFF = ResourceLocation.fromNamespaceAndPath(
            "slaves", "textures/gui/miner_drone/toggle_off.png");

    /**
     * The background sheet is 512×512; only its top-left 230×245 region is drawn.
     */
    private static final int TEXTURE_WIDTH = 512;
    private static final int TEXTURE_HEIGHT = 512;

    public MinerDroneScreen(MinerDroneMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // These sizes must be set before the base screen's init, which centres leftPos and topPos
        // from them.
        this.imageWidth = MinerDroneMenu.GUI_WIDTH;
        this.imageHeight = MinerDroneMenu.GUI_HEIGHT;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The tooltip is drawn after the base render so it lies on top of the slots.
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Left empty so the title and inventory labels are not drawn.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // With u and v at 0 and the sheet size passed as the texture size, the region is sampled
        // 1:1 from the sheet's top-left corner instead of being stretched.
        graphics.blit(BACKGROUND, this.leftPos, this.topPos, 0.0F, 0.0F,
                this.imageWidth, this.imageHeight, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        int width = MinerDroneMenu.TOGGLE_WIDTH;
        int height = MinerDroneMenu.TOGGLE_HEIGHT;
        // Each toggle texture is its own file, so the region and the texture size are equal and
        // the whole file is drawn.
        graphics.blit(this.menu.isEnabled() ? TOGGLE_ON : TOGGLE_OFF,
                this.leftPos + MinerDroneMenu.TOGGLE_LEFT, this.topPos + MinerDroneMenu.TOGGLE_TOP,
                0.0F, 0.0F, width, height, width, height);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button toggles; the null checks guard the client fields used below.
        if (button == 0 && isOverToggle(mouseX, mouseY)
                && this.minecraft != null && this.minecraft.gameMode != null) {
            // Sent through the vanilla container-button channel; the menu handles id 0.
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 0);
            // Returning true consumes the click, so the base screen does not handle it as well.
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (isOverToggle(mouseX, mouseY)) {
            // Read each frame, so the text flips as soon as the synced flag does.
            Component state = this.menu.isEnabled()
                    ? SlaveMessages.text("gui.slaves.miner_drone.enabled").withStyle(ChatFormatting.GREEN)
                    : SlaveMessages.text("gui.slaves.miner_drone.disabled").withStyle(ChatFormatting.RED);
            graphics.renderComponentTooltip(this.font, List.of(state), mouseX, mouseY);
            // Returning here keeps the base slot tooltip from drawing as well.
            return;
        }
        super.renderTooltip(graphics, mouseX, mouseY);
    }

    private boolean isOverToggle(double mouseX, double mouseY) {
        int left = this.leftPos + MinerDroneMenu.TOGGLE_LEFT;
        int top = this.topPos + MinerDroneMenu.TOGGLE_TOP;
        // The bounds are half-open: with the toggle at left 100 and width 20, a mouse x from 100
        // up to but not including 120 is a hit.
        return mouseX >= left && mouseX < left + MinerDroneMenu.TOGGLE_WIDTH
                && mouseY >= top && mouseY < top + MinerDroneMenu.TOGGLE_HEIGHT;
    }
}
