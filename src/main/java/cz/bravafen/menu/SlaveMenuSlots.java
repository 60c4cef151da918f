/*
 * Slot types for SlaveMenu that let one fixed slot list serve several layouts. Each slot's
 * isActive hides it unless the menu's GUI mode (warrior, keeper or cargo) and, on the client, the
 * selected tab call for it. Placement checks go to the entity's canUseAs methods or to
 * WarriorEquipmentRules. SeedSlot keeps a withdraw reserve that the player cannot take out.
 * WarriorEquipmentSlot stores nothing itself and reads and writes the entity's equipment directly.
 */
package cz.bravafen.menu;

import com.mojang.datafixers.util.Pair;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.WarriorEquipmentRules;
import cz.bravafen.profession.SlaveProfession;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

final class SlaveMenuSlots {
    /**
     * One shared instance sits under every WarriorEquipmentSlot, which overrides getItem, set,
     * remove and hasItem to work on the entity instead.
     */
    private static final Container UNUSED_CONTAINER = new SimpleContainer(1);

    private SlaveMenuSlots() {
    }

    static final class SeedSlot extends Slot {
        private final SlaveMenu menu;
        private final SlaveEntity slave;

        SeedSlot(SlaveMenu menu, SlaveEntity slave, Container container, int x, int y) {
            super(container, 0, x, y);
            this.menu = menu;
            this.slave = slave;
        }

        @Override
        public boolean isActive() {
            // Hidden in the warrior and keeper layouts. The server has no tab state, so it skips
            // the tab check that the client applies for the farming tab.
            if (menu.usesWarriorInventoryGui() || menu.usesKeeperGui()) {
                return false;
            }
            if (!this.slave.level().isClientSide()) {
                return super.isActive();
            }
            return super.isActive() && menu.getClientTab() == SlaveMenu.CLIENT_TAB_FARMING;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // CHOVATEL takes nothing, BUTCHER takes feed, and every other profession takes seeds.
            if (this.slave.getProfession() == SlaveProfession.CHOVATEL) {
                return false;
            }
            if (this.slave.getProfession() == SlaveProfession.BUTCHER) {
                return this.slave.canUseAsFeed(stack);
            }
            return this.slave.canUseAsSeed(stack);
        }

        @Override
        public boolean mayPickup(Player player) {
            // Example: with a reserve of 1, a single item cannot be picked up, while a stack of 5
            // can.
            return this.withdrawReserve() == 0 || this.getItem().getCount() > this.withdrawReserve();
        }

        @Override
        public ItemStack remove(int amount) {
            // Caps removal at the count above the reserve. For example, 10 items with a reserve of
            // 3 and a request for 64 removes 7; nothing above the reserve returns empty.
            int reserve = this.withdrawReserve();
            if (reserve > 0) {
                int available = Math.max(0, this.getItem().getCount() - reserve);
                amount = Math.min(amount, available);
                if (amount <= 0) {
                    return ItemStack.EMPTY;
                }
            }
            return super.remove(amount);
        }

        @Override
        public int getMaxStackSize() {
            return 64;
        }

        // the client only knows whether the slot is locked, so it assumes a reserve of one item
        private int withdrawReserve() {
            if (this.slave.level().isClientSide()) {
                return menu.isSeedSlotLocked() ? 1 : 0;
            }
            // The server uses the entity's own reserve, which may be larger than the client's
            // guess of one.
            return this.slave.getSeedSlotPlayerWithdrawReserve();
        }
    }

    static final class FoodSlot extends Slot {
        private final SlaveMenu menu;
        private final SlaveEntity slave;

        FoodSlot(SlaveMenu menu, SlaveEntity slave, Container container, int x, int y) {
            super(container, 0, x, y);
            this.menu = menu;
            this.slave = slave;
        }

        @Override
        public boolean isActive() {
            // Hidden in the warrior layout; on the client it is shown only on the management tab.
            if (menu.usesWarriorInventoryGui()) {
                return false;
            }
            if (!this.slave.level().isClientSide()) {
                return super.isActive();
            }
            return super.isActive() && menu.getClientTab() == SlaveMenu.CLIENT_TAB_MANAGEMENT;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return this.slave.canUseAsFood(stack);
        }

