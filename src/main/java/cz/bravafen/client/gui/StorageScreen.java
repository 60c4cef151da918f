/*
 * Client-side container screen for a storage grid with crafting. It shows server-synced storage
 * entries in a scrollable 9-column grid above the crafting matrix and player inventory. init sizes
 * the grid from the window height, moves the menu's slots to fit, builds the widgets and asks the
 * server for a sync. getFilteredEntries rebuilds the visible list on every call and feeds
 * rendering, hit-testing and scrollbar bounds. Clicks and wheel turns on grid cells become
 * StorageActionPayload packets. A plain left click on a craftable entry opens a modal amount
 * prompt that sends a StorageCraftRequestPayload.
 */
package cz.bravafen.client.gui;

import com.mojang.blaze3d.platform.InputConstants;

import cz.bravafen.client.gui.storage.StorageGridSettings;
import cz.bravafen.client.gui.storage.StorageViewType;
import cz.bravafen.client.gui.widget.AbstractSideButtonWidget;
import cz.bravafen.client.gui.widget.AutoSelectedSideButtonWidget;
import cz.bravafen.client.gui.widget.History;
import cz.bravafen.client.gui.widget.ScreenSizeSideButtonWidget;
import cz.bravafen.client.gui.widget.ScrollbarWidget;
import cz.bravafen.client.gui.widget.SearchFieldWidget;
import cz.bravafen.client.gui.widget.SearchIconWidget;
import cz.bravafen.client.gui.widget.SortingDirectionSideButtonWidget;
import cz.bravafen.client.gui.widget.SortingTypeSideButtonWidget;
import cz.bravafen.client.gui.widget.StorageSlotRendering;
import cz.bravafen.client.gui.widget.ViewTypeSideButtonWidget;
import cz.bravafen.menu.StorageMenu;
import cz.bravafen.network.payload.StorageActionPayload;
import cz.bravafen.network.payload.StorageCraftRequestPayload;
import cz.bravafen.network.payload.StorageRequestSyncPayload;
import cz.bravafen.storage.StorageCountFormat;
import cz.bravafen.storage.StorageEntry;
import cz.bravafen.util.SlaveMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class StorageScreen extends AbstractContainerScreen<StorageMenu> {

    /**
     * The background texture is stacked vertically: the top band is at v 0, the first grid row at
     * v 19, middle rows at v 37, the last row at v 55 and the bottom part at BOTTOM_V 73.
     */
    private static final ResourceLocation TEXTURE = StorageGuiTextures.gui("textures/gui/storage/crafting_grid/crafting_grid.png");
    private static final ResourceLocation ROW_SPRITE = StorageGuiTextures.sprite("crafting_grid/row");
    private static final ResourceLocation CRAFTING_MATRIX_FILTERING_SLOT_HIGHLIGHT = StorageGuiTextures.sprite("crafting_grid/crafting_matrix_filtering_slot_highlight");
    private static final ResourceLocation CRAFT_PANEL = StorageGuiTextures.gui("textures/gui/storage/crafting_grid/craft_amount_panel.png");

    /**
     * Image height is TOP_HEIGHT + ROW_SIZE * visibleRows + BOTTOM_HEIGHT. With the minimum 3 rows
     * that is 19 + 54 + 156 = 229, the value the constructor starts with.
     */
    private static final int BOTTOM_HEIGHT = 156;
    private static final int BOTTOM_V = 73;
    private static final int ROW_SIZE = 18;
    private static final int TOP_HEIGHT = 19;
    private static final int COLUMNS = 9;
    private static final int MIN_ROWS = 3;
    private static final int ROW_PADDING = 3;

    /**
     * Offsets below the grid are measured up from the image bottom. With 3 rows the inventory
     * label lands at 229 - 99 + 4 = 134, the constructor default.
     */
    private static final int INVENTORY_INCLUDING_TITLE_HEIGHT = 99;
    private static final int DISABLED_SLOT_COLOR = 0xFF5B5B5B;

    // --- state ---
    private final Inventory playerInventory;
    /**
     * List order is the top-to-bottom stacking order used by repositionSideButtons.
     */
    private final List<AbstractSideButtonWidget> sideButtons = new ArrayList<>();
    /**
     * Fixed per init by calculateVisibleRows and read by layout, hit-testing and scrolling.
     */
    private int visibleRows;
    /**
     * Recomputed as ceil(entries / 9) both in refreshScrollbar and during each grid render.
     */
    private int totalRows;
    /**
     * Index into the filtered list of the cell hovered during the last grid render, or -1 when
     * none. renderTooltip reads it.
     */
    private int currentGridSlotIndex;

    @Nullable private SearchFieldWidget searchField;
    @Nullable private ScrollbarWidget scrollbar;
    @Nullable private SearchIconWidget searchIconWidget;
    /**
     * Stored lowercased so matchesSearch can compare it against lowercased names and ids.
     */
    private String searchText = "";
    /**
     * Set by containerTick while the crafting-result hover gesture is held. It adds a matrix
     * filter step to getFilteredEntries and locks the search field.
     */
    private boolean filteringBasedOnCraftingMatrixItems;

    /**
     * Non-null exactly while the craft amount prompt is open. craftAmountBox is created and
     * cleared together with it.
     */
    @Nullable private StorageEntry craftPromptEntry;
    @Nullable private EditBox craftAmountBox;

    public StorageScreen(StorageMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.playerInventory = inventory;
        this.imageWidth = 193;
        this.imageHeight = 229;
        this.inventoryLabelY = 134;
    }

    @Override
    protected void init() {
        // Order matters: imageHeight must be set before super.init, which centres the screen using
        // imageHeight to get leftPos and topPos. The widgets built afterwards are placed from
        // those positions.
        this.visibleRows = calculateVisibleRows();
        this.imageHeight = TOP_HEIGHT + ROW_SIZE * this.visibleRows + BOTTOM_HEIGHT;
        this.inventoryLabelY = this.imageHeight - INVENTORY_INCLUDING_TITLE_HEIGHT + 4;
        resizeMenu();
        super.init();
        rebuildStorageWidgets();
        refreshScrollbar();

        // Sent on every init, including rebuildLayout, so the entry list is refreshed after each
        // re-layout.
        PacketDistributor.sendToServer(new StorageRequestSyncPayload(this.menu.containerId));
    }

    // re-layout after size/stretch changes
    public void rebuildLayout() {
        // Reruns the screen's init path at the current window size, so calculateVisibleRows picks
        // up a changed screen-size setting.
        init(minecraft, width, height);
    }

    // --- layout setup ---
    private void rebuildStorageWidgets() {
        // Cleared so repeated inits do not stack stale buttons in the list used for positioning.
        sideButtons.clear();

        // The track height matches the grid viewport minus 2 pixels, e.g. 3 rows give 52.
        scrollbar = new ScrollbarWidget(
                this.leftPos + 174,
                this.topPos + 20,
                ScrollbarWidget.Type.NORMAL,
                (this.visibleRows * ROW_SIZE) - 2
        );
        // The listener is empty because the grid reads the offset directly through
        // getScrollRowOffset at render time.
        scrollbar.setListener(offset -> {});
        addWidget(scrollbar);

        // The search field is created once and only repositioned on later inits, so the typed text
        // survives a re-layout.
        if (searchField == null) {
            searchField = new SearchFieldWidget(this.font, this.leftPos + 95, this.topPos + 7, 67, new History());
            // A new search text changes the entry count, so the scrollbar range is recalculated
            // immediately.
            searchField.setResponder(value -> {
                searchText = value.toLowerCase(Locale.ROOT);
                refreshScrollbar();
            });
        }
        searchField.setX(this.leftPos + 95);
        searchField.setY(this.topPos + 7);
        addWidget(searchField);

        searchIconWidget = new SearchIconWidget(this.leftPos + 79, this.topPos + 5, () -> SlaveMessages.text("gui.slaves.storage.search_help"), searchField);
        addRenderableWidget(searchIconWidget);

        // Only the size button and the view-type button get screen callbacks. Resizing needs a
        // full re-layout, while a view change only changes the entry count.
        addSideButton(new ScreenSizeSideButtonWidget(this::rebuildLayout));
        addSideButton(new SortingDirectionSideButtonWidget(this.menu));
        addSideButton(new SortingTypeSideButtonWidget(this.menu));
        addSideButton(new ViewTypeSideButtonWidget(this::refreshScrollbar));
        addSideButton(new AutoSelectedSideButtonWidget(searchField));
    }

    private void resizeMenu() {
        // Slot positions are derived from the current height. With 3 rows the first argument is
        // 229 - 99 + 17 = 147, and the last is 20 + 54 - 2 = 72.
        this.menu.resized(this.imageHeight - INVENTORY_INCLUDING_TITLE_HEIGHT + 17, 20, 20 + ROW_SIZE * this.visibleRows - 2);
    }

    private void addSideButton(AbstractSideButtonWidget button) {
        this.sideButtons.add(button);
        addRenderableWidget(button);
        repositionSideButtons();
    }

    /**
     * Stacks the buttons in a column 20 pixels left of the image, starting 6 pixels below its top,
     * with a 2-pixel gap between buttons.
     */
    private void repositionSideButtons() {
        int buttonY = 6;
        for (AbstractSideButtonWidget button : this.sideButtons) {
            button.setX(this.leftPos - ROW_SIZE - 2);
            button.setY(this.topPos + buttonY);
            buttonY += button.getHeight() + 2;
        }
    }

    // --- tick ---
    private int lastScrollbarEntryCount = -1;

    @Override
    protected void containerTick() {
        super.containerTick();

        // only recalc scrollbar if entry count changed
        int entryCount = getFilteredEntries().size();
        if (entryCount != lastScrollbarEntryCount) {
            lastScrollbarEntryCount = entryCount;
            refreshScrollbar();
        }

        // Widgets are re-placed every tick so they follow any change to leftPos or topPos.
        repositionSideButtons();
        if (this.searchField != null) {
            this.searchField.setX(this.leftPos + 95);
            this.searchField.setY(this.topPos + 7);
        }
        if (this.searchIconWidget != null) {
            this.searchIconWidget.setX(this.leftPos + 79);
            this.searchIconWidget.setY(this.topPos + 5);
        }
        if (this.scrollbar != null) {
            this.scrollbar.setX(this.leftPos + 174);
            this.scrollbar.setY(this.topPos + 20);
        }

        // Matrix filtering is active only while the hovered slot belongs to a ResultContainer and
        // both shift and control are held. Releasing either key or moving off the slot ends it on
        // the next tick.
        boolean mayFilterOnCraftingMatrixItems = this.hoveredSlot != null
                && this.hoveredSlot.container instanceof ResultContainer
                && hasShiftDown()
                && isControlDown();

        if (mayFilterOnCraftingMatrixItems && !this.filteringBasedOnCraftingMatrixItems) {
            this.filteringBasedOnCraftingMatrixItems = true;
            if (this.searchField != null) this.searchField.setEditable(false);
            refreshScrollbar();
        } else if (!mayFilterOnCraftingMatrixItems && this.filteringBasedOnCraftingMatrixItems) {
            this.filteringBasedOnCraftingMatrixItems = false;
            if (this.searchField != null) this.searchField.setEditable(true);
            refreshScrollbar();
        }
    }

    // --- rendering ---
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The search field and scrollbar were added with addWidget, not as renderables, so they
        // are drawn here explicitly.
        super.render(graphics, mouseX, mouseY, partialTick);

        if (this.searchField != null) {
            this.searchField.render(graphics, mouseX, mouseY, partialTick);
        }
        if (this.scrollbar != null) {
            this.scrollbar.render(graphics, mouseX, mouseY, partialTick);
        }

        // The prompt is drawn at z 400 over a full-screen translucent dim. The early return keeps
        // item tooltips from appearing over the modal.
        if (this.craftPromptEntry != null) {
            graphics.pose().pushPose();
            graphics.pose().translate(0, 0, 400);
            graphics.fill(0, 0, this.width, this.height, 0x99000000);
            renderCraftPrompt(graphics, mouseX, mouseY, partialTick);
            graphics.pose().popPose();
            return;
        }

        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;

        graphics.blit(TEXTURE, x, y, 0, 0, this.imageWidth, TOP_HEIGHT);

        // Picks the row texture. Row 0 uses the top-edge strip and the last row uses the
        // bottom-edge strip; with 5 rows the v values run 19, 37, 37, 37, 55.
        for (int row = 0; row < this.visibleRows; row++) {
            int textureY = 37;
            if (row == 0) {
                textureY = TOP_HEIGHT;
            } else if (row == this.visibleRows - 1) {
                textureY = 55;
            }
            graphics.blit(TEXTURE, x, y + TOP_HEIGHT + ROW_SIZE * row, 0, textureY, this.imageWidth, ROW_SIZE);
        }

        graphics.blit(TEXTURE, x, y + TOP_HEIGHT + ROW_SIZE * this.visibleRows, 0, BOTTOM_V, this.imageWidth, BOTTOM_HEIGHT);

        // Clips drawing to the 162-pixel-wide (9 × 18) grid viewport, so rows that are partly
        // scrolled out are cut off.
        graphics.enableScissor(
                x + 7,
                y + TOP_HEIGHT + 1,
                x + 7 + 162,
                y + TOP_HEIGHT + 1 + ROW_SIZE * this.visibleRows - 2
        );
        renderStorageRows(graphics, x, y, mouseX, mouseY);
        graphics.disableScissor();

        // Drawn after disableScissor because the matrix slots lie outside the grid viewport.
        if (this.filteringBasedOnCraftingMatrixItems) {
            renderCraftingMatrixFilteringHighlights(graphics);
        }
    }

    private void renderStorageRows(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        List<StorageEntry> filtered = getFilteredEntries();
        // For example, 19 entries give ceil(2.11) = 3 rows.
        this.totalRows = (int) Math.ceil(filtered.size() / 9.0f);
        // Reset before the cells are drawn; renderStorageCell sets it again only when the mouse is
        // over a filled cell.
        this.currentGridSlotIndex = -1;
        int scrollOffset = getScrollRowOffset();

        // Iterates at least visibleRows so empty row backgrounds still fill the viewport when
        // there are few entries.
        for (int row = 0; row < Math.max(this.totalRows, this.visibleRows); row++) {
            int rowX = x + 7;
            // The scroll offset is in whole rows here, even in smooth mode, because
            // getScrollRowOffset divides pixels by 18.
            int rowY = y + TOP_HEIGHT + 1 + row * ROW_SIZE - scrollOffset * ROW_SIZE;

            // Skips rows lying wholly outside the viewport, keeping one row of margin above; the
            // scissor trims the rest.
            if (rowY < y + TOP_HEIGHT + 1 - ROW_SIZE || rowY > y + TOP_HEIGHT + 1 + ROW_SIZE * this.visibleRows) {
                continue;
            }

            graphics.blitSprite(ROW_SPRITE, rowX, rowY, COLUMNS * ROW_SIZE, ROW_SIZE);

            for (int column = 0; column < COLUMNS; column++) {
                renderStorageCell(graphics, mouseX, mouseY, rowX, rowY, row * COLUMNS + column, column, filtered);
            }
        }
    }

    /**
     * index is row * 9 + column across the whole filtered list, not just the visible part.
     */
    private void renderStorageCell(GuiGraphics graphics, int mouseX, int mouseY, int rowX, int rowY, int index, int column, List<StorageEntry> filtered) {
        int slotX = rowX + 1 + column * ROW_SIZE;
        int slotY = rowY + 1;

        // While the menu is inactive each cell is only a grey square: no item, no hover and no
        // index is recorded.
        if (!this.menu.isActive()) {
            graphics.fill(RenderType.guiOverlay(), slotX, slotY, slotX + 16, slotY + 16, DISABLED_SLOT_COLOR);
            return;
        }

        if (index < filtered.size()) {
            StorageEntry entry = filtered.get(index);
            ItemStack display = entry.displayStack();
            graphics.renderItem(display, slotX, slotY);

            // Craftable entries show a green "craft" label instead of a count. An empty string
            // from shortCount draws nothing.
            String overlay = entry.craftRequest() ? "craft" : StorageCountFormat.shortCount(entry.count());
            if (!overlay.isEmpty()) {
                // With the forced Unicode font the amount is rendered in its larger form.
                boolean large = this.minecraft != null && this.minecraft.isEnforceUnicode();
                int color = entry.craftRequest() ? 0x55FF55 : 0xFFFFFF;
                StorageSlotRendering.renderAmount(graphics, slotX, slotY, overlay, color, large);
            }
        }

        // The hover test is inclusive over 16 pixels. The isOverStorageArea check keeps cells
        // scrolled partly outside the viewport from highlighting.
        if (mouseX >= slotX && mouseY >= slotY && mouseX <= slotX + 16 && mouseY <= slotY + 16) {
            if (isOverStorageArea(mouseX, mouseY)) {
                AbstractContainerScreen.renderSlotHighlight(graphics, slotX, slotY, 0);
                if (index < filtered.size()) {
                    this.currentGridSlotIndex = index;
                }
            }
        }
    }

    /**
     * Matrix slot coordinates are relative to the image. The 18 × 18 sprite starts one pixel up
     * and left to frame the 16-pixel slot.
     */
    private void renderCraftingMatrixFilteringHighlights(GuiGraphics graphics) {
        for (Slot slot : this.menu.getCraftingMatrixSlots()) {
            if (!slot.hasItem()) continue;
            graphics.blitSprite(
                    CRAFTING_MATRIX_FILTERING_SLOT_HIGHLIGHT,
                    this.leftPos + slot.x - 1,
                    this.topPos + slot.y - 1,
                    18, 18
            );
        }
    }

    /**
     * Left empty so the default title and inventory labels are not drawn.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    // --- tooltip ---
    @Override
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // Relies on currentGridSlotIndex from the frame's grid render, which runs before the
        // tooltip.
        if (isOverStorageArea(mouseX, mouseY)) {
            StorageEntry hovered = getCurrentGridEntry();
            if (hovered != null) {
                ItemStack stack = hovered.stack();
                List<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(this.minecraft, stack));

                // A stored count takes priority, so an entry that is both stored and craftable
                // shows only the count line.
                if (hovered.count() > 0) {
                    lines.add(SlaveMessages.text("gui.slaves.storage.stored_count", StorageCountFormat.fullCount(hovered.count()))
                            .withStyle(ChatFormatting.GRAY));
                } else if (hovered.craftRequest()) {
                    lines.add(SlaveMessages.text("gui.slaves.storage.craft_hint")
                            .withStyle(ChatFormatting.GREEN));
                }

                graphics.renderComponentTooltip(this.font, lines, mouseX, mouseY);
                return;
            }
            // Over an empty part of the grid, the default tooltip is attempted only while an item
            // is carried.
            if (!this.menu.getCarried().isEmpty()) {
                super.renderTooltip(graphics, mouseX, mouseY);
            }
            return;
        }

        // The filter hint appears only on a filled result slot, with nothing carried, and before
        // filtering is already active.
        if (this.menu.getCarried().isEmpty() && this.hoveredSlot != null
                && this.hoveredSlot.container instanceof ResultContainer && this.hoveredSlot.hasItem()
                && !this.filteringBasedOnCraftingMatrixItems) {
            ItemStack stack = this.hoveredSlot.getItem();
            List<Component> lines = getTooltipFromContainerItem(stack);
            // The hint names the physical control key, the one isControlDown reads on every system.
            lines.add(SlaveMessages.text("gui.slaves.storage.crafting.filter_hint", "ctrl").withStyle(ChatFormatting.GRAY));
            graphics.renderComponentTooltip(this.font, lines, mouseX, mouseY);
            return;
        }

        super.renderTooltip(graphics, mouseX, mouseY);
    }

    // --- input ---
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While the prompt is open it takes every click, so nothing behind it can be clicked.
        if (this.craftPromptEntry != null) {
            return handleCraftPromptClick(mouseX, mouseY, button);
        }
        if (this.scrollbar != null && this.scrollbar.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (this.searchField != null && this.searchField.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        // The target entry is recomputed from the mouse position rather than taken from the index
        // saved at render time.
        StorageEntry entry = getStorageEntryAt((int) mouseX, (int) mouseY);
        ItemStack carried = this.menu.getCarried();

        // Control-clicks skip this branch. If an item is carried, they can still reach the deposit
        // branch below.
        if (entry != null && isOverStorageArea((int) mouseX, (int) mouseY) && !isControlDown()) {
            // A plain left click on a craftable entry opens the prompt. A shift-left click on it
            // falls through and sends SHIFT_CLICK like any entry.
            if (entry.craftRequest() && button == 0 && !hasShiftDown()) {
                openCraftPrompt(entry);
                return true;
            }

            // Mapping: shift+right gives PICKUP_SINGLE, shift+other gives SHIFT_CLICK, right gives
            // SPLIT_OR_PLACE_SINGLE, and any other button gives PICKUP_OR_SET_DOWN. The middle
            // button therefore acts like the left one.
            StorageActionPayload.Interaction interaction;
            if (hasShiftDown()) {
                interaction = button == 1
                        ? StorageActionPayload.Interaction.PICKUP_SINGLE
                        : StorageActionPayload.Interaction.SHIFT_CLICK;
            } else {
                interaction = button == 1
                        ? StorageActionPayload.Interaction.SPLIT_OR_PLACE_SINGLE
                        : StorageActionPayload.Interaction.PICKUP_OR_SET_DOWN;
            }
            sendInteraction(interaction, entry.stack());
            return true;
        }

        // A left or right click on an empty grid spot while carrying sends a deposit with an EMPTY
        // template, since no entry is targeted.
        if (isOverStorageArea((int) mouseX, (int) mouseY) && !carried.isEmpty() && (button == 0 || button == 1)) {
            sendInteraction(
                    button == 1 ? StorageActionPayload.Interaction.SPLIT_OR_PLACE_SINGLE : StorageActionPayload.Interaction.PICKUP_OR_SET_DOWN,
                    ItemStack.EMPTY
            );
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A plain wheel turn scrolls the grid. With shift or control held the scrollbar is
        // bypassed so the item actions below can run.
        if (this.scrollbar != null && !hasShiftDown() && !isControlDown()
                && this.scrollbar.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
            return true;
        }

        if (isOverStorageArea((int) mouseX, (int) mouseY)) {
            StorageEntry entry = getStorageEntryAt((int) mouseX, (int) mouseY);
            if (entry != null && hasShiftDown()) {
                // A horizontal value wins when non-zero. Positive scroll sends ROLL_DOWN and
                // negative sends PICKUP_SINGLE.
                double scroll = scrollX != 0.0 ? scrollX : scrollY;
                StorageActionPayload.Interaction interaction = scroll > 0.0
                        ? StorageActionPayload.Interaction.ROLL_DOWN
                        : StorageActionPayload.Interaction.PICKUP_SINGLE;
                // The magnitude is truncated, so 2.0 sends two packets and 0.5 sends none but the
                // event is still consumed.
                int times = (int) Math.abs(scroll);
                for (int i = 0; i < times; i++) {
                    sendInteraction(interaction, entry.stack());
                }
                return true;
            }
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Lets the scrollbar finish a drag it started in mouseClicked.
        if (this.scrollbar != null && this.scrollbar.mouseReleased(mouseX, mouseY, button)) {
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        if (this.scrollbar != null) {
            // The scrollbar sees every mouse move so dragging its thumb can follow the cursor.
            this.scrollbar.mouseMoved(mouseX, mouseY);
        }
        super.mouseMoved(mouseX, mouseY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Both fields are checked so keys are routed to the prompt only while it actually has an
        // amount box.
        if (this.craftPromptEntry != null && this.craftAmountBox != null) {
            // Escape closes only the prompt, not the screen.
            if (keyCode == InputConstants.KEY_ESCAPE) {
                closeCraftPrompt();
                return true;
            }
            if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) {
                confirmCraftPrompt();
                return true;
            }
            // Keys the amount box does not consume are swallowed while the prompt is open.
            this.craftAmountBox.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }

        if (this.searchField != null && this.searchField.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // craftAmountBox is non-null only while the prompt is open, so typed characters reach the
        // search field otherwise.
        if (this.craftAmountBox != null && this.craftAmountBox.charTyped(codePoint, modifiers)) {
            return true;
        }
        if (this.searchField != null && this.searchField.charTyped(codePoint, modifiers)) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    // --- network ---
    private void sendInteraction(StorageActionPayload.Interaction interaction, ItemStack template) {
        // The template is always sent with a count of 1; the interaction type decides how many
        // items move.
        PacketDistributor.sendToServer(new StorageActionPayload(
                this.menu.containerId,
                interaction,
                template.copyWithCount(1)
        ));
    }

    // --- craft prompt ---
    private void openCraftPrompt(StorageEntry entry) {
        this.craftPromptEntry = entry;
        // The 120 × 80 panel is centred on the window. renderCraftPrompt and
        // handleCraftPromptClick compute the same origin, so the three must change together.
        int panelX = this.width / 2 - 60;
        int panelY = this.height / 2 - 40;
        this.craftAmountBox = new EditBox(this.font, panelX + 22, panelY + 32, 80, 14, Component.literal("amount"));
        // Four characters allow at most 9999 as an amount.
        this.craftAmountBox.setMaxLength(4);
        this.craftAmountBox.setValue("1");
        this.craftAmountBox.setBordered(false);
        this.craftAmountBox.setTextColor(0xE0E0E0);
        this.craftAmountBox.setFocused(true);
        // Focusing both the box and the screen makes typed characters go to the amount box.
        setFocused(this.craftAmountBox);
    }

    private void closeCraftPrompt() {
        this.craftPromptEntry = null;
        this.craftAmountBox = null;
        // Clearing focus returns key handling to the search field and the slots.
        setFocused(null);
    }

    private void confirmCraftPrompt() {
        // Guards against a prompt opened for an entry that is not craftable.
        if (this.craftPromptEntry == null || !this.craftPromptEntry.craftRequest()) {
            closeCraftPrompt();
            return;
        }
        int amount = 1;
        if (this.craftAmountBox != null) {
            try {
                // Bad input falls back to 1, and anything below 1 is raised to 1: "abc" → 1, "0" →
                // 1, "-5" → 1.
                amount = Math.max(1, Integer.parseInt(this.craftAmountBox.getValue().trim()));
            } catch (NumberFormatException ignored) {}
        }
        // A processing request is sent by item stack, otherwise by recipe id. If neither applies,
        // nothing is sent, but the prompt still closes.
        if (this.craftPromptEntry.isProcessingRequest()) {
            PacketDistributor.sendToServer(StorageCraftRequestPayload.processing(this.menu.containerId, this.craftPromptEntry.stack(), amount));
        } else if (this.craftPromptEntry.craftRecipeId() != null) {
            PacketDistributor.sendToServer(StorageCraftRequestPayload.fabricator(this.menu.containerId, this.craftPromptEntry.craftRecipeId(), amount));
        }
        closeCraftPrompt();
    }

    private boolean handleCraftPromptClick(double mouseX, double mouseY, int button) {
        int panelX = this.width / 2 - 60;
        int panelY = this.height / 2 - 40;

        // The cancel area spans x 10–55 and y 54–68 inside the panel, and confirm spans x 65–110.
        // Their labels are centred at 32 and 87.
        if (mouseX >= panelX + 10 && mouseX < panelX + 55 && mouseY >= panelY + 54 && mouseY < panelY + 68) {
            closeCraftPrompt();
            return true;
        }
        if (mouseX >= panelX + 65 && mouseX < panelX + 110 && mouseY >= panelY + 54 && mouseY < panelY + 68) {
            confirmCraftPrompt();
            return true;
        }
        if (this.craftAmountBox != null) {
            // Any other click goes to the amount box. The method always returns true, so the click
            // never reaches the screen behind.
            this.craftAmountBox.mouseClicked(mouseX, mouseY, button);
        }
        return true;
    }

    private void renderCraftPrompt(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int panelX = this.width / 2 - 60;
        int panelY = this.height / 2 - 40;

        // Draws the 120 × 80 top-left region of a 128 × 96 texture.
        graphics.blit(CRAFT_PANEL, panelX, panelY, 0.0F, 0.0F, 120, 80, 128, 96);
        graphics.drawCenteredString(this.font, SlaveMessages.text("gui.slaves.storage.craft_amount"), this.width / 2, panelY + 8, 0xFFFFFF);

        if (this.craftAmountBox != null) {
            this.craftAmountBox.setX(panelX + 22);
            // The box is re-placed every frame so it stays centred if the window size changed
            // after the prompt opened.
            this.craftAmountBox.setY(panelY + 32);
            this.craftAmountBox.render(graphics, mouseX, mouseY, partialTick);
        }

        graphics.drawCenteredString(this.font, SlaveMessages.text("gui.slaves.storage.craft_cancel"), panelX + 32, panelY + 57, 0xE0E0E0);
        graphics.drawCenteredString(this.font, SlaveMessages.text("gui.slaves.storage.craft_confirm"), panelX + 87, panelY + 57, 0xE0E0E0);
    }

    // --- grid helpers ---
    @Nullable
    private StorageEntry getStorageEntryAt(int mouseX, int mouseY) {
        if (!isOverStorageArea(mouseX, mouseY) || !this.menu.isActive()) return null;
        // Offsets match renderStorageCell's slot origin: x 7 + 1, and y 19 + 1 + 1 = 21.
        int gridX = mouseX - this.leftPos - 8;
        int gridY = mouseY - this.topPos - TOP_HEIGHT - 2;
        if (gridX < 0 || gridY < 0) return null;
        int column = gridX / ROW_SIZE;
        int inCellX = gridX % ROW_SIZE;
        int visibleRow = gridY / ROW_SIZE;
        int inCellY = gridY % ROW_SIZE;
        // The 2-pixel gaps between slots are rejected. For example, gridX 41 gives column 2 with
        // inCellX 5, but gridX 52 gives inCellX 16 and returns null.
        if (column < 0 || column >= COLUMNS || inCellX >= 16 || inCellY >= 16) return null;
        // With scroll offset 0, visible row 1 and column 2 give index 11.
        int index = (visibleRow + getScrollRowOffset()) * COLUMNS + column;
        List<StorageEntry> filtered = getFilteredEntries();
        if (index >= 0 && index < filtered.size()) return filtered.get(index);
        return null;
    }

    @Nullable
    private StorageEntry getCurrentGridEntry() {
        // The saved index can point past a list that shrank since the render, so it is
        // bounds-checked again.
        return this.currentGridSlotIndex < 0 ? null : getStorageEntryByIndex(this.currentGridSlotIndex);
    }

    @Nullable
    private StorageEntry getStorageEntryByIndex(int index) {
        List<StorageEntry> filtered = getFilteredEntries();
        if (index >= 0 && index < filtered.size()) return filtered.get(index);
        return null;
    }

    // filtered/filters for client view
    private List<StorageEntry> getFilteredEntries() {
        // Filters run in order: view type, then crafting matrix, then search. A new list is built
        // on each call.
        List<StorageEntry> entries = filterByViewType(this.menu.getSortedClientEntries());
        if (this.filteringBasedOnCraftingMatrixItems) {
            entries = filterByCraftingMatrix(entries);
        }
        if (this.searchText.isEmpty()) {
            return entries;
        }
        List<StorageEntry> filtered = new ArrayList<>();
        for (StorageEntry entry : entries) {
            if (matchesSearch(entry, this.searchText)) {
                filtered.add(entry);
            }
        }
        return filtered;
    }

    // hides craftables that we are actually storing or hides stuff we have when display is craft
    private List<StorageEntry> filterByViewType(List<StorageEntry> entries) {
        StorageViewType view = StorageGridSettings.get().getViewType();
        return switch (view) {
            case BOTH -> entries;
            case STORAGE -> {
                Set<Item> storedItems = new HashSet<>();
                for (StorageEntry entry : entries) {
                    if (!entry.craftRequest() && entry.count() > 0) {
                        storedItems.add(entry.stack().getItem());
                    }
                }
                List<StorageEntry> filtered = new ArrayList<>();
                for (StorageEntry entry : entries) {
                    if (!entry.craftRequest()) {
                        filtered.add(entry);
                    } else if (!storedItems.contains(entry.stack().getItem())) {
                        filtered.add(entry);
                    }
                }
                yield filtered;
            }
            case CRAFT -> {
                List<StorageEntry> craftOnly = new ArrayList<>();
                for (StorageEntry entry : entries) {
                    if (entry.craftRequest()) {
                        craftOnly.add(entry);
                    }
                }
                yield craftOnly;
            }
        };
    }

    /**
     * Keeps entries matching any filled matrix slot by item and components. The break adds each
     * entry at most once.
     */
    private List<StorageEntry> filterByCraftingMatrix(List<StorageEntry> entries) {
        List<StorageEntry> filtered = new ArrayList<>();
        for (StorageEntry entry : entries) {
            for (Slot slot : this.menu.getCraftingMatrixSlots()) {
                if (slot.hasItem() && ItemStack.isSameItemSameComponents(slot.getItem(), entry.stack())) {
                    filtered.add(entry);
                    break;
                }
            }
        }
        return filtered;
    }

    /**
     * Substring match on either the display name or the registered id, so "ingot" matches an item
     * whose id ends in "iron_ingot".
     */
    private static boolean matchesSearch(StorageEntry entry, String searchText) {
        ItemStack stack = entry.stack();
        String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
        if (name.contains(searchText)) return true;
        String itemId = stack.getItemHolder().getRegisteredName().toLowerCase(Locale.ROOT);
        return itemId.contains(searchText);
    }

    /**
     * Horizontally 7–168 inclusive; vertically from 19 up to, but not including, 19 + 18 ×
     * visibleRows (72 with 3 rows).
     */
    private boolean isOverStorageArea(int mouseX, int mouseY) {
        int relativeMouseX = mouseX - this.leftPos;
        int relativeMouseY = mouseY - this.topPos;
        return relativeMouseX >= 7
                && relativeMouseX <= 168
                && relativeMouseY >= TOP_HEIGHT
                && relativeMouseY < TOP_HEIGHT + ROW_SIZE * this.visibleRows;
    }

    /**
     * The scrollbar offset is in pixels in smooth mode and in rows otherwise; a smooth offset of
     * 40 gives 2 rows.
     */
    private int getScrollRowOffset() {
        if (this.scrollbar == null) return 0;
        int scrollbarOffset = (int) this.scrollbar.getOffset();
        if (this.scrollbar.isSmoothScrolling()) {
            return scrollbarOffset / ROW_SIZE;
        }
        return scrollbarOffset;
    }

    /**
     * For example, 50 entries make 6 rows; with 4 visible rows that leaves 2 extra, so the max
     * offset is 36 pixels in smooth mode or 2 rows otherwise. The scrollbar is disabled when
     * everything fits.
     */
    private void refreshScrollbar() {
        if (this.scrollbar == null) return;
        this.totalRows = (int) Math.ceil(getFilteredEntries().size() / 9.0f);
        this.scrollbar.setEnabled(this.totalRows > this.visibleRows);
        int rowsExcludingVisibleOnes = Math.max(0, this.totalRows - this.visibleRows);
        // smooth scrolling needs pixels, step mode needs rows
        int maxOffset = this.scrollbar.isSmoothScrolling() ? rowsExcludingVisibleOnes * ROW_SIZE : rowsExcludingVisibleOnes;
        this.scrollbar.setMaxOffset(maxOffset);
    }

    /**
     * For example, a window height of 480 gives 305 pixels, 305 / 18 = 16, minus 3 padding = 13
     * rows. That is capped by the size setting's maxRows and raised to at least 3.
     */
    private int calculateVisibleRows() {
        int screenSpaceAvailable = this.height - TOP_HEIGHT - BOTTOM_HEIGHT;
        int maxRows = StorageGridSettings.get().getScreenSize().maxRows(StorageGridSettings.get().getMaxStretchRows());
        return Math.max(MIN_ROWS, Math.min(screenSpaceAvailable / ROW_SIZE - ROW_PADDING, maxRows));
    }

    /**
     * Reads both physical control keys directly from the window.
     */
    private boolean isControlDown() {
        return InputConstants.isKeyDown(this.minecraft.getWindow().getWindow(), InputConstants.KEY_LCONTROL)
                || InputConstants.isKeyDown(this.minecraft.getWindow().getWindow(), InputConstants.KEY_RCONTROL);
    }
}
