/*
 * Draws the access terminal's container screen: a background panel, a vertical energy gauge and an
 * energy info tab icon. Every energy value is read from the block entity returned by
 * menu.getController() at the moment it is drawn. The renderTooltip override checks the gauge and
 * tab hover zones before it falls back to the normal item tooltip. Both energy tooltips end with
 * the same "stored / capacity" line from one shared builder.
 */
package cz.bravafen.client.gui;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.menu.AccessTerminalMenu;
import cz.bravafen.util.EnergyTooltipFormat;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.util.SlaveTooltipStyle;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class AccessTerminalScreen extends AbstractContainerScreen<AccessTerminalMenu> {
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/access_terminal/access_terminal_menu.png");

    private static final ResourceLocation ENERGY_INFO_TAB =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/energy_widgets/energy_info.png");

    /**
     * The background PNG is declared as 512×512, so blit copies the 230×188 panel from its
     * top-left corner without scaling.
     */
    private static final int TEXTURE_WIDTH = 512;
    private static final int TEXTURE_HEIGHT = 512;

    public AccessTerminalScreen(final AccessTerminalMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title);
        // Panel size in pixels; the base class centres leftPos and topPos from these values, and
        // every offset below is relative to that corner.
        this.imageWidth = 230;
        this.imageHeight = 188;
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // Order matters: super draws the dimmed backdrop, panel and slots, then tooltips come last
        // so nothing covers them.
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Left empty so the default title and inventory labels are not drawn over the texture.
     */
    @Override
    protected void renderLabels(final GuiGraphics graphics, final int mouseX, final int mouseY) {
    }

    @Override
    protected void renderBg(final GuiGraphics graphics, final float partialTick, final int mouseX, final int mouseY) {
        graphics.blit(
                BACKGROUND,
                this.leftPos,
                this.topPos,
                0.0F,
                0.0F,
                this.imageWidth,
                this.imageHeight,
                TEXTURE_WIDTH,
                TEXTURE_HEIGHT
        );

        AccessTerminalBlockEntity terminal = this.menu.getController();
        int capacity = terminal.getEnergyCapacity();
        // A zero capacity skips the gauge, because the ratio below would otherwise divide by zero
        // and give NaN or infinity. Example: 2500 stored of 10000 gives a fill of 0.25.
        if (capacity > 0) {
            int energy = terminal.getStoredEnergy();
            float fillRatio = (float) energy / capacity;
            // The 12×52 fill at (131, 10) sits one pixel inside the 14×54 hover zone that starts
            // at (130, 9).
            EnergyFlowRenderer.renderVerticalFill(
                    graphics,
                    this.leftPos + 131,
                    this.topPos + 10,
                    12,
                    52,
                    fillRatio
            );
        }

        // The info tab is a standalone 26×26 image, so the texture size passed equals the drawn
        // size.
        graphics.blit(
                ENERGY_INFO_TAB,
                this.leftPos + 47,
                this.topPos + 34,
                0.0F,
                0.0F,
                26,
                26,
                26,
                26
        );
    }

    /**
     * Custom zones are checked first and the method returns on the first match, so at most one
     * tooltip is drawn and item tooltips are suppressed over the gauge or the tab.
     */
    @Override
    protected void renderTooltip(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        if (isHoveringEnergyBar(mouseX, mouseY)) {
            graphics.renderComponentTooltip(this.font, getEnergyTooltip(), mouseX, mouseY);
            return;
        }
        if (isHoveringEnergyInfoTab(mouseX, mouseY)) {
            graphics.renderComponentTooltip(this.font, getEnergyInfoTooltip(), mouseX, mouseY);
            return;
        }
        super.renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Half-open bounds cover 14×54 pixels. Example: with leftPos 100, mouseX 243 is inside and 244
     * is outside.
     */
    private boolean isHoveringEnergyBar(int mouseX, int mouseY) {
        return mouseX >= this.leftPos + 130
                && mouseX < this.leftPos + 130 + 14
                && mouseY >= this.topPos + 9
                && mouseY < this.topPos + 9 + 54;
    }

    /**
     * Matches exactly the 26×26 area where renderBg blits the tab icon.
     */
    private boolean isHoveringEnergyInfoTab(int mouseX, int mouseY) {
        return mouseX >= this.leftPos + 47
                && mouseX < this.leftPos + 47 + 26
                && mouseY >= this.topPos + 34
                && mouseY < this.topPos + 34 + 26;
    }

    /**
     * Stored energy and capacity are read fresh on each call, so the tooltip follows changes while
     * it is hovered.
     */
    private List<Component> getEnergyTooltip() {
        AccessTerminalBlockEntity terminal = this.menu.getController();
        int energy = terminal.getStoredEnergy();
        int capacity = terminal.getEnergyCapacity();
        return List.of(buildEnergyTooltipLine(energy, capacity));
    }

    /**
     * Two lines: the current consumption rate in gray, then the same stored/capacity line that the
     * gauge tooltip shows.
     */
    private List<Component> getEnergyInfoTooltip() {
        AccessTerminalBlockEntity terminal = this.menu.getController();
        return List.of(
                SlaveMessages.text(
                                "gui.slaves.access_terminal.consumption",
                                EnergyTooltipFormat.formatRate(terminal.getCurrentEnergyConsumption())
                        )
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY)),
                buildEnergyTooltipLine(terminal.getStoredEnergy(), terminal.getEnergyCapacity())
        );
    }

    /**
     * Builds one line from an indigo translated label followed by gray "stored / capacity" text,
     * with both numbers formatted by EnergyTooltipFormat.formatAmount.
     */
    private Component buildEnergyTooltipLine(int energy, int capacity) {
        MutableComponent amount = Component.literal(
                EnergyTooltipFormat.formatAmount(energy) + " / " + EnergyTooltipFormat.formatAmount(capacity)
        ).withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY));
        return Component.empty()
                .append(SlaveMessages.text("block.slaves.access_terminal.energy_label")
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.INDIGO)))
                .append(amount);
    }
}
