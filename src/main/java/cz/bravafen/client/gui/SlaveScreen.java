/*
 * Draws and drives the client screen of a slave's container menu: a three-tab panel whose
 * textures, slots, widgets and labels change with the GUI kind the menu reports (warrior, cargo,
 * runner, keeper, butcher or plain). Switching tabs goes through setTab, which stores the tab in
 * the menu, tells the server through an inventory button click, recomputes the panel height and
 * origin, moves the widgets and reapplies their visibility. The other controls report through
 * sendButton as numbered button clicks, except the chunk overlay, which only toggles client state.
 * containerTick re-reads synced menu and entity values each tick to refresh labels and button
 * visibility. isSlotHidden gates drawing, highlighting, tooltips and clicks for slots not shown on
 * the current tab.
 */
package cz.bravafen.client.gui;

import com.mojang.blaze3d.platform.InputConstants;

import cz.bravafen.client.ClientChunkOverlayState;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.SlaveSkill;
import cz.bravafen.entity.runner.RunnerProgress;
import cz.bravafen.entity.runner.RunnerStat;
import cz.bravafen.entity.warrior.WarriorCombatStats;
import cz.bravafen.entity.warrior.WarriorProgress;
import cz.bravafen.entity.warrior.WarriorStat;
import cz.bravafen.farming.BeeHarvestMode;
import cz.bravafen.menu.SlaveMenu;
import cz.bravafen.network.payload.RenameSlavePayload;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.util.SlaveMessages;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side screen for slave automation configuration and status.
 */
public class SlaveScreen extends AbstractContainerScreen<SlaveMenu> implements NoInventorySortScreen {
    /**
     * Background textures, one per GUI kind and tab; renderBg picks among them through the
     * backgroundFor...Tab methods and blits each from the top-left corner of the file.
     */
    private static final ResourceLocation BACKGROUND_FARMING = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/base/slave_menu.png");
    private static final ResourceLocation BACKGROUND_KEEPER = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/keeper/slave_menu_keeper.png");
    private static final ResourceLocation BACKGROUND_INVENTORY = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/warrior/slave_menu_inventory.png");
    private static final ResourceLocation BACKGROUND_STATISTICS = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/base/slave_menu_stat.png");
    private static final ResourceLocation BACKGROUND_STATISTICS_WARRIOR = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/warrior/slave_menu_stat_warrior.png");
    /**
     * Widget icon images, each blitted as a whole 16 by 16 texture scaled to the size it is drawn
     * at.
     */
    private static final ResourceLocation ADD_TEXTURE = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/widget/add.png");
    private static final ResourceLocation DECREASE_TEXTURE = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/widget/decrease.png");
    private static final ResourceLocation LOCK_TEXTURE = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/widget/lock.png");
    private static final ResourceLocation UNLOCK_TEXTURE = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/widget/unlock.png");
    private static final ResourceLocation WARRIOR_XP_ICON_TEXTURE = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/widget/xp.png");
    private static final ResourceLocation BACKGROUND_MANAGEMENT = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/base/slave_menu_settings.png");
    private static final ResourceLocation BACKGROUND_MANAGEMENT_WARRIOR = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/warrior/slave_menu_settings_warrior.png");
    private static final ResourceLocation BACKGROUND_CARGO_INVENTORY_1 = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/cargo/slave_menu_cargo1.png");
    private static final ResourceLocation BACKGROUND_CARGO_INVENTORY_2 = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/cargo/slave_menu_cargo2.png");
    private static final ResourceLocation BACKGROUND_CARGO_MANAGEMENT = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/cargo/slave_menu_settings_cargo.png");
    private static final ResourceLocation BACKGROUND_RUNNER = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/runner/slave_menu_runner.png");
    private static final ResourceLocation BACKGROUND_STATISTICS_RUNNER = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/runner/slave_menu_stat_runner.png");
    private static final ResourceLocation BACKGROUND_MANAGEMENT_RUNNER = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/runner/slave_menu_settings_runner.png");
    private static final ResourceLocation RENAME_TEXTURE = ResourceLocation.fromNamespaceAndPath("slaves", "textures/gui/slaves/widget/rename.png");

    /**
     * Panel width in GUI pixels, also used as imageWidth; with the heights below it sets the
     * region read from each background file, which blitGuiRegion treats as 512 by 512.
     */
    private static final int TEXTURE_WIDTH = 230;
    private static final int FARMING_TEXTURE_HEIGHT = 320;
    private static final int PANEL_TEXTURE_HEIGHT = 212;
    private static final int TEXTURE_FILE_WIDTH = 512;
    private static final int TEXTURE_FILE_HEIGHT = 512;
    /**
     * The rename icon is 12 pixels square and sits 4 pixels right of the title text, or of the
     * 120-pixel edit box while renaming; the 20-character limit is applied both by the edit box
     * and by applyLocalRenamePreview.
     */
    private static final int RENAME_ICON_SIZE = 12;
    private static final int RENAME_ICON_GAP = 4;
    private static final int RENAME_FIELD_WIDTH = 120;
    private static final int RENAME_MAX_LENGTH = 20;

    /**
     * Tab click areas are 70 by 14 at y 31, starting at x 9, 80 and 151, so each area ends one
     * pixel short of the next one's start.
     */
    private static final int TAB_FARMING_X = 9;
    private static final int TAB_STATISTICS_X = 80;
    private static final int TAB_MANAGEMENT_X = 151;
    private static final int TAB_Y = 31;
    private static final int TAB_WIDTH = 70;
    private static final int TAB_HEIGHT = 14;

    /**
     * Follow, recall and release stack from y 55 in steps of 18 (height 14 plus gap 4), landing at
     * 55, 73 and 91; managementRowY computes the same rows.
     */
    private static final int MANAGEMENT_BUTTON_X = 15;
    private static final int MANAGEMENT_BUTTON_Y = 55;
    private static final int MANAGEMENT_BUTTON_WIDTH = 115;
    private static final int MANAGEMENT_BUTTON_HEIGHT = 14;
    private static final int MANAGEMENT_BUTTON_GAP = 4;
    /** Vertical spacing between management toggle rows for non-keeper professions. */
    private static final int SEED_RESTOCK_BELOW_RELEASE = MANAGEMENT_BUTTON_HEIGHT + 1;
    /** Vertical spacing between keeper management rows, including the Honey Harvest row. */
    private static final int KEEPER_MANAGEMENT_TOGGLE_GAP = 6;
    /**
     * Toggle buttons are 52 wide at x 163, so their right edge is at 215; beeHarvestToggleButtonX
     * shifts the wider bee-harvest widths left so they end at the same edge.
     */
    private static final int SEED_RESTOCK_TOGGLE_WIDTH = 52;
    private static final int BEE_HARVEST_HONEY_BOTTLE_WIDTH = 68;
    private static final int BEE_HARVEST_HONEYCOMB_WIDTH = 92;
    /** Extra downward shift applied to the seed-restock/auto-planting/food-restock toggle rows. */
    private static final int MANAGEMENT_TOGGLE_ROWS_OFFSET_Y = 5;
    private static final int MANAGEMENT_TOGGLE_BUTTON_X = 163;

    /** Small nudge left applied to the Food status-line labels in management tab. */
    private static final int FOOD_STATUS_TEXT_OFFSET_X = -5;

    /**
     * Four plain skill rows, each 34 high, starting at x 18 and 194 wide; entry i of STAT_ROW_Y
     * belongs to DISPLAYED_SKILLS[i], both for drawing and for hover hit-testing.
     */
    private static final int[] STAT_ROW_Y = {64, 98, 132, 166};
    private static final int STAT_ROW_X = 18;
    private static final int STAT_ROW_WIDTH = 194;
    private static final int STAT_ROW_HEIGHT = 34;
    /**
     * Warrior stat rows, index-aligned with DISPLAYED_WARRIOR_STATS and
     * warriorStatAllocateButtons; with a row height of 22, neighbouring ranges share one pixel at
     * y 140 and at y 161, and getHoveredWarriorStat resolves that by taking the first match.
     */
    private static final int[] WARRIOR_STAT_ROW_Y = {119, 140, 161, 185};
    private static final int WARRIOR_STAT_ROW_HEIGHT = 22;
    /**
     * Warrior and runner statistics layout in panel coordinates: level line at y 58, XP icon and
     * bar below it, XP text at 88 and free points right-aligned to x 209 at y 104.
     */
    private static final int WARRIOR_LEVEL_Y = 58;
    private static final int WARRIOR_FREE_POINTS_Y = 104;
    private static final int WARRIOR_FREE_POINTS_RIGHT_X = 209;
    private static final int WARRIOR_LABEL_COLOR = 0xFFE6DDD2;
    private static final int WARRIOR_XP_ICON_X = 20;
    private static final int WARRIOR_XP_ICON_Y = 74;
    private static final int WARRIOR_XP_ICON_SIZE = 10;
    private static final int WARRIOR_XP_BAR_X = 34;
    private static final int WARRIOR_XP_BAR_Y = 76;
    private static final int WARRIOR_XP_BAR_WIDTH = 156;
    private static final int WARRIOR_XP_BAR_HEIGHT = 7;
    private static final int WARRIOR_XP_TEXT_Y = 88;
    /**
     * Stat value text ends 3 pixels left of the add button, whose right edge is x 183;
     * warriorStatAddX and warriorStatValueX derive those x values.
     */
    private static final int WARRIOR_STAT_ROW_TEXT_Y_OFFSET = 1;
    private static final int WARRIOR_STAT_VALUE_GAP = 3;
    private static final int WARRIOR_STAT_BLOCK_RIGHT_X = 183;
    private static final int WARRIOR_STAT_ADD_SIZE = 10;
    /**
     * Warrior summary rows start at y 218 and advance 13 per row, with values right-aligned to x
     * 194; the seven warrior rows reach y 296.
     */
    private static final int WARRIOR_SUMMARY_ROW_Y = 218;
    private static final int WARRIOR_SUMMARY_ROW_STEP = 13;
    private static final int WARRIOR_SUMMARY_VALUE_X = 194;

    /**
     * Skills shown on the plain statistics tab, in row order; the length must match STAT_ROW_Y
     * because both are indexed with the same counter.
     */
    private static final SlaveSkill[] DISPLAYED_SKILLS = {
            SlaveSkill.HARVEST_SPEED,
            SlaveSkill.YIELD_BONUS,
            SlaveSkill.MOVEMENT_SPEED,
            SlaveSkill.FASTING
    };

    /**
     * Warrior stats shown, in row order; the loops index this, WARRIOR_STAT_ROW_Y and
     * warriorStatAllocateButtons with one counter, so all three must keep the same length of 4.
     */
    private static final WarriorStat[] DISPLAYED_WARRIOR_STATS = {
            WarriorStat.STRENGTH,
            WarriorStat.AGILITY,
            WarriorStat.VITALITY,
            WarriorStat.RESISTANCE
    };

    /**
     * Runner stats shown, in row order, paired by index with RUNNER_STAT_ROW_Y and
     * runnerStatAllocateButtons, all of length 2.
     */
    private static final RunnerStat[] DISPLAYED_RUNNER_STATS = {
            RunnerStat.ENDURANCE,
            RunnerStat.PRODUCTIVITY
    };
    private static final int[] RUNNER_STAT_ROW_Y = {119, 140};
    /**
     * Runner summary rows begin higher than the warrior ones, at 175, 188 and 201.
     */
    private static final int RUNNER_SUMMARY_ROW_Y = 175;

    /**
     * The three tabs every GUI kind reuses; cargo treats FARMING and STATISTICS as its first and
     * second inventory pages.
     */
    private enum SlaveTab {
        FARMING,
        STATISTICS,
        MANAGEMENT
    }

    /**
     * Starts on FARMING each time a screen object is created; init pushes it to the menu and
     * setTab changes it.
     */
    private SlaveTab activeTab = SlaveTab.FARMING;
    private TabClickArea farmingTabArea;
    private TabClickArea statisticsTabArea;
    private TabClickArea managementTabArea;
    private Button farmingButton;
    private Button chunkOverlayButton;
    private SlaveTexturedButton recallButton;
    private SlaveTexturedButton followButton;
    private SlaveTexturedButton releaseButton;
    private GuiIconButton seedLockButton;
    private TooltipLabel seedRestockLabel;
    private SlaveTexturedButton seedRestockToggleButton;
    private TooltipLabel autoPlantingLabel;
    private SlaveTexturedButton autoPlantingToggleButton;
    private TooltipLabel foodRestockLabel;
    private SlaveTexturedButton foodRestockToggleButton;
    private TooltipLabel beeHarvestLabel;
    private SlaveTexturedButton beeHarvestModeButton;
    private TooltipLabel butcherPopulationLabel;
    /**
     * Allocation buttons, filled in init in the order of DISPLAYED_WARRIOR_STATS and
     * DISPLAYED_RUNNER_STATS.
     */
    private final WarriorStatAllocateButton[] warriorStatAllocateButtons = new WarriorStatAllocateButton[4];
    private final RunnerStatAllocateButton[] runnerStatAllocateButtons = new RunnerStatAllocateButton[2];
    private GuiIconButton warriorPotionThresholdDecreaseButton;
    private GuiIconButton warriorPotionThresholdIncreaseButton;
    private GuiIconButton renameButton;
    private EditBox renameEditBox;
    /**
     * True while the edit box replaces the title; it hides the title text, moves the rename icon
     * and routes keys to the edit box.
     */
    private boolean renaming;
    /**
     * Optimistic state for the work toggle: while pending, the button shows farmingToggleTarget
     * instead of the synced flag, until containerTick sees the flag reach the target.
     */
    private boolean farmingTogglePending;
    private boolean farmingToggleTarget;

    /**
     * Creates the screen for a slave management menu.
     *
     * @param menu active slave menu instance
     * @param inventory player inventory shown in the lower panel
     * @param title translatable title component
     */
    public SlaveScreen(SlaveMenu menu, Inventory inventory, Component title) {
        // Only the width is fixed here; imageHeight depends on the tab and GUI kind and is set by
        // applyTabLayout from init.
        super(menu, inventory, title);
        this.imageWidth = TEXTURE_WIDTH;
        this.titleLabelX = 18;
        this.titleLabelY = 15;
    }

