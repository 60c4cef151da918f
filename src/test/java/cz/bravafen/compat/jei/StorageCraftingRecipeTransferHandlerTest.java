/*
 * Drives the crafting recipe transfer handler that SlavesJeiPlugin registers for the storage menu,
 * as JEI's move-items button would. handler() registers the plugin into a registration whose
 * helper records each error's translation key in errors and each missing slot view in missing, and
 * keeps the first handler added. The tests open a storage screen through LocalClient holding five
 * cobblestone, build shapeless recipes with one input view per ingredient, call transferRecipe as
 * a check and then for real, and read the crafting grid from the server player's open StorageMenu;
 * leave closes the client after each test.
 */
package cz.bravafen.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.client.LocalClient;
import cz.bravafen.client.gui.StorageScreen;
import cz.bravafen.menu.StorageMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** JEI's "move items" button on a crafting recipe while the storage screen is open, through the handler the plugin registers. */
class StorageCraftingRecipeTransferHandlerTest {
    /**
     * Server side of the local player: its containerMenu is the StorageMenu the screen opened, and
     * the grid and inventory checks read from it.
     */
    private final ServerPlayer server = LocalClient.EXAMPLE.player;
    /** Errors the handler asks JEI for: the message key, and the missing slots for a missing-slots error. */
    private final List<String> errors = new ArrayList<>();
    private final List<IRecipeSlotView> missing = new ArrayList<>();
    private final IRecipeTransferHandlerHelper helper = new IRecipeTransferHandlerHelper() {
        @Override
        public IRecipeTransferError createInternalError() {
            // Internal errors are recorded under the key internal.
            return error("internal", IRecipeTransferError.Type.INTERNAL);
        }

        @Override
        public IRecipeTransferError createUserErrorWithTooltip(Component message) {
            // The message must be translatable: its key is what the tests compare, and any other
            // message fails the cast.
            return error(((TranslatableContents) message.getContents()).getKey(), IRecipeTransferError.Type.USER_FACING);
        }

        @Override
        public IRecipeTransferError createUserErrorForMissingSlots(Component message, Collection<IRecipeSlotView> slots) {
            // Slot views are kept in the order the handler passes them.
            missing.addAll(slots);
            // JEI's missing-slots error is user-facing, which disables the transfer button.
            return error(((TranslatableContents) message.getContents()).getKey(), IRecipeTransferError.Type.USER_FACING);
        }

        private IRecipeTransferError error(String key, IRecipeTransferError.Type type) {
            errors.add(key);
            // The error's only method returns the type, so a lambda serves.
            return () -> type;
        }
    };

    @AfterEach
    void leave() {
        LocalClient.leave();
    }

