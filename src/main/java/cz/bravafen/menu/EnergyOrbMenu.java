/*
 * Builds the energy orb's menu. It holds one charge slot backed by the orb, five player equipment
 * slots (four armor plus offhand), the player's main inventory and hotbar, and the orb's
 * ContainerData for energy and input rate. Menu indices run 0 for the charge slot, 1-5 for
 * equipment, 6-32 for the main inventory and 33-41 for the hotbar, and quickMoveStack and
 * PLAYER_INVENTORY_SLOT_INDEX_START depend on that order. The equipment slots let the player
 * change armor while the screen is open. stillValid adds a server-side network ownership check
 * when the orb is linked to an access terminal.
 */
package cz.bravafen.menu;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.EnergyOrbBlockEntity;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModMenus;
import cz.bravafen.storage.NetworkOwnership;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

public class EnergyOrbMenu extends AbstractContainerMenu {
    public static final int GUI_WIDTH = 234;
    public static final int GUI_HEIGHT = 188;
    public static final int CHARGE_SLOT_LEFT = 74;
    public static final int CHARGE_SLOT_TOP = 28;
    public static final int ENERGY_BAR_LEFT = 120;
    public static final int ENERGY_BAR_TOP = 9;
    public static final int ENERGY_BAR_WIDTH = 38;
    public static final int ENERGY_BAR_HEIGHT = 54;
    public static final int ENERGY_BAR_INNER_LEFT = 121;
    public static final int ENERGY_BAR_INNER_TOP = 10;
    public static final int ENERGY_BAR_INNER_WIDTH = 36;
    public static final int ENERGY_BAR_INNER_HEIGHT = 52;
    public static final int PLAYER_INVENTORY_LEFT = 19;
    public static final int PLAYER_INVENTORY_TOP = 84;
    public static final int HOTBAR_TOP = 156;
    public static final int SLOT_STEP = 22;
    public static final int ARMOR_HOLDER_LEFT = 182;
    public static final int ARMOR_HOLDER_TOP = 0;
    public static final int ARMOR_HOLDER_WIDTH = 47;
    public static final int ARMOR_HOLDER_HEIGHT = 70;
    /**
     * Helmet, chestplate and leggings stack in the left column 23 pixels apart; boots and shield
     * sit in the right column at heights between them.
     */
    public static final int ARMOR_SLOT_LEFT_X = 186;
    public static final int ARMOR_SLOT_RIGHT_X = 209;
    public static final int ARMOR_SLOT_HELMET_Y = 4;
    public static final int ARMOR_SLOT_CHEST_Y = 27;
    public static final int ARMOR_SLOT_LEGGINGS_Y = 50;
    public static final int ARMOR_SLOT_BOOTS_Y = 15;
    public static final int ARMOR_SLOT_SHIELD_Y = 38;
    public static final int SIDE_CONFIG_TAB_LEFT = 19;
    public static final int SIDE_CONFIG_TAB_TOP = 6;
    public static final int ENERGY_INFO_TAB_LEFT = 19;
    public static final int ENERGY_INFO_TAB_TOP = 34;
    public static final int TAB_SIZE = 26;
    /**
     * The first equipment slot comes right after charge slot 0, so with five equipment slots the
     * player inventory starts at menu index 1 + 5 = 6.
     */
    public static final int ARMOR_SLOT_INDEX_START = 1;
    public static final int ARMOR_SLOT_COUNT = 5;
    public static final int PLAYER_INVENTORY_SLOT_INDEX_START = ARMOR_SLOT_INDEX_START + ARMOR_SLOT_COUNT;

    private final EnergyOrbBlockEntity orb;
    private final ContainerLevelAccess access;
    private final ContainerData data;

    /**
     * accessPos only feeds the block and distance check in stillValid; the charge slot and the
     * data come from the orb object.
     */
    public EnergyOrbMenu(int containerId, Inventory playerInventory, EnergyOrbBlockEntity orb, BlockPos accessPos) {
        super(ModMenus.ENERGY_ORB_MENU.get(), containerId);
        this.orb = orb;
        this.access = ContainerLevelAccess.create(orb.getLevel(), accessPos);
        this.data = orb.getDataAccess();

        // Added first so it becomes menu index 0, which quickMoveStack tests directly; it wraps
        // orb container index 0.
        addSlot(new ChargeSlot(orb, 0, CHARGE_SLOT_LEFT, CHARGE_SLOT_TOP));
        addArmorSlots(playerInventory);
        addPlayerInventory(playerInventory);
        addPlayerHotbar(playerInventory);
        // Registers the orb data for syncing so the getters below return server values on the
        // client.
        addDataSlots(data);
    }

    public EnergyOrbBlockEntity getOrb() {
        return orb;
    }

    public int getSyncedEnergy() {
        return data.get(EnergyOrbBlockEntity.DATA_ENERGY);
    }

    public int getSyncedInputRate() {
        return data.get(EnergyOrbBlockEntity.DATA_INPUT_RATE);
    }