        @Override
        public int getMaxStackSize() {
            return 64;
        }
    }

    static final class WarriorEquipmentSlot extends Slot {
        private static final ResourceLocation EMPTY_SLOT_SWORD = ResourceLocation.withDefaultNamespace("item/empty_slot_sword");

        private final SlaveMenu menu;
        private final SlaveEntity slave;
        private final EquipmentSlot equipmentSlot;
        /**
         * Null for slots without a mapped icon, which then fall back to the default Slot icon.
         */
        private final @Nullable ResourceLocation emptyIcon;

        WarriorEquipmentSlot(SlaveMenu menu, SlaveEntity slave, EquipmentSlot equipmentSlot, int x, int y) {
            super(UNUSED_CONTAINER, 0, x, y);
            this.menu = menu;
            this.slave = slave;
            this.equipmentSlot = equipmentSlot;
            this.emptyIcon = emptyIconFor(equipmentSlot);
        }

        private static @Nullable ResourceLocation emptyIconFor(EquipmentSlot slot) {
            // Only the four armor slots and the main hand get icons; every other equipment slot
            // maps to null.
            return switch (slot) {
                case HEAD -> InventoryMenu.EMPTY_ARMOR_SLOT_HELMET;
                case CHEST -> InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE;
                case LEGS -> InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS;
                case FEET -> InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS;
                case MAINHAND -> EMPTY_SLOT_SWORD;
                default -> null;
            };
        }

        @Override
        public boolean isActive() {
            if (!menu.usesWarriorInventoryGui()) {
                return false;
            }
            // There is no client/server split here: the equipment tab check runs on both sides.
            return super.isActive() && menu.showsWarriorEquipmentTab();
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return WarriorEquipmentRules.acceptsInSlot(stack, this.equipmentSlot, this.slave);
        }

        @Override
        public ItemStack getItem() {
            // Read live from the entity on each call, so the slot reflects equipment changed
            // elsewhere.
            return this.slave.getEquippedItem(this.equipmentSlot);
        }

        @Override
        public void set(ItemStack stack) {
            this.slave.setEquippedItem(this.equipmentSlot, stack);
        }

        /**
         * Left empty because there is no container to mark; setEquippedItem carries the change.
         */
        @Override
        public void setChanged() {
        }

        @Override
        public boolean hasItem() {
            return !this.getItem().isEmpty();
        }

        /**
         * Works on copies so the entity's stack is never mutated in place and every change goes
         * through set. For example, asking for 64 from an equipped stack of 1 removes 1 and sets
         * the slot to empty.
         */
        @Override
        public ItemStack remove(int amount) {
            ItemStack equipped = this.getItem();
            if (equipped.isEmpty()) {
                return ItemStack.EMPTY;
            }
            ItemStack removed = equipped.copy();
            removed.setCount(Math.min(amount, equipped.getCount()));
            ItemStack remaining = equipped.copy();
            remaining.shrink(removed.getCount());
            this.set(remaining.isEmpty() ? ItemStack.EMPTY : remaining);
            return removed;
        }

