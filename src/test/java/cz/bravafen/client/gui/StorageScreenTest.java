/*
 * These tests open the storage grid screen through LocalClient.openStorageScreen, which builds a
 * network holding the given stacks and feeds the client menu from the server. They read what the
 * grid shows by rendering with the mouse over a cell and recording the tooltip drawn. Typing, key
 * presses, scrolling and side-button clicks then drive the screen. The buttons save their settings
 * to the client config, so afterwards the window size and every grid setting go back to their
 * defaults. Each test builds its network at its own origin.
 */
package cz.bravafen.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import cz.bravafen.client.LocalClient;
import cz.bravafen.client.gui.storage.ScreenSize;
import cz.bravafen.client.gui.storage.StorageGridSettings;
import cz.bravafen.client.gui.storage.StorageViewType;
import cz.bravafen.client.gui.widget.AutoSelectedSideButtonWidget;
import cz.bravafen.client.gui.widget.ScreenSizeSideButtonWidget;
import cz.bravafen.client.gui.widget.SearchFieldWidget;
import cz.bravafen.client.gui.widget.SortingDirectionSideButtonWidget;
import cz.bravafen.client.gui.widget.SortingTypeSideButtonWidget;
import cz.bravafen.client.gui.widget.ViewTypeSideButtonWidget;
import cz.bravafen.config.SlavesClientConfig;
import cz.bravafen.storage.StorageGridSort;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The storage terminal's grid screen, opened on the client for a menu the server opened, fed by the real sync payloads. */
class StorageScreenTest {
    private final Minecraft minecraft = Minecraft.getInstance();
    /**
     * Shared grid settings, reset to the config defaults after each test.
     */
    private final StorageGridSettings settings = StorageGridSettings.get();

    @AfterEach
    void restore() {
        LocalClient.leave();
        // Puts the window back to 1280 × 720 at scale 3, a 240 px tall gui, after the resize test
        // changes it.
        minecraft.getWindow().setSize(1280, 720, 3.0);
        settings.setScreenSize(SlavesClientConfig.STORAGE_SCREEN_SIZE.getDefault());
        settings.setSortingType(SlavesClientConfig.STORAGE_SORTING_TYPE.getDefault());
        settings.setSortingDescending(SlavesClientConfig.STORAGE_SORTING_DESCENDING.getDefault());
        settings.setViewType(SlavesClientConfig.STORAGE_VIEW_TYPE.getDefault());
        settings.setSearchAutoSelected(SlavesClientConfig.STORAGE_SEARCH_AUTO_SELECTED.getDefault());
    }

