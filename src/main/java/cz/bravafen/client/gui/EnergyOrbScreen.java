/*
 * Client screen for the energy orb menu. It draws the base textures, the energy gauge through
 * EnergyFlowRenderer, a charge-slot hint and two tabs, and shows energy, rate and side tooltips.
 * The showSideConfig flag is set by clicking the upper tab and cleared by the close button or
 * Escape. While it is set, a centred side window is drawn above the slots, covered slots are
 * skipped, hover is refused over the window and mouse input inside the GUI is consumed. Clicking a
 * side button sends an EnergyOrbSideConfigPayload to the server; the buttons only display the mode
 * the orb reports and never set it locally.
 */
package cz.bravafen.client.gui;

import cz.bravafen.block.entity.EnergyOrbBlockEntity;
import cz.bravafen.energy.EnergyOrbRelativeSide;
import cz.bravafen.energy.EnergyOrbSideMode;
import cz.bravafen.menu.EnergyOrbMenu;
import cz.bravafen.network.payload.EnergyOrbSideConfigPayload;
import cz.bravafen.util.EnergyTooltipFormat;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.util.SlaveTooltipStyle;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side GUI for the Energy Orb block entity.
 */
public class EnergyOrbScreen extends AbstractContainerScreen<EnergyOrbMenu> {

    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/energy_orb/base/energy_orb_menu.png");
    private static final ResourceLocation SIDE_CONFIG_TAB =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/energy_orb/widget/energy_orb_side_config.png");
    private static final ResourceLocation ENERGY_INFO_TAB =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/energy_widgets/energy_info.png");
    private static final ResourceLocation ARMOR_HOLDER =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/energy_orb/base/armor_holder.png");
    private static final ResourceLocation SIDE_CONFIG_MENU =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/energy_orb/base/side_config_menu.png");
    private static final ResourceLocation SIDE_CLOSE =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/energy_orb/widget/close.png");
    private static final ResourceLocation SIDE_INPUT =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/energy_orb/widget/side_input.png");
    private static final ResourceLocation SIDE_OUTPUT =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/energy_orb/widget/side_output.png");
    private static final ResourceLocation SIDE_DISABLED =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/energy_orb/widget/side_disabled.png");
    /**
     * Size of the background image file; only the 234x188 region at its origin is drawn.
     */
    private static final int TEXTURE_WIDTH = 512;
    private static final int TEXTURE_HEIGHT = 512;
    private static final int SIDE_WINDOW_WIDTH = 100;
    private static final int SIDE_WINDOW_HEIGHT = 100;
    private static final int SIDE_BUTTON_SIZE = 22;
    private static final int CLOSE_SIZE = 14;
    // Close button near the upper-right of the side window
    private static final int CLOSE_X = 80;
    private static final int CLOSE_Y = 7;
    /**
     * Button offsets from the side window's top-left corner. The six 22-pixel squares do not
     * overlap, so the unordered iteration of Map.of cannot change which button a point hits.
     */
    private static final Map<EnergyOrbRelativeSide, int[]> SIDE_BUTTON_POSITIONS = Map.of(
            EnergyOrbRelativeSide.TOP, new int[]{38, 16},
            EnergyOrbRelativeSide.BOTTOM, new int[]{38, 69},
            EnergyOrbRelativeSide.FRONT, new int[]{38, 42},
            EnergyOrbRelativeSide.BACK, new int[]{8, 69},
            EnergyOrbRelativeSide.LEFT, new int[]{8, 42},
            EnergyOrbRelativeSide.RIGHT, new int[]{69, 42}
    );
    // Z-level for overlay layer so it draws in front of slots and items
    private static final int SIDE_OVERLAY_Z = 400;
    /**
     * Starts false. It gates the overlay drawing, the slot hiding, the tooltip choice and the
     * input blocking below.
     */
    private boolean showSideConfig;

    /**
     * imageWidth and imageHeight are set here so the inherited init centres leftPos and topPos on
     * this size. The width of 234 also covers the armor holder drawn from x 182 to 229.
     */
    public EnergyOrbScreen(EnergyOrbMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 234;
        this.imageHeight = 188;
    }