    /**
     * Stacks in the charge slot go to menu slots 6 onward, filled from the end so the hotbar is
     * tried first. A stack in any other slot, including an equipment slot, goes only to the charge
     * slot, whose mayPlace lets through only chargeable items. Shift-click never moves items
     * between inventory and hotbar or into armor slots. Returns a copy of the original stack when
     * something moved and EMPTY otherwise.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(slotIndex);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            result = stack.copy();
            if (slotIndex == 0) {
                if (!moveItemStackTo(stack, PLAYER_INVENTORY_SLOT_INDEX_START, slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }

            // moveItemStackTo shrinks the stack in place, so an emptied stack clears the slot and
            // a partial move only marks it changed.
            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }
        return result;
    }

    /**
     * The client always returns true and leaves closing to the server. An unlinked orb needs only
     * the block and distance check. A linked orb closes the menu when its terminal is missing or
     * inactive, lacks a network identity, or NetworkOwnership denies this player.
     */
    @Override
    public boolean stillValid(Player player) {
        if (!stillValid(access, player, ModBlocks.ENERGY_ORB.get())) {
            return false;
        }
        if (!orb.isLinked()) {
            return true;
        }
        if (player.level().isClientSide() || !(player.level() instanceof ServerLevel serverLevel)) {
            return true;
        }
        AccessTerminalBlockEntity controller = orb.getLinkedAccessTerminal();
        if (controller == null || !controller.isActive()) {
            return false;
        }
        UUID identity = controller.getNetworkIdentity();
        if (identity == null) {
            return false;
        }
        return NetworkOwnership.canPlayerAccessIdentity(serverLevel, player, identity);
    }

    // Indices are the player inventory's armor (36-39) and offhand (40) slots
    private void addArmorSlots(Inventory playerInventory) {
        // The helmet takes index 39 and the boots 36, so the equipment reads from head to feet.
        addSlot(armorSlot(playerInventory, 39, ARMOR_SLOT_LEFT_X, ARMOR_SLOT_HELMET_Y, EquipmentSlot.HEAD, InventoryMenu.EMPTY_ARMOR_SLOT_HELMET));
        addSlot(armorSlot(playerInventory, 38, ARMOR_SLOT_LEFT_X, ARMOR_SLOT_CHEST_Y, EquipmentSlot.CHEST, InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE));
        addSlot(armorSlot(playerInventory, 37, ARMOR_SLOT_LEFT_X, ARMOR_SLOT_LEGGINGS_Y, EquipmentSlot.LEGS, InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS));
        addSlot(armorSlot(playerInventory, 36, ARMOR_SLOT_RIGHT_X, ARMOR_SLOT_BOOTS_Y, EquipmentSlot.FEET, InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS));
        addSlot(shieldSlot(playerInventory, 40, ARMOR_SLOT_RIGHT_X, ARMOR_SLOT_SHIELD_Y));
    }

    /**
     * Each armor slot holds a single item and accepts only stacks this player can equip in the
     * given EquipmentSlot; for example, the helmet slot refuses a chestplate. The empty-slot icon
     * is drawn from the block atlas.
     */
    private static Slot armorSlot(Inventory inventory, int index, int x, int y, EquipmentSlot equipmentSlot, ResourceLocation emptyIcon) {
        return (new Slot(inventory, index, x, y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.canEquip(equipmentSlot, inventory.player);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        }).setBackground(InventoryMenu.BLOCK_ATLAS, emptyIcon);
    }

    /**
     * Same pattern as armorSlot but for the offhand: it accepts what canEquip allows for OFFHAND
     * and holds one item at most.
     */
    private static Slot shieldSlot(Inventory inventory, int index, int x, int y) {
        return (new Slot(inventory, index, x, y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.canEquip(EquipmentSlot.OFFHAND, inventory.player);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        }).setBackground(InventoryMenu.BLOCK_ATLAS, InventoryMenu.EMPTY_ARMOR_SLOT_SHIELD);
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Example: row 2, column 8 maps to inventory index 8 + 18 + 9 = 35 at x 19 + 176 =
                // 195, y 84 + 44 = 128.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, PLAYER_INVENTORY_LEFT + column * SLOT_STEP, PLAYER_INVENTORY_TOP + row * SLOT_STEP));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int column = 0; column < 9; column++) {
            // Hotbar indices 0-8 share the main inventory's columns on the HOTBAR_TOP row.
            addSlot(new Slot(playerInventory, column, PLAYER_INVENTORY_LEFT + column * SLOT_STEP, HOTBAR_TOP));
        }
    }

    /**
     * Accepts only items that expose an item energy storage reporting canReceive, so items with no
     * energy capability or that can only give energy are refused.
     */
    private static final class ChargeSlot extends Slot {
        private ChargeSlot(EnergyOrbBlockEntity orb, int slot, int x, int y) {
            super(orb, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            IEnergyStorage storage = stack.getCapability(Capabilities.EnergyStorage.ITEM);
            return storage != null && storage.canReceive();
        }
    }
}