    /**
     * Recomputes the height, the inventory label position and the centred origin for the current
     * tab. init passes false because it creates the widgets afterwards at the new origin; setTab
     * passes true so the existing widgets move.
     */
    private void applyTabLayout(boolean repositionWidgets) {
        this.imageHeight = panelHeight();
        // A y of 10000 puts the player-inventory title far below the panel so it is not seen; it
        // is used when the inventory is hidden and for cargo GUIs, while the warrior work tab
        // draws it at 147 and the other cases at 206.
        this.inventoryLabelY = showsPlayerInventory()
                ? isWarriorGui() && activeTab == SlaveTab.FARMING
                ? 147
                : (isCargoGui() ? 10000 : 206)
                : 10000;
        // Centring uses integer division: on a 300-high window a 320 panel gets topPos -10 and a
        // 212 panel gets 44, so a tab switch can shift every widget by 54. The guard skips this
        // while width or height is still zero.
        if (width > 0 && height > 0) {
            this.leftPos = (width - imageWidth) / 2;
            this.topPos = (height - imageHeight) / 2;
            if (repositionWidgets) {
                repositionTabWidgets();
            }
        }
    }

    /**
     * This gives imageHeight for every tab. It returns 320 for most panels, 212
     * for the keeper work tab and the plain statistics tab, and 120 for the cargo and runner
     * management tabs. renderBg must blit the same heights.
     */
    private int panelHeight() {
        // Cargo and runner have only one short panel, the 120-high management tab; their work and
        // statistics panels are full height.
        if (isCargoGui() || isRunnerGui()) {
            return activeTab == SlaveTab.MANAGEMENT ? 120 : FARMING_TEXTURE_HEIGHT;
        }
        if (isKeeperGui() && activeTab == SlaveTab.FARMING) {
            return PANEL_TEXTURE_HEIGHT;
        }
        if (isButcherGui() && activeTab == SlaveTab.FARMING) {
            return FARMING_TEXTURE_HEIGHT;
        }
        return switch (activeTab) {
            case FARMING, MANAGEMENT -> FARMING_TEXTURE_HEIGHT;
            case STATISTICS -> isWarriorGui() || isRunnerGui()
                    ? FARMING_TEXTURE_HEIGHT
                    : PANEL_TEXTURE_HEIGHT;
        };
    }

    /**
     * Maps the tab to the integer the menu stores, 0, 1 and 2 in declaration order.
     */
    private void syncClientTab() {
        int tab = switch (activeTab) {
            case FARMING -> 0;
            case STATISTICS -> 1;
            case MANAGEMENT -> 2;
        };
        menu.setClientTab(tab);
    }

    /**
     * Moves the tab areas and work-tab widgets to fixed offsets from the current origin; any
     * widget field still null is skipped.
     */
    private void repositionTabWidgets() {
        int left = leftPos;
        int top = topPos;
        if (farmingTabArea != null) {
            farmingTabArea.setPosition(left + TAB_FARMING_X, top + TAB_Y);
        }
        if (statisticsTabArea != null) {
            statisticsTabArea.setPosition(left + TAB_STATISTICS_X, top + TAB_Y);
        }
        if (managementTabArea != null) {
            managementTabArea.setPosition(left + TAB_MANAGEMENT_X, top + TAB_Y);
        }
        if (farmingButton != null) {
            farmingButton.setPosition(left + MANAGEMENT_BUTTON_X, top + 62);
        }
        if (chunkOverlayButton != null) {
            chunkOverlayButton.setPosition(left + MANAGEMENT_BUTTON_X, top + 91);
        }
        if (seedLockButton != null) {
            seedLockButton.setPosition(left + 200, top + 70);
        }
        repositionManagementButtons(left, top);
    }

    /**
     * Stacks follow, recall and release from y 55, advancing 18 only for each button that exists,
     * then places the toggle rows, stat buttons, threshold controls and rename widgets from the
     * same origin.
     */
    private void repositionManagementButtons(int left, int top) {
        int y = top + MANAGEMENT_BUTTON_Y;
        if (followButton != null) {
            followButton.setPosition(left + MANAGEMENT_BUTTON_X, y);
            y += MANAGEMENT_BUTTON_HEIGHT + MANAGEMENT_BUTTON_GAP;
        }
        if (recallButton != null) {
            recallButton.setPosition(left + MANAGEMENT_BUTTON_X, y);
            y += MANAGEMENT_BUTTON_HEIGHT + MANAGEMENT_BUTTON_GAP;
        }
        if (releaseButton != null) {
            releaseButton.setPosition(left + MANAGEMENT_BUTTON_X, y);
            y += MANAGEMENT_BUTTON_HEIGHT + MANAGEMENT_BUTTON_GAP;
        }
        // Toggle rows are laid out only once the labels exist; positionManagementToggleRows itself
        // tolerates missing buttons.
        if (seedRestockLabel != null) {
            positionManagementToggleRows(left, top);
        }
        repositionWarriorStatButtons(left, top);
        repositionWarriorPotionControls(left, top);
        repositionRenameWidgets();
    }

    /**
     * Places the minus and plus buttons one pixel above the threshold text line. It also runs
     * every frame from render on warrior and butcher management tabs, because the plus button's x
     * depends on the width of the current value text.
     */
    private void repositionWarriorPotionControls(int left, int top) {
        if (warriorPotionThresholdDecreaseButton == null || warriorPotionThresholdIncreaseButton == null) {
            return;
        }

        var layout = warriorPotionThresholdLayout();
        int buttonY = top + layout.rowY() - 1;
        warriorPotionThresholdDecreaseButton.setPosition(left + layout.decreaseX(), buttonY);
        warriorPotionThresholdIncreaseButton.setPosition(left + layout.increaseX(), buttonY);

        // For the butcher the prefix is a TooltipLabel widget, so its hover area is moved and
        // sized to the prefix text here; the warrior prefix is drawn as plain text in
        // renderLabels.
        if (isButcherGui() && butcherPopulationLabel != null) {
            butcherPopulationLabel.setPosition(left + layout.prefixX(), top + layout.rowY());
            butcherPopulationLabel.setWidth(font.width(layout.prefix()));
        }
    }

    /**
     * Builds the shared layout of the threshold row. Positions are panel-relative: callers add
     * leftPos and topPos for widgets, while renderLabels uses them unchanged.
     */
    private WarriorPotionThresholdLayout warriorPotionThresholdLayout() {
        // Butcher row: the population threshold sits at y 120, the same y at which a farmer's
        // seed-restock row lands, with the minus button in the toggle column at 163, the value at
        // 177 and the plus button 4 pixels after the value text; there is no suffix.
        if (isButcherGui()) {
            Component prefix = professionText("gui.slaves.slave.population_threshold_prefix");
            Component value = Component.literal(String.valueOf(menu.getButcherPopulationThreshold()));
            Component suffix = Component.empty();
            int rowY = 120;
            int prefixX = MANAGEMENT_BUTTON_X;
            int decreaseX = MANAGEMENT_TOGGLE_BUTTON_X;
            int valueX = decreaseX + WARRIOR_STAT_ADD_SIZE + 4;
            int increaseX = valueX + font.width(value) + 4;
            int suffixX = increaseX + WARRIOR_STAT_ADD_SIZE + 4;
            return new WarriorPotionThresholdLayout(prefix, value, suffix, prefixX, decreaseX, valueX, increaseX, suffixX, rowY);
        }
        // Warrior row at y 164: each piece starts 4 pixels after the previous one, so a prefix w
        // pixels wide puts the minus button at 22 + w and the value 14 pixels further right.
        Component prefix = SlaveMessages.text("gui.slaves.slave.warrior.potion_threshold_prefix");
        Component value = SlaveMessages.text(
                "gui.slaves.slave.warrior.potion_threshold_value",
                menu.getWarriorPotionThresholdPercent()
        );
        Component suffix = SlaveMessages.text("gui.slaves.slave.warrior.potion_threshold_suffix");
        int rowY = 164;
        int prefixX = MANAGEMENT_BUTTON_X + 3;
        int decreaseX = prefixX + font.width(prefix) + 4;
        int valueX = decreaseX + WARRIOR_STAT_ADD_SIZE + 4;
        int increaseX = valueX + font.width(value) + 4;
        int suffixX = increaseX + WARRIOR_STAT_ADD_SIZE + 4;
        return new WarriorPotionThresholdLayout(prefix, value, suffix, prefixX, decreaseX, valueX, increaseX, suffixX, rowY);
    }

    /**
     * Allocate buttons share one column at x 173 and sit one pixel below their row's y; runner
     * rows reuse the warrior column.
     */
    private void repositionWarriorStatButtons(int left, int top) {
        for (int index = 0; index < DISPLAYED_WARRIOR_STATS.length; index++) {
            WarriorStatAllocateButton button = warriorStatAllocateButtons[index];
            if (button != null) {
                button.setPosition(left + warriorStatAddX(), top + WARRIOR_STAT_ROW_Y[index] + 1);
            }
        }
        for (int index = 0; index < DISPLAYED_RUNNER_STATS.length; index++) {
            RunnerStatAllocateButton button = runnerStatAllocateButtons[index];
            if (button != null) {
                button.setPosition(left + warriorStatAddX(), top + RUNNER_STAT_ROW_Y[index] + 1);
            }
        }
    }

    /**
     * 183 - 10 = 173, the left edge of the add button, so its right edge meets
     * WARRIOR_STAT_BLOCK_RIGHT_X.
     */
    private int warriorStatAddX() {
        return WARRIOR_STAT_BLOCK_RIGHT_X - WARRIOR_STAT_ADD_SIZE;
    }

    /**
     * Right-aligns a value so it ends 3 pixels before the add button: a value text 12 pixels wide
     * starts at 173 - 3 - 12 = 158.
     */
    private int warriorStatValueX(int displayValue) {
        return warriorStatAddX() - WARRIOR_STAT_VALUE_GAP - font.width(String.valueOf(displayValue));
    }

    /**
     * Lays out the toggle rows top to bottom, starting one row plus gap below the release button
     * in row 2; each positionToggleRow call returns the y of the next row. For a farmer (gap 15,
     * offset 0) the rows land at 120, 149 and 178 relative to the panel top.
     */
    private void positionManagementToggleRows(int left, int top) {
        int gap = managementToggleGap();
        int y = managementRowY(top, 2) + MANAGEMENT_BUTTON_HEIGHT + gap + managementToggleRowsOffsetY();
        if (!isButcherGui()) {
            y = positionToggleRow(left, y, seedRestockLabel, seedRestockToggleButton,
                    "gui.slaves.slave.seed_restock_label", gap);
        } else {
            // Butcher has no seed-restock row but keeps its space, less the extra row offset.
            y += MANAGEMENT_BUTTON_HEIGHT + gap - MANAGEMENT_TOGGLE_ROWS_OFFSET_Y;
        }
        // For a butcher-GUI slave with the BUTCHER profession the start is 125 (offset 5) and the
        // skipped row adds 24, so auto planting lands at 149 and food restock at 178, the same
        // rows a farmer uses.
        y = positionToggleRow(left, y, autoPlantingLabel, autoPlantingToggleButton,
                "gui.slaves.slave.auto_planting_label", gap);
        y = positionToggleRow(left, y, foodRestockLabel, foodRestockToggleButton,
                "gui.slaves.slave.food_restock_label", gap);
        // Only the keeper gets the bee-harvest row, at the y left after the food-restock row; with
        // the keeper gap of 6, keeper rows step by 20.
        if (isKeeperGui()) {
            positionBeeHarvestRow(left, y, gap);
        }
    }

    /**
     * Farmer and lumberjack rows get no extra shift; every other profession is moved down 5.
     */
    private int managementToggleRowsOffsetY() {
        return switch (menu.getSlave().getProfession()) {
            case FARMER, LUMBERJACK -> 0;
            default -> MANAGEMENT_TOGGLE_ROWS_OFFSET_Y;
        };
    }

    private int managementToggleGap() {
        return isKeeperGui() ? KEEPER_MANAGEMENT_TOGGLE_GAP : SEED_RESTOCK_BELOW_RELEASE;
    }

    /**
     * Bee-harvest row: label in the left column, button width chosen from the current mode and
     * right-aligned with the other toggles.
     */
    private void positionBeeHarvestRow(int left, int y, int gap) {
        int labelX = left + MANAGEMENT_BUTTON_X;
        int width = beeHarvestToggleWidth();
        int buttonX = beeHarvestToggleButtonX(left, width);

        Component labelText = professionText("gui.slaves.slave.bee_harvest_label");
        if (beeHarvestLabel != null) {
            beeHarvestLabel.setPosition(labelX, y);
            beeHarvestLabel.setWidth(font.width(labelText));
        }
        if (beeHarvestModeButton != null) {
            beeHarvestModeButton.setPosition(buttonX, y);
            beeHarvestModeButton.setWidth(width);
        }
    }

    private int beeHarvestToggleWidth() {
        return menu.getBeeHarvestMode() == BeeHarvestMode.HONEYCOMB
                ? BEE_HARVEST_HONEYCOMB_WIDTH
                : BEE_HARVEST_HONEY_BOTTLE_WIDTH;
    }

    /**
     * Shifts the button left by however much it is wider than 52, keeping its right edge at 215:
     * honeycomb (92) starts at 123 and honey bottle (68) at 147, relative to the panel.
     */
    private int beeHarvestToggleButtonX(int left, int width) {
        return left + MANAGEMENT_TOGGLE_BUTTON_X - (width - SEED_RESTOCK_TOGGLE_WIDTH);
    }

    /**
     * Keeps the bee-harvest button's text, width and x in step with the synced mode; it does
     * nothing while the button is hidden, and y stays where positionBeeHarvestRow put it.
     */
    private void syncBeeHarvestModeButton() {
        if (beeHarvestModeButton == null || !beeHarvestModeButton.visible) {
            return;
        }
        int width = beeHarvestToggleWidth();
        beeHarvestModeButton.setMessage(beeHarvestModeLabel());
        beeHarvestModeButton.setWidth(width);
        beeHarvestModeButton.setX(beeHarvestToggleButtonX(leftPos, width));
    }