    /**
     * Order matters: the base screen is drawn first, then the plus hint, then the overlay at
     * raised Z, and tooltips last so nothing covers them.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderChargePlusOverlay(graphics);
        if (showSideConfig) {
            renderSideConfigOverlay(graphics, mouseX, mouseY);
        }
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Left empty so the inherited title and inventory labels are not drawn.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // No labels are drawn.
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(BACKGROUND, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        graphics.blit(ARMOR_HOLDER, leftPos + 182, topPos + 0, 0.0F, 0.0F, 47, 70, 47, 70);
        int capacity = this.menu.getOrb().getEnergyCapacity();
        if (capacity > 0) {
            // Energy comes from the menu's synced value, while capacity is read from the orb; the
            // capacity check avoids dividing by zero. Example: 5000 of 10000 gives 0.5, so 26 of
            // the 52 rows are filled.
            float fillRatio = (float) this.menu.getSyncedEnergy() / capacity;
            // The fill box is 36x52 at (121, 10); isHoveringEnergyBar uses a box one pixel larger
            // on each side.
            EnergyFlowRenderer.renderVerticalFill(graphics, leftPos + 121, topPos + 10, 36, 52, fillRatio);
        }
        // Tab positions must match the offsets passed to isHoveringTab in renderTooltip and
        // mouseClicked.
        renderTab(graphics, SIDE_CONFIG_TAB, leftPos + 19, topPos + 6, mouseX, mouseY);
        renderTab(graphics, ENERGY_INFO_TAB, leftPos + 19, topPos + 34, mouseX, mouseY);
    }

    private void renderTab(GuiGraphics graphics, ResourceLocation texture, int x, int y, int mouseX, int mouseY) {
        graphics.blit(texture, x, y, 0.0F, 0.0F, 26, 26, 26, 26);
    }

    private void renderChargePlusOverlay(GuiGraphics graphics) {
        // Slot 0 is treated as the charge slot. The + hint is drawn only while that slot is empty,
        // offset inside it from the menu's charge slot coordinates.
        ItemStack chargeStack = this.menu.getSlot(0).getItem();
        // Hide the plus once an item is present in the charge slot.
        if (!chargeStack.isEmpty()) {
            return;
        }
        int x = leftPos + EnergyOrbMenu.CHARGE_SLOT_LEFT + 5;
        int y = topPos + EnergyOrbMenu.CHARGE_SLOT_TOP + 4;
        graphics.drawString(this.font, "+", x, y, 0x66FF66, false);
    }

    /**
     * Draws the window background, the close button and one button per side, all inside a pushed
     * pose so the Z shift is undone for anything drawn later.
     */
    private void renderSideConfigOverlay(GuiGraphics graphics, int mouseX, int mouseY) {
        int windowX = getSideConfigWindowX();
        int windowY = getSideConfigWindowY();
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, SIDE_OVERLAY_Z);
        graphics.blit(SIDE_CONFIG_MENU, windowX, windowY, 0.0F, 0.0F, SIDE_WINDOW_WIDTH, SIDE_WINDOW_HEIGHT, SIDE_WINDOW_WIDTH, SIDE_WINDOW_HEIGHT);
        int closeX = windowX + CLOSE_X;
        int closeY = windowY + CLOSE_Y;
        graphics.blit(SIDE_CLOSE, closeX, closeY, 0.0F, 0.0F, CLOSE_SIZE, CLOSE_SIZE, CLOSE_SIZE, CLOSE_SIZE);
        EnergyOrbBlockEntity orb = this.menu.getOrb();
        for (Map.Entry<EnergyOrbRelativeSide, int[]> entry : SIDE_BUTTON_POSITIONS.entrySet()) {
            EnergyOrbRelativeSide side = entry.getKey();
            int[] offset = entry.getValue();
            int buttonX = windowX + offset[0];
            int buttonY = windowY + offset[1];
            // The texture is looked up from the orb's current mode every frame, so a button
            // changes only when the orb's mode does.
            ResourceLocation texture = textureForMode(orb.getSideMode(side));
            graphics.blit(texture, buttonX, buttonY, 0.0F, 0.0F, SIDE_BUTTON_SIZE, SIDE_BUTTON_SIZE, SIDE_BUTTON_SIZE, SIDE_BUTTON_SIZE);
        }
        graphics.pose().popPose();
    }

    /**
     * Tooltip priority with the overlay open: a side button tooltip wins; any other point inside
     * the GUI shows none, so covered slots and tabs stay silent; points outside fall through to
     * the default. With it closed, the energy bar, the side config tab and the energy info tab are
     * checked in that order before the default item tooltips.
     */
    @Override
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (showSideConfig) {
            if (renderSideConfigTooltip(graphics, mouseX, mouseY)) {
                return;
            }
            if (isWithinGui(mouseX, mouseY)) {
                return;
            }
            super.renderTooltip(graphics, mouseX, mouseY);
            return;
        }
        if (isHoveringEnergyBar(mouseX, mouseY)) {
            graphics.renderComponentTooltip(this.font, getEnergyTooltip(), mouseX, mouseY);
            return;
        }
        // Show a tooltip on the side config tab without adding a background highlight
        if (isHoveringTab(mouseX, mouseY, 19, 6)) {
            graphics.renderTooltip(this.font, SlaveMessages.text("gui.slaves.energy_orb.side_config"), mouseX, mouseY);
            return;
        }
        if (isHoveringTab(mouseX, mouseY, 19, 34)) {
            graphics.renderComponentTooltip(this.font, getEnergyInfoTooltip(), mouseX, mouseY);
            return;
        }
        super.renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Slots touching the side window are skipped entirely, partly covered ones included, so their
     * items do not show through the overlay.
     */
    @Override
    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        if (showSideConfig && isSlotCoveredBySideConfig(slot)) {
            return;
        }
        super.renderSlot(graphics, slot);
    }

    /**
     * Armor slots get the static highlight drawn at Z 0 instead of the inherited per-slot
     * highlight; other slots keep the default.
     */
    @Override
    protected void renderSlotHighlight(GuiGraphics graphics, Slot slot, int mouseX, int mouseY, float partialTick) {
        if (isArmorSlot(slot) && slot.isHighlightable()) {
            AbstractContainerScreen.renderSlotHighlight(graphics, slot.x, slot.y, 0);
            return;
        }
        super.renderSlotHighlight(graphics, slot, mouseX, mouseY, partialTick);
    }

    /**
     * The range is half-open: armor slots run from ARMOR_SLOT_INDEX_START up to, but not
     * including, the first player inventory slot. indexOf scans the slot list on each call.
     */
    private boolean isArmorSlot(Slot slot) {
        int index = this.menu.slots.indexOf(slot);
        return index >= EnergyOrbMenu.ARMOR_SLOT_INDEX_START && index < EnergyOrbMenu.PLAYER_INVENTORY_SLOT_INDEX_START;
    }

    /**
     * The inherited slot hover tests go through this method, so refusing it over the window keeps
     * covered slots from being hovered or highlighted.
     */
    @Override
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        // Don't let slots or elements underneath the side config window capture hover
        if (showSideConfig && isOverSideConfigWindow((int) mouseX, (int) mouseY)) {
            return false;
        }
        return super.isHovering(x, y, width, height, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button opens the window or presses its buttons.
        if (button == 0) {
            // The tab only opens the window. Once it is open, a click on the tab is absorbed by
            // the blocking check below rather than closing it.
            if (!showSideConfig && isHoveringTab((int) mouseX, (int) mouseY, 19, 6)) {
                this.showSideConfig = true;
                return true;
            }
            if (this.showSideConfig && handleSideConfigClick((int) mouseX, (int) mouseY)) {
                return true;
            }
        }
        // Any other press inside the GUI is swallowed while the window is open, including right
        // clicks and clicks that miss every button. Presses outside the GUI still reach the
        // default handling.
        if (showSideConfig && blocksSideConfigInteraction((int) mouseX, (int) mouseY)) {
            // Consume clicks that land on the GUI background or side config window
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (showSideConfig && blocksSideConfigInteraction((int) mouseX, (int) mouseY)) {
            // Prevent hold/drag interactions from passing through the overlay
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (showSideConfig && blocksSideConfigInteraction((int) mouseX, (int) mouseY)) {
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes only the side window and keeps the screen open; with the window closed it
        // falls through to the default handling.
        if (this.showSideConfig && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.showSideConfig = false;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private boolean blocksSideConfigInteraction(int mouseX, int mouseY) {
        // Input anywhere on the GUI is consumed so it doesn't reach the slots below the overlay
        return isWithinGui(mouseX, mouseY);
    }

    private int getSideConfigWindowX() {
        // Centres the window on the GUI: (234 - 100) / 2 = 67 and (188 - 100) / 2 = 44 pixels from
        // leftPos and topPos.
        return leftPos + (imageWidth - SIDE_WINDOW_WIDTH) / 2;
    }

    private int getSideConfigWindowY() {
        return topPos + (imageHeight - SIDE_WINDOW_HEIGHT) / 2;
    }

    private boolean isOverSideConfigWindow(int mouseX, int mouseY) {
        int windowX = getSideConfigWindowX();
        int windowY = getSideConfigWindowY();
        return mouseX >= windowX && mouseX < windowX + SIDE_WINDOW_WIDTH
                && mouseY >= windowY && mouseY < windowY + SIDE_WINDOW_HEIGHT;
    }

    /**
     * Rectangle overlap test that treats each slot as a 16x16 square at its menu position. The
     * comparisons are strict, so a slot that only touches the window edge is not covered. Example:
     * a slot at x 60 spans 60 to 76 and overlaps the window's 67 to 167 column.
     */
    private boolean isSlotCoveredBySideConfig(Slot slot) {
        int windowX = getSideConfigWindowX();
        int windowY = getSideConfigWindowY();
        int windowRight = windowX + SIDE_WINDOW_WIDTH;
        int windowBottom = windowY + SIDE_WINDOW_HEIGHT;
        int slotLeft = leftPos + slot.x;
        int slotTop = topPos + slot.y;
        int slotRight = slotLeft + 16;
        int slotBottom = slotTop + 16;
        return slotLeft < windowRight && slotRight > windowX && slotTop < windowBottom && slotBottom > windowY;
    }

    /**
     * Half-open box over the whole imageWidth by imageHeight area, so the armor holder area counts
     * as inside.
     */
    private boolean isWithinGui(int mouseX, int mouseY) {
        return mouseX >= leftPos && mouseX < leftPos + imageWidth
                && mouseY >= topPos && mouseY < topPos + imageHeight;
    }

    /**
     * Returns true when a click hit the close button or a side button. The close button is tested
     * first and does not overlap any side button.
     */
    private boolean handleSideConfigClick(int mouseX, int mouseY) {
        int windowX = getSideConfigWindowX();
        int windowY = getSideConfigWindowY();
        int closeX = windowX + CLOSE_X;
        int closeY = windowY + CLOSE_Y;
        if (mouseX >= closeX && mouseX < closeX + CLOSE_SIZE && mouseY >= closeY && mouseY < closeY + CLOSE_SIZE) {
            this.showSideConfig = false;
            return true;
        }
        for (Map.Entry<EnergyOrbRelativeSide, int[]> entry : SIDE_BUTTON_POSITIONS.entrySet()) {
            int buttonX = windowX + entry.getValue()[0];
            int buttonY = windowY + entry.getValue()[1];
            if (mouseX >= buttonX && mouseX < buttonX + SIDE_BUTTON_SIZE
                    && mouseY >= buttonY && mouseY < buttonY + SIDE_BUTTON_SIZE) {
                // Only the block position and the clicked side are sent. The new mode is decided
                // elsewhere and is not changed on the client here.
                PacketDistributor.sendToServer(new EnergyOrbSideConfigPayload(this.menu.getOrb().getBlockPos(), entry.getKey()));
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same button boxes as handleSideConfigClick and returns whether it drew, so
     * renderTooltip can stop.
     */
    private boolean renderSideConfigTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        int windowX = getSideConfigWindowX();
        int windowY = getSideConfigWindowY();
        for (Map.Entry<EnergyOrbRelativeSide, int[]> entry : SIDE_BUTTON_POSITIONS.entrySet()) {
            int buttonX = windowX + entry.getValue()[0];
            int buttonY = windowY + entry.getValue()[1];
            if (mouseX >= buttonX && mouseX < buttonX + SIDE_BUTTON_SIZE
                    && mouseY >= buttonY && mouseY < buttonY + SIDE_BUTTON_SIZE) {
                EnergyOrbRelativeSide side = entry.getKey();
                EnergyOrbSideMode mode = this.menu.getOrb().getSideMode(side);
                graphics.renderComponentTooltip(this.font, buildSideConfigTooltip(side, mode), mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    /**
     * Two lines: the side's name, then the mode's name coloured with the mode's own tooltip
     * colour.
     */
    private List<Component> buildSideConfigTooltip(EnergyOrbRelativeSide side, EnergyOrbSideMode mode) {
        return List.of(
                SlaveMessages.text(relativeSideTooltipKey(side)),
                SlaveMessages.text(modeTooltipKey(mode)).withStyle(Style.EMPTY.withColor(mode.tooltipColor()))
        );
    }

    /**
     * One translation key per side, built from the fixed prefix and the side's serialized name.
     */
    private static String relativeSideTooltipKey(EnergyOrbRelativeSide side) {
        return "gui.slaves.energy_orb.relative." + side.getSerializedName();
    }

    private static String modeTooltipKey(EnergyOrbSideMode mode) {
        // A switch expression over the enum with no default, so adding a mode fails to compile
        // until this and textureForMode handle it.
        return switch (mode) {
            case INPUT -> "gui.slaves.energy_orb.side.input";
            case OUTPUT -> "gui.slaves.energy_orb.side.output";
            case DISABLED -> "gui.slaves.energy_orb.side.disabled";
        };
    }

    private static ResourceLocation textureForMode(EnergyOrbSideMode mode) {
        return switch (mode) {
            case INPUT -> SIDE_INPUT;
            case OUTPUT -> SIDE_OUTPUT;
            case DISABLED -> SIDE_DISABLED;
        };
    }


    /**
     * A 26x26 box matching the tab size drawn by renderTab; the offsets are measured from leftPos
     * and topPos.
     */
    private boolean isHoveringTab(int mouseX, int mouseY, int offsetX, int offsetY) {
        return mouseX >= leftPos + offsetX
                && mouseX < leftPos + offsetX + 26
                && mouseY >= topPos + offsetY
                && mouseY < topPos + offsetY + 26;
    }

    /**
     * Spans x 120 to 157 and y 9 to 62 relative to the GUI, one pixel wider than the fill on every
     * side.
     */
    private boolean isHoveringEnergyBar(int mouseX, int mouseY) {
        return mouseX >= leftPos + 120
                && mouseX < leftPos + 120 + 38
                && mouseY >= topPos + 9
                && mouseY < topPos + 9 + 54;
    }

    private List<Component> getEnergyTooltip() {
        EnergyOrbBlockEntity orb = this.menu.getOrb();
        return List.of(
                buildEnergyLine(this.menu.getSyncedEnergy(), orb.getEnergyCapacity())
        );
    }

    /**
     * Three lines: the synced input rate, the orb's maximum output read from the orb itself, and
     * the shared energy line.
     */
    private List<Component> getEnergyInfoTooltip() {
        EnergyOrbBlockEntity orb = this.menu.getOrb();
        return List.of(
                SlaveMessages.text("gui.slaves.energy_orb.input",
                                EnergyTooltipFormat.formatRate(this.menu.getSyncedInputRate()))
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY)),
                SlaveMessages.text("gui.slaves.energy_orb.max_output",
                                EnergyTooltipFormat.formatRate(orb.getMaxOutput()))
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY)),
                buildEnergyLine(this.menu.getSyncedEnergy(), orb.getEnergyCapacity())
        );
    }

    /**
     * Builds the label followed by amount / capacity, with the label in indigo and the numbers in
     * gray, both numbers formatted by EnergyTooltipFormat.
     */
    private Component buildEnergyLine(int energy, int capacity) {
        MutableComponent amount = Component.literal(
                        EnergyTooltipFormat.formatAmount(energy)
                                + " / "
                                + EnergyTooltipFormat.formatAmount(capacity)
                )
                .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY));
        return Component.empty()
                .append(SlaveMessages.text("block.slaves.energy_orb.energy_label")
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.INDIGO)))
                .append(amount);
    }
}
