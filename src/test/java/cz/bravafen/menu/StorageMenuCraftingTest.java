/*
 * Tests crafting through the storage menu's 3x3 grid, where menu slot 0 is the grid's first cell
 * and slot 9 is the result. Each test installs a one-ingredient shapeless recipe into the shared
 * server's recipe manager, then builds a fresh network with StorageNetworkFixture and fills
 * storage. It then clicks the result slot and checks three things: the crafted output, the grid
 * refilled from storage, and the stored count falling. After each test the recipe list is restored
 * and the placed blocks are removed, so no recipe or block leaks into later tests on the same
 * server.
 */
package cz.bravafen.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StorageMenuCraftingTest {
    private final RecipeManager recipes = StorageNetworkFixture.EXAMPLE.server.getRecipeManager();
    /**
     * JUnit makes a new instance for each test, so this snapshot is taken before that test adds
     * its recipe and is what restoreRecipes puts back.
     */
    private final List<RecipeHolder<?>> before = new ArrayList<>(recipes.getRecipes());

    @AfterEach
    void restoreRecipes() {
        recipes.replaceRecipes(before);
        StorageNetworkFixture.removePlaced();
    }

    @Test
    void resultSlotCraftsAndRefillsTheGridFromStorage() {
        List<RecipeHolder<?>> with = new ArrayList<>(before);
        // One cobblestone makes four stone buttons. NonNullList.of takes the default element
        // first, so the list holds just the cobblestone ingredient.
        with.add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("test", "buttons"), new ShapelessRecipe("", CraftingBookCategory.MISC,
                new ItemStack(Items.STONE_BUTTON, 4), NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.COBBLESTONE)))));
        recipes.replaceRecipes(with);
        // Each test builds at its own far-off position, so its blocks never overlap another test's
        // network.
        StorageNetworkFixture net = StorageNetworkFixture.build(new BlockPos(31000, 64, 31000));
        ServerPlayer player = StorageNetworkFixture.EXAMPLE.player;
        net.terminal().deposit(new ItemStack(Items.COBBLESTONE, 10));
        StorageMenu menu = net.openMenu();

        menu.getSlot(0).set(new ItemStack(Items.COBBLESTONE));
        // A plain pickup on the result slot crafts once. The cobblestone used from the grid is
        // replaced from storage, so 10 stored becomes 9.
        menu.clicked(9, 0, ClickType.PICKUP, player);
        // One craft: four buttons on the cursor, the emptied grid slot refilled from storage.
        assertEquals(4, menu.getCarried().getCount());
        assertTrue(menu.getCraftingMatrix().getItem(0).is(Items.COBBLESTONE));
        assertEquals(9, net.terminal().getStoredCount(new ItemStack(Items.COBBLESTONE)));

        // Shift-click crafts on until storage runs dry: ten more crafts into the inventory.
        menu.clicked(9, 0, ClickType.QUICK_MOVE, player);
        // Inventory count only: the grid's cobblestone plus the nine in storage give ten crafts of
        // four, 40 buttons. The first four are still on the cursor, not counted.
        assertEquals(40, player.getInventory().countItem(Items.STONE_BUTTON));
        assertEquals(0, net.terminal().getStoredCount(new ItemStack(Items.COBBLESTONE)));
        assertTrue(menu.getCraftingMatrix().getItem(0).isEmpty());
        assertTrue(menu.getSlot(9).getItem().isEmpty());
    }

    @Test
    void quickCraftWithdrawsEveryExtractedItemEvenPastOneStack() {
        List<RecipeHolder<?>> with = new ArrayList<>(before);
        // One ender pearl makes one stone button, so the button count equals the number of pearls
        // consumed.
        with.add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("test", "pearl_button"), new ShapelessRecipe("", CraftingBookCategory.MISC,
                new ItemStack(Items.STONE_BUTTON), NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.ENDER_PEARL)))));
        recipes.replaceRecipes(with);
        StorageNetworkFixture net = StorageNetworkFixture.build(new BlockPos(31000, 64, 31100));
        ServerPlayer player = StorageNetworkFixture.EXAMPLE.player;
        player.getInventory().clearContent();
        net.terminal().deposit(new ItemStack(Items.ENDER_PEARL, 40));
        StorageMenu menu = net.openMenu();

        // Pearls stack to 16, so the 40 refills taken in one shift-click span three stacks.
        menu.getSlot(0).set(new ItemStack(Items.ENDER_PEARL));
        menu.clicked(9, 0, ClickType.QUICK_MOVE, player);
        // The pearl placed in the grid plus all 40 stored pearls give 41 crafts and 41 buttons. A
        // refill stopping after one 16-stack would leave pearls behind.
        assertEquals(41, player.getInventory().countItem(Items.STONE_BUTTON));
        assertEquals(0, net.terminal().getStoredCount(new ItemStack(Items.ENDER_PEARL)));
    }
}
