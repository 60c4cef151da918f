/*
 * Container menu for a fuel-burning generator. It wraps the generator's single fuel slot and the
 * player's inventory. It syncs the generator's energy and burn values through ContainerData and
 * exposes them as getters for the screen. Shift-clicks send fuel into the generator and move other
 * items between the main inventory and the hotbar. When the generator is linked to an access
 * terminal, stillValid adds a server-side network access check on top of the usual block and
 * distance check.
 */
package cz.bravafen.menu;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.CombustionGeneratorBlockEntity;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModMenus;
import cz.bravafen.storage.NetworkOwnership;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu slot 0 is the generator's fuel slot, 1-27 the player's main inventory and 28-36 the
 * hotbar. quickMoveStack depends on this order.
 */
public class CombustionGeneratorMenu extends AbstractContainerMenu {
    /**
     * The fuel slot sits left of the flame the screen draws at (109, 26).
     */
    public static final int FUEL_SLOT_LEFT = 84;
    /**
     * Coordinates are relative to the screen's panel.
     */
    public static final int FUEL_SLOT_TOP = 25;

    public static final int PLAYER_INVENTORY_LEFT = 19;
    public static final int PLAYER_INVENTORY_TOP = 84;
    public static final int HOTBAR_TOP = 157;
    /**
     * 22 pixels lie between slot origins, and the hotbar row starts 157 - 84 = 73 pixels below the
     * first inventory row.
     */
    private static final int PLAYER_SLOT_STEP = 22;

    /**
     * Serves as the container behind the fuel slot, is exposed to the screen through getGenerator,
     * and is checked for a link in stillValid.
     */
    private final CombustionGeneratorBlockEntity generator;
    /**
     * The level and accessPos that stillValid checks; accessPos is passed in separately from the
     * generator.
     */
    private final ContainerLevelAccess access;
    /**
     * Generator-side values that addDataSlots syncs to the client, where the getters read them.
     */
    private final ContainerData data;

    public CombustionGeneratorBlockEntity getGenerator() {
        return generator;
    }

    public CombustionGeneratorMenu(int containerId, Inventory playerInventory, CombustionGeneratorBlockEntity generator, BlockPos accessPos) {
        super(ModMenus.COMBUSTION_GENERATOR_MENU.get(), containerId);
        this.generator = generator;
        this.access = ContainerLevelAccess.create(generator.getLevel(), accessPos);
        this.data = generator.getDataAccess();

        // Added first, so it becomes menu slot 0, which quickMoveStack checks by index.
        addSlot(new FuelSlot(generator, CombustionGeneratorBlockEntity.FUEL_SLOT, FUEL_SLOT_LEFT, FUEL_SLOT_TOP));

        // Main inventory before hotbar gives indices 1-27 and then 28-36.
        addPlayerInventory(playerInventory);
        addPlayerHotbar(playerInventory);
        addDataSlots(data);
    }

    /**
     * On the client these getters return the values from the last sync.
     */
    public int getStoredEnergy() {
        return data.get(CombustionGeneratorBlockEntity.DATA_ENERGY);
    }

    public int getEnergyCapacity() {
        return data.get(CombustionGeneratorBlockEntity.DATA_CAPACITY);
    }

    public int getProduction() {
        return data.get(CombustionGeneratorBlockEntity.DATA_PRODUCTION);
    }

    public boolean isBurning() {
        // True while any burn time is left.
        return data.get(CombustionGeneratorBlockEntity.DATA_BURN_TIME) > 0;
    }

    /**
     * Share of the current fuel left to burn, 1 when it has just started. A maximum of zero or
     * less gives 0 and avoids dividing by zero.
     */
    public float getLitProgress() {
        int maxBurnTime = data.get(CombustionGeneratorBlockEntity.DATA_MAX_BURN_TIME);
        if (maxBurnTime <= 0) {
            return 0.0F;
        }
        // A burn time of 150 with a maximum of 600 gives 0.25; the clamp keeps the result between
        // 0 and 1 even if the synced values disagree.
        return Mth.clamp((float) data.get(CombustionGeneratorBlockEntity.DATA_BURN_TIME) / maxBurnTime, 0.0F, 1.0F);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();

        int playerStart = 1;
        int playerEnd = slots.size();
        // With the 37 slots built here, playerEnd is 37 and hotbarStart is 28.
        int hotbarStart = playerEnd - 9;

        // The fuel slot empties into the player slots, hotbar first. Fuel from the player goes to
        // the fuel slot; anything else moves between the main inventory and the hotbar.
        if (slotIndex == 0) {
            // moveItemStackTo returns false when nothing moved, and returning EMPTY tells the
            // vanilla shift-click loop to stop; reverse order fills the hotbar first.
            if (!moveItemStackTo(stack, playerStart, playerEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else if (CombustionGeneratorBlockEntity.isFuel(stack)) {
            // Fuel goes only to slot 0; if that slot cannot take any of it, nothing moves.
            if (!moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex < hotbarStart) {
            if (!moveItemStackTo(stack, hotbarStart, playerEnd, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, playerStart, hotbarStart, false)) {
            return ItemStack.EMPTY;
        }

        // A fully moved stack clears the source slot; after a partial move the rest stays and the
        // slot is marked changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // A non-empty copy of the original stack tells the caller that something moved.
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        if (!stillValid(access, player, ModBlocks.COMBUSTION_GENERATOR.get())) {
            return false;
        }
        // An unlinked generator needs nothing beyond the block and distance check.
        if (!generator.isLinked()) {
            return true;
        }
        // The client cannot resolve the link or its ownership, so it keeps the menu open and
        // leaves the decision to the server.
        if (player.level().isClientSide() || !(player.level() instanceof ServerLevel serverLevel)) {
            return true;
        }
        AccessTerminalBlockEntity controller = generator.getLinkedAccessTerminal();
        // On the server, a missing or inactive terminal closes the menu.
        if (controller == null || !controller.isActive()) {
            return false;
        }
        // A terminal without a network identity also closes the menu, since ownership cannot be
        // checked.
        UUID identity = controller.getNetworkIdentity();
        if (identity == null) {
            return false;
        }
        // Ownership decides in the end whether this player may use the linked network.
        return NetworkOwnership.canPlayerAccessIdentity(serverLevel, player, identity);
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Row by row over player inventory slots 9-35; row 1, column 2 is inventory slot
                // 20, drawn at (63, 106).
                addSlot(new Slot(playerInventory, column + row * 9 + 9, PLAYER_INVENTORY_LEFT + column * PLAYER_SLOT_STEP,
                        PLAYER_INVENTORY_TOP + row * PLAYER_SLOT_STEP));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int column = 0; column < 9; column++) {
            // Hotbar slots 0-8 run along the bottom row at the same column spacing.
            addSlot(new Slot(playerInventory, column, PLAYER_INVENTORY_LEFT + column * PLAYER_SLOT_STEP, HOTBAR_TOP));
        }
    }

    /**
     * Placement is limited to items the generator counts as fuel, so placing by hand follows the
     * same rule as shift-clicking.
     */
    private static final class FuelSlot extends Slot {
        private FuelSlot(CombustionGeneratorBlockEntity generator, int slot, int x, int y) {
            super(generator, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return CombustionGeneratorBlockEntity.isFuel(stack);
        }
    }
}