    private int positionToggleRow(
            int left,
            int y,
            TooltipLabel label,
            SlaveTexturedButton button,
            String labelKey
    ) {
        return positionToggleRow(left, y, label, button, labelKey, managementToggleGap());
    }

    /**
     * Places one label and toggle pair at y and returns y + 14 + gap for the next row.
     */
    private int positionToggleRow(
            int left,
            int y,
            TooltipLabel label,
            SlaveTexturedButton button,
            String labelKey,
            int gap
    ) {
        int labelX = left + MANAGEMENT_BUTTON_X;
        int buttonX = left + MANAGEMENT_TOGGLE_BUTTON_X;
        Component labelText = labelKey.equals("gui.slaves.slave.seed_restock_label")
                ? professionText("gui.slaves.slave.seed_restock_label")
                : SlaveMessages.text(labelKey);
        // The label widget is sized to the width of its own message, so its tooltip hover area
        // covers only the text.
        int textWidth = font.width(label != null ? label.getMessage() : labelText);

        if (label != null) {
            label.setPosition(labelX, y);
            label.setWidth(textWidth);
        }
        if (button != null) {
            button.setPosition(buttonX, y);
        }
        return y + MANAGEMENT_BUTTON_HEIGHT + gap;
    }

    /**
     * Row n of the left button column is 55 + 18n below top; row 2 is 91, the release button.
     */
    private int managementRowY(int top, int row) {
        return top + MANAGEMENT_BUTTON_Y + (MANAGEMENT_BUTTON_HEIGHT + MANAGEMENT_BUTTON_GAP) * row;
    }

    /**
     * Initializes the slave screen widgets.
     */
    @Override
    protected void init() {
        // The tab goes to the menu before the base init runs; applyTabLayout then recomputes the
        // height and the origin the base init centred on, and every widget below is created at
        // that origin.
        syncClientTab();
        super.init();
        applyTabLayout(false);

        int left = leftPos;
        int top = topPos;
        // Tab areas only take clicks; their captions are drawn by renderTabLabels, and the text
        // passed here serves narration.
        farmingTabArea = addRenderableWidget(new TabClickArea(
                left + TAB_FARMING_X,
                top + TAB_Y,
                TAB_WIDTH,
                TAB_HEIGHT,
                SlaveMessages.text(workTabLabelKey()),
                () -> setTab(SlaveTab.FARMING)
        ));
        statisticsTabArea = addRenderableWidget(new TabClickArea(
                left + TAB_STATISTICS_X,
                top + TAB_Y,
                TAB_WIDTH,
                TAB_HEIGHT,
                SlaveMessages.text("gui.slaves.slave.tab_statistics"),
                () -> setTab(SlaveTab.STATISTICS)
        ));
        statisticsTabArea.visible = true;
        managementTabArea = addRenderableWidget(new TabClickArea(
                left + TAB_MANAGEMENT_X,
                top + TAB_Y,
                TAB_WIDTH,
                TAB_HEIGHT,
                SlaveMessages.text("gui.slaves.slave.tab_management"),
                () -> setTab(SlaveTab.MANAGEMENT)
        ));
        managementTabArea.visible = true;

        // Work toggle and chunk overlay are vanilla buttons 20 high, at the same offsets (62 and
        // 91) that repositionTabWidgets uses.
        farmingButton = addRenderableWidget(Button.builder(farmingButtonLabel(), button -> sendButton(0))
                .bounds(left + MANAGEMENT_BUTTON_X, top + 62, MANAGEMENT_BUTTON_WIDTH, 20)
                .build());
        chunkOverlayButton = addRenderableWidget(Button.builder(chunkOverlayButtonLabel(), button -> sendButton(1))
                .bounds(left + MANAGEMENT_BUTTON_X, top + 91, MANAGEMENT_BUTTON_WIDTH, 20)
                .build());
        // Seed lock icon at (200, 70); its texture follows the menu's lock flag and is refreshed
        // in sendButton and containerTick.
        seedLockButton = addRenderableWidget(new GuiIconButton(
                left + 200,
                top + 70,
                16,
                16,
                seedLockIconTexture(),
                () -> sendButton(8)
        ));
        seedLockButton.setTooltip(Tooltip.create(professionText("gui.slaves.slave.seed_lock_tooltip")));

        // Follow, recall and release take rows 0, 1 and 2 of the management column and send ids 3,
        // 2 and 4 as menu button clicks.
        followButton = addRenderableWidget(new SlaveTexturedButton(
                left + MANAGEMENT_BUTTON_X,
                top + MANAGEMENT_BUTTON_Y,
                MANAGEMENT_BUTTON_WIDTH,
                MANAGEMENT_BUTTON_HEIGHT,
                followButtonLabel(),
                () -> sendButton(3)
        ));
        followButton.setTooltip(Tooltip.create(warriorOrderButtonTooltip()));

        recallButton = addRenderableWidget(new SlaveTexturedButton(
                left + MANAGEMENT_BUTTON_X,
                top + MANAGEMENT_BUTTON_Y + MANAGEMENT_BUTTON_HEIGHT + MANAGEMENT_BUTTON_GAP,
                MANAGEMENT_BUTTON_WIDTH,
                MANAGEMENT_BUTTON_HEIGHT,
                SlaveMessages.text("gui.slaves.slave.recall_slave"),
                () -> sendButton(2)
        ));

        releaseButton = addRenderableWidget(new SlaveTexturedButton(
                left + MANAGEMENT_BUTTON_X,
                managementRowY(top, 2),
                MANAGEMENT_BUTTON_WIDTH,
                MANAGEMENT_BUTTON_HEIGHT,
                SlaveMessages.text("gui.slaves.slave.release_slave"),
                () -> sendButton(4)
        ));

        // Toggle labels and buttons start at y 0 with label width 0; positionManagementToggleRows
        // below gives them their place and width. Ids 5, 6 and 7 belong to seed restock, auto
        // planting and food restock.
        seedRestockLabel = addRenderableWidget(new TooltipLabel(
                left + MANAGEMENT_BUTTON_X,
                0,
                0,
                MANAGEMENT_BUTTON_HEIGHT,
                professionText("gui.slaves.slave.seed_restock_label"),
                professionText("gui.slaves.slave.seed_restock_tooltip")
        ));
        seedRestockToggleButton = addRenderableWidget(new SlaveTexturedButton(
                left + MANAGEMENT_BUTTON_X,
                0,
                SEED_RESTOCK_TOGGLE_WIDTH,
                MANAGEMENT_BUTTON_HEIGHT,
                seedRestockToggleLabel(),
                () -> sendButton(5)
        ));
        autoPlantingLabel = addRenderableWidget(new TooltipLabel(
                left + MANAGEMENT_BUTTON_X,
                0,
                0,
                MANAGEMENT_BUTTON_HEIGHT,
                SlaveMessages.text("gui.slaves.slave.auto_planting_label"),
                professionText("gui.slaves.slave.auto_planting_tooltip")
        ));
        autoPlantingToggleButton = addRenderableWidget(new SlaveTexturedButton(
                left + MANAGEMENT_BUTTON_X,
                0,
                SEED_RESTOCK_TOGGLE_WIDTH,
                MANAGEMENT_BUTTON_HEIGHT,
                autoPlantingToggleLabel(),
                () -> sendButton(6)
        ));
        foodRestockLabel = addRenderableWidget(new TooltipLabel(
                left + MANAGEMENT_BUTTON_X,
                0,
                0,
                MANAGEMENT_BUTTON_HEIGHT,
                SlaveMessages.text("gui.slaves.slave.food_restock_label"),
                SlaveMessages.text("gui.slaves.slave.food_restock_tooltip")
        ));
        foodRestockToggleButton = addRenderableWidget(new SlaveTexturedButton(
                left + MANAGEMENT_BUTTON_X,
                0,
                SEED_RESTOCK_TOGGLE_WIDTH,
                MANAGEMENT_BUTTON_HEIGHT,
                foodRestockToggleLabel(),
                () -> sendButton(7)
        ));

        // Bee-harvest controls start at the honey-bottle width; positionBeeHarvestRow and
        // syncBeeHarvestModeButton widen the button when the mode is honeycomb.
        beeHarvestLabel = addRenderableWidget(new TooltipLabel(
                left + MANAGEMENT_BUTTON_X,
                0,
                0,
                MANAGEMENT_BUTTON_HEIGHT,
                professionText("gui.slaves.slave.bee_harvest_label"),
                professionText("gui.slaves.slave.bee_harvest_tooltip")
        ));
        beeHarvestModeButton = addRenderableWidget(new SlaveTexturedButton(
                left + MANAGEMENT_BUTTON_X,
                0,
                BEE_HARVEST_HONEY_BOTTLE_WIDTH,
                MANAGEMENT_BUTTON_HEIGHT,
                beeHarvestModeLabel(),
                () -> sendButton(18)
        ));

        // The butcher's population prefix is a label widget so it can carry a tooltip;
        // repositionWarriorPotionControls places and sizes it.
        butcherPopulationLabel = addRenderableWidget(new TooltipLabel(
                left + MANAGEMENT_BUTTON_X,
                0,
                0,
                MANAGEMENT_BUTTON_HEIGHT,
                professionText("gui.slaves.slave.population_threshold_prefix"),
                professionText("gui.slaves.slave.population_threshold_tooltip")
        ));
        // Runs after every label and button exists, since it positions all of them in one pass,
        // the keeper's bee-harvest row included.
        positionManagementToggleRows(left, top);

        // One allocate button per displayed stat, sending ids 12 to 15 for warrior stats and 19 or
        // 20 for runner stats; each lambda captures that iteration's stat.
        for (int index = 0; index < DISPLAYED_WARRIOR_STATS.length; index++) {
            WarriorStat stat = DISPLAYED_WARRIOR_STATS[index];
            warriorStatAllocateButtons[index] = addRenderableWidget(new WarriorStatAllocateButton(
                    left + warriorStatAddX(),
                    top + WARRIOR_STAT_ROW_Y[index] + 1,
                    WARRIOR_STAT_ADD_SIZE,
                    WARRIOR_STAT_ADD_SIZE,
                    stat,
                    () -> sendButton(warriorAllocateButtonId(stat))
            ));
        }
        for (int index = 0; index < DISPLAYED_RUNNER_STATS.length; index++) {
            RunnerStat stat = DISPLAYED_RUNNER_STATS[index];
            runnerStatAllocateButtons[index] = addRenderableWidget(new RunnerStatAllocateButton(
                    left + warriorStatAddX(),
                    top + RUNNER_STAT_ROW_Y[index] + 1,
                    WARRIOR_STAT_ADD_SIZE,
                    WARRIOR_STAT_ADD_SIZE,
                    stat,
                    () -> sendButton(runnerAllocateButtonId(stat))
            ));
        }
        // Threshold minus and plus start at (0, 0) and send ids 16 and 17; tab switches and render
        // place them once the value width is known.
        warriorPotionThresholdDecreaseButton = addRenderableWidget(new GuiIconButton(
                0,
                0,
                WARRIOR_STAT_ADD_SIZE,
                WARRIOR_STAT_ADD_SIZE,
                DECREASE_TEXTURE,
                () -> sendButton(16)
        ));
        warriorPotionThresholdIncreaseButton = addRenderableWidget(new GuiIconButton(
                0,
                0,
                WARRIOR_STAT_ADD_SIZE,
                WARRIOR_STAT_ADD_SIZE,
                ADD_TEXTURE,
                () -> sendButton(17)
        ));

        // The edit box overlays the title position and stays hidden and read-only until
        // beginRename; its text color matches the title's.
        renameEditBox = addRenderableWidget(new EditBox(
                font,
                left + titleLabelX,
                top + titleLabelY - 2,
                RENAME_FIELD_WIDTH,
                12,
                SlaveMessages.text("gui.slaves.slave.rename")
        ));
        renameEditBox.setBordered(true);
        renameEditBox.setMaxLength(RENAME_MAX_LENGTH);
        renameEditBox.setTextColor(0xE6DDD2);
        renameEditBox.setVisible(false);
        renameEditBox.setEditable(false);

        // The rename icon's x depends on the title width, so it starts at (0, 0) and
        // repositionRenameWidgets places it right away.
        renameButton = addRenderableWidget(new GuiIconButton(
                0,
                0,
                RENAME_ICON_SIZE,
                RENAME_ICON_SIZE,
                RENAME_TEXTURE,
                this::onRenameIconClicked
        ));
        renameButton.setTooltip(Tooltip.create(SlaveMessages.text("gui.slaves.slave.rename_tooltip")));
        repositionRenameWidgets();

        // Visibility is applied last, after every widget field is set.
        updateTabWidgets();
    }

    /**
     * Fixed id per warrior stat; the switch has no default, so a new WarriorStat constant will not
     * compile here until it gets an id.
     */
    private int warriorAllocateButtonId(WarriorStat stat) {
        return switch (stat) {
            case STRENGTH -> 12;
            case AGILITY -> 13;
            case VITALITY -> 14;
            case RESISTANCE -> 15;
        };
    }

    /**
     * Fixed id per runner stat, with the same exhaustiveness rule as the warrior switch.
     */
    private int runnerAllocateButtonId(RunnerStat stat) {
        return switch (stat) {
            case ENDURANCE -> 19;
            case PRODUCTIVITY -> 20;
        };
    }

    /**
     * Clicks on the current tab are ignored. Otherwise the order is: store the tab, mirror it in
     * the menu, notify the server, resize and re-centre the panel, then decide widget visibility
     * from the new tab.
     */
    private void setTab(SlaveTab tab) {
        if (activeTab != tab) {
            activeTab = tab;
            syncClientTab();
            sendTabSelection(tab);
            applyTabLayout(true);
            updateTabWidgets();
        }
    }

    /**
     * Tabs are reported as button ids 9, 10 and 11; with no game mode nothing is sent, though
     * setTab has already changed the local tab.
     */
    private void sendTabSelection(SlaveTab tab) {
        if (minecraft == null || minecraft.gameMode == null) {
            return;
        }

        int buttonId = switch (tab) {
            case FARMING -> 9;
            case STATISTICS -> 10;
            case MANAGEMENT -> 11;
        };
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
    }

