package cz.bravafen.menu.crafting;

import cz.bravafen.storage.IStorageProvider;
import cz.bravafen.storage.StorageInventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;

/**
 * The 3x3 crafting matrix of a storage module, row-major. It belongs to no real menu: every slot
 * change is reported to the listener through a CraftingMatrixContainerMenu.
 */
public class RecipeMatrixContainer extends TransientCraftingContainer {

    public RecipeMatrixContainer(Runnable listener) {
        super(new CraftingMatrixContainerMenu(listener), 3, 3);
    }

    /**
     * Moves every stack into the player's inventory; what does not fit stays in the matrix.
     * Returns whether anything moved.
     */
    public boolean clearToPlayerInventory(Player player) {
        boolean changed = false;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            ItemStack remaining = stack.copy();
            player.getInventory().add(remaining);
            if (remaining.getCount() != stack.getCount()) {
                setItem(i, remaining.isEmpty() ? ItemStack.EMPTY : remaining);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Deposits every stack into network storage. Anything storage refuses goes to the player's
     * inventory, and what fits nowhere stays in the matrix. Returns whether anything moved.
     */
    public boolean clearIntoStorage(IStorageProvider provider, Player player) {
        StorageInventory storage = provider.getInventory();
        boolean changed = false;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            ItemStack remaining = storage.deposit(stack.copy());
            if (!remaining.isEmpty()) {
                player.getInventory().add(remaining);
            }
            if (remaining.getCount() != stack.getCount()) {
                setItem(i, remaining.isEmpty() ? ItemStack.EMPTY : remaining);
                changed = true;
            }
        }
        if (changed) {
            provider.markStorageUpdated();
        }
        return changed;
    }

    /**
     * Empties the matrix into storage, then puts one item of each template into its slot, taken
     * from storage first and from the player's inventory otherwise. A template found in neither
     * leaves its slot empty.
     */
    public void transferRecipe(Player player, IStorageProvider provider, ItemStack[] recipe) {
        clearIntoStorage(provider, player);
        StorageInventory storage = provider.getInventory();
        for (int i = 0; i < recipe.length && i < getContainerSize(); i++) {
            if (recipe[i].isEmpty()) {
                continue;
            }
            ItemStack taken = storage.withdraw(recipe[i], 1);
            if (taken.isEmpty()) {
                taken = takeFromPlayer(player.getInventory(), recipe[i]);
            }
            if (!taken.isEmpty()) {
                setItem(i, taken);
            }
        }
        provider.markStorageUpdated();
    }

    private static ItemStack takeFromPlayer(Inventory inventory, ItemStack template) {
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (ItemStack.isSameItemSameComponents(inventory.getItem(slot), template)) {
                return inventory.removeItem(slot, 1);
            }
        }
        return ItemStack.EMPTY;
    }
}