    /** The name in the tooltip the screen draws with the mouse over grid cell (column, row); "" for an empty cell. */
    private static String hover(StorageScreen screen, int column, int row) {
        List<String> drawn = new ArrayList<>();
        // This GuiGraphics records the first line of each tooltip instead of drawing it.
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), Minecraft.getInstance().renderBuffers().bufferSource()) {
            @Override
            public void renderComponentTooltip(Font font, List<? extends FormattedText> lines, int x, int y) {
                drawn.add(lines.getFirst().getString());
            }
        };
        // Cells are 18 px apart starting at (10, 23) inside the gui, so cell (1, 0) is rendered
        // with the mouse at guiLeft + 28, guiTop + 23; the last tooltip drawn is the one under the
        // mouse.
        screen.render(graphics, screen.getGuiLeft() + 10 + column * 18, screen.getGuiTop() + 23 + row * 18, 0);
        return drawn.isEmpty() ? "" : drawn.getLast();
    }

    private static String name(Item item) {
        return new ItemStack(item).getHoverName().getString();
    }

    private static <T> T widget(StorageScreen screen, Class<T> type) {
        // Returns the first child of that class and throws if the screen has none.
        return screen.children().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    private static void click(StorageScreen screen, Class<? extends AbstractWidget> button) {
        AbstractWidget widget = widget(screen, button);
        // Clicks one pixel inside the widget's top-left corner.
        screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0);
    }

    private static void type(StorageScreen screen, String text) {
        for (char c : text.toCharArray()) {
            screen.charTyped(c, 0);
        }
    }

    private static void key(StorageScreen screen, int key, int times) {
        for (int i = 0; i < times; i++) {
            screen.keyPressed(key, 0, 0);
        }
    }

    @Test
    void typingFiltersTheGridAndEnterSavesSearchesThatUpAndDownWalk() {
        // Counts 9, 5 and 3, with coal shown first in the default order.
        StorageScreen screen = LocalClient.openStorageScreen(new BlockPos(-29000, 64, 29040),
                new ItemStack(Items.COAL, 9), new ItemStack(Items.COBBLESTONE, 5), new ItemStack(Items.OAK_PLANKS, 3));
        SearchFieldWidget search = widget(screen, SearchFieldWidget.class);
        assertEquals(name(Items.COAL), hover(screen, 0, 0));

        // The upper-case text still matches the oak planks, and only them, so the second cell is
        // empty.
        type(screen, "PLANK");
        assertEquals(name(Items.OAK_PLANKS), hover(screen, 0, 0));
        assertEquals("", hover(screen, 1, 0));
        // Enter keeps "PLANK" as a saved search, and five backspaces remove its five letters,
        // which brings back the full grid.
        key(screen, GLFW.GLFW_KEY_ENTER, 1);
        key(screen, GLFW.GLFW_KEY_BACKSPACE, 5);
        assertEquals(name(Items.COAL), hover(screen, 0, 0));
        // The registry id matches too.
        type(screen, "minecraft:cobble");
        key(screen, GLFW.GLFW_KEY_ENTER, 1);
        assertEquals(name(Items.COBBLESTONE), hover(screen, 0, 0));

        // The saved searches are "PLANK" and then "minecraft:cobble": two presses of up reach
        // "PLANK", and one press of down steps back to the later one, with the grid filtered to
        // match each time.
        key(screen, GLFW.GLFW_KEY_UP, 2);
        assertEquals("PLANK", search.getValue());
        assertEquals(name(Items.OAK_PLANKS), hover(screen, 0, 0));
        key(screen, GLFW.GLFW_KEY_DOWN, 1);
        assertEquals("minecraft:cobble", search.getValue());
        assertEquals(name(Items.COBBLESTONE), hover(screen, 0, 0));
    }

    @Test
    void focusedSearchKeepsTheInventoryKeyUntilAutoSelectIsTurnedOff() {
        StorageScreen screen = LocalClient.openStorageScreen(new BlockPos(-29000, 64, 29080), new ItemStack(Items.COAL, 1));
        // With auto-select on, the focused search field keeps the E key, so the screen stays open.
        key(screen, InputConstants.KEY_E, 1);
        assertSame(screen, minecraft.screen);

        // The toggle saves auto-select as off to the config and unfocuses the field, after which E
        // closes the screen.
        click(screen, AutoSelectedSideButtonWidget.class);
        assertFalse(settings.isSearchAutoSelected());
        assertFalse(SlavesClientConfig.STORAGE_SEARCH_AUTO_SELECTED.get());
        assertFalse(widget(screen, SearchFieldWidget.class).isFocused());
        key(screen, InputConstants.KEY_E, 1);
        assertNull(minecraft.screen);
    }

    @Test
    void wheelAndKnobScrollTheGridByRowsWithinItsRange() {
        Item[] items = {Items.COAL, Items.COBBLESTONE, Items.OAK_PLANKS, Items.STICK, Items.STRING, Items.BONE, Items.FEATHER,
                Items.LEATHER, Items.SUGAR, Items.WHEAT, Items.BEEF, Items.EGG, Items.DIAMOND, Items.EMERALD, Items.REDSTONE,
                Items.GOLD_INGOT, Items.IRON_INGOT, Items.COPPER_INGOT, Items.GUNPOWDER, Items.SLIME_BALL, Items.BLAZE_ROD,
                Items.ENDER_PEARL, Items.CARROT, Items.POTATO, Items.MUTTON, Items.CHICKEN, Items.RABBIT, Items.COD,
                Items.HONEYCOMB, Items.OBSIDIAN};
        ItemStack[] stacks = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            // Counts run from 40 down to 11 with the index, so the order seen in the grid follows
            // the array.
            stacks[i] = new ItemStack(items[i], 40 - i);
        }
        StorageScreen screen = LocalClient.openStorageScreen(new BlockPos(-29000, 64, 29120), stacks);

        // 30 entries are 4 rows with 3 in view: one row of range.
        screen.mouseScrolled(0, 0, 0, -1);
        // Rows are nine wide, so scrolling down one row puts items[9] in the first cell.
        assertEquals(name(items[9]), hover(screen, 0, 0));
        // Scrolling by five is held to the one row of range, so row 2 starts at 9 + 18 = items[27]
        // and its fourth cell, index 30, is empty.
        screen.mouseScrolled(0, 0, 0, -5);
        assertEquals(name(items[27]), hover(screen, 0, 2));
        assertEquals("", hover(screen, 3, 2));
        screen.mouseScrolled(0, 0, 0, 1);
        assertEquals(name(items[0]), hover(screen, 0, 0));

        // A click at the bottom of the track drags the knob there.
        screen.mouseClicked(screen.getGuiLeft() + 180, screen.getGuiTop() + 71, 0);
        // After the knob reaches the bottom the offset is one row again, so items[9] shows first.
        screen.mouseReleased(screen.getGuiLeft() + 180, screen.getGuiTop() + 71, 0);
        assertEquals(name(items[9]), hover(screen, 0, 0));

        // A search that fits in view pulls the offset back to the first row.
        type(screen, "cobble");
        // Cobblestone is the only match, and it shows in the first cell.
        assertEquals(name(Items.COBBLESTONE), hover(screen, 0, 0));
    }

    @Test
    void sortingAndViewButtonsReorderTheGridAndSaveTheirSetting() {
        StorageScreen screen = LocalClient.openStorageScreen(new BlockPos(-29000, 64, 29160),
                new ItemStack(Items.COAL, 9), new ItemStack(Items.COBBLESTONE, 5), new ItemStack(Items.OAK_PLANKS, 3));

        // Ascending order puts the smallest stack, 3 oak planks, first, and the direction is saved
        // to the config.
        click(screen, SortingDirectionSideButtonWidget.class);
        assertFalse(SlavesClientConfig.STORAGE_SORTING_DESCENDING.get());
        assertEquals(name(Items.OAK_PLANKS), hover(screen, 0, 0));

        click(screen, SortingTypeSideButtonWidget.class);
        assertEquals(StorageGridSort.Type.NAME, SlavesClientConfig.STORAGE_SORTING_TYPE.get());
        assertEquals(List.of(name(Items.COBBLESTONE), name(Items.OAK_PLANKS), name(Items.COAL)),
                List.of(hover(screen, 0, 0), hover(screen, 1, 0), hover(screen, 2, 0)));

        // The craft view hides stored items: nothing here is craftable.
        click(screen, ViewTypeSideButtonWidget.class);
        // The view setting is saved both in the settings object and in the config.
        assertEquals(StorageViewType.CRAFT, settings.getViewType());
        assertEquals(StorageViewType.CRAFT, SlavesClientConfig.STORAGE_VIEW_TYPE.get());
        assertEquals("", hover(screen, 0, 0));
    }

    @Test
    void screenSizeButtonResizesTheGridAndKeepsTheSearch() {
        // 1440 / 3 gives a 480 px tall gui.
        minecraft.getWindow().setSize(1280, 1440, 3.0);
        StorageScreen screen = LocalClient.openStorageScreen(new BlockPos(-29000, 64, 29200), new ItemStack(Items.COAL, 9), new ItemStack(Items.COBBLESTONE, 5));
        // Stretch on a 480 px tall gui: 12 rows (the stretch cap), 19 + 12 * 18 + 156 px.
        assertEquals(391, screen.getYSize());
        // Typing a search so the resize can be checked to keep it.
        type(screen, "cobble");

        click(screen, ScreenSizeSideButtonWidget.class);
        assertEquals(ScreenSize.SMALL, SlavesClientConfig.STORAGE_SCREEN_SIZE.get());
        // 229 = 19 + 3 × 18 + 156, so the small size shows three rows.
        assertEquals(229, screen.getYSize());
        assertEquals("cobble", widget(screen, SearchFieldWidget.class).getValue());
        // The kept search still filters the resized grid to cobblestone alone.
        assertEquals(name(Items.COBBLESTONE), hover(screen, 0, 0));
        assertTrue(hover(screen, 1, 0).isEmpty());
    }
}
