/*
 * Client screen for a fabricator menu. It shows the menu's unlocked recipes as a scrollable 11×3
 * grid, a preview of one picked recipe with its result and cycling ingredients, and the queue of
 * selected slots read from the menu. Clicking a list cell only sets the local preview id. Queue
 * changes are never made here; they are sent to the server as add or clear-slot payloads keyed by
 * the menu's container id. The preview id is the state that the button, list highlight and preview
 * panel share, and updateActionButton re-derives the button from it and the menu after each click
 * and on every tick.
 */
package cz.bravafen.client.gui;

import cz.bravafen.craft.UnlockedRecipeEntry;
import cz.bravafen.menu.FabricatorMenu;
import cz.bravafen.network.payload.FabricatorSelectRecipePayload;
import cz.bravafen.util.SlaveMessages;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Fabricator GUI — layout follows {@code fabricator_menu.png} (220×320):
 * <ul>
 *   <li>Left top: unlocked recipe list (11×3, scrollable)</li>
 *   <li>Left bottom: single-recipe preview (rotating ingredients)</li>
 *   <li>Right: 88-slot selected queue grid + text button at (140,130)</li>
 * </ul>
 */
public class FabricatorScreen extends AbstractContainerScreen<FabricatorMenu> {
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("slaves",
                    "textures/gui/research_fabricator/fabricator/fabricator_menu.png");
    private static final ResourceLocation UNLOCK =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/research_fabricator/buttons/button.png");
    private static final ResourceLocation UNLOCK_HOVER =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/research_fabricator/buttons/button_hover.png");

    /**
     * Fill colour drawn behind list cells whose recipe is queued or currently previewed.
     */
    private static final int HIGHLIGHT = 0x80FFFFFF;
    /**
     * Fill drawn over each queued item in the selected grid, after the item and before its
     * decorations, so the icon looks faded while the count text stays on top.
     */
    private static final int GHOST_TINT = 0x80FFFFFF;

    /**
     * Index of the first visible list row, not of an entry; renderUnlockedList clamps it down when
     * the unlocked list shrinks.
     */
    private int listScroll;
    /**
     * Recipe shown in the preview panel. It is null until a list cell is clicked, and it may name
     * a recipe no longer in the unlocked list, in which case the preview draws nothing.
     */
    @Nullable private ResourceLocation previewRecipeId;
    /**
     * Kept in a field so updateActionButton can relabel, resize and hide it; it stays null until
     * init runs.
     */
    @Nullable private TextureButton actionButton;

    public FabricatorScreen(FabricatorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 220;
        this.imageHeight = 320;
        this.inventoryLabelY = 10000;
        this.titleLabelY = 6;
    }

    @Override
    protected void init() {
        super.init();
        actionButton = this.addRenderableWidget(new TextureButton(
                this.leftPos + 140, this.topPos + 130, 48, 14,
                UNLOCK, UNLOCK_HOVER,
                SlaveMessages.text("gui.slaves.fabricator.add"),
                this::onActionButton));
        // Starts hidden and inactive because nothing is previewed yet; after this, only
        // updateActionButton sets its label and visibility.
        actionButton.visible = false;
        actionButton.active = false;
    }

    /**
     * Toggles the previewed recipe: a queued one is removed, and any other is added.
     */
    private void onActionButton() {
        if (previewRecipeId == null) return;
        if (menu.isRecipeQueued(previewRecipeId)) {
            removePreviewFromSelected();
        } else {
            addPreviewToSelected();
        }
    }

    /**
     * The free-slot check uses the client's copy of the menu, so nothing is sent when the queue
     * looks full. The payload carries no slot index, so the slot is not chosen here.
     */
    private void addPreviewToSelected() {
        if (previewRecipeId == null) return;
        int free = menu.findFreeSelectedSlot();
        if (free < 0) return;
        PacketDistributor.sendToServer(
                FabricatorSelectRecipePayload.add(menu.containerId, previewRecipeId));
        updateActionButton();
    }

    /**
     * Clears only the first slot that holds the previewed recipe, by its index; if the same recipe
     * sits in several slots, one click removes one of them.
     */
    private void removePreviewFromSelected() {
        if (previewRecipeId == null) return;
        ResourceLocation[] slots = menu.getSelectedSlots();
        for (int i = 0; i < slots.length; i++) {
            if (previewRecipeId.equals(slots[i])) {
                PacketDistributor.sendToServer(
                        FabricatorSelectRecipePayload.clearSlot(menu.containerId, i));
                break;
            }
        }
        updateActionButton();
    }

    /**
     * Recomputes the action button from the preview id and the menu state. With a recipe
     * previewed, the button reads remove when that recipe is queued and add otherwise. It is shown
     * only if it can act: the recipe is queued, or at least one slot is free. Width grows with the
     * label and is at least 48, so a 50-pixel label gives 62.
     */
    private void updateActionButton() {
        if (actionButton == null) return;
        if (previewRecipeId == null) {
            actionButton.visible = false;
            actionButton.active = false;
            return;
        }
        boolean queued = menu.isRecipeQueued(previewRecipeId);
        Component label = SlaveMessages.text(
                queued ? "gui.slaves.fabricator.remove" : "gui.slaves.fabricator.add");
        boolean free = menu.findFreeSelectedSlot() >= 0;
        boolean shouldShow = queued || free;
        int w = Math.max(48, font.width(label) + 12);
        actionButton.setMessage(label);
        actionButton.setWidth(w);
        actionButton.visible = shouldShow;
        actionButton.active = shouldShow;
    }

