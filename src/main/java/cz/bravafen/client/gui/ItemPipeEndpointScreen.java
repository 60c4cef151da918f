/*
 * Client screen for configuring one side of an item pipe. It draws a row of toggle icons at y 60:
 * endpoint mode, I/O on/off and, only when the menu allows it, filter mode, each picked from the
 * menu's current values. Left-clicking an icon sends an ItemPipeConfigPayload with the pipe
 * position, the menu's direction and the matching action. The screen changes no state itself;
 * icons and tooltips read the menu again on every frame. Hover tooltips use the same hit boxes as
 * clicks.
 */
package cz.bravafen.client.gui;

import cz.bravafen.menu.ItemPipeEndpointMenu;
import cz.bravafen.network.payload.ItemPipeConfigPayload;
import cz.bravafen.pipe.PipeEndpointMode;
import cz.bravafen.pipe.PipeFilterMode;
import cz.bravafen.util.SlaveMessages;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public class ItemPipeEndpointScreen extends AbstractContainerScreen<ItemPipeEndpointMenu> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath(
            "slaves", "textures/gui/item_pipe/base/pipe_menu.png");
    private static final ResourceLocation ICON_INPUT = ResourceLocation.fromNamespaceAndPath(
            "slaves", "textures/gui/item_pipe/widget/pipe_input.png");
    private static final ResourceLocation ICON_OUTPUT = ResourceLocation.fromNamespaceAndPath(
            "slaves", "textures/gui/item_pipe/widget/pipe_output.png");
    private static final ResourceLocation ICON_NONE = ResourceLocation.fromNamespaceAndPath(
            "slaves", "textures/gui/item_pipe/widget/pipe_none.png");
    private static final ResourceLocation ICON_IO_ON = ResourceLocation.fromNamespaceAndPath(
            "slaves", "textures/gui/item_pipe/widget/pipe_on.png");
    private static final ResourceLocation ICON_IO_OFF = ResourceLocation.fromNamespaceAndPath(
            "slaves", "textures/gui/item_pipe/widget/pipe_off.png");
    private static final ResourceLocation ICON_ALLOW = ResourceLocation.fromNamespaceAndPath(
            "slaves", "textures/gui/item_pipe/widget/pipe_whitelist.png");
    private static final ResourceLocation ICON_BLOCK = ResourceLocation.fromNamespaceAndPath(
            "slaves", "textures/gui/item_pipe/widget/pipe_blacklist.png");

    /**
     * Declared size of the background sheet; only its top-left 230×204 region is drawn.
     */
    private static final int TEXTURE_WIDTH = 512;
    private static final int TEXTURE_HEIGHT = 512;
    /**
     * Icons are drawn and hit-tested as 16×16 squares.
     */
    private static final int ICON_SIZE = 16;

    public ItemPipeEndpointScreen(ItemPipeEndpointMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 230;
        this.imageHeight = 204;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Left empty so that neither title nor inventory label is drawn over the background.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(BACKGROUND, this.leftPos, this.topPos, 0.0F, 0.0F,
                this.imageWidth, this.imageHeight, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        // Icon x positions 24, 107 and 190 are panel-relative and repeated in mouseClicked and
        // renderTooltip; all three places must change together.
        blitIcon(graphics, getModeIcon(this.menu.getMode()), 24, 60);
        blitIcon(graphics, this.menu.isIoEnabled() ? ICON_IO_ON : ICON_IO_OFF, 107, 60);
        // The filter icon is drawn, clicked and given a tooltip only while showsImportFilterMode
        // is true; otherwise its area does nothing.
        if (this.menu.showsImportFilterMode()) {
            blitIcon(graphics, this.menu.getFilterMode() == PipeFilterMode.ALLOW
                    ? ICON_ALLOW : ICON_BLOCK, 190, 60);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button acts. The icon boxes do not overlap, so at most one payload is sent
        // per click, and any other click falls through to the container's own handling.
        if (button == 0) {
            if (isWithin(mouseX, mouseY, 24, 60, ICON_SIZE, ICON_SIZE)) {
                PacketDistributor.sendToServer(new ItemPipeConfigPayload(
                        this.menu.getPipe().getBlockPos(),
                        this.menu.getDirection(),
                        ItemPipeConfigPayload.Action.CYCLE_MODE
                ));
                return true;
            }
            if (isWithin(mouseX, mouseY, 107, 60, ICON_SIZE, ICON_SIZE)) {
                PacketDistributor.sendToServer(new ItemPipeConfigPayload(
                        this.menu.getPipe().getBlockPos(),
                        this.menu.getDirection(),
                        ItemPipeConfigPayload.Action.TOGGLE_IO_ENABLED
                ));
                return true;
            }
            if (this.menu.showsImportFilterMode() && isWithin(mouseX, mouseY, 190, 60, ICON_SIZE, ICON_SIZE)) {
                PacketDistributor.sendToServer(new ItemPipeConfigPayload(
                        this.menu.getPipe().getBlockPos(),
                        this.menu.getDirection(),
                        ItemPipeConfigPayload.Action.CYCLE_FILTER_MODE
                ));
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // Slot tooltips from super come first; then at most one icon tooltip is added, chosen by
        // the first matching hit box.
        super.renderTooltip(graphics, mouseX, mouseY);
        if (isWithin(mouseX, mouseY, 24, 60, ICON_SIZE, ICON_SIZE)) {
            graphics.renderComponentTooltip(this.font, getModeTooltipLines(this.menu.getMode()), mouseX, mouseY);
        } else if (isWithin(mouseX, mouseY, 107, 60, ICON_SIZE, ICON_SIZE)) {
            graphics.renderComponentTooltip(this.font, List.of(getIoLabel(this.menu.isIoEnabled())), mouseX, mouseY);
        } else if (this.menu.showsImportFilterMode() && isWithin(mouseX, mouseY, 190, 60, ICON_SIZE, ICON_SIZE)) {
            graphics.renderComponentTooltip(this.font, List.of(getFilterModeLabel(this.menu.getFilterMode())), mouseX, mouseY);
        }
    }

    private void blitIcon(GuiGraphics graphics, ResourceLocation icon, int left, int top) {
        // Draws the whole 16×16 icon texture at a panel-relative position.
        graphics.blit(icon, this.leftPos + left, this.topPos + top, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
    }

    private boolean isWithin(double mouseX, double mouseY, int left, int top, int width, int height) {
        // Half-open box test in screen coordinates: with leftPos 100 and left 24, x 124 is inside
        // and x 140 is not.
        return mouseX >= (this.leftPos + left)
                && mouseX < (this.leftPos + left + width)
                && mouseY >= (this.topPos + top)
                && mouseY < (this.topPos + top + height);
    }

    private static ResourceLocation getModeIcon(PipeEndpointMode mode) {
        // The switch expressions over the enum have no default, so adding a constant to
        // PipeEndpointMode fails compilation until each of these switches maps it.
        return switch (mode) {
            case INSERT -> ICON_INPUT;
            case EXTRACT -> ICON_OUTPUT;
            case DISABLED -> ICON_NONE;
        };
    }

    private static Component getModeLabel(PipeEndpointMode mode) {
        return switch (mode) {
            case INSERT -> SlaveMessages.text("gui.slaves.item_pipe.mode.insert");
            case EXTRACT -> SlaveMessages.text("gui.slaves.item_pipe.mode.extract");
            case DISABLED -> SlaveMessages.text("gui.slaves.item_pipe.mode.disabled");
        };
    }

    private static MutableComponent coloredLabel(Component label, PipeEndpointMode mode) {
        ChatFormatting color = switch (mode) {
            case INSERT -> ChatFormatting.GREEN;
            case EXTRACT -> ChatFormatting.BLUE;
            case DISABLED -> ChatFormatting.RED;
        };
        // Styles a copy, so the component passed in is left unchanged.
        return label.copy().withStyle(color);
    }

    private static List<Component> getModeTooltipLines(PipeEndpointMode mode) {
        MutableComponent title = coloredLabel(getModeLabel(mode), mode);
        // Insert mode gets a second, white hint line under the coloured mode name; the other modes
        // show the name alone.
        if (mode == PipeEndpointMode.INSERT) {
            return List.of(
                    title,
                    SlaveMessages.text("gui.slaves.item_pipe.mode.insert_hint").withStyle(ChatFormatting.WHITE)
            );
        }
        return List.of(title);
    }

    private static Component getIoLabel(boolean enabled) {
        return SlaveMessages.text(enabled
                ? "gui.slaves.item_pipe.io.on"
                : "gui.slaves.item_pipe.io.off");
    }

    private static Component getFilterModeLabel(PipeFilterMode mode) {
        // Exhaustive over the two filter modes, like the mode helpers, so a new PipeFilterMode
        // constant must be added here too.
        return switch (mode) {
            case ALLOW -> SlaveMessages.text("gui.slaves.item_pipe.filter.allow");
            case BLOCK -> SlaveMessages.text("gui.slaves.item_pipe.filter.block");
        };
    }
}