    /**
     * Sets which widgets show on the current tab for the current GUI kind. Checked case by case,
     * the three parts of managementTab cover every GUI kind, so it is true exactly on the
     * management tab.
     */
    private void updateTabWidgets() {
        // The work-tab buttons show for plain, keeper, butcher and runner GUIs but not for warrior
        // or cargo, whose first tab is an inventory page.
        boolean farmingTab = activeTab == SlaveTab.FARMING && !isWarriorGui() && !isCargoGui();
        boolean warriorManagementTab = isWarriorGui() && activeTab == SlaveTab.MANAGEMENT;
        boolean cargoManagementTab = (isCargoGui() || isRunnerGui()) && activeTab == SlaveTab.MANAGEMENT;
        boolean managementTab = warriorManagementTab || cargoManagementTab
                || activeTab == SlaveTab.MANAGEMENT && !isWarriorGui() && !isCargoGui() && !isRunnerGui();

        if (farmingButton != null) {
            farmingButton.visible = farmingTab;
        }
        if (chunkOverlayButton != null) {
            chunkOverlayButton.visible = farmingTab;
        }
        if (seedLockButton != null) {
            // Keeper and runner work tabs have no seed lock.
            seedLockButton.visible = farmingTab && !isKeeperGui() && !isRunnerGui();
        }
        if (recallButton != null) {
            recallButton.visible = managementTab;
        }
        if (followButton != null) {
            followButton.visible = managementTab;
        }
        if (releaseButton != null) {
            releaseButton.visible = managementTab;
        }
        if (seedRestockLabel != null) {
            // Toggle rows belong to the plain and keeper management tabs; seed restock is also
            // dropped for the butcher, whose population row takes its place.
            seedRestockLabel.visible = managementTab && !isWarriorGui() && !isCargoGui() && !isRunnerGui() && !isButcherGui();
        }
        if (seedRestockToggleButton != null) {
            seedRestockToggleButton.visible = managementTab && !isWarriorGui() && !isCargoGui() && !isRunnerGui() && !isButcherGui();
        }
        if (autoPlantingLabel != null) {
            autoPlantingLabel.visible = managementTab && !isWarriorGui() && !isCargoGui() && !isRunnerGui();
        }
        if (autoPlantingToggleButton != null) {
            autoPlantingToggleButton.visible = managementTab && !isWarriorGui() && !isCargoGui() && !isRunnerGui();
        }
        if (foodRestockLabel != null) {
            foodRestockLabel.visible = managementTab && !isWarriorGui() && !isCargoGui() && !isRunnerGui();
        }
        if (foodRestockToggleButton != null) {
            foodRestockToggleButton.visible = managementTab && !isWarriorGui() && !isCargoGui() && !isRunnerGui();
        }
        if (beeHarvestLabel != null) {
            beeHarvestLabel.visible = isKeeperGui() && managementTab;
        }
        if (beeHarvestModeButton != null) {
            beeHarvestModeButton.visible = isKeeperGui() && managementTab;
        }
        if (butcherPopulationLabel != null) {
            butcherPopulationLabel.visible = isButcherGui() && managementTab;
        }
        if (warriorPotionThresholdDecreaseButton != null) {
            // The threshold row serves as the warrior potion threshold or the butcher population
            // threshold.
            warriorPotionThresholdDecreaseButton.visible = warriorManagementTab || (isButcherGui() && managementTab);
        }
        if (warriorPotionThresholdIncreaseButton != null) {
            warriorPotionThresholdIncreaseButton.visible = warriorManagementTab || (isButcherGui() && managementTab);
        }

        // An allocate button shows only on its kind's statistics tab and only while the entity
        // says that stat can be raised; updateWarriorStatButtons and updateRunnerStatButtons
        // repeat this every tick.
        boolean warriorStatsTab = isWarriorGui() && activeTab == SlaveTab.STATISTICS;
        for (WarriorStatAllocateButton button : warriorStatAllocateButtons) {
            if (button != null) {
                button.visible = warriorStatsTab && menu.getSlave().canAllocateWarriorStat(button.stat);
            }
        }
        boolean runnerStatsTab = isRunnerGui() && activeTab == SlaveTab.STATISTICS;
        for (RunnerStatAllocateButton button : runnerStatAllocateButtons) {
            if (button != null) {
                button.visible = runnerStatsTab && menu.getSlave().canAllocateRunnerStat(button.stat);
            }
        }
        if (statisticsTabArea != null) {
            statisticsTabArea.visible = true;
        }
        if (managementTabArea != null) {
            managementTabArea.visible = true;
        }
    }

    private boolean isWarriorGui() {
        return menu.usesWarriorInventoryGui();
    }

    private boolean isCargoGui() {
        return menu.usesCargoInventoryGui();
    }

    private boolean isRunnerGui() {
        return menu.usesRunnerGui();
    }

    private boolean isKeeperGui() {
        return menu.usesKeeperGui();
    }

    private boolean isButcherGui() {
        return menu.usesButcherGui();
    }

    /**
     * Renders the screen labels that are positioned in texture space.
     *
     * @param graphics graphics context
     * @param mouseX mouse x in GUI space
     * @param mouseY mouse y in GUI space
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are panel-relative, since the base screen has already translated to
        // leftPos and topPos. The title is skipped while renaming because the edit box sits in its
        // place.
        if (!renaming) {
            graphics.drawString(font, slaveTitle(), titleLabelX, titleLabelY, 0xE6DDD2, false);
        }
        renderTabLabels(graphics);
        // Work tab: cargo and warrior show only slots, runner shows its two status lines, and the
        // rest show the seed caption and status lines.
        if (activeTab == SlaveTab.FARMING) {
            if (isCargoGui() || isWarriorGui()) {
                return;
            }
            if (isRunnerGui()) {
                renderRunnerWorkLabels(graphics);
                return;
            }
            renderFarmingLabels(graphics);
        } else if (activeTab == SlaveTab.STATISTICS) {
            if (isCargoGui()) {
                return;
            }
            if (isWarriorGui()) {
                renderWarriorStatisticsLabels(graphics);
            } else if (isRunnerGui()) {
                renderRunnerStatisticsLabels(graphics);
            } else {
                renderStatisticsLabels(graphics);
            }
        } else {
            // Management tab: cargo and runner have no extra labels; warrior draws its threshold
            // row, and the others draw the food slot caption, the butcher also drawing its
            // population value.
            if (isCargoGui() || isRunnerGui()) {
                return;
            }
            if (isWarriorGui()) {
                renderWarriorPotionThresholdLabel(graphics);
            } else {
                if (isButcherGui()) {
                    renderButcherPopulationLabel(graphics);
                }
                renderFoodSlotLabel(graphics);
            }
        }
    }

    /**
     * Whether the player inventory and its title appear: never for runner, only on management for
     * keeper, on both inventory pages for cargo, and on the work and management tabs for warrior
     * and the other GUIs.
     */
    private boolean showsPlayerInventory() {
        if (isRunnerGui()) {
            return false;
        }
        if (isKeeperGui()) {
            return activeTab == SlaveTab.MANAGEMENT;
        }
        if (isCargoGui()) {
            return activeTab == SlaveTab.FARMING || activeTab == SlaveTab.STATISTICS;
        }
        if (isWarriorGui()) {
            return activeTab == SlaveTab.FARMING || activeTab == SlaveTab.MANAGEMENT;
        }
        return activeTab == SlaveTab.FARMING || activeTab == SlaveTab.MANAGEMENT;
    }

    /**
     * A 36-slot range from the menu's personal inventory index; with the index at 2, slots 2 to 37
     * count. Cargo and runner GUIs never treat a slot as personal.
     */
    private boolean isPersonalInventorySlot(int slotIndex) {
        if (isCargoGui() || isRunnerGui()) {
            return false;
        }
        return slotIndex >= menu.personalInventorySlotIndex()
                && slotIndex < menu.personalInventorySlotIndex() + 36;
    }

    /**
     * Decides per slot whether it is shown on this tab. The checks run in order and the first
     * match decides, so a runner hides every slot and a keeper hides all of them off the
     * management tab before any range test runs.
     */
    private boolean isSlotHidden(int slotIndex) {
        if (isRunnerGui()) {
            return true;
        }
        if (isKeeperGui() && activeTab != SlaveTab.MANAGEMENT) {
            return true;
        }
        // Cargo slots show only for cargo GUIs: page one on the work tab, page two on statistics,
        // none on management.
        if (menu.isCargoInventorySlot(slotIndex)) {
            if (!isCargoGui()) {
                return true;
            }
            if (activeTab == SlaveTab.FARMING) {
                return !menu.isCargoInventoryPageOneSlot(slotIndex);
            }
            if (activeTab == SlaveTab.STATISTICS) {
                return !menu.isCargoInventoryPageTwoSlot(slotIndex);
            }
            return true;
        }
        // Warrior equipment shows only on the warrior management tab, and the personal inventory
        // only on the warrior work tab.
        if (menu.isWarriorEquipmentSlot(slotIndex)) {
            return !isWarriorGui() || activeTab != SlaveTab.MANAGEMENT;
        }
        if (isPersonalInventorySlot(slotIndex)) {
            return !isWarriorGui() || activeTab != SlaveTab.FARMING;
        }
        if (menu.isPlayerInventorySlot(slotIndex)) {
            return !showsPlayerInventory();
        }
        // Slot 0 shows only on the work tab of a GUI that is none of warrior, cargo, keeper or
        // runner; slot 1 only on the management tab of non-cargo, non-runner GUIs. Any other slot
        // stays visible.
        if (slotIndex == 0) {
            return isWarriorGui() || isCargoGui() || isKeeperGui() || isRunnerGui() || activeTab != SlaveTab.FARMING;
        }
        if (slotIndex == 1) {
            return isCargoGui() || isRunnerGui() || activeTab != SlaveTab.MANAGEMENT;
        }
        return false;
    }