    /**
     * Refreshes the button every tick, so it follows queue changes that reach the menu after a
     * click.
     */
    @Override
    public void containerTick() {
        super.containerTick();
        updateActionButton();
    }

    /**
     * Custom cells are drawn after super.render so they sit above the background and the menu's
     * slots; renderTooltip comes last and covers the menu's real slots.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderUnlockedList(graphics, mouseX, mouseY);
        renderPreview(graphics, mouseX, mouseY);
        renderSelectedSlots(graphics, mouseX, mouseY);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Copies the 220×320 panel from a sheet declared as 256 wide and 320 tall.
        graphics.blit(BACKGROUND, this.leftPos, this.topPos, 0.0F, 0.0F,
                this.imageWidth, this.imageHeight, 256, 320);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Replaces the default labels without calling super, so neither title nor inventory
        // caption is drawn; only a grey notice appears, and only when nothing is unlocked.
        if (menu.getUnlocked().isEmpty()) {
            graphics.drawString(font,
                    SlaveMessages.text("gui.slaves.fabricator.no_unlocked"),
                    14, 48, 0xFF808080, false);
        }
    }

    // ---- 左上: 已解锁配方列表 (11列 × 3行, 滚动支持) ----

    private static final int LIST_COLS = 11;
    private static final int LIST_ROWS = 3;

    /**
     * Draws up to 33 entries starting at row listScroll. maxScroll is the number of needed rows
     * minus 3: 40 entries need 4 rows, so maxScroll is 1, and 33 or fewer give 0. Clamping here
     * keeps listScroll valid if the unlocked list has shrunk since the last scroll.
     */
    private void renderUnlockedList(GuiGraphics graphics, int mouseX, int mouseY) {
        List<UnlockedRecipeEntry> entries = menu.getUnlocked();
        int x0 = leftPos + 11;
        int y0 = topPos + 20;
        int slot = 18;
        int total = LIST_COLS * LIST_ROWS;
        int maxScroll = Math.max(0, (entries.size() + LIST_COLS - 1) / LIST_COLS - LIST_ROWS);
        listScroll = Math.min(listScroll, maxScroll);

        for (int i = 0; i < total; i++) {
            // Entries are laid out row-major, so each scroll step skips 11 entries: with
            // listScroll 1, cell 0 shows entry 11.
            int idx = i + listScroll * LIST_COLS;
            if (idx >= entries.size()) break;
            UnlockedRecipeEntry entry = entries.get(idx);
            int col = i % LIST_COLS;
            int row = i / LIST_COLS;
            int sx = x0 + col * slot;
            int sy = y0 + row * slot;

            // highlight for queued recipes or the current preview
            boolean queued = menu.isRecipeQueued(entry.recipeId());
            boolean previewing = entry.recipeId().equals(previewRecipeId);
            if (queued || previewing) {
                graphics.fill(sx, sy, sx + 18, sy + 18, HIGHLIGHT);
            }
            graphics.renderItem(entry.result(), sx + 1, sy + 1);
            graphics.renderItemDecorations(font, entry.result(), sx + 1, sy + 1);
            if (mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18) {
                graphics.renderTooltip(font, entry.result(), mouseX, mouseY);
            }
        }
    }

    @Nullable
    private UnlockedRecipeEntry findEntry(@Nullable ResourceLocation recipeId) {
        if (recipeId == null) return null;
        for (UnlockedRecipeEntry e : menu.getUnlocked()) {
            if (e.recipeId().equals(recipeId)) return e;
        }
        return null;
    }

    // ---- 左下: 预览 (产物 + 轮播原料) ----

    private void renderPreview(GuiGraphics graphics, int mouseX, int mouseY) {
        UnlockedRecipeEntry entry = findEntry(previewRecipeId);
        if (entry == null) return;

        int x = leftPos + 16;
        int y = topPos + 100;
        graphics.renderItem(entry.result(), x + 1, y + 1);
        graphics.renderItemDecorations(font, entry.result(), x + 1, y + 1);
        if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
            graphics.renderTooltip(font, entry.result(), mouseX, mouseY);
        }