    @SuppressWarnings("unchecked")
    private IRecipeTransferHandler<StorageMenu, RecipeHolder<CraftingRecipe>> handler() {
        List<IRecipeTransferHandler<?, ?>> handlers = new ArrayList<>();
        new SlavesJeiPlugin().registerRecipeTransferHandlers(new IRecipeTransferRegistration() {
            @Override
            public IRecipeTransferHandlerHelper getTransferHelper() {
                return helper;
            }

            @Override
            public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler, RecipeType<R> type) {
                handlers.add(handler);
            }
        });
        return (IRecipeTransferHandler<StorageMenu, RecipeHolder<CraftingRecipe>>) handlers.getFirst();
    }

    private static RecipeHolder<CraftingRecipe> shapeless(Item... items) {
        NonNullList<Ingredient> ingredients = NonNullList.create();
        for (Item item : items) {
            ingredients.add(Ingredient.of(item));
        }
        // Wrapped under the id test:jei with a stone button as output; the ingredients keep the
        // order given.
        return new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("test", "jei"),
                new ShapelessRecipe("", CraftingBookCategory.MISC, new ItemStack(Items.STONE_BUTTON), ingredients));
    }

    /** JEI's view of the recipe: one input slot per ingredient, in grid order. */
    private static IRecipeSlotsView slots(int count) {
        List<IRecipeSlotView> views = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each view is an input that is not empty and shows no item.
            views.add(new IRecipeSlotView() {
                @Override
                public RecipeIngredientRole getRole() {
                    return RecipeIngredientRole.INPUT;
                }

                @Override
                public Optional<ItemStack> getDisplayedItemStack() {
                    return Optional.empty();
                }

                @Override
                public boolean isEmpty() {
                    return false;
                }
            });
        }
        // getSlotViews is the only method needed, so a lambda returns the list.
        return () -> views;
    }

    private IRecipeTransferError transfer(StorageScreen screen, RecipeHolder<CraftingRecipe> recipe, IRecipeSlotsView slots, boolean doTransfer) {
        // The client player is passed as JEI would; maxTransfer is false, so one craft's worth is
        // moved.
        return handler().transferRecipe(screen.getMenu(), recipe, slots, Minecraft.getInstance().player, false, doTransfer);
    }

    private List<Item> grid() {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Only the first three matrix slots, matching the three-ingredient recipes compared
            // here.
            items.add(((StorageMenu) server.containerMenu).getCraftingMatrix().getItem(i).getItem());
        }
        return items;
    }

    @Test
    void transferFillsTheCraftingGridFromStorageAndThenTheInventory() {
        // The storage holds five cobblestone; the stick is only in the player's inventory.
        StorageScreen screen = LocalClient.openStorageScreen(new BlockPos(-29400, 64, 29400), new ItemStack(Items.COBBLESTONE, 5));
        server.getInventory().add(new ItemStack(Items.STICK));
        // The handler is given the client player, while the grid and the final count are read on
        // the server side, so both inventories get the stick.
        Minecraft.getInstance().player.getInventory().add(new ItemStack(Items.STICK));
        RecipeHolder<CraftingRecipe> recipe = shapeless(Items.COBBLESTONE, Items.STICK, Items.COBBLESTONE);

        // A null result means no error, both for the check and for the move.
        assertNull(transfer(screen, recipe, slots(3), false));
        assertNull(transfer(screen, recipe, slots(3), true));
        assertEquals(List.of(Items.COBBLESTONE, Items.STICK, Items.COBBLESTONE), grid());
        // The stick left the inventory for the grid's middle slot.
        assertEquals(0, server.getInventory().countItem(Items.STICK));
        assertTrue(errors.isEmpty());
    }

    @Test
    void missingIngredientsAreMarkedAndRecipesThatCannotBeMadeAreRefused() {
        StorageScreen screen = LocalClient.openStorageScreen(new BlockPos(-29400, 64, 29440), new ItemStack(Items.COBBLESTONE, 5));
        IRecipeSlotsView slots = slots(3);
        RecipeHolder<CraftingRecipe> recipe = shapeless(Items.COBBLESTONE, Items.STICK, Items.COBBLESTONE);

        // Preview: the stick's slot is marked missing, but the transfer still moves what there is.
        assertEquals(IRecipeTransferError.Type.COSMETIC, transfer(screen, recipe, slots, false).getType());
        // Index 1 is the stick, the ingredient nothing holds.
        assertEquals(List.of(slots.getSlotViews().get(1)), missing);
        assertNull(transfer(screen, recipe, slots, true));
        // The stick's slot stays empty.
        assertEquals(List.of(Items.COBBLESTONE, Items.AIR, Items.COBBLESTONE), grid());

        // Neither stick nor diamond is anywhere, so the transfer is refused with no_items.
        assertEquals(IRecipeTransferError.Type.USER_FACING, transfer(screen, shapeless(Items.STICK, Items.DIAMOND), slots(2), true).getType());
        // Ten cobblestone ingredients, twice the five stored, are refused as recipe_too_large
        // rather than as missing items.
        Item[] ten = new Item[10];
        java.util.Arrays.fill(ten, Items.COBBLESTONE);
        assertEquals(IRecipeTransferError.Type.USER_FACING, transfer(screen, shapeless(ten), slots(10), true).getType());
        // One key per refused or incomplete call, in call order; the successful transfers added
        // none.
        assertEquals(List.of("gui.slaves.storage.jei.items_missing", "gui.slaves.storage.jei.no_items", "gui.slaves.storage.jei.recipe_too_large"), errors);
    }
}