    /**
     * Suppresses interaction with slots that are hidden on the current tab.
     */
    @Override
    protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType clickType) {
        // Hidden slots still belong to the menu and can sit under the mouse, so clicks on them are
        // dropped before the base click handling.
        if (isSlotHidden(slotId)) {
            return;
        }
        super.slotClicked(slot, slotId, mouseButton, clickType);
    }

    /**
     * Work tab caption: cargo page one, warrior inventory, or the profession's own name key.
     */
    private String workTabLabelKey() {
        if (isCargoGui()) {
            return "gui.slaves.slave.tab_cargo_inventory_1";
        }
        if (isWarriorGui()) {
            return "gui.slaves.slave.tab_inventory";
        }
        return menu.getSlave().getProfession().translationKey();
    }

    /**
     * Suffix that picks profession-specific translation keys; the switch has no default, so a new
     * profession constant will not compile until it gets a suffix.
     */
    private String professionLangSuffix() {
        return switch (menu.getSlave().getProfession()) {
            case FARMER -> "farmer";
            case LUMBERJACK -> "lumberjack";
            case CHOVATEL -> "chovatel";
            case WARRIOR -> "warrior";
            case CARRIER -> "carrier";
            case BUTCHER -> "butcher";
            case RUNNER -> "runner";
        };
    }

    /**
     * Appends the suffix to a base key: gui.slaves.slave.seed_slot becomes
     * gui.slaves.slave.seed_slot.farmer for a farmer.
     */
    private Component professionText(String baseKey) {
        return SlaveMessages.text(baseKey + "." + professionLangSuffix());
    }

    /**
     * While a work toggle is pending the label shows the requested state instead of the synced
     * one; runners use their own enable and disable keys.
     */
    private Component farmingButtonLabel() {
        boolean enabled = farmingTogglePending ? farmingToggleTarget : menu.getSlave().isFarmingEnabled();
        if (isRunnerGui()) {
            return enabled
                    ? SlaveMessages.text("gui.slaves.slave.runner.work_disable")
                    : SlaveMessages.text("gui.slaves.slave.runner.work_enable");
        }
        return enabled
                ? SlaveMessages.text("gui.slaves.slave.work_disable")
                : SlaveMessages.text("gui.slaves.slave.work_enable");
    }

    /**
     * For warriors the button names the current order; other GUIs show whether following will be
     * turned on or off.
     */
    private Component followButtonLabel() {
        if (isWarriorGui()) {
            return switch (menu.getWarriorOrder()) {
                case PATROL -> SlaveMessages.text("gui.slaves.slave.warrior_order_patrol");
                case FOLLOW -> SlaveMessages.text("gui.slaves.slave.warrior_order_follow");
                case GUARD -> SlaveMessages.text("gui.slaves.slave.warrior_order_guard");
            };
        }
        return menu.isFollowingPlayer()
                ? SlaveMessages.text("gui.slaves.slave.follow_disable")
                : SlaveMessages.text("gui.slaves.slave.follow_enable");
    }

    /**
     * Tooltip paired with followButtonLabel; containerTick rebuilds it every tick so it tracks the
     * warrior order.
     */
    private Component warriorOrderButtonTooltip() {
        if (isWarriorGui()) {
            return switch (menu.getWarriorOrder()) {
                case PATROL -> SlaveMessages.text("gui.slaves.slave.warrior_order_patrol_tooltip");
                case FOLLOW -> SlaveMessages.text("gui.slaves.slave.warrior_order_follow_tooltip");
                case GUARD -> SlaveMessages.text("gui.slaves.slave.warrior_order_guard_tooltip");
            };
        }
        return SlaveMessages.text("gui.slaves.slave.follow_tooltip");
    }

    private ResourceLocation seedLockIconTexture() {
        return menu.isSeedSlotLocked() ? LOCK_TEXTURE : UNLOCK_TEXTURE;
    }

    private Component seedRestockToggleLabel() {
        return menu.isAutoSeedRestock()
                ? SlaveMessages.text("gui.slaves.slave.seed_restock_on")
                : SlaveMessages.text("gui.slaves.slave.seed_restock_off");
    }

    private Component autoPlantingToggleLabel() {
        return menu.isAutoPlanting()
                ? SlaveMessages.text("gui.slaves.slave.auto_planting_on")
                : SlaveMessages.text("gui.slaves.slave.auto_planting_off");
    }

    private Component foodRestockToggleLabel() {
        return menu.isAutoFoodRestock()
                ? SlaveMessages.text("gui.slaves.slave.food_restock_on")
                : SlaveMessages.text("gui.slaves.slave.food_restock_off");
    }

    private Component beeHarvestModeLabel() {
        return switch (menu.getBeeHarvestMode()) {
            case HONEY_BOTTLE -> SlaveMessages.text("gui.slaves.slave.bee_harvest_mode.honey_bottle");
            case HONEYCOMB -> SlaveMessages.text("gui.slaves.slave.bee_harvest_mode.honeycomb");
        };
    }

    /**
     * The overlay is client state keyed by the slave's entity id, so the label reads
     * ClientChunkOverlayState rather than the menu.
     */
    private Component chunkOverlayButtonLabel() {
        return ClientChunkOverlayState.isVisible(menu.getSlave().getId())
                ? SlaveMessages.text("gui.slaves.slave.hide_chunk")
                : SlaveMessages.text("gui.slaves.slave.show_chunk");
    }

    /**
     * Turns the entity's synced status code into the status line. Waiting, no-chest and chest-full
     * pass the raw seconds until the next scan; the runner states show a minutes:seconds
     * countdown, and running shows none when the endurance allows an unlimited run. Unknown codes
     * give an empty line.
     */
    private Component farmingStatusText() {
        int seconds = menu.getSlave().getNextScanSeconds();
        return switch (menu.getSlave().getFarmingStatus()) {
            case SlaveEntity.FARMING_STATUS_DISABLED -> SlaveMessages.text("gui.slaves.slave.status_disabled");
            case SlaveEntity.FARMING_STATUS_HARVESTING -> SlaveMessages.text("gui.slaves.slave.status_harvesting");
            case SlaveEntity.FARMING_STATUS_WAITING -> isRunnerGui()
                    ? SlaveMessages.text("gui.slaves.slave.status_runner_waiting")
                    : SlaveMessages.text("gui.slaves.slave.status_waiting", seconds);
            case SlaveEntity.FARMING_STATUS_NO_CHEST -> SlaveMessages.text("gui.slaves.slave.status_no_chest", seconds);
            case SlaveEntity.FARMING_STATUS_CHEST_FULL -> SlaveMessages.text("gui.slaves.slave.status_chest_full", seconds);
            case SlaveEntity.FARMING_STATUS_NO_WORK_CHUNK -> SlaveMessages.text("gui.slaves.slave.status_no_work_chunk");
            case SlaveEntity.FARMING_STATUS_PLANTING -> SlaveMessages.text("gui.slaves.slave.status_planting");
            case SlaveEntity.FARMING_STATUS_CHOPPING -> SlaveMessages.text("gui.slaves.slave.status_chopping");
            case SlaveEntity.FARMING_STATUS_SHEARING -> SlaveMessages.text("gui.slaves.slave.status_shearing");
            case SlaveEntity.FARMING_STATUS_MILKING -> SlaveMessages.text("gui.slaves.slave.status_milking");
            case SlaveEntity.FARMING_STATUS_COLLECTING -> isButcherGui()
                    ? professionText("gui.slaves.slave.status_collecting")
                    : SlaveMessages.text("gui.slaves.slave.status_collecting");
            case SlaveEntity.FARMING_STATUS_KILLING -> professionText("gui.slaves.slave.status_killing");
            case SlaveEntity.FARMING_STATUS_FEEDING -> professionText("gui.slaves.slave.status_feeding");
            case SlaveEntity.FARMING_STATUS_DEPOSITING_DRAWER -> SlaveMessages.text("gui.slaves.slave.status_depositing_drawer");
            case SlaveEntity.FARMING_STATUS_DEPOSITING_CHEST -> SlaveMessages.text("gui.slaves.slave.status_depositing_chest");
            case SlaveEntity.FARMING_STATUS_BEE_HARVESTING -> SlaveMessages.text("gui.slaves.slave.status_bee_harvesting");
            case SlaveEntity.FARMING_STATUS_RUNNER_RESTING -> SlaveMessages.text("gui.slaves.slave.status_runner_resting", formatRunnerCountdown(menu.getSlave().getNextScanSeconds()));
            case SlaveEntity.FARMING_STATUS_RUNNER_RUNNING -> RunnerProgress.isUnlimitedRun(menu.getSlave().getRunnerEndurance())
                    ? SlaveMessages.text("gui.slaves.slave.status_runner_running")
                    : SlaveMessages.text("gui.slaves.slave.status_runner_running_timed", formatRunnerCountdown(menu.getSlave().getNextScanSeconds()));
            case SlaveEntity.FARMING_STATUS_RUNNER_WAITING_MACHINE -> SlaveMessages.text("gui.slaves.slave.status_runner_waiting_machine", formatRunnerCountdown(menu.getSlave().getNextScanSeconds()));
            case SlaveEntity.FARMING_STATUS_DEPOSITING, SlaveEntity.FARMING_STATUS_DEPOSITING_TERMINAL -> SlaveMessages.text("gui.slaves.slave.status_depositing_module");
            default -> Component.empty();
        };
    }

    /**
     * Negative input counts as zero: 125 gives 2:05, -3 gives 0:00, and 3600 gives 60:00 because
     * hours are not split out. Locale.ROOT keeps ASCII digits.
     */
    private String formatRunnerCountdown(int totalSeconds) {
        int minutes = Math.max(0, totalSeconds) / 60;
        int seconds = Math.max(0, totalSeconds) % 60;
        return String.format(Locale.ROOT, "%d:%02d", minutes, seconds);
    }

    /**
     * Dispatch for every control: reports the id to the server as a menu button click, then
     * refreshes the clicked widget from the menu. Nothing is sent while there is no game mode.
     */
    private void sendButton(int buttonId) {
        if (minecraft == null || minecraft.gameMode == null) {
            return;
        }
        // Id 1 never reaches the server: it flips the client-side overlay for the work chunk, only
        // when the menu has one, and refreshes the label either way.
        if (buttonId == 1) {
            if (menu.hasWorkChunk()) {
                ClientChunkOverlayState.toggle(
                        menu.getSlave().getId(),
                        new ChunkPos(menu.getWorkChunkX(), menu.getWorkChunkZ())
                );
            }
            if (chunkOverlayButton != null) {
                chunkOverlayButton.setMessage(chunkOverlayButtonLabel());
            }
            return;
        }
        // The work toggle updates its label at once instead of waiting for the synced flag. The
        // target is the opposite of the state the button showed before the click. While
        // farmingTogglePending is set, farmingButtonLabel shows that target.
        if (buttonId == 0) {
            // A button showing enabled with nothing pending gets target false; a second click
            // before the sync flips the target back to true instead of reading the stale synced
            // flag.
            farmingToggleTarget = farmingTogglePending ? !farmingToggleTarget : !menu.getSlave().isFarmingEnabled();
            farmingTogglePending = true;
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
            if (farmingButton != null) {
                farmingButton.setMessage(farmingButtonLabel());
            }
            return;
        }

        // For these ids the label is re-read from the menu here and again each tick in
        // containerTick, so it settles when the menu's synced value changes.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
        if (buttonId == 3 && followButton != null) {
            followButton.setMessage(followButtonLabel());
        }
        if (buttonId == 8 && seedLockButton != null) {
            seedLockButton.setTexture(seedLockIconTexture());
        }
        if (buttonId == 5 && seedRestockToggleButton != null) {
            seedRestockToggleButton.setMessage(seedRestockToggleLabel());
        }
        if (buttonId == 6 && autoPlantingToggleButton != null) {
            autoPlantingToggleButton.setMessage(autoPlantingToggleLabel());
        }
        if (buttonId == 7 && foodRestockToggleButton != null) {
            foodRestockToggleButton.setMessage(foodRestockToggleLabel());
        }
        if (buttonId == 18) {
            syncBeeHarvestModeButton();
        }
    }

    /**
     * Refreshes text-driven widgets while the screen stays open.
     */
    @Override
    protected void containerTick() {
        // Each tick clears the pending work toggle once the synced flag matches its target,
        // refreshes visible labels only when the text differs, and keeps the bee button,
        // profession texts, stat buttons and rename icon in step.
        super.containerTick();
        if (farmingTogglePending && menu.getSlave().isFarmingEnabled() == farmingToggleTarget) {
            farmingTogglePending = false;
        }
        if (farmingButton != null && farmingButton.visible) {
            Component label = farmingButtonLabel();
            if (!farmingButton.getMessage().equals(label)) {
                farmingButton.setMessage(label);
            }
        }
        if (followButton != null && followButton.visible) {
            Component label = followButtonLabel();
            if (!followButton.getMessage().equals(label)) {
                followButton.setMessage(label);
            }
            Component tooltip = warriorOrderButtonTooltip();
            // The tooltip is recreated every tick without a change check, so it follows order
            // changes made elsewhere.
            followButton.setTooltip(Tooltip.create(tooltip));
        }
        if (seedRestockToggleButton != null && seedRestockToggleButton.visible) {
            Component label = seedRestockToggleLabel();
            if (!seedRestockToggleButton.getMessage().equals(label)) {
                seedRestockToggleButton.setMessage(label);
            }
        }
        if (seedLockButton != null && seedLockButton.visible) {
            ResourceLocation texture = seedLockIconTexture();
            if (!seedLockButton.getTexture().equals(texture)) {
                seedLockButton.setTexture(texture);
            }
        }
        if (autoPlantingToggleButton != null && autoPlantingToggleButton.visible) {
            Component label = autoPlantingToggleLabel();
            if (!autoPlantingToggleButton.getMessage().equals(label)) {
                autoPlantingToggleButton.setMessage(label);
            }
        }
        if (foodRestockToggleButton != null && foodRestockToggleButton.visible) {
            Component label = foodRestockToggleLabel();
            if (!foodRestockToggleButton.getMessage().equals(label)) {
                foodRestockToggleButton.setMessage(label);
            }
        }
        syncBeeHarvestModeButton();
        syncProfessionLabels();
        updateWarriorStatButtons();
        updateRunnerStatButtons();
        // The title width can change when the name syncs, so the icon is moved to stay 4 pixels
        // after it; while renaming it stays beside the edit box.
        if (!renaming) {
            repositionRenameWidgets();
        }
    }

    private Component slaveTitle() {
        return menu.getSlave().getDisplayName();
    }

    /**
     * Puts the rename icon after the edit box while renaming (x offset 18 + 120 + 4 = 142),
     * otherwise 4 pixels after the drawn title, both 2 pixels above the title line. The edit box
     * is shown and editable exactly while renaming.
     */
    private void repositionRenameWidgets() {
        if (renameButton == null) {
            return;
        }
        int left = leftPos;
        int top = topPos;
        if (renaming && renameEditBox != null) {
            renameEditBox.setPosition(left + titleLabelX, top + titleLabelY - 2);
            renameButton.setPosition(left + titleLabelX + RENAME_FIELD_WIDTH + RENAME_ICON_GAP, top + titleLabelY - 2);
        } else {
            int nameWidth = font.width(slaveTitle());
            renameButton.setPosition(left + titleLabelX + nameWidth + RENAME_ICON_GAP, top + titleLabelY - 2);
        }
        renameButton.visible = true;
        if (renameEditBox != null) {
            renameEditBox.setVisible(renaming);
            renameEditBox.setEditable(renaming);
        }
    }

    /**
     * The same icon starts and confirms a rename; its tooltip switches between the two meanings.
     */
    private void onRenameIconClicked() {
        if (renaming) {
            confirmRename();
        } else {
            beginRename();
        }
    }

    /**
     * Prefills the box with the custom name when set, otherwise the displayed title, and focuses
     * it on both the widget and the screen so keys reach it.
     */
    private void beginRename() {
        if (renameEditBox == null) {
            return;
        }
        renaming = true;
        String current = menu.getSlave().getCustomName() != null
                ? menu.getSlave().getCustomName().getString()
                : slaveTitle().getString();
        renameEditBox.setValue(current);
        renameEditBox.setVisible(true);
        renameEditBox.setEditable(true);
        renameEditBox.setFocused(true);
        setFocused(renameEditBox);
        renameButton.setTooltip(Tooltip.create(SlaveMessages.text("gui.slaves.slave.rename_confirm_tooltip")));
        repositionRenameWidgets();
    }

    /**
     * Leaves rename mode without sending anything; confirmRename also ends with it.
     */
    private void cancelRename() {
        renaming = false;
        if (renameEditBox != null) {
            renameEditBox.setFocused(false);
            renameEditBox.setEditable(false);
            renameEditBox.setVisible(false);
        }
        if (renameButton != null) {
            renameButton.setTooltip(Tooltip.create(SlaveMessages.text("gui.slaves.slave.rename_tooltip")));
        }
        repositionRenameWidgets();
    }

    /**
     * Sends the raw box text with the menu's container id; trimming and clipping happen only in
     * applyLocalRenamePreview.
     */
    private void confirmRename() {
        if (renameEditBox == null) {
            return;
        }
        String name = renameEditBox.getValue();
        PacketDistributor.sendToServer(
                new RenameSlavePayload(menu.containerId, name)
        );
        // Apply the new name locally right away so the title updates before the server syncs it.
        applyLocalRenamePreview(name);
        cancelRename();
    }

    /**
     * Cleans the name for the local entity: trims, strips formatting codes, clips to 20
     * characters, and treats an empty result as clearing the custom name. "  Bob  " becomes Bob,
     * and a blank entry removes the name tag.
     */
    private void applyLocalRenamePreview(String rawName) {
        String cleaned = rawName == null ? "" : ChatFormatting.stripFormatting(rawName.trim());
        if (cleaned == null) {
            cleaned = "";
        }
        if (cleaned.length() > RENAME_MAX_LENGTH) {
            cleaned = cleaned.substring(0, RENAME_MAX_LENGTH);
        }
        SlaveEntity slave = menu.getSlave();
        if (cleaned.isEmpty()) {
            slave.setCustomName(null);
            slave.setCustomNameVisible(false);
        } else {
            slave.setCustomName(Component.literal(cleaned));
            slave.setCustomNameVisible(true);
        }
    }

    /**
     * While the rename box has focus, Enter confirms and Escape cancels instead of closing the
     * screen; other keys go to the box first and then to the screen. Without that focus all keys
     * take the normal path.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (renaming && renameEditBox != null && renameEditBox.isFocused()) {
            if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) {
                confirmRename();
                return true;
            }
            if (keyCode == InputConstants.KEY_ESCAPE) {
                cancelRename();
                return true;
            }
            // Swallow the inventory-open key so it does not exit typing/close the GUI.
            if (minecraft != null && minecraft.options.keyInventory.matches(keyCode, scanCode)) {
                return true;
            }
            return renameEditBox.keyPressed(keyCode, scanCode, modifiers)
                    || super.keyPressed(keyCode, scanCode, modifiers);
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Per-tick refresh of the warrior allocate buttons: visibility follows whether each stat can
     * still be raised, and on the statistics tab each button is re-placed from the current origin.
     */
    private void updateWarriorStatButtons() {
        boolean warriorStatsTab = isWarriorGui() && activeTab == SlaveTab.STATISTICS;
        SlaveEntity slave = menu.getSlave();
        for (int index = 0; index < warriorStatAllocateButtons.length; index++) {
            WarriorStatAllocateButton button = warriorStatAllocateButtons[index];
            if (button != null) {
                WarriorStat stat = DISPLAYED_WARRIOR_STATS[index];
                boolean visible = warriorStatsTab && slave.canAllocateWarriorStat(stat);
                if (button.visible != visible) {
                    button.visible = visible;
                }
                if (warriorStatsTab) {
                    button.setPosition(leftPos + warriorStatAddX(), topPos + WARRIOR_STAT_ROW_Y[index] + 1);
                }
            }
        }
    }

    /**
     * Runner counterpart of updateWarriorStatButtons, using the two runner rows.
     */
    private void updateRunnerStatButtons() {
        boolean runnerStatsTab = isRunnerGui() && activeTab == SlaveTab.STATISTICS;
        SlaveEntity slave = menu.getSlave();
        for (int index = 0; index < runnerStatAllocateButtons.length; index++) {
            RunnerStatAllocateButton button = runnerStatAllocateButtons[index];
            if (button != null) {
                RunnerStat stat = DISPLAYED_RUNNER_STATS[index];
                boolean visible = runnerStatsTab && slave.canAllocateRunnerStat(stat);
                if (button.visible != visible) {
                    button.visible = visible;
                }
                if (runnerStatsTab) {
                    button.setPosition(leftPos + warriorStatAddX(), topPos + RUNNER_STAT_ROW_Y[index] + 1);
                }
            }
        }
    }

    /**
     * Suffix the profession texts were last built for; starting empty makes the first tick rebuild
     * them all.
     */
    private String displayedProfessionLangSuffix = "";

    /**
     * Rebuilds profession-specific labels and tooltips only when the suffix changes, then re-lays
     * the toggle rows because label widths follow their text. Keeper and butcher get a
     * profession-specific auto-planting label; the others keep the generic one.
     */
    private void syncProfessionLabels() {
        String suffix = professionLangSuffix();
        if (suffix.equals(displayedProfessionLangSuffix)) {
            return;
        }
        displayedProfessionLangSuffix = suffix;
        if (seedLockButton != null) {
            seedLockButton.setTooltip(Tooltip.create(professionText("gui.slaves.slave.seed_lock_tooltip")));
        }
        if (seedRestockLabel != null) {
            seedRestockLabel.updateContent(
                    professionText("gui.slaves.slave.seed_restock_label"),
                    professionText("gui.slaves.slave.seed_restock_tooltip")
            );
        }
        if (autoPlantingLabel != null) {
            autoPlantingLabel.updateContent(
                    isKeeperGui() || isButcherGui() ? professionText("gui.slaves.slave.auto_planting_label") : SlaveMessages.text("gui.slaves.slave.auto_planting_label"),
                    professionText("gui.slaves.slave.auto_planting_tooltip")
            );
        }
        if (butcherPopulationLabel != null) {
            butcherPopulationLabel.updateContent(
                    professionText("gui.slaves.slave.population_threshold_prefix"),
                    professionText("gui.slaves.slave.population_threshold_tooltip")
            );
        }
        if (beeHarvestLabel != null) {
            beeHarvestLabel.updateContent(
                    professionText("gui.slaves.slave.bee_harvest_label"),
                    professionText("gui.slaves.slave.bee_harvest_tooltip")
            );
        }
        if (seedRestockLabel != null || autoPlantingLabel != null || beeHarvestLabel != null) {
            positionManagementToggleRows(leftPos, topPos);
        }
    }

    /**
     * Hidden slots get no hover highlight.
     */
    @Override
    protected void renderSlotHighlight(GuiGraphics graphics, Slot slot, int mouseX, int mouseY, float partialTick) {
        if (isSlotHidden(slot.index)) {
            return;
        }
        super.renderSlotHighlight(graphics, slot, mouseX, mouseY, partialTick);
    }

    /**
     * Hidden slots draw nothing. Warrior equipment and potion slots use the base rendering; cargo
     * pages and the work and management tabs draw only the item, and the remaining statistics-tab
     * slots fall back to the base rendering.
     */
    @Override
    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        if (isSlotHidden(slot.index)) {
            return;
        }
        if (menu.isWarriorEquipmentSlot(slot.index)) {
            super.renderSlot(graphics, slot);
            return;
        }
        if (menu.isWarriorPotionSlot(slot.index)) {
            super.renderSlot(graphics, slot);
            return;
        }
        if (isCargoGui() && (activeTab == SlaveTab.FARMING || activeTab == SlaveTab.STATISTICS)) {
            renderTextureBackedSlot(graphics, slot);
            return;
        }
        if (activeTab != SlaveTab.FARMING && activeTab != SlaveTab.MANAGEMENT) {
            super.renderSlot(graphics, slot);
            return;
        }
        renderTextureBackedSlot(graphics, slot);
    }

    /**
     * Draws only the stack with its count and durability decorations; an empty slot draws nothing.
     */
    private void renderTextureBackedSlot(GuiGraphics graphics, Slot slot) {
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) {
            return;
        }

        graphics.renderItem(stack, slot.x, slot.y);
        graphics.renderItemDecorations(font, stack, slot.x, slot.y);
    }

    /**
     * Renders the slave background texture for the current tab.
     *
     * @param graphics graphics context
     * @param partialTick partial tick
     * @param mouseX mouse x in screen space
     * @param mouseY mouse y in screen space
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The statistics tab uses panelHeight, so the blitted region matches imageHeight
        // for every layout.
        int left = leftPos;
        int top = topPos;
        // Each tab picks its texture by GUI kind and blits it from the file's top-left corner at
        // the panel origin.
        if (activeTab == SlaveTab.FARMING) {
            blitGuiRegion(graphics, backgroundForFarmingTab(), left, top, 0, 0, TEXTURE_WIDTH, FARMING_TEXTURE_HEIGHT);
        } else if (activeTab == SlaveTab.STATISTICS) {
            blitGuiRegion(graphics, backgroundForStatisticsTab(), left, top, 0, 0, TEXTURE_WIDTH, panelHeight());
        } else {
            // This height has to match what panelHeight gives for management, or clicks
            // outside the drawn panel would still count as inside.
            blitGuiRegion(graphics, backgroundForManagementTab(), left, top, 0, 0, TEXTURE_WIDTH, isCargoGui() || isRunnerGui() ? 120 : FARMING_TEXTURE_HEIGHT);
        }
    }

    /**
     * Work-tab texture; cargo is tested first, then runner and keeper, so those kinds take
     * priority over the warrior check.
     */
    private ResourceLocation backgroundForFarmingTab() {
        if (isCargoGui()) {
            return BACKGROUND_CARGO_INVENTORY_1;
        }
        if (isRunnerGui()) {
            return BACKGROUND_RUNNER;
        }
        if (isKeeperGui()) {
            return BACKGROUND_KEEPER;
        }
        return isWarriorGui() ? BACKGROUND_INVENTORY : BACKGROUND_FARMING;
    }

    private ResourceLocation backgroundForStatisticsTab() {
        if (isCargoGui()) {
            return BACKGROUND_CARGO_INVENTORY_2;
        }
        if (isRunnerGui()) {
            return BACKGROUND_STATISTICS_RUNNER;
        }
        return isWarriorGui() ? BACKGROUND_STATISTICS_WARRIOR : BACKGROUND_STATISTICS;
    }

    private ResourceLocation backgroundForManagementTab() {
        if (isCargoGui()) {
            return BACKGROUND_CARGO_MANAGEMENT;
        }
        if (isRunnerGui()) {
            return BACKGROUND_MANAGEMENT_RUNNER;
        }
        return isWarriorGui() ? BACKGROUND_MANAGEMENT_WARRIOR : BACKGROUND_MANAGEMENT;
    }

    /**
     * Copies a region of a 512 by 512 texture file to the screen at its natural size, with
     * (regionX, regionY) as the region's top-left texel.
     */
    private void blitGuiRegion(
            GuiGraphics graphics,
            ResourceLocation texture,
            int screenX,
            int screenY,
            int regionX,
            int regionY,
            int regionWidth,
            int regionHeight
    ) {
        graphics.blit(
                texture,
                screenX,
                screenY,
                regionX,
                regionY,
                regionWidth,
                regionHeight,
                TEXTURE_FILE_WIDTH,
                TEXTURE_FILE_HEIGHT
        );
    }

    /**
     * Icon-only widget that runs a callback on click; its texture can be swapped, which the seed
     * lock uses to show locked or unlocked.
     */
    private static final class GuiIconButton extends AbstractWidget {
        private ResourceLocation texture;
        private final Runnable onPress;

        private GuiIconButton(int x, int y, int width, int height, ResourceLocation texture, Runnable onPress) {
            super(x, y, width, height, Component.empty());
            this.texture = texture;
            this.onPress = onPress;
        }

        private ResourceLocation getTexture() {
            return texture;
        }

        private void setTexture(ResourceLocation texture) {
            this.texture = texture;
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            onPress.run();
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (!visible) {
                return;
            }
            // The whole 16 by 16 image is scaled into the widget's box, to 10 by 10 for the
            // threshold buttons or 12 by 12 for rename.
            graphics.blit(texture, getX(), getY(), width, height, 0.0F, 0.0F, 16, 16, 16, 16);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /**
     * Add icon bound to one warrior stat; the screen reads the stat to decide visibility, and the
     * callback sends that stat's id.
     */
    private static final class WarriorStatAllocateButton extends AbstractWidget {
        private final WarriorStat stat;
        private final Runnable onPress;

        private WarriorStatAllocateButton(int x, int y, int width, int height, WarriorStat stat, Runnable onPress) {
            super(x, y, width, height, Component.empty());
            this.stat = stat;
            this.onPress = onPress;
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            onPress.run();
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (!visible) {
                return;
            }
            graphics.blit(ADD_TEXTURE, getX(), getY(), width, height, 0.0F, 0.0F, 16, 16, 16, 16);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /**
     * Runner version of the allocate button, bound to one RunnerStat.
     */
    private static final class RunnerStatAllocateButton extends AbstractWidget {
        private final RunnerStat stat;
        private final Runnable onPress;

        private RunnerStatAllocateButton(int x, int y, int width, int height, RunnerStat stat, Runnable onPress) {
            super(x, y, width, height, Component.empty());
            this.stat = stat;
            this.onPress = onPress;
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            onPress.run();
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (!visible) {
                return;
            }
            graphics.blit(ADD_TEXTURE, getX(), getY(), width, height, 0.0F, 0.0F, 16, 16, 16, 16);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /**
     * Invisible clickable region over a tab drawn in the background texture; it draws nothing
     * itself.
     */
    private static final class TabClickArea extends AbstractWidget {
        private final Runnable onSelect;

        private TabClickArea(int x, int y, int width, int height, Component narration, Runnable onSelect) {
            super(x, y, width, height, narration);
            this.onSelect = onSelect;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            onSelect.run();
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /**
     * Text-only widget whose role is the tooltip on hover; the screen sets its width to the text
     * width, so hovering beside the text shows nothing.
     */
    private static final class TooltipLabel extends AbstractWidget {
        private TooltipLabel(int x, int y, int width, int height, Component label, Component tooltip) {
            super(x, y, width, height, label);
            setTooltip(Tooltip.create(tooltip));
        }

        private void updateContent(Component label, Component tooltip) {
            setMessage(label);
            setTooltip(Tooltip.create(tooltip));
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (!visible) {
                return;
            }
            // The text changes color on hover or focus and is centred vertically: at height 14 it
            // is drawn (14 - 8) / 2 = 3 pixels down.
            int textColor = isHoveredOrFocused() ? 0xFFFFFFFF : 0xFFE0E0E0;
            graphics.drawString(Minecraft.getInstance().font, getMessage(), getX(), getY() + (height - 8) / 2, textColor, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /**
     * Threshold row positions shared by warrior and butcher; every x and y is panel-relative.
     */
    private record WarriorPotionThresholdLayout(
            Component prefix,
            Component value,
            Component suffix,
            int prefixX,
            int decreaseX,
            int valueX,
            int increaseX,
            int suffixX,
            int rowY
    ) {
    }

    /**
     * Plain and keeper work-tab text: seed slot caption (not for keeper) and three wrapped status
     * lines at y 129, 151 and 173, each colored by whether its value is present.
     */
    private void renderFarmingLabels(GuiGraphics graphics) {
        if (!isKeeperGui()) {
            renderSeedSlotLabel(graphics);
        }
        drawWrappedStatus(
                graphics,
                menu.hasWorkChunk()
                        ? SlaveMessages.text("gui.slaves.slave.work_chunk", menu.getWorkChunkX(), menu.getWorkChunkZ())
                        : SlaveMessages.text("gui.slaves.slave.work_chunk_missing"),
                18,
                129,
                menu.hasWorkChunk()
                        ? 0xE0E0E0
                        : 0xFF7777
        );
        drawWrappedStatus(
                graphics,
                menu.hasLinkedStorageModule()
                        ? SlaveMessages.text(
                                "gui.slaves.slave.storage_module_found",
                                menu.getLinkedStorageModuleX(),
                                menu.getLinkedStorageModuleY(),
                                menu.getLinkedStorageModuleZ()
                        )
                        : SlaveMessages.text("gui.slaves.slave.storage_module_missing"),
                18,
                151,
                menu.hasLinkedStorageModule()
                        ? 0x80FF80
                        : 0xFFCC66
        );
        drawWrappedStatus(graphics, SlaveMessages.text("gui.slaves.slave.status", farmingStatusText()), 18, 173, 0xB8B8B8);
    }

    private void renderRunnerWorkLabels(GuiGraphics graphics) {
        // Runner work tab: no seed slot. Show work chunk and runner status lines.
        drawWrappedStatus(
                graphics,
                menu.hasWorkChunk()
                        ? SlaveMessages.text("gui.slaves.slave.work_chunk", menu.getWorkChunkX(), menu.getWorkChunkZ())
                        : SlaveMessages.text("gui.slaves.slave.work_chunk_missing"),
                18,
                132,
                menu.hasWorkChunk()
                        ? 0xE0E0E0
                        : 0xFF7777
        );
        drawWrappedStatus(graphics, SlaveMessages.text("gui.slaves.slave.status", farmingStatusText()), 18, 154, 0xB8B8B8);
    }

    /**
     * Draws prefix, value and optional suffix at the positions the layout computed, so the text
     * lines up with the buttons placed from the same layout.
     */
    private void renderWarriorPotionThresholdLabel(GuiGraphics graphics) {
        var layout = warriorPotionThresholdLayout();
        graphics.drawString(font, layout.prefix(), layout.prefixX(), layout.rowY(), WARRIOR_LABEL_COLOR, false);
        graphics.drawString(font, layout.value(), layout.valueX(), layout.rowY(), 0xFFCC66, false);
        if (!layout.suffix().getString().isEmpty()) {
            graphics.drawString(font, layout.suffix(), layout.suffixX(), layout.rowY(), WARRIOR_LABEL_COLOR, false);
        }
    }

    /**
     * The butcher draws only the number here; its prefix is the TooltipLabel widget and it has no
     * suffix.
     */
    private void renderButcherPopulationLabel(GuiGraphics graphics) {
        var layout = warriorPotionThresholdLayout();
        graphics.drawString(font, layout.value(), layout.valueX(), layout.rowY(), 0xFFCC66, false);
    }

    /**
     * Food slot caption centred over x 183 on the top management row.
     */
    private void renderFoodSlotLabel(GuiGraphics graphics) {
        Component label = SlaveMessages.text("gui.slaves.slave.food_slot");
        int slotCenterX = 183;
        int labelX = slotCenterX - font.width(label) / 2;
        int labelY = MANAGEMENT_BUTTON_Y;
        graphics.drawString(font, label, labelX, labelY, 0xE0E0E0, false);
    }

    /**
     * Drawn from render rather than renderLabels, so positions add leftPos and topPos themselves.
     * The seconds split into hours, minutes and seconds, 3725 giving 1, 2 and 5; the food-duration
     * keys apply while the slave has food, the starvation keys otherwise.
     */
    private void renderFoodStatusTexts(GuiGraphics graphics) {
        SlaveEntity slave = menu.getSlave();
        int totalSeconds = slave.getFoodCountdownSeconds();
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        boolean fed = slave.hasFoodSlops();
        Component statusLabel = fed
                ? SlaveMessages.text("gui.slaves.slave.food_duration")
                : SlaveMessages.text("gui.slaves.slave.starvation_countdown");
        Component timerText = fed
                ? SlaveMessages.text("gui.slaves.slave.food_timer", hours, minutes, seconds)
                : SlaveMessages.text("gui.slaves.slave.starvation_timer", hours, minutes, seconds);
        int timerColor = fed ? 0xFFCC66 : 0xFF7777;
        // Centre x 183 in panel space, nudged 5 left; the status line is at y 83 and the timer 10
        // below it.
        int slotCenterX = leftPos + 175 + 8;
        int statusY = topPos + 65 + 18;
        int statusX = slotCenterX - font.width(statusLabel) / 2 + FOOD_STATUS_TEXT_OFFSET_X;
        graphics.drawString(font, statusLabel, statusX, statusY, timerColor, false);
        int timerY = statusY + 10;
        int timerX = slotCenterX - font.width(timerText) / 2 + FOOD_STATUS_TEXT_OFFSET_X;
        graphics.drawString(font, timerText, timerX, timerY, timerColor, false);
    }

    /**
     * Seed slot caption in profession wording, centred over x 187 at y 58.
     */
    private void renderSeedSlotLabel(GuiGraphics graphics) {
        Component label = professionText("gui.slaves.slave.seed_slot");
        int slotCenterX = 187;
        int labelX = slotCenterX - font.width(label) / 2;
        int labelY = 58;
        graphics.drawString(font, label, labelX, labelY, 0xE0E0E0, false);
    }

    /**
     * One row per displayed skill: label and level on top, bar and XP text beneath.
     */
    private void renderStatisticsLabels(GuiGraphics graphics) {
        SlaveEntity slave = menu.getSlave();
        for (int index = 0; index < DISPLAYED_SKILLS.length; index++) {
            renderSkillRow(graphics, slave, DISPLAYED_SKILLS[index], STAT_ROW_X, STAT_ROW_Y[index]);
        }
    }

    /**
     * Warrior statistics: level centred across the 230-pixel panel, free points right-aligned,
     * then the XP bar and text, the four stat rows and the combat summary.
     */
    private void renderWarriorStatisticsLabels(GuiGraphics graphics) {
        SlaveEntity slave = menu.getSlave();
        int level = slave.getWarriorLevel();
        boolean maxed = slave.isWarriorLevelMaxed();
        int xp = slave.getWarriorXp();
        int xpRequired = slave.getWarriorXpForNextLevel();

        graphics.blit(
                WARRIOR_XP_ICON_TEXTURE,
                WARRIOR_XP_ICON_X,
                WARRIOR_XP_ICON_Y,
                WARRIOR_XP_ICON_SIZE,
                WARRIOR_XP_ICON_SIZE,
                0.0F,
                0.0F,
                16,
                16,
                16,
                16
        );

        Component levelText = SlaveMessages.text("gui.slaves.slave.warrior.level", level, WarriorProgress.MAX_LEVEL);
        // A level text 60 pixels wide starts at (230 - 60) / 2 = 85.
        int levelTextX = (TEXTURE_WIDTH - font.width(levelText)) / 2;
        graphics.drawString(font, levelText, levelTextX, WARRIOR_LEVEL_Y, 0xA0D8FF, false);

        Component freePointsText = SlaveMessages.text("gui.slaves.slave.warrior.free_points", slave.getWarriorFreePoints());
        graphics.drawString(
                font,
                freePointsText,
                WARRIOR_FREE_POINTS_RIGHT_X - font.width(freePointsText),
                WARRIOR_FREE_POINTS_Y,
                0xFFCC66,
                false
        );

        // At max level, passing the bar width as both XP and requirement fills the bar completely.
        drawXpBar(
                graphics,
                WARRIOR_XP_BAR_X,
                WARRIOR_XP_BAR_Y,
                WARRIOR_XP_BAR_WIDTH,
                WARRIOR_XP_BAR_HEIGHT,
                maxed ? WARRIOR_XP_BAR_WIDTH : xp,
                maxed ? WARRIOR_XP_BAR_WIDTH : xpRequired
        );

        Component xpText = maxed
                ? SlaveMessages.text("gui.slaves.slave.skill.max_level")
                : SlaveMessages.text("gui.slaves.slave.warrior.xp", xp, xpRequired);
        // The XP text is centred over the bar rather than the panel.
        int xpTextX = WARRIOR_XP_BAR_X + (WARRIOR_XP_BAR_WIDTH - font.width(xpText)) / 2;
        graphics.drawString(font, xpText, xpTextX, WARRIOR_XP_TEXT_Y, WARRIOR_LABEL_COLOR, false);

        for (int index = 0; index < DISPLAYED_WARRIOR_STATS.length; index++) {
            renderWarriorStatRow(graphics, slave, DISPLAYED_WARRIOR_STATS[index], WARRIOR_STAT_ROW_Y[index]);
        }
        renderWarriorCurrentValues(graphics, slave);
    }

    /**
     * Runner statistics follow the warrior layout with runner values, two stat rows and a
     * three-row summary starting at y 175.
     */
    private void renderRunnerStatisticsLabels(GuiGraphics graphics) {
        SlaveEntity slave = menu.getSlave();
        int level = slave.getRunnerLevel();
        boolean maxed = slave.isRunnerLevelMaxed();
        int xp = slave.getRunnerXp();
        int xpRequired = slave.getRunnerXpForNextLevel();

        graphics.blit(
                WARRIOR_XP_ICON_TEXTURE,
                WARRIOR_XP_ICON_X,
                WARRIOR_XP_ICON_Y,
                WARRIOR_XP_ICON_SIZE,
                WARRIOR_XP_ICON_SIZE,
                0.0F,
                0.0F,
                16,
                16,
                16,
                16
        );

        Component levelText = SlaveMessages.text("gui.slaves.slave.runner.level", level, RunnerProgress.MAX_LEVEL);
        int levelTextX = (TEXTURE_WIDTH - font.width(levelText)) / 2;
        graphics.drawString(font, levelText, levelTextX, WARRIOR_LEVEL_Y, 0xA0D8FF, false);

        Component freePointsText = SlaveMessages.text("gui.slaves.slave.runner.free_points", slave.getRunnerFreePoints());
        graphics.drawString(
                font,
                freePointsText,
                WARRIOR_FREE_POINTS_RIGHT_X - font.width(freePointsText),
                WARRIOR_FREE_POINTS_Y,
                0xFFCC66,
                false
        );

        drawXpBar(
                graphics,
                WARRIOR_XP_BAR_X,
                WARRIOR_XP_BAR_Y,
                WARRIOR_XP_BAR_WIDTH,
                WARRIOR_XP_BAR_HEIGHT,
                maxed ? WARRIOR_XP_BAR_WIDTH : xp,
                maxed ? WARRIOR_XP_BAR_WIDTH : xpRequired
        );

        Component xpText = maxed
                ? SlaveMessages.text("gui.slaves.slave.skill.max_level")
                : SlaveMessages.text("gui.slaves.slave.runner.xp", xp, xpRequired);
        int xpTextX = WARRIOR_XP_BAR_X + (WARRIOR_XP_BAR_WIDTH - font.width(xpText)) / 2;
        graphics.drawString(font, xpText, xpTextX, WARRIOR_XP_TEXT_Y, WARRIOR_LABEL_COLOR, false);

        for (int index = 0; index < DISPLAYED_RUNNER_STATS.length; index++) {
            renderRunnerStatRow(graphics, slave, DISPLAYED_RUNNER_STATS[index], RUNNER_STAT_ROW_Y[index]);
        }
        int endurance = slave.getRunnerEndurance();
        int productivity = slave.getRunnerProductivity();

        int row = 0;
        renderWarriorCurrentValueRow(graphics, RUNNER_SUMMARY_ROW_Y + WARRIOR_SUMMARY_ROW_STEP * row++,
                SlaveMessages.text("gui.slaves.slave.runner.current.fe"),
                RunnerProgress.fePerTick(productivity) + " FE/t");
        // Run and rest lengths are ticks divided by 1200 (20 ticks a second times 60), truncated:
        // 36000 ticks gives 30 min and 1800 gives 1 min. An unlimited run shows its own texts in
        // both rows.
        String runText = RunnerProgress.isUnlimitedRun(endurance)
                ? SlaveMessages.text("gui.slaves.slave.runner.current.run_unlimited").getString()
                : (RunnerProgress.runDurationTicks(endurance) / 1200) + " min";
        renderWarriorCurrentValueRow(graphics, RUNNER_SUMMARY_ROW_Y + WARRIOR_SUMMARY_ROW_STEP * row++,
                SlaveMessages.text("gui.slaves.slave.runner.current.run"),
                runText);
        String restText = RunnerProgress.isUnlimitedRun(endurance)
                ? SlaveMessages.text("gui.slaves.slave.runner.current.rest_none").getString()
                : (RunnerProgress.restDurationTicks(endurance) / 1200) + " min";
        renderWarriorCurrentValueRow(graphics, RUNNER_SUMMARY_ROW_Y + WARRIOR_SUMMARY_ROW_STEP * row,
                SlaveMessages.text("gui.slaves.slave.runner.current.rest"),
                restText);
    }

    /**
     * Stat name at the left of the row and value right-aligned just before the add button, the
     * text 2 pixels below the row top.
     */
    private void renderRunnerStatRow(GuiGraphics graphics, SlaveEntity slave, RunnerStat stat, int y) {
        int textY = y + WARRIOR_STAT_ROW_TEXT_Y_OFFSET + 1;
        graphics.drawString(font, SlaveMessages.text(stat.translationKey()), STAT_ROW_X, textY, 0xE6DDD2, false);
        int displayValue = slave.getRunnerStatDisplayValue(stat);
        Component valueText = Component.literal(String.valueOf(displayValue));
        graphics.drawString(font, valueText, warriorStatValueX(displayValue), textY, 0xFFFFFFFF, false);
    }

    /**
     * Combat summary from the entity's snapshot, one row per value in 13-pixel steps from y 218;
     * the last row wraps the regen interval in a translated format.
     */
    private void renderWarriorCurrentValues(GuiGraphics graphics, SlaveEntity slave) {
        WarriorCombatStats.Snapshot stats = slave.getWarriorCombatSnapshot();
        int row = 0;
        renderWarriorCurrentValueRow(graphics, WARRIOR_SUMMARY_ROW_Y + WARRIOR_SUMMARY_ROW_STEP * row++,
                SlaveMessages.text("gui.slaves.slave.warrior.current.health"),
                formatWarriorWholeNumber(stats.maxHealth()));
        renderWarriorCurrentValueRow(graphics, WARRIOR_SUMMARY_ROW_Y + WARRIOR_SUMMARY_ROW_STEP * row++,
                SlaveMessages.text("gui.slaves.slave.warrior.current.damage"),
                formatWarriorWholeNumber(stats.attackDamage()));
        renderWarriorCurrentValueRow(graphics, WARRIOR_SUMMARY_ROW_Y + WARRIOR_SUMMARY_ROW_STEP * row++,
                SlaveMessages.text("gui.slaves.slave.warrior.current.attack_speed"),
                formatWarriorAttackSpeed(stats.attackSpeed()));
        renderWarriorCurrentValueRow(graphics, WARRIOR_SUMMARY_ROW_Y + WARRIOR_SUMMARY_ROW_STEP * row++,
                SlaveMessages.text("gui.slaves.slave.warrior.current.armor"),
                formatWarriorWholeNumber(stats.armor()));
        renderWarriorCurrentValueRow(graphics, WARRIOR_SUMMARY_ROW_Y + WARRIOR_SUMMARY_ROW_STEP * row++,
                SlaveMessages.text("gui.slaves.slave.warrior.current.armor_toughness"),
                formatWarriorWholeNumber(stats.armorToughness()));
        renderWarriorCurrentValueRow(graphics, WARRIOR_SUMMARY_ROW_Y + WARRIOR_SUMMARY_ROW_STEP * row++,
                SlaveMessages.text("gui.slaves.slave.warrior.current.knockback_resistance"),
                stats.knockbackResistancePercent() + "%");
        renderWarriorCurrentValueRow(graphics, WARRIOR_SUMMARY_ROW_Y + WARRIOR_SUMMARY_ROW_STEP * row,
                SlaveMessages.text("gui.slaves.slave.warrior.current.regen"),
                SlaveMessages.text("gui.slaves.slave.warrior.current.regen_value", stats.regenIntervalSeconds()).getString());
    }

    /**
     * Label at x 18 and value right-aligned to x 194 on the same line.
     */
    private void renderWarriorCurrentValueRow(GuiGraphics graphics, int y, Component label, String valueText) {
        graphics.drawString(font, label, STAT_ROW_X, y, WARRIOR_LABEL_COLOR, false);
        Component value = Component.literal(valueText);
        int valueWidth = font.width(value);
        graphics.drawString(font, value, WARRIOR_SUMMARY_VALUE_X - valueWidth, y, WARRIOR_LABEL_COLOR, false);
    }

    /**
     * Math.round rounds half up: 20.5 gives 21 and 7.49 gives 7.
     */
    private String formatWarriorWholeNumber(double value) {
        return String.valueOf(Math.round(value));
    }

    /**
     * One decimal with a dot whatever the user's locale, such as 1.6 or 4.0.
     */
    private String formatWarriorAttackSpeed(double attackSpeed) {
        return String.format(Locale.ROOT, "%.1f", attackSpeed);
    }

    /**
     * Same layout as renderRunnerStatRow, using the warrior stat's display value.
     */
    private void renderWarriorStatRow(GuiGraphics graphics, SlaveEntity slave, WarriorStat stat, int y) {
        int textY = y + WARRIOR_STAT_ROW_TEXT_Y_OFFSET + 1;
        graphics.drawString(font, SlaveMessages.text(stat.translationKey()), STAT_ROW_X, textY, 0xE6DDD2, false);
        int displayValue = slave.getWarriorStatDisplayValue(stat);
        Component valueText = Component.literal(String.valueOf(displayValue));
        graphics.drawString(font, valueText, warriorStatValueX(displayValue), textY, 0xFFFFFFFF, false);
    }

    /**
     * Maps the mouse to a warrior stat row in panel space: x must lie within 18 to 211 and y
     * within a row's 22 pixels; rows are tested top down, so y 140, shared by two rows, picks the
     * first.
     */
    @Nullable
    private WarriorStat getHoveredWarriorStat(int mouseX, int mouseY) {
        int relativeX = mouseX - leftPos;
        int relativeY = mouseY - topPos;
        if (relativeX < STAT_ROW_X || relativeX >= STAT_ROW_X + STAT_ROW_WIDTH) {
            return null;
        }

        for (int index = 0; index < DISPLAYED_WARRIOR_STATS.length; index++) {
            int rowY = WARRIOR_STAT_ROW_Y[index];
            if (relativeY >= rowY && relativeY < rowY + WARRIOR_STAT_ROW_HEIGHT) {
                return DISPLAYED_WARRIOR_STATS[index];
            }
        }
        return null;
    }

    /**
     * Runner version: the two rows span 119 to 140 and 140 to 161, and y 140 picks endurance.
     */
    @Nullable
    private RunnerStat getHoveredRunnerStat(int mouseX, int mouseY) {
        int relativeX = mouseX - leftPos;
        int relativeY = mouseY - topPos;
        if (relativeX < STAT_ROW_X || relativeX >= STAT_ROW_X + STAT_ROW_WIDTH) {
            return null;
        }

        for (int index = 0; index < DISPLAYED_RUNNER_STATS.length; index++) {
            int rowY = RUNNER_STAT_ROW_Y[index];
            if (relativeY >= rowY && relativeY < rowY + WARRIOR_STAT_ROW_HEIGHT) {
                return DISPLAYED_RUNNER_STATS[index];
            }
        }
        return null;
    }

    /**
     * On statistics tabs, hovering a stat or skill row shows its description instead of any other
     * tooltip; otherwise hidden slots show no item tooltip, and the rest falls to the base screen.
     */
    @Override
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (activeTab == SlaveTab.STATISTICS && !isCargoGui()) {
            if (isWarriorGui()) {
                WarriorStat hoveredStat = getHoveredWarriorStat(mouseX, mouseY);
                if (hoveredStat != null) {
                    graphics.renderTooltip(
                            font,
                            SlaveMessages.text(hoveredStat.descriptionTranslationKey()),
                            mouseX,
                            mouseY
                    );
                    return;
                }
            } else if (isRunnerGui()) {
                RunnerStat hoveredStat = getHoveredRunnerStat(mouseX, mouseY);
                if (hoveredStat != null) {
                    graphics.renderTooltip(
                            font,
                            SlaveMessages.text(hoveredStat.descriptionTranslationKey()),
                            mouseX,
                            mouseY
                    );
                    return;
                }
            } else {
                SlaveSkill hoveredSkill = getHoveredSkill(mouseX, mouseY);
                if (hoveredSkill != null) {
                    graphics.renderTooltip(
                            font,
                            skillDescription(menu.getSlave(), hoveredSkill),
                            mouseX,
                            mouseY
                    );
                    return;
                }
            }
        }
        if (hoveredSlot != null && isSlotHidden(hoveredSlot.index)) {
            return;
        }
        super.renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Skill rows are 34 high and touch without overlap, so 64 to 97 is the first skill and 98
     * starts the second.
     */
    @Nullable
    private SlaveSkill getHoveredSkill(int mouseX, int mouseY) {
        int relativeX = mouseX - leftPos;
        int relativeY = mouseY - topPos;
        if (relativeX < STAT_ROW_X || relativeX >= STAT_ROW_X + STAT_ROW_WIDTH) {
            return null;
        }

        for (int index = 0; index < DISPLAYED_SKILLS.length; index++) {
            int rowY = STAT_ROW_Y[index];
            if (relativeY >= rowY && relativeY < rowY + STAT_ROW_HEIGHT) {
                return DISPLAYED_SKILLS[index];
            }
        }
        return null;
    }

    /**
     * Renders the menu contents and keeps warrior potion controls aligned with the live layout.
     *
     * @param graphics graphics context
     * @param mouseX mouse x in screen space
     * @param mouseY mouse y in screen space
     * @param partialTick partial tick
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Re-placed after drawing, so a change in the value text's width moves the plus button
        // from the next frame on.
        if (activeTab == SlaveTab.MANAGEMENT && (isWarriorGui() || isButcherGui())) {
            repositionWarriorPotionControls(leftPos, topPos);
        }
        // Food status is drawn here on every management tab except warrior, cargo and runner.
        if (activeTab == SlaveTab.MANAGEMENT && !isWarriorGui() && !isCargoGui() && !isRunnerGui()) {
            renderFoodStatusTexts(graphics);
        }
        // Tooltips are drawn last, above the panel, widgets and food text.
        renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Cargo names its first two tabs as inventory pages; the others use the work caption and
     * statistics.
     */
    private void renderTabLabels(GuiGraphics graphics) {
        if (isCargoGui()) {
            renderTabLabel(graphics, TAB_FARMING_X, SlaveMessages.text("gui.slaves.slave.tab_cargo_inventory_1"), activeTab == SlaveTab.FARMING);
            renderTabLabel(graphics, TAB_STATISTICS_X, SlaveMessages.text("gui.slaves.slave.tab_cargo_inventory_2"), activeTab == SlaveTab.STATISTICS);
            renderTabLabel(graphics, TAB_MANAGEMENT_X, SlaveMessages.text("gui.slaves.slave.tab_management"), activeTab == SlaveTab.MANAGEMENT);
            return;
        }
        renderTabLabel(graphics, TAB_FARMING_X, SlaveMessages.text(workTabLabelKey()), activeTab == SlaveTab.FARMING);
        renderTabLabel(graphics, TAB_STATISTICS_X, SlaveMessages.text("gui.slaves.slave.tab_statistics"), activeTab == SlaveTab.STATISTICS);
        renderTabLabel(graphics, TAB_MANAGEMENT_X, SlaveMessages.text("gui.slaves.slave.tab_management"), activeTab == SlaveTab.MANAGEMENT);
    }

    /**
     * Fits a caption into 60 pixels by scaling, then centres it in the 70-wide tab. A 75-pixel
     * caption gets scale 0.8 and is drawn 60 wide from x + 5; shorter ones keep scale 1. The
     * active tab uses a different color.
     */
    private void renderTabLabel(GuiGraphics graphics, int x, Component label, boolean active) {
        int color = active ? 0xFF1A2A2C : 0xFFB8B8B8;
        int maxTextWidth = TAB_WIDTH - 10;
        int textWidth = font.width(label);
        float scale = textWidth > maxTextWidth ? (float) maxTextWidth / textWidth : 1.0F;
        int scaledWidth = Math.round(textWidth * scale);
        int textX = x + (TAB_WIDTH - scaledWidth) / 2;
        int textY = TAB_Y + 3;

        // Translating before scaling keeps the computed top-left fixed; the pose is popped so
        // later drawing is unaffected.
        graphics.pose().pushPose();
        graphics.pose().translate(textX, textY, 0.0F);
        if (scale < 1.0F) {
            graphics.pose().scale(scale, scale, 1.0F);
        }
        graphics.drawString(font, label, 0, 0, color, false);
        graphics.pose().popPose();
    }

    /**
     * Draws a skill row: label at the left, level right-aligned to the row end, a 6-high bar 11
     * below the top and the XP text 8 below the bar.
     */
    private void renderSkillRow(
            GuiGraphics graphics,
            SlaveEntity slave,
            SlaveSkill skill,
            int x,
            int y
    ) {
        int level = slave.getSkillLevel(skill);
        int xp = slave.getSkillXp(skill);
        int xpRequired = slave.getSkillXpForNextLevel(skill);
        boolean maxed = slave.isSkillMaxed(skill);
        Component skillLabel = skillLabel(slave, skill);
        graphics.drawString(font, skillLabel, x, y, 0xE6DDD2, false);

        Component levelText = SlaveMessages.text("gui.slaves.slave.skill.level", level, SlaveSkill.MAX_LEVEL);
        graphics.drawString(font, levelText, x + STAT_ROW_WIDTH - font.width(levelText), y, 0xA0D8FF, false);

        int barY = y + 11;
        int barWidth = STAT_ROW_WIDTH;
        int barHeight = 6;
        drawXpBar(
                graphics,
                x,
                barY,
                barWidth,
                barHeight,
                maxed ? barWidth : xp,
                maxed ? barWidth : xpRequired
        );

        Component xpText = maxed
                ? SlaveMessages.text("gui.slaves.slave.skill.max_level")
                : SlaveMessages.text("gui.slaves.slave.skill.xp", xp, xpRequired);
        graphics.drawString(font, xpText, x, barY + 8, 0xB8B8B8, false);
    }

    /**
     * Yield bonus is named differently for the CHOVATEL and BUTCHER professions; skillDescription
     * uses the same cases, so both must change together.
     */
    private Component skillLabel(SlaveEntity slave, SlaveSkill skill) {
        if (skill == SlaveSkill.YIELD_BONUS && slave.getProfession() == SlaveProfession.CHOVATEL) {
            return SlaveMessages.text("gui.slaves.slave.skill.shearer");
        }
        if (skill == SlaveSkill.YIELD_BONUS && slave.getProfession() == SlaveProfession.BUTCHER) {
            return SlaveMessages.text("gui.slaves.slave.skill.bigger_drop");
        }
        return SlaveMessages.text(skill.translationKey());
    }

    private Component skillDescription(SlaveEntity slave, SlaveSkill skill) {
        if (skill == SlaveSkill.YIELD_BONUS && slave.getProfession() == SlaveProfession.CHOVATEL) {
            return SlaveMessages.text("gui.slaves.slave.skill.shearer_desc");
        }
        if (skill == SlaveSkill.YIELD_BONUS && slave.getProfession() == SlaveProfession.BUTCHER) {
            return SlaveMessages.text("gui.slaves.slave.skill.bigger_drop_desc");
        }
        return SlaveMessages.text(skill.descriptionTranslationKey());
    }

    /**
     * Draws a track across the full width, then a fill proportional to xp / xpRequired, capped at
     * the width. The product is taken as long so large XP values cannot overflow int. 30 of 120 on
     * a 156 bar fills 39 pixels; a requirement of 0 or less draws only the track.
     */
    private void drawXpBar(
            GuiGraphics graphics,
            int x,
            int y,
            int width,
            int height,
            int xp,
            int xpRequired
    ) {
        graphics.fill(x, y, x + width, y + height, 0xFF1A1716);
        if (xpRequired > 0) {
            int filled = Math.min(width, (int) ((long) xp * width / xpRequired));
            graphics.fill(x, y, x + filled, y + height, 0xFF4CAF50);
        }
    }

    /**
     * Wraps the text to the 194-pixel row width starting at (x, y).
     */
    private void drawWrappedStatus(
            GuiGraphics graphics,
            Component text,
            int x,
            int y,
            int color
    ) {
        graphics.drawWordWrap(font, text, x, y, STAT_ROW_WIDTH, color);
    }
}
