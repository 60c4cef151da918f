/*
 * Draws the electric furnace screen: a wider panel, a narrow energy gauge near the right edge, one
 * cook-progress arrow per input slot, and an energy info tab placed outside the panel on the left.
 * All values come from the menu when each frame or tooltip is drawn. The renderTooltip override
 * checks the gauge and tab zones first and otherwise falls back to item tooltips; the tab tooltip
 * shows consumption plus the stored/capacity line.
 */
package cz.bravafen.client.gui;

import cz.bravafen.block.entity.ElectricFurnaceBlockEntity;
import cz.bravafen.menu.ElectricFurnaceMenu;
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

public class ElectricFurnaceScreen extends AbstractContainerScreen<ElectricFurnaceMenu> {
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/electric_furnace/base/electric_furnace.png");
    private static final ResourceLocation ENERGY_INFO_TAB =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/energy_widgets/energy_info.png");
    private static final ResourceLocation ARROW_PROGRESS =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/electric_furnace/widget/arrow_done.png");
    private static final int TEXTURE_WIDTH = 512;
    private static final int TEXTURE_HEIGHT = 512;

    public ElectricFurnaceScreen(final ElectricFurnaceMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title);
        // A width of 242 leaves room for the gauge, whose hover zone runs from x 226 to 235.
        this.imageWidth = 242;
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
        int capacity = this.menu.getEnergyCapacity();
        // A zero capacity skips the gauge so that no NaN or infinite ratio reaches the fill
        // renderer.
        if (capacity > 0) {
            float fillRatio = (float) this.menu.getStoredEnergy() / capacity;
            // The 6×52 fill at (228, 11) lies inside the 10×54 hover zone that starts at (226, 9).
            EnergyFlowRenderer.renderVerticalFill(
                    graphics,
                    this.leftPos + 228,
                    this.topPos + 11,
                    6,
                    52,
                    fillRatio
            );
        }
        // Each input slot gets its own arrow at the x given by
        // ElectricFurnaceMenu.arrowLeft(slot), and all arrows share y = topPos + 28.
        for (int slot = 0; slot < ElectricFurnaceBlockEntity.INPUT_SLOT_COUNT; slot++) {
            float cookRatio = this.menu.getCookProgressRatio(slot);
            // A slot with no progress draws no arrow at all.
            if (cookRatio <= 0.0F) {
                continue;
            }
            // The arrow grows downward from its top edge. Example: a ratio of 0.3 gives ceil(4.8)
            // = 5 pixels, and any positive ratio shows at least 1 pixel. Because v is 0, the top
            // rows of the 16×16 sprite are drawn.
            int arrowHeight = Mth.ceil(cookRatio * 16);
            graphics.blit(
                    ARROW_PROGRESS,
                    this.leftPos + ElectricFurnaceMenu.arrowLeft(slot),
                    this.topPos + 28,
                    0.0F,
                    0.0F,
                    16,
                    arrowHeight,
                    16,
                    16
            );
        }
        // A negative x offset places the tab left of the panel; its right edge at leftPos - 2
        // leaves a 2-pixel gap.
        graphics.blit(
                ENERGY_INFO_TAB,
                this.leftPos - 28,
                this.topPos + 9,
                0.0F,
                0.0F,
                26,
                26,
                26,
                26
        );
    }

    /**
     * Only one tooltip is drawn per frame: the gauge, then the tab, then the default item tooltip.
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
     * Half-open 10×54 zone. Example: with leftPos 0, mouseX 235 is inside and 236 is outside.
     */
    private boolean isHoveringEnergyBar(int mouseX, int mouseY) {
        return mouseX >= this.leftPos + 226
                && mouseX < this.leftPos + 226 + 10
                && mouseY >= this.topPos + 9
                && mouseY < this.topPos + 9 + 54;
    }

    /**
     * Uses the same negative offset as the tab blit, so the zone lies outside the panel, to its
     * left.
     */
    private boolean isHoveringEnergyInfoTab(int mouseX, int mouseY) {
        return mouseX >= this.leftPos - 28
                && mouseX < this.leftPos - 28 + 26
                && mouseY >= this.topPos + 9
                && mouseY < this.topPos + 9 + 26;
    }

    /**
     * Stored energy and capacity are read on each call, so the text tracks changes while hovered.
     */
    private List<Component> getEnergyTooltip() {
        return List.of(buildEnergyTooltipLine(
                this.menu.getStoredEnergy(),
                this.menu.getEnergyCapacity()
        ));
    }

    /**
     * Two lines: the consumption rate in gray, then the shared stored/capacity line.
     */
    private List<Component> getEnergyInfoTooltip() {
        return List.of(
                SlaveMessages.text(
                                "gui.slaves.electric_furnace.consumption",
                                EnergyTooltipFormat.formatRate(this.menu.getConsumption())
                        )
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY)),
                buildEnergyTooltipLine(this.menu.getStoredEnergy(), this.menu.getEnergyCapacity())
        );
    }

    /**
     * Combines an indigo translated label with gray "stored / capacity" text formatted by
     * EnergyTooltipFormat.formatAmount.
     */
    private Component buildEnergyTooltipLine(int energy, int capacity) {
        MutableComponent amount = Component.literal(
                EnergyTooltipFormat.formatAmount(energy) + " / " + EnergyTooltipFormat.formatAmount(capacity)
        ).withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY));
        return Component.empty()
                .append(SlaveMessages.text("block.slaves.electric_furnace.energy_label")
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.INDIGO)))
                .append(amount);
    }
}
