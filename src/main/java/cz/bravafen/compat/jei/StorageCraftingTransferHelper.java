/*
 * Chooses, for each crafting ingredient, a single example stack the player could supply; the JEI
 * transfer handler uses these to fill a 3x3 grid. Storage contents known to the menu are searched
 * first, and the player's inventory is scanned only when nothing there matches. Nothing here
 * changes storage or inventory contents.
 */
package cz.bravafen.compat.jei;

import cz.bravafen.menu.StorageMenu;
import cz.bravafen.storage.StorageEntry;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class StorageCraftingTransferHelper {

    private StorageCraftingTransferHelper() {
    }

    public static ItemStack[] buildTemplateItems(final StorageMenu menu,
                                                 final Player player,
                                                 final NonNullList<Ingredient> ingredients) {
        // The array starts filled with EMPTY, so cells with empty ingredients stay EMPTY and the
        // result length always equals the ingredient list size.
        ItemStack[] templates = new ItemStack[ingredients.size()];
        Arrays.fill(templates, ItemStack.EMPTY);
        for (int i = 0; i < ingredients.size(); i++) {
            Ingredient ingredient = ingredients.get(i);
            if (ingredient.isEmpty()) {
                continue;
            }
            templates[i] = findBestTemplate(menu, player, ingredient);
        }
        return templates;
    }

    /**
     * Uses the same storage-then-inventory search, so it agrees with the template
     * buildTemplateItems would pick for that ingredient.
     */
    public static boolean hasAnyAvailableItem(final StorageMenu menu,
                                              final Player player,
                                              final Ingredient ingredient) {
        return !findBestTemplate(menu, player, ingredient).isEmpty();
    }

    private static ItemStack findBestTemplate(final StorageMenu menu,
                                              final Player player,
                                              final Ingredient ingredient) {
        ItemStack fromStorage = findInStorage(menu, ingredient);
        if (!fromStorage.isEmpty()) {
            return fromStorage;
        }
        return findInPlayerInventory(player, ingredient);
    }

    /**
     * Picks the first stored entry that matches the ingredient and still has a positive count.
     */
    private static ItemStack findInStorage(final StorageMenu menu,
                                           final Ingredient ingredient) {
        // An inactive menu contributes nothing, which leaves the player inventory as the only
        // source.
        if (!menu.isActive()) {
            return ItemStack.EMPTY;
        }
        // Walks the client-side entries in their current sorted order, so the first match depends
        // on the sort setting, not on which entry holds the most items.
        for (StorageEntry entry : menu.getSortedClientEntries()) {
            ItemStack stack = entry.displayStack();
            if (ingredient.test(stack) && entry.count() > 0) {
                // Returns the entry's display stack itself rather than a one-item copy, unlike the
                // inventory path.
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    private static @Nullable ItemStack findInPlayerInventory(final Player player,
                                                             final Ingredient ingredient) {
        // Scans inventory slots in index order and returns a one-item copy of the first match, so
        // the caller never holds the live inventory stack.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && ingredient.test(stack)) {
                return stack.copyWithCount(1);
            }
        }
        return ItemStack.EMPTY;
    }
}
