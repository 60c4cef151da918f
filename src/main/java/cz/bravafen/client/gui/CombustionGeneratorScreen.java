/*
 * Draws the combustion generator screen: the panel, a vertical energy gauge, a flame that shrinks
 * as the fuel burns down, and an energy info tab. All values come from the menu. Drawing order in
 * renderBg puts the gauge and flame over the background and the tab last. The renderTooltip
 * override first checks the gauge and tab zones; the tab tooltip lists production, the generator's
 * maximum output and the stored/capacity line.
 */
package cz.bravafen.client.gui;

import cz.bravafen.menu.CombustionGeneratorMenu;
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

public class CombustionGeneratorScreen extends AbstractContainerScreen<CombustionGeneratorMenu> {
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/combustion_generator/base/combustion_generator_menu.png");
    private static final ResourceLocation ENERGY_INFO_TAB =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/energy_widgets/energy_info.png");
    private static final ResourceLocation LIT_PROGRESS =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/combustion_generator/widget/lit_progress.png");
    /**
     * The flame sprite is a standalone 14×14 texture, so these values give both the draw size and
     * the texture size.
     */
    private static final int FLAME_WIDTH = 14;
    private static final int FLAME_HEIGHT = 14;
    private static final int TEXTURE_WIDTH = 512;
    private static final int TEXTURE_HEIGHT = 512;

    public CombustionGeneratorScreen(final CombustionGeneratorMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title);
        this.imageWidth = 230;
        this.imageHeight = 188;
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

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
        // A zero capacity skips the gauge and avoids a NaN or infinite fill ratio from dividing by
        // zero.
        int capacity = this.menu.getEnergyCapacity();
        if (capacity > 0) {
            int energy = this.menu.getStoredEnergy();
            float fillRatio = (float) energy / capacity;
            EnergyFlowRenderer.renderVerticalFill(
                    graphics,
                    this.leftPos + 131,
                    this.topPos + 10,
                    12,
                    52,
                    fillRatio
            );
        }
        // The flame is drawn only while the menu reports burning; otherwise the background shows
        // through.
        if (this.menu.isBurning()) {
            // Maps a lit progress from 0 to 1 onto a height from 1 to 14 pixels. Example: 0.5
            // gives ceil(6.5) = 7, plus 1, so 8 pixels. Progress 0 still shows 1 pixel, and
            // progress 1 shows the full 14.
            int flameHeight = Mth.ceil(this.menu.getLitProgress() * 13.0F) + 1;
            int flameX = this.leftPos + 109;
            // The y position moves down by the missing height, so the flame's bottom edge stays at
            // topPos + 40 and it shrinks from the top.
            int flameY = this.topPos + 26 + FLAME_HEIGHT - flameHeight;
            // A source v of FLAME_HEIGHT - flameHeight samples only the lower rows of the sprite.
            // Example: 8 pixels tall reads rows 6 to 13, cropping the image rather than squashing
            // it.
            graphics.blit(
                    LIT_PROGRESS,
                    flameX,
                    flameY,
                    0.0F,
                    FLAME_HEIGHT - flameHeight,
                    FLAME_WIDTH,
                    flameHeight,
                    FLAME_WIDTH,
                    FLAME_HEIGHT
            );
        }
        // Drawn last in renderBg, so the tab icon sits on top of the background.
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
     * Returns after the first matching zone, so the gauge and tab tooltips replace the item
     * tooltip rather than stacking with it.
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
     * Half-open 14×54 zone starting at (130, 9), one pixel wider than the fill on every side.
     */
    private boolean isHoveringEnergyBar(int mouseX, int mouseY) {
        return mouseX >= this.leftPos + 130
                && mouseX < this.leftPos + 130 + 14
                && mouseY >= this.topPos + 9
                && mouseY < this.topPos + 9 + 54;
    }

    /**
     * Covers the same 26×26 area where the tab icon is blitted.
     */
    private boolean isHoveringEnergyInfoTab(int mouseX, int mouseY) {
        return mouseX >= this.leftPos + 47
                && mouseX < this.leftPos + 47 + 26
                && mouseY >= this.topPos + 34
                && mouseY < this.topPos + 34 + 26;
    }

    /**
     * Reads the menu's values on each call, so the text updates while hovered.
     */
    private List<Component> getEnergyTooltip() {
        return List.of(buildEnergyTooltipLine(
                this.menu.getStoredEnergy(),
                this.menu.getEnergyCapacity()
        ));
    }

    /**
     * Three gray-and-indigo lines: current production rate, the generator's maximum output, then
     * the shared stored/capacity line.
     */
    private List<Component> getEnergyInfoTooltip() {
        return List.of(
                SlaveMessages.text(
                                "gui.slaves.combustion_generator.production",
                                EnergyTooltipFormat.formatRate(this.menu.getProduction())
                        )
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY)),
                SlaveMessages.text(
                                "gui.slaves.combustion_generator.max_output",
                                EnergyTooltipFormat.formatRate(this.menu.getGenerator().getMaxOutput())
                        )
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY)),
                buildEnergyTooltipLine(this.menu.getStoredEnergy(), this.menu.getEnergyCapacity())
        );
    }

    /**
     * Joins an indigo translated label with gray "stored / capacity" text formatted by
     * EnergyTooltipFormat.formatAmount.
     */
    private Component buildEnergyTooltipLine(int energy, int capacity) {
        MutableComponent amount = Component.literal(
                EnergyTooltipFormat.formatAmount(energy) + " / " + EnergyTooltipFormat.formatAmount(capacity)
        ).withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY));
        return Component.empty()
                .append(SlaveMessages.text("block.slaves.combustion_generator.energy_label")
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.INDIGO)))
                .append(amount);
    }
}