        @Override
        public com.mojang.datafixers.util.Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
            return this.emptyIcon != null
                    ? com.mojang.datafixers.util.Pair.of(InventoryMenu.BLOCK_ATLAS, this.emptyIcon)
                    : super.getNoItemIcon();
        }
    }

    static final class WarriorHealingPotionSlot extends Slot {
        private static final ResourceLocation EMPTY_SLOT_POTION = ResourceLocation.fromNamespaceAndPath(
                "slaves",
                "item/empty_slot_potion"
        );

        private final SlaveMenu menu;
        private final SlaveEntity slave;

        WarriorHealingPotionSlot(SlaveMenu menu, SlaveEntity slave, Container container, int x, int y) {
            super(container, 0, x, y);
            this.menu = menu;
            this.slave = slave;
        }

        @Override
        public boolean isActive() {
            if (!menu.usesWarriorInventoryGui()) {
                return false;
            }
            if (!this.slave.level().isClientSide()) {
                return super.isActive();
            }
            // Shown only in the warrior layout; on the client it also needs the management tab.
            return super.isActive() && menu.getClientTab() == SlaveMenu.CLIENT_TAB_MANAGEMENT;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return this.slave.canUseAsWarriorHealingPotion(stack);
        }

        @Override
        public int getMaxStackSize() {
            return 64;
        }

        @Override
        public com.mojang.datafixers.util.Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
            // The potion icon always shows when the slot is empty, whatever the layout.
            return com.mojang.datafixers.util.Pair.of(InventoryMenu.BLOCK_ATLAS, EMPTY_SLOT_POTION);
        }
    }

    static final class PersonalInventorySlot extends Slot {
        private final SlaveMenu menu;
        private final SlaveEntity slave;

        PersonalInventorySlot(SlaveMenu menu, SlaveEntity slave, Container container, int slot, int x, int y) {
            super(container, slot, x, y);
            this.menu = menu;
            this.slave = slave;
        }

        @Override
        public boolean isActive() {
            if (menu.usesWarriorInventoryGui()) {
                // In the warrior layout these slots appear only when the menu shows the personal
                // inventory tab; in other layouts they follow the base Slot rule.
                return super.isActive() && menu.showsPersonalInventoryTab();
            }
            return super.isActive();
        }
    }

    static final class CargoInventorySlot extends Slot {
        private final SlaveMenu menu;
        private final boolean inventoryOneLayout;

        CargoInventorySlot(SlaveMenu menu, SlaveEntity slave, Container container, int slot, int x, int y, boolean inventoryOneLayout) {
            super(container, slot, x, y);
            this.menu = menu;
            this.inventoryOneLayout = inventoryOneLayout;
        }

        @Override
        public boolean isActive() {
            // Cargo slots exist only in the cargo GUI. The inventory-one layout uses the farming
            // tab, and any other layout uses the statistics tab.
            if (!menu.usesCargoInventoryGui()) {
                return false;
            }
            if (this.inventoryOneLayout) {
                return super.isActive() && menu.getClientTab() == SlaveMenu.CLIENT_TAB_FARMING;
            }
            return super.isActive() && menu.getClientTab() == SlaveMenu.CLIENT_TAB_STATISTICS;
        }
    }

    static final class CargoTabPlayerSlot extends Slot {
        private final SlaveMenu menu;
        private final boolean inventoryOneLayout;

        CargoTabPlayerSlot(SlaveMenu menu, Inventory playerInventory, int slot, int x, int y, boolean inventoryOneLayout) {
            super(playerInventory, slot, x, y);
            this.menu = menu;
            this.inventoryOneLayout = inventoryOneLayout;
        }

        @Override
        public boolean isActive() {
            // Follows the same tab rule as CargoInventorySlot, so the player's inventory appears
            // together with the cargo.
            if (!menu.usesCargoInventoryGui()) {
                return false;
            }
            if (this.inventoryOneLayout) {
                return super.isActive() && menu.getClientTab() == SlaveMenu.CLIENT_TAB_FARMING;
            }
            return super.isActive() && menu.getClientTab() == SlaveMenu.CLIENT_TAB_STATISTICS;
        }
    }

    static final class TabPlayerSlot extends Slot {
        private final SlaveMenu menu;
        private final boolean warriorInventoryLayout;

        TabPlayerSlot(SlaveMenu menu, Inventory playerInventory, int slot, int x, int y, boolean warriorInventoryLayout) {
            super(playerInventory, slot, x, y);
            this.menu = menu;
            this.warriorInventoryLayout = warriorInventoryLayout;
        }

        @Override
        public boolean isActive() {
            // Hidden in the cargo GUI, where CargoTabPlayerSlot is used instead. The warrior
            // layout shows these slots on the farming tab, and other layouts show them on the
            // management tab.
            if (menu.usesCargoInventoryGui()) {
                return false;
            }
            if (this.warriorInventoryLayout) {
                return super.isActive() && menu.getClientTab() == SlaveMenu.CLIENT_TAB_FARMING;
            }
            return super.isActive() && menu.getClientTab() == SlaveMenu.CLIENT_TAB_MANAGEMENT;
        }
    }
}