        // Game time drives the ingredient rotation; without a level it stays 0, so each slot shows
        // its first option.
        long time = minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() : 0L;
        List<List<ItemStack>> slots = entry.ingredientSlots();
        int startX = leftPos + 70;
        int startY = topPos + 85;
        // Only the first nine ingredient slots are drawn, in a 3×3 grid; a slot with an empty
        // option list leaves its cell blank.
        for (int i = 0; i < 9 && i < slots.size(); i++) {
            List<ItemStack> options = slots.get(i);
            if (options.isEmpty()) continue;
            // Switches option every 20 ticks. At time 130 with 3 options, 130/20 is 6 and 6 mod 3
            // is 0, so the first option shows.
            ItemStack stack = options.get((int) ((time / 20L) % options.size()));
            int col = i % 3;
            int row = i / 3;
            int sx = startX + col * 18;
            int sy = startY + row * 18;
            graphics.renderItem(stack, sx + 1, sy + 1);
            graphics.renderItemDecorations(font, stack, sx + 1, sy + 1);
            if (mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18) {
                graphics.renderTooltip(font, stack, mouseX, mouseY);
            }
        }
    }

    // ---- 右: 已选配方队列 (88 槽位) ----

    private void renderSelectedSlots(GuiGraphics graphics, int mouseX, int mouseY) {
        // Slot positions come from FabricatorMenu, so drawing and clicking share one layout; a
        // queued id that is not in the unlocked list draws nothing.
        ResourceLocation[] slots = menu.getSelectedSlots();
        for (int i = 0; i < FabricatorMenu.SELECTED_SLOT_COUNT; i++) {
            int sx = leftPos + FabricatorMenu.selectedSlotX(i);
            int sy = topPos + FabricatorMenu.selectedSlotY(i);

            ResourceLocation queued = slots[i];
            if (queued != null) {
                UnlockedRecipeEntry entry = findEntry(queued);
                ItemStack stack = entry != null ? entry.result() : ItemStack.EMPTY;
                if (!stack.isEmpty()) {
                    graphics.renderItem(stack, sx + 1, sy + 1);
                    graphics.fill(sx + 1, sy + 1, sx + 17, sy + 17, GHOST_TINT);
                    graphics.renderItemDecorations(font, stack, sx + 1, sy + 1);
                    if (mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18) {
                        graphics.renderTooltip(font, stack, mouseX, mouseY);
                    }
                }
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Handles left clicks only. Queue cells are tested before list cells, and a click on an
        // empty queue cell is still consumed.
        if (button == 0) {
            // 点击已选槽位 → 取消选中
            for (int i = 0; i < FabricatorMenu.SELECTED_SLOT_COUNT; i++) {
                int sx = leftPos + FabricatorMenu.selectedSlotX(i);
                int sy = topPos + FabricatorMenu.selectedSlotY(i);
                if (mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18) {
                    // Sends a clear request only when the slot is filled.
                    if (menu.getSelectedSlot(i) != null) {
                        PacketDistributor.sendToServer(
                                FabricatorSelectRecipePayload.clearSlot(menu.containerId, i));
                    }
                    return true;
                }
            }
            // 点击列表 → 预览
            List<UnlockedRecipeEntry> entries = menu.getUnlocked();
            int total = LIST_COLS * LIST_ROWS;
            for (int i = 0; i < total; i++) {
                int idx = i + listScroll * LIST_COLS;
                if (idx >= entries.size()) break;
                int col = i % LIST_COLS;
                int row = i / LIST_COLS;
                // These offsets and the 18-pixel cell must match renderUnlockedList, or a click
                // would pick a different entry from the one drawn there.
                int sx = leftPos + 11 + col * 18;
                int sy = topPos + 20 + row * 18;
                if (mouseX >= sx && mouseX < sx + 18 && mouseY >= sy && mouseY < sy + 18) {
                    // Selecting a cell only changes the preview; adding the recipe to the queue
                    // needs the action button.
                    previewRecipeId = entries.get(idx).recipeId();
                    updateActionButton();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta, double vDelta) {
        List<UnlockedRecipeEntry> entries = menu.getUnlocked();
        int maxScroll = Math.max(0, (entries.size() + LIST_COLS - 1) / LIST_COLS - LIST_ROWS);
        if (maxScroll > 0) {
            listScroll = Math.max(0, Math.min(maxScroll, listScroll - (int) Math.signum(vDelta)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, delta, vDelta);
    }

    // ---- Button ----

    private static final class TextureButton extends AbstractButton {
        private final ResourceLocation texture;
        private final ResourceLocation hoverTexture;
        private final Runnable action;

        /**
         * Button that runs the given action on press. It draws one of two whole textures, the
         * hover one when hovered or focused, and centres its label on top.
         */
        private TextureButton(int x, int y, int width, int height,
                              ResourceLocation texture, ResourceLocation hoverTexture,
                              Component message, Runnable action) {
            super(x, y, width, height, message);
            this.texture = texture;
            this.hoverTexture = hoverTexture;
            this.action = action;
        }

        @Override
        public void onPress() { action.run(); }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            ResourceLocation tex = isHoveredOrFocused() ? hoverTexture : texture;
            // Source size equals the button size, so the whole texture is scaled onto the button;
            // when updateActionButton widens the button, the texture stretches with it.
            graphics.blit(tex, getX(), getY(), 0.0F, 0.0F, width, height, width, height);
            int color = active ? 0xFFE0E0E0 : 0xFF808080;
            // Text is grey when the button is inactive. The y offset (height − 8)/2 centres an
            // 8-pixel line, which puts it 3 pixels down on a 14-pixel button.
            graphics.drawCenteredString(
                    Minecraft.getInstance().font, getMessage(),
                    getX() + width / 2, getY() + (height - 8) / 2, color);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
