/*
 * Runs the container menu for one slave entity on both server and client. It lays out slots by the
 * slave's profession, copies the slave's settings into a 17-entry ContainerData that the screen
 * reads, and turns button ids into changes on the slave. The constructor adds slots in a fixed
 * order: cargo pages, or seed, food or potion, equipment and personal slots, followed by one or
 * two copies of the player inventory. Every index helper works out its ranges from that same
 * order, so both must change together. The clientTab field is set on the client through
 * setClientTab and on the server through the tab buttons, and it decides which player block and
 * which slave slots a shift-click targets. Button changes reach the client because clickMenuButton
 * calls syncState after most handled buttons.
 */
package cz.bravafen.menu;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.WarriorEquipmentRules;
import cz.bravafen.entity.runner.RunnerStat;
import cz.bravafen.entity.warrior.WarriorOrder;
import cz.bravafen.entity.warrior.WarriorStat;
import cz.bravafen.farming.BeeHarvestMode;
import cz.bravafen.item.WarriorHealingPotions;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModMenus;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlaveMenu extends AbstractContainerMenu {
    /**
     * Button ids shared with the client screen. clickMenuButton maps each one to a single action
     * and returns false for any id outside 0 to 20.
     */
    public static final int BUTTON_TOGGLE_FARMING = 0;
    public static final int BUTTON_TOGGLE_CHUNK_OVERLAY = 1;
    public static final int BUTTON_RECALL_SLAVE = 2;
    public static final int BUTTON_TOGGLE_FOLLOW = 3;
    public static final int BUTTON_RELEASE_SLAVE = 4;
    public static final int BUTTON_TOGGLE_SEED_RESTOCK = 5;
    public static final int BUTTON_TOGGLE_AUTO_PLANTING = 6;
    public static final int BUTTON_TOGGLE_FOOD_RESTOCK = 7;
    public static final int BUTTON_TOGGLE_SEED_LOCK = 8;
    public static final int BUTTON_SELECT_TAB_FARMING = 9;
    public static final int BUTTON_SELECT_TAB_STATISTICS = 10;
    public static final int BUTTON_SELECT_TAB_MANAGEMENT = 11;
    public static final int BUTTON_WARRIOR_ALLOC_STRENGTH = 12;
    public static final int BUTTON_WARRIOR_ALLOC_AGILITY = 13;
    public static final int BUTTON_WARRIOR_ALLOC_VITALITY = 14;
    public static final int BUTTON_WARRIOR_ALLOC_RESISTANCE = 15;
    public static final int BUTTON_WARRIOR_POTION_THRESHOLD_DECREASE = 16;
    public static final int BUTTON_WARRIOR_POTION_THRESHOLD_INCREASE = 17;
    public static final int BUTTON_TOGGLE_BEE_HARVEST_MODE = 18;
    public static final int BUTTON_RUNNER_ALLOC_ENDURANCE = 19;
    public static final int BUTTON_RUNNER_ALLOC_PRODUCTIVITY = 20;
    /**
     * Menu slot indices. Index 1 is the food slot for most professions and the healing potion slot
     * for a warrior, because both names refer to the second slot added by the constructor. In
     * carrier menus, indices 0 and 1 are cargo slots instead.
     */
    public static final int SEED_SLOT_INDEX = 0;
    public static final int FOOD_SLOT_INDEX = 1;
    public static final int WARRIOR_POTION_SLOT_INDEX = 1;
    public static final int WARRIOR_EQUIPMENT_SLOT_INDEX = 2;
    public static final int WARRIOR_EQUIPMENT_SLOT_COUNT = 5;
    public static final int NON_WARRIOR_PERSONAL_INVENTORY_SLOT_INDEX = 2;
    /**
     * Screen pixel positions of the five warrior equipment slots. The armor column shares x 140
     * and steps down 22 pixels per piece.
     */
    public static final int WARRIOR_HELMET_LEFT = 140;
    public static final int WARRIOR_HELMET_TOP = 56;
    public static final int WARRIOR_CHEST_LEFT = 140;
    public static final int WARRIOR_CHEST_TOP = 78;
    public static final int WARRIOR_LEGS_LEFT = 140;
    public static final int WARRIOR_LEGS_TOP = 100;
    public static final int WARRIOR_BOOTS_LEFT = 140;
    public static final int WARRIOR_BOOTS_TOP = 122;
    public static final int WARRIOR_MAINHAND_LEFT = 186;
    public static final int WARRIOR_MAINHAND_TOP = 83;
    public static final int SEED_SLOT_LEFT = 179;
    public static final int SEED_SLOT_TOP = 70;
    public static final int SEED_LOCK_LEFT = 200;
    public static final int SEED_LOCK_TOP = 70;
    public static final int SEED_LOCK_SIZE = 16;
    public static final int FOOD_SLOT_LEFT = 175;
    public static final int FOOD_SLOT_TOP = 65;
    public static final int WARRIOR_POTION_SLOT_LEFT = 186;
    public static final int WARRIOR_POTION_SLOT_TOP = 159;
    public static final int WARRIOR_POTION_THRESHOLD_GAP = 8;
    public static final int WARRIOR_POTION_THRESHOLD_ICON_SIZE = 10;
    /**
     * Personal inventory grid origin. Slots are 22 pixels apart in both directions.
     */
    public static final int PERSONAL_INVENTORY_LEFT = 19;
    public static final int PERSONAL_INVENTORY_TOP = 58;
    public static final int PERSONAL_INVENTORY_SLOT_STEP = 22;
    public static final int WARRIOR_PLAYER_INVENTORY_LEFT = 19;
    public static final int WARRIOR_PLAYER_INVENTORY_TOP = 158;
    public static final int WARRIOR_HOTBAR_TOP = 232;
    public static final int WARRIOR_PLAYER_SLOT_STEP = 22;
    public static final int MANAGEMENT_PLAYER_INVENTORY_LEFT = 19;
    public static final int MANAGEMENT_PLAYER_INVENTORY_TOP = 210;
    public static final int MANAGEMENT_HOTBAR_TOP = 289;
    public static final int MANAGEMENT_PLAYER_SLOT_STEP = 22;
    public static final int DEFAULT_PLAYER_INVENTORY_TOP = 219;
    public static final int DEFAULT_HOTBAR_TOP = 276;
    public static final int PLAYER_INVENTORY_SLOT_LEFT = 39;
    public static final int PLAYER_INVENTORY_SLOT_STEP = 17;
    /**
     * Tab ids held in clientTab. syncState also writes the same value into data entry 14.
     */
    public static final int CLIENT_TAB_FARMING = 0;
    public static final int CLIENT_TAB_STATISTICS = 1;
    public static final int CLIENT_TAB_MANAGEMENT = 2;
    public static final int CARGO_INVENTORY_LEFT = 19;
    public static final int CARGO_COLUMNS = 9;
    public static final int CARGO_ROWS = 6;
    public static final int CARGO_SLOT_STEP = 22;
    public static final int CARGO_PLAYER_INVENTORY_LEFT = 19;
    /**
     * Top pixel of each of the six cargo rows. The x position comes from CARGO_INVENTORY_LEFT plus
     * column times CARGO_SLOT_STEP.
     */
    public static final int[] CARGO_INVENTORY_ROW_TOPS = {61, 83, 105, 127, 149, 171};
    /**
     * Three main rows and then the hotbar row, with a 31-pixel gap before the hotbar (257 to 288)
     * instead of 22.
     */
    public static final int[] CARGO_PLAYER_ROW_TOPS = {213, 235, 257, 288};
    public static final int CARGO_SETTINGS_TEXTURE_HEIGHT = 120;
    public static final int CARGO_TEXTURE_HEIGHT = 320;
    private static final int PLAYER_INVENTORY_LEFT = 39;
    private static final int PLAYER_INVENTORY_TOP = 219;
    private static final int HOTBAR_TOP = 276;

    private final SlaveEntity slave;
    /**
     * Synced values read by the getters. Entry 0 is farming, 1 to 3 are the work chunk flag, x and
     * z, and 4 to 7 are the storage module flag, x, y and z. Entry 8 is the overlay, 9 is the
     * follow flag or warrior order ordinal, and 10 to 13 are the restock, planting, food restock
     * and seed lock flags. Entry 14 is the tab, 15 the butcher or potion threshold, and 16 the bee
     * mode.
     */
    private final ContainerData data;
    /**
     * Starts on the farming tab on both sides. Client and server keep separate copies, which the
     * tab buttons keep in line.
     */
    private int clientTab = CLIENT_TAB_FARMING;
    private static final int SLOT_SIZE = 16;
    private static final int SLOT_GAP = 1;
    private static final int SLOT_STEP = SLOT_SIZE + SLOT_GAP;

    /**
     * Builds the slot list for the slave's profession, registers the data entries and, on the
     * server, tells the slave it is being viewed before pushing the first full state.
     */
    public SlaveMenu(int containerId, Inventory playerInventory, SlaveEntity slave) {
        super(ModMenus.SLAVE_MENU.get(), containerId);
        this.slave = slave;
        // Holds 17 entries, one for each index syncState writes (0 to 16).
        this.data = new SimpleContainerData(17);
        // The order of slots here fixes every menu index. A carrier gets 108 cargo slots on two
        // 54-slot pages, then two 36-slot player blocks at 108 and 144. Every other profession
        // gets seed at 0, food or potion at 1, a warrior's five equipment slots at 2 to 6, then 36
        // personal slots and the player blocks.
        if (usesCargoInventoryGui()) {
            this.addCargoInventorySlots(slave);
            this.addCargoPlayerInventorySlots(playerInventory);
        } else {
            this.addSlot(new SlaveMenuSlots.SeedSlot(this, slave, slave.getSeedInventory(), SEED_SLOT_LEFT, SEED_SLOT_TOP));
            if (this.usesWarriorInventoryGui()) {
                this.addSlot(new SlaveMenuSlots.WarriorHealingPotionSlot(this, slave, slave.getWarriorPotionInventory(), WARRIOR_POTION_SLOT_LEFT, WARRIOR_POTION_SLOT_TOP));
            } else {
                this.addSlot(new SlaveMenuSlots.FoodSlot(this, slave, slave.getFoodInventory(), FOOD_SLOT_LEFT, FOOD_SLOT_TOP));
            }
            if (this.usesWarriorInventoryGui()) {
                this.addWarriorEquipmentSlots(slave);
            }
            this.addPersonalInventorySlots(slave);
            this.addPlayerInventorySlots(playerInventory);
        }

        this.addDataSlots(this.data);
        // On the client, only the farming flag is filled in, from the client's copy of the slave,
        // so it has a value before synced data arrives. The server registers the viewer and then
        // pushes every entry.
        if (playerInventory.player.level().isClientSide()) {
            this.data.set(0, slave.isFarmingEnabled() ? 1 : 0);
        } else {
            slave.onMenuOpenedBy(playerInventory.player);
            this.syncState();
        }
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Close notification runs only on the server, pairing with onMenuOpenedBy in the
        // constructor.
        if (!player.level().isClientSide()) {
            this.slave.onMenuClosedBy(player);
        }
    }

    public SlaveEntity getSlave() {
        return this.slave;
    }

    /**
     * Each layout check reads the slave's profession on every call. The index helpers therefore
     * assume it still matches the profession the slots were built for.
     */
    public boolean usesWarriorInventoryGui() {
        return this.slave.getProfession() == SlaveProfession.WARRIOR;
    }

    public boolean usesCargoInventoryGui() {
        return this.slave.getProfession() == SlaveProfession.CARRIER;
    }

    public boolean usesKeeperGui() {
        return this.slave.getProfession() == SlaveProfession.CHOVATEL;
    }

    public boolean usesButcherGui() {
        return this.slave.getProfession() == SlaveProfession.BUTCHER;
    }

    public boolean usesRunnerGui() {
        return this.slave.getProfession() == SlaveProfession.RUNNER;
    }

    /**
     * Carrier gives 108, the first index after both cargo pages; carrier menus have no personal
     * slots, so this equals the player start. Warrior gives 2 + 5 = 7, and every other profession
     * gives 2.
     */
    public int personalInventorySlotIndex() {
        if (this.usesCargoInventoryGui()) {
            return 54 + 54;
        }
        return this.usesWarriorInventoryGui() ? WARRIOR_EQUIPMENT_SLOT_INDEX + WARRIOR_EQUIPMENT_SLOT_COUNT : NON_WARRIOR_PERSONAL_INVENTORY_SLOT_INDEX;
    }

    /**
     * The personal inventory spans 36 slots, so the first player block starts at 43 for a warrior
     * and at 38 for other non-carriers. For a carrier it is 108.
     */
    public int playerInventorySlotIndex() {
        if (this.usesCargoInventoryGui()) {
            return 54 + 54;
        }
        return this.personalInventorySlotIndex() + 36;
    }

    /**
     * Start of a carrier's second player block: 108 + 36 = 144. Other professions get -1.
     */
    public int cargoInventoryTwoPlayerInventorySlotIndex() {
        return this.usesCargoInventoryGui() ? 54 + 54 + 36 : -1;
    }

    /**
     * Start of a warrior's second player block, used on the management tab: 43 + 36 = 79. Other
     * professions get -1.
     */
    public int managementPlayerInventorySlotIndex() {
        return this.usesWarriorInventoryGui() ? this.playerInventorySlotIndex() + 36 : -1;
    }

    /**
     * Keeper menus count one 36-slot player block. Other non-carrier menus, warriors among them,
     * count two blocks, hence 72.
     */
    public int slotCount() {
        // Carrier total: 144 + 36 = 180 slots.
        if (this.usesCargoInventoryGui()) {
            return this.cargoInventoryTwoPlayerInventorySlotIndex() + 36;
        }
        // Keeper: 38 + 36 = 74. Warrior: 43 + 72 = 115. Others: 38 + 72 = 110.
        return this.usesKeeperGui()
                ? this.playerInventorySlotIndex() + 36
                : this.playerInventorySlotIndex() + 72;
    }

    /**
     * Covers every copy of the player inventory, not only the block shown on the current tab.
     */
    public boolean isPlayerInventorySlot(int index) {
        return index >= this.playerInventorySlotIndex() && index < this.slotCount();
    }

    /**
     * Chooses which player block slave-side shift-clicks move into for the current tab; -1 means
     * no block is shown. Runners never get one. A carrier uses block one on the farming tab and
     * block two on statistics, and a warrior uses 79 on management and 43 otherwise. All other
     * professions use the first block on every tab.
     */
    public int activePlayerInventorySlotIndex() {
        if (this.usesRunnerGui()) {
            return -1;
        }
        if (this.usesCargoInventoryGui()) {
            if (this.clientTab == CLIENT_TAB_FARMING) {
                return this.playerInventorySlotIndex();
            }
            if (this.clientTab == CLIENT_TAB_STATISTICS) {
                return this.cargoInventoryTwoPlayerInventorySlotIndex();
            }
            return -1;
        }
        if (!this.usesWarriorInventoryGui()) {
            return this.playerInventorySlotIndex();
        }
        return this.clientTab == CLIENT_TAB_MANAGEMENT
                ? this.managementPlayerInventorySlotIndex()
                : this.playerInventorySlotIndex();
    }

    /**
     * End is exclusive, and a -1 start passes through unchanged so callers can test either value.
     */
    public int activePlayerInventorySlotEnd() {
        int start = this.activePlayerInventorySlotIndex();
        return start < 0 ? start : start + 36;
    }

    /**
     * Finds which duplicated player block an index belongs to. Carrier: 144 and above is the
     * second block. Others but the keeper: 36 past the first block (79 for a warrior, 74 for the
     * rest) is the second block.
     */
    private int playerInventoryBlockStart(int index) {
        if (this.usesCargoInventoryGui()) {
            if (index >= this.cargoInventoryTwoPlayerInventorySlotIndex()) {
                return this.cargoInventoryTwoPlayerInventorySlotIndex();
            }
            return this.playerInventorySlotIndex();
        }
        // A keeper has only one block, so every player index maps to it even past 36 slots in.
        if (!this.usesKeeperGui() && index >= this.playerInventorySlotIndex() + 36) {
            return this.playerInventorySlotIndex() + 36;
        }
        return this.playerInventorySlotIndex();
    }

    /**
     * Both cargo pages, indices 0 to 107. Always false unless the slave is a carrier.
     */
    public boolean isCargoInventorySlot(int index) {
        return this.usesCargoInventoryGui() && index >= 0 && index < 54 + 54;
    }

    public boolean isCargoInventoryPageOneSlot(int index) {
        return this.isCargoInventorySlot(index) && index < 54;
    }

    public boolean isCargoInventoryPageTwoSlot(int index) {
        return this.isCargoInventorySlot(index) && index >= 54;
    }

    /**
     * Page one (0 to 53) on the farming tab, page two (54 to 107) on statistics, and -1 on any tab
     * that hides cargo.
     */
    public int activeCargoInventorySlotStart() {
        if (!this.showsCargoInventoryTab()) {
            return -1;
        }
        return this.clientTab == CLIENT_TAB_FARMING ? 0 : 54;
    }

    public int activeCargoInventorySlotEnd() {
        int start = this.activeCargoInventorySlotStart();
        return start < 0 ? start : start + 54;
    }

    /**
     * Menu indices 2 to 6, in the order head, chest, legs, feet, main hand, as added by
     * addWarriorEquipmentSlots.
     */
    public boolean isWarriorEquipmentSlot(int index) {
        return this.usesWarriorInventoryGui() && index >= WARRIOR_EQUIPMENT_SLOT_INDEX && index < WARRIOR_EQUIPMENT_SLOT_INDEX + WARRIOR_EQUIPMENT_SLOT_COUNT;
    }

    public boolean isWarriorPotionSlot(int index) {
        return this.usesWarriorInventoryGui() && index == WARRIOR_POTION_SLOT_INDEX;
    }

    /**
     * Equipment and potion slots both sit on the management tab, so these two checks always agree.
     */
    boolean showsWarriorEquipmentTab() {
        return this.usesWarriorInventoryGui() && this.clientTab == CLIENT_TAB_MANAGEMENT;
    }

    boolean showsWarriorPotionTab() {
        return this.usesWarriorInventoryGui() && this.clientTab == CLIENT_TAB_MANAGEMENT;
    }

    /**
     * Entry 15 holds a different value per profession (see syncState), so this and
     * getButcherPopulationThreshold return the same number.
     */
    public int getWarriorPotionThresholdPercent() {
        return this.data.get(15);
    }

    public int getButcherPopulationThreshold() {
        return this.data.get(15);
    }

    public void setClientTab(int clientTab) {
        this.clientTab = clientTab;
    }

    int getClientTab() {
        return this.clientTab;
    }

    /**
     * Player inventory visibility per tab: never for a runner, management only for a keeper,
     * farming and statistics for a carrier, and farming and management for warriors and everyone
     * else.
     */
    boolean showsPlayerInventoryTab() {
        if (this.usesRunnerGui()) {
            return false;
        }
        if (this.usesKeeperGui()) {
            return this.clientTab == CLIENT_TAB_MANAGEMENT;
        }
        if (this.usesCargoInventoryGui()) {
            return this.clientTab == CLIENT_TAB_FARMING || this.clientTab == CLIENT_TAB_STATISTICS;
        }
        if (this.usesWarriorInventoryGui()) {
            return this.clientTab == CLIENT_TAB_FARMING || this.clientTab == CLIENT_TAB_MANAGEMENT;
        }
        return this.clientTab == CLIENT_TAB_FARMING || this.clientTab == CLIENT_TAB_MANAGEMENT;
    }

    boolean showsCargoInventoryTab() {
        return this.usesCargoInventoryGui()
                && (this.clientTab == CLIENT_TAB_FARMING || this.clientTab == CLIENT_TAB_STATISTICS);
    }

    /**
     * The personal slots are shift-click targets only for a warrior on the farming tab.
     */
    boolean showsPersonalInventoryTab() {
        return this.usesWarriorInventoryGui() && this.clientTab == CLIENT_TAB_FARMING;
    }

    public boolean isFarmingEnabled() {
        return this.data.get(0) == 1;
    }

    public boolean hasWorkChunk() {
        return this.data.get(1) == 1;
    }

    public int getWorkChunkX() {
        return this.data.get(2);
    }

    public int getWorkChunkZ() {
        return this.data.get(3);
    }

    public boolean hasLinkedStorageModule() {
        return this.data.get(4) == 1;
    }

    /**
     * Position of the linked storage module, with 0 in place of Integer.MIN_VALUE (see
     * BlockPosHelper).
     */
    public int getLinkedStorageModuleX() {
        return this.data.get(5);
    }

    public int getLinkedStorageModuleY() {
        return this.data.get(6);
    }

    public int getLinkedStorageModuleZ() {
        return this.data.get(7);
    }

    /**
     * Older names that forward to the storage module getters.
     */
    @Deprecated
    public boolean hasLinkedChest() {
        return this.hasLinkedStorageModule();
    }

    @Deprecated
    public int getLinkedChestX() {
        return this.getLinkedStorageModuleX();
    }

    @Deprecated
    public int getLinkedChestY() {
        return this.getLinkedStorageModuleY();
    }

    @Deprecated
    public int getLinkedChestZ() {
        return this.getLinkedStorageModuleZ();
    }

    public boolean isWorkChunkVisible() {
        return this.data.get(8) == 1;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        // stack is the slot's live stack, and moveItemStackTo shrinks it in place. carried keeps
        // the starting count for the final comparison and return value.
        ItemStack stack = slot.getItem();
        ItemStack carried = stack.copy();

        // With no active player block the range collapses to 0 to 0, so every move into it fails
        // and slave slots keep their items.
        int activePlayerStart = this.activePlayerInventorySlotIndex();
        int activePlayerEnd = this.activePlayerInventorySlotEnd();
        if (activePlayerStart < 0) {
            activePlayerStart = 0;
            activePlayerEnd = 0;
        }

        // Index 1 is both FOOD_SLOT_INDEX and WARRIOR_POTION_SLOT_INDEX, so the food slot and a
        // warrior's potion slot both land here, as do cargo indices 0 and 1 for a carrier. Reverse
        // order fills the active block from its last hotbar slot backwards.
        if (index == SEED_SLOT_INDEX || index == FOOD_SLOT_INDEX || this.usesWarriorInventoryGui() && index == WARRIOR_POTION_SLOT_INDEX) {
            // A locked seed slot always keeps one item behind.
            if (index == SEED_SLOT_INDEX && this.slave.isSeedSlotLocked()) {
                // Example: with the lock on and 10 seeds, toMove holds 9. If the player block
                // takes 6, toMove keeps 3 and the slot becomes 1 + 3 = 4. With one seed or fewer
                // nothing moves.
                int reserve = 1;
                if (stack.getCount() <= reserve) {
                    return ItemStack.EMPTY;
                }

                ItemStack toMove = stack.copyWithCount(stack.getCount() - reserve);
                if (!this.moveItemStackTo(toMove, activePlayerStart, activePlayerEnd, true)) {
                    return ItemStack.EMPTY;
                }

                // The slot is rebuilt from the reserve plus whatever toMove could not place,
                // because toMove is a separate copy and stack was never shrunk.
                slot.set(stack.copyWithCount(reserve + toMove.getCount()));
                slot.setChanged();
                slot.onTake(player, toMove);
                return toMove;
            }

            if (!this.moveItemStackTo(stack, activePlayerStart, activePlayerEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else if (this.isWarriorEquipmentSlot(index)) {
            if (!this.moveItemStackTo(stack, activePlayerStart, activePlayerEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else if (this.isCargoInventorySlot(index)) {
            if (!this.moveItemStackTo(stack, activePlayerStart, activePlayerEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else if (this.isPersonalInventorySlot(index)) {
            if (!this.moveItemStackTo(stack, activePlayerStart, activePlayerEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else if (this.isPlayerInventorySlot(index)) {
            if (this.usesCargoInventoryGui()) {
                // Targets only the cargo page matching the current tab, in forward order.
                if (this.showsCargoInventoryTab()) {
                    int cargoStart = this.activeCargoInventorySlotStart();
                    int cargoEnd = this.activeCargoInventorySlotEnd();
                    this.moveItemStackTo(stack, cargoStart, cargoEnd, false);
                }
            } else if (this.usesWarriorInventoryGui()) {
                // A warrior on the management tab tries equipment first, then the potion slot for
                // healing potions. On the farming tab the 36 personal slots are tried instead.
                if (this.showsWarriorEquipmentTab()) {
                    this.tryMoveIntoWarriorEquipment(stack);
                }
                if (this.showsWarriorPotionTab() && WarriorHealingPotions.isHealingPotion(stack)) {
                    this.moveItemStackTo(stack, WARRIOR_POTION_SLOT_INDEX, WARRIOR_POTION_SLOT_INDEX + 1, false);
                }
                if (this.showsPersonalInventoryTab()) {
                    this.moveItemStackTo(
                            stack,
                            this.personalInventorySlotIndex(),
                            this.personalInventorySlotIndex() + 36,
                            false
                    );
                }
            } else if (this.slave.canUseAsFeed(stack)) {
                // Items the slave accepts as feed also go into slot 0, and this check runs before
                // the seed check.
                this.moveItemStackTo(stack, SEED_SLOT_INDEX, SEED_SLOT_INDEX + 1, false);
            } else if (this.slave.canUseAsSeed(stack)) {
                this.moveItemStackTo(stack, SEED_SLOT_INDEX, SEED_SLOT_INDEX + 1, false);
            } else if (this.slave.canUseAsFood(stack)) {
                // Only items that are neither feed nor seed reach the food check.
                this.moveItemStackTo(stack, FOOD_SLOT_INDEX, FOOD_SLOT_INDEX + 1, false);
            }

            // Leftovers move between the 27 main slots and the 9 hotbar slots of the block that
            // was clicked, so the other copy of the same inventory is never a target.
            if (!stack.isEmpty()) {
                int blockStart = this.playerInventoryBlockStart(index);
                // Each block lists 27 main slots and then 9 hotbar slots, so the hotbar starts 27
                // in. Example: a warrior's index 50 belongs to the block at 43, whose hotbar runs
                // from 70 to 78.
                int blockHotbarStart = blockStart + 27;
                int blockEnd = blockStart + 36;
                if (index >= blockStart && index < blockHotbarStart) {
                    // From the main area, the hotbar is tried first, then main slots before and
                    // after the clicked one, which skips its own slot. The chain stops at the
                    // first call that moves anything.
                    if (!this.moveItemStackTo(stack, blockHotbarStart, blockEnd, false)
                            && !this.moveItemStackTo(stack, blockStart, index, false)
                            && !this.moveItemStackTo(stack, index + 1, blockHotbarStart, false)) {
                        return ItemStack.EMPTY;
                    }
                } else if (index >= blockHotbarStart && index < blockEnd) {
                    // From the hotbar, items go into the block's main area only.
                    if (!this.moveItemStackTo(stack, blockStart, blockHotbarStart, false)) {
                        return ItemStack.EMPTY;
                    }
                }
            }
        } else {
            // Index outside every known range.
            return ItemStack.EMPTY;
        }

        // An emptied slot is replaced by EMPTY; otherwise setChanged records the reduced count.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // An unchanged count means nothing moved, and the empty result ends the repeat loop in
        // AbstractContainerMenu.
        if (stack.getCount() == carried.getCount()) {
            return ItemStack.EMPTY;
        }

        // Returns the copy taken before the move.
        slot.onTake(player, stack);
        return carried;
    }

    /**
     * Carrier menus have no personal slots. personalInventorySlotIndex returns 108 for them, which
     * must not count as personal.
     */
    private boolean isPersonalInventorySlot(int index) {
        if (this.usesCargoInventoryGui()) {
            return false;
        }
        return index >= this.personalInventorySlotIndex()
                && index < this.personalInventorySlotIndex() + 36;
    }

    /**
     * Page one and then page two, giving menu indices 0 to 53 and 54 to 107 at identical screen
     * positions. The boolean tells each slot which page it belongs to.
     */
    private void addCargoInventorySlots(SlaveEntity slave) {
        this.addCargoInventorySlots(slave, true);
        this.addCargoInventorySlots(slave, false);
    }

    private void addCargoInventorySlots(SlaveEntity slave, boolean inventoryOneLayout) {
        // Page two maps onto cargo container indices 54 to 107. Example: row 2, column 3 of page
        // two is slotIndex 21, container index 75, at x 19 + 66 = 85 and y 105.
        int containerOffset = inventoryOneLayout ? 0 : 54;
        int slotIndex = 0;
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new SlaveMenuSlots.CargoInventorySlot(
                        this,
                        slave,
                        slave.getCargoInventory(),
                        containerOffset + slotIndex,
                        CARGO_INVENTORY_LEFT + column * CARGO_SLOT_STEP,
                        CARGO_INVENTORY_ROW_TOPS[row],
                        inventoryOneLayout
                ));
                slotIndex++;
            }
        }
    }

    /**
     * Two identical player blocks at the same positions, menu indices 108 to 143 and 144 to 179,
     * one for each cargo page.
     */
    private void addCargoPlayerInventorySlots(Inventory playerInventory) {
        this.addCargoPlayerInventorySlots(playerInventory, true);
        this.addCargoPlayerInventorySlots(playerInventory, false);
    }

    private void addCargoPlayerInventorySlots(Inventory playerInventory, boolean inventoryOneLayout) {
        // Main rows cover player inventory indices 9 to 35 (row 1, column 0 is index 18), and the
        // last row covers hotbar indices 0 to 8. This matches the 27-then-9 split that
        // quickMoveStack relies on.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new SlaveMenuSlots.CargoTabPlayerSlot(
                        this,
                        playerInventory,
                        column + row * 9 + 9,
                        CARGO_PLAYER_INVENTORY_LEFT + column * CARGO_SLOT_STEP,
                        CARGO_PLAYER_ROW_TOPS[row],
                        inventoryOneLayout
                ));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new SlaveMenuSlots.CargoTabPlayerSlot(
                    this,
                    playerInventory,
                    column,
                    CARGO_PLAYER_INVENTORY_LEFT + column * CARGO_SLOT_STEP,
                    CARGO_PLAYER_ROW_TOPS[3],
                    inventoryOneLayout
            ));
        }
    }

    /**
     * Tries each armor slot and then the main hand, in order. It inserts only into empty equipment
     * that WarriorEquipmentRules accepts for this item, so a shift-click never replaces worn gear,
     * and it stops once the stack is used up.
     */
    private void tryMoveIntoWarriorEquipment(ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        for (EquipmentSlot equipmentSlot : new EquipmentSlot[]{
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET,
                EquipmentSlot.MAINHAND
        }) {
            if (stack.isEmpty()) {
                return;
            }
            if (!WarriorEquipmentRules.acceptsInSlot(stack, equipmentSlot, this.slave)) {
                continue;
            }
            ItemStack equipped = this.slave.getEquippedItem(equipmentSlot);
            if (equipped.isEmpty()) {
                int menuIndex = warriorEquipmentMenuIndex(equipmentSlot);
                this.moveItemStackTo(stack, menuIndex, menuIndex + 1, false);
            }
        }
    }

    /**
     * Maps an equipment slot to its menu index, 2 for HEAD up to 6 for MAINHAND, matching the add
     * order in addWarriorEquipmentSlots. The loop above passes only these five.
     */
    private int warriorEquipmentMenuIndex(EquipmentSlot equipmentSlot) {
        return WARRIOR_EQUIPMENT_SLOT_INDEX + switch (equipmentSlot) {
            case HEAD -> 0;
            case CHEST -> 1;
            case LEGS -> 2;
            case FEET -> 3;
            case MAINHAND -> 4;
            default -> -1;
        };
    }

    /**
     * The order here fixes menu indices 2 to 6.
     */
    private void addWarriorEquipmentSlots(SlaveEntity slave) {
        this.addSlot(new SlaveMenuSlots.WarriorEquipmentSlot(this, slave, EquipmentSlot.HEAD, WARRIOR_HELMET_LEFT, WARRIOR_HELMET_TOP));
        this.addSlot(new SlaveMenuSlots.WarriorEquipmentSlot(this, slave, EquipmentSlot.CHEST, WARRIOR_CHEST_LEFT, WARRIOR_CHEST_TOP));
        this.addSlot(new SlaveMenuSlots.WarriorEquipmentSlot(this, slave, EquipmentSlot.LEGS, WARRIOR_LEGS_LEFT, WARRIOR_LEGS_TOP));
        this.addSlot(new SlaveMenuSlots.WarriorEquipmentSlot(this, slave, EquipmentSlot.FEET, WARRIOR_BOOTS_LEFT, WARRIOR_BOOTS_TOP));
        this.addSlot(new SlaveMenuSlots.WarriorEquipmentSlot(this, slave, EquipmentSlot.MAINHAND, WARRIOR_MAINHAND_LEFT, WARRIOR_MAINHAND_TOP));
    }

    /**
     * Personal container indices 0 to 26 fill three rows, then 27 to 35 form a fourth row one step
     * lower. Unlike the player hotbar, there is no extra gap before the fourth row.
     */
    private void addPersonalInventorySlots(SlaveEntity slave) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new SlaveMenuSlots.PersonalInventorySlot(
                        this,
                        slave,
                        slave.getPersonalInventory(),
                        column + row * 9,
                        PERSONAL_INVENTORY_LEFT + column * PERSONAL_INVENTORY_SLOT_STEP,
                        PERSONAL_INVENTORY_TOP + row * PERSONAL_INVENTORY_SLOT_STEP));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new SlaveMenuSlots.PersonalInventorySlot(
                    this,
                    slave,
                    slave.getPersonalInventory(),
                    27 + column,
                    PERSONAL_INVENTORY_LEFT + column * PERSONAL_INVENTORY_SLOT_STEP,
                    PERSONAL_INVENTORY_TOP + 3 * PERSONAL_INVENTORY_SLOT_STEP));
        }
    }

    /**
     * Entry 9 holds a warrior order ordinal for warriors and a 0/1 flag for everyone else. A
     * warrior therefore counts as following only under the FOLLOW order.
     */
    public boolean isFollowingPlayer() {
        if (this.usesWarriorInventoryGui()) {
            return this.getWarriorOrder() == WarriorOrder.FOLLOW;
        }
        return this.data.get(9) == 1;
    }

    public WarriorOrder getWarriorOrder() {
        return WarriorOrder.fromOrdinal(this.data.get(9));
    }

    public boolean isAutoSeedRestock() {
        return this.data.get(10) == 1;
    }

    public boolean isAutoPlanting() {
        return this.data.get(11) == 1;
    }

    public boolean isAutoFoodRestock() {
        return this.data.get(12) == 1;
    }

    public boolean isSeedSlotLocked() {
        return this.data.get(13) == 1;
    }

    public BeeHarvestMode getBeeHarvestMode() {
        return BeeHarvestMode.fromId(this.data.get(16));
    }

    /**
     * The menu closes when the slave dies, is released, stops allowing this player, or is 8 blocks
     * or more away (64 is 8 squared).
     */
    @Override
    public boolean stillValid(Player player) {
        return this.slave.isAlive()
                && !this.slave.isReleased()
                && this.slave.canManageMenu(player)
                && this.slave.distanceToSqr(player) < 64.0D;
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // The permission check runs only on the server. On the client the method changes nothing
        // and returns true.
        if (!player.level().isClientSide && !this.slave.canManageMenu(player)) {
            return false;
        }

        if (!player.level().isClientSide) {
            switch (buttonId) {
                case BUTTON_TOGGLE_FARMING -> this.slave.setFarmingEnabled(!this.slave.isFarmingEnabled(), player);
                case BUTTON_TOGGLE_CHUNK_OVERLAY -> this.slave.setWorkChunkVisible(!this.slave.isWorkChunkVisible());
                // Recall returns the recall result directly and skips syncState.
                case BUTTON_RECALL_SLAVE -> {
                    if (player instanceof ServerPlayer serverPlayer && this.slave.tryRecallIntoCollar(serverPlayer)) {
                        return true;
                    }
                    return false;
                }
                // Shared follow button: warriors cycle through their orders and others toggle
                // following. A player that is not a ServerPlayer changes nothing, though the state
                // still syncs.
                case BUTTON_TOGGLE_FOLLOW -> {
                    if (player instanceof ServerPlayer serverPlayer) {
                        if (this.usesWarriorInventoryGui()) {
                            this.slave.cycleWarriorOrder(serverPlayer);
                        } else {
                            this.slave.toggleFollow(serverPlayer);
                        }
                    }
                }
                // Release closes the menu at once and returns before syncState.
                case BUTTON_RELEASE_SLAVE -> {
                    this.slave.beginRelease(player);
                    if (player instanceof ServerPlayer serverPlayer) {
                        serverPlayer.closeContainer();
                    }
                    return true;
                }
                case BUTTON_TOGGLE_SEED_RESTOCK -> this.slave.setAutoSeedRestock(!this.slave.isAutoSeedRestock());
                case BUTTON_TOGGLE_AUTO_PLANTING -> this.slave.setAutoPlanting(!this.slave.isAutoPlanting());
                case BUTTON_TOGGLE_FOOD_RESTOCK -> this.slave.setAutoFoodRestock(!this.slave.isAutoFoodRestock());
                case BUTTON_TOGGLE_SEED_LOCK -> this.slave.setSeedSlotLocked(!this.slave.isSeedSlotLocked());
                // Tab buttons update only the server's clientTab, so server-side quickMoveStack
                // uses the same ranges as the client screen. syncState then copies the tab into
                // entry 14.
                case BUTTON_SELECT_TAB_FARMING -> this.clientTab = CLIENT_TAB_FARMING;
                case BUTTON_SELECT_TAB_STATISTICS -> this.clientTab = CLIENT_TAB_STATISTICS;
                case BUTTON_SELECT_TAB_MANAGEMENT -> this.clientTab = CLIENT_TAB_MANAGEMENT;
                case BUTTON_WARRIOR_ALLOC_STRENGTH -> this.slave.allocateWarriorStatPoint(WarriorStat.STRENGTH);
                case BUTTON_WARRIOR_ALLOC_AGILITY -> this.slave.allocateWarriorStatPoint(WarriorStat.AGILITY);
                case BUTTON_WARRIOR_ALLOC_VITALITY -> this.slave.allocateWarriorStatPoint(WarriorStat.VITALITY);
                case BUTTON_WARRIOR_ALLOC_RESISTANCE -> this.slave.allocateWarriorStatPoint(WarriorStat.RESISTANCE);
                // Threshold buttons are shared. A butcher's population threshold moves by 1, while
                // any other profession's potion threshold moves by 5 percent.
                case BUTTON_WARRIOR_POTION_THRESHOLD_DECREASE -> {
                    if (this.slave.getProfession() == SlaveProfession.BUTCHER) {
                        this.slave.adjustButcherPopulationThreshold(-1);
                    } else {
                        this.slave.adjustWarriorPotionThreshold(-5);
                    }
                }
                case BUTTON_WARRIOR_POTION_THRESHOLD_INCREASE -> {
                    if (this.slave.getProfession() == SlaveProfession.BUTCHER) {
                        this.slave.adjustButcherPopulationThreshold(1);
                    } else {
                        this.slave.adjustWarriorPotionThreshold(5);
                    }
                }
                case BUTTON_TOGGLE_BEE_HARVEST_MODE -> {
                    // Only a CHOVATEL slave, the profession usesKeeperGui checks, cycles the mode.
                    // Every other profession still gets a sync.
                    if (this.slave.getProfession() == SlaveProfession.CHOVATEL) {
                        this.slave.cycleBeeHarvestMode();
                    }
                }
                case BUTTON_RUNNER_ALLOC_ENDURANCE -> this.slave.allocateRunnerStatPoint(RunnerStat.ENDURANCE);
                case BUTTON_RUNNER_ALLOC_PRODUCTIVITY -> this.slave.allocateRunnerStatPoint(RunnerStat.PRODUCTIVITY);
                // Unknown ids return false without syncing.
                default -> {
                    return false;
                }
            }
            this.syncState();
        }

        return true;
    }

    /**
     * Copies the slave's current values into the data entries. Vanilla sends changed entries to
     * the client, where the getters read them. Called on open and after button actions.
     */
    public void syncState() {
        this.data.set(0, this.slave.isFarmingEnabled() ? 1 : 0);
        this.data.set(1, this.slave.hasWorkChunk() ? 1 : 0);
        this.data.set(2, this.slave.getWorkChunkX());
        this.data.set(3, this.slave.getWorkChunkZ());
        // The storage module position goes through BlockPosHelper, which turns Integer.MIN_VALUE
        // coordinates into 0.
        BlockPosHelper storageTerminal = new BlockPosHelper(this.slave);
        this.data.set(4, storageTerminal.hasBlock() ? 1 : 0);
        this.data.set(5, storageTerminal.x());
        this.data.set(6, storageTerminal.y());
        this.data.set(7, storageTerminal.z());
        this.data.set(8, this.slave.isWorkChunkVisible() ? 1 : 0);
        // The layout of entry 9 depends on profession, and isFollowingPlayer and getWarriorOrder
        // read it to match.
        if (this.usesWarriorInventoryGui()) {
            this.data.set(9, this.slave.getWarriorOrder().ordinal());
        } else {
            this.data.set(9, this.slave.isFollowingPlayer() ? 1 : 0);
        }
        this.data.set(10, this.slave.isAutoSeedRestock() ? 1 : 0);
        this.data.set(11, this.slave.isAutoPlanting() ? 1 : 0);
        this.data.set(12, this.slave.isAutoFoodRestock() ? 1 : 0);
        this.data.set(13, this.slave.isSeedSlotLocked() ? 1 : 0);
        // This is the server's copy of the tab.
        this.data.set(14, this.clientTab);
        // Entry 15 is shared. A butcher stores its population threshold and every other profession
        // stores the potion percent.
        if (this.usesButcherGui()) {
            this.data.set(15, this.slave.getButcherPopulationThreshold());
        } else {
            this.data.set(15, this.slave.getWarriorPotionUseThresholdPercent());
        }
        this.data.set(16, this.slave.getBeeHarvestMode().ordinal());
    }

    /**
     * Warrior: block one at the warrior layout (43 to 78) and block two at the management layout
     * (79 to 114). Keeper: one management block. Others: two blocks at identical management
     * positions with opposite flags. Block counts must agree with slotCount.
     */
    private void addPlayerInventorySlots(Inventory playerInventory) {
        if (this.usesWarriorInventoryGui()) {
            this.addPlayerInventorySlots(
                    playerInventory,
                    WARRIOR_PLAYER_INVENTORY_LEFT,
                    WARRIOR_PLAYER_INVENTORY_TOP,
                    WARRIOR_HOTBAR_TOP,
                    WARRIOR_PLAYER_SLOT_STEP,
                    true
            );
            this.addPlayerInventorySlots(
                    playerInventory,
                    MANAGEMENT_PLAYER_INVENTORY_LEFT,
                    MANAGEMENT_PLAYER_INVENTORY_TOP,
                    MANAGEMENT_HOTBAR_TOP,
                    MANAGEMENT_PLAYER_SLOT_STEP,
                    false
            );
            return;
        }
        if (this.usesKeeperGui()) {
            this.addPlayerInventorySlots(
                    playerInventory,
                    MANAGEMENT_PLAYER_INVENTORY_LEFT,
                    MANAGEMENT_PLAYER_INVENTORY_TOP,
                    MANAGEMENT_HOTBAR_TOP,
                    MANAGEMENT_PLAYER_SLOT_STEP,
                    false
            );
            return;
        }
        this.addPlayerInventorySlots(
                playerInventory,
                MANAGEMENT_PLAYER_INVENTORY_LEFT,
                MANAGEMENT_PLAYER_INVENTORY_TOP,
                MANAGEMENT_HOTBAR_TOP,
                MANAGEMENT_PLAYER_SLOT_STEP,
                true
        );
        this.addPlayerInventorySlots(
                playerInventory,
                MANAGEMENT_PLAYER_INVENTORY_LEFT,
                MANAGEMENT_PLAYER_INVENTORY_TOP,
                MANAGEMENT_HOTBAR_TOP,
                MANAGEMENT_PLAYER_SLOT_STEP,
                false
        );
    }

    /**
     * Adds one 36-slot block: three main rows over player inventory indices 9 to 35, then the
     * hotbar over indices 0 to 8. Example: row 1, column 2 is index 20, at x = left + 2 * step.
     */
    private void addPlayerInventorySlots(
            Inventory playerInventory,
            int inventoryLeft,
            int inventoryTop,
            int hotbarTop,
            int slotStep,
            boolean warriorInventoryLayout
    ) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.addSlot(new SlaveMenuSlots.TabPlayerSlot(
                        this,
                        playerInventory,
                        column + row * 9 + 9,
                        inventoryLeft + column * slotStep,
                        inventoryTop + row * slotStep,
                        warriorInventoryLayout
                ));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new SlaveMenuSlots.TabPlayerSlot(
                    this,
                    playerInventory,
                    column,
                    inventoryLeft + column * slotStep,
                    hotbarTop,
                    warriorInventoryLayout
            ));
        }
    }

    /**
     * Reads the slave's linked storage module for syncState. hasBlock checks for a linked module,
     * and each coordinate getter returns 0 when the slave reports Integer.MIN_VALUE.
     */
    private record BlockPosHelper(SlaveEntity slave) {
        boolean hasBlock() {
            return this.slave.getLinkedStorageModule() != null;
        }

        int x() {
            return this.slave.getLinkedStorageModuleX() == Integer.MIN_VALUE ? 0 : this.slave.getLinkedStorageModuleX();
        }

        int z() {
            return this.slave.getLinkedStorageModuleZ() == Integer.MIN_VALUE ? 0 : this.slave.getLinkedStorageModuleZ();
        }

        int y() {
            return this.slave.getLinkedStorageModuleY() == Integer.MIN_VALUE ? 0 : this.slave.getLinkedStorageModuleY();
        }
    }
}
