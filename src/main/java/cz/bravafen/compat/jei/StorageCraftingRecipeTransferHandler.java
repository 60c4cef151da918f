/*
 * Moves a JEI crafting recipe into the storage menu's 3x3 grid. For each cell it picks one item
 * from the storage contents or the player's inventory, then sends those choices to the server. JEI
 * calls transferRecipe with doTransfer false to decide the button state and tooltip, and with
 * doTransfer true when the button is clicked. Both calls run the same size check, template lookup
 * and missing-slot count. Recipes larger than 3x3, or with no available ingredient at all, are
 * refused; partly available ones go through with the missing slots highlighted.
 */
package cz.bravafen.compat.jei;

import cz.bravafen.menu.crafting.CraftingRecipeUtil;
import cz.bravafen.network.payload.StorageCraftingRecipeTransferPayload;
import cz.bravafen.registry.ModMenus;
import cz.bravafen.util.SlaveMessages;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.network.PacketDistributor;

@SuppressWarnings("deprecation")
public class StorageCraftingRecipeTransferHandler
        implements IRecipeTransferHandler<cz.bravafen.menu.StorageMenu, RecipeHolder<CraftingRecipe>> {

    /**
     * JEI-supplied helper; every error returned to JEI is built from it.
     */
    private final IRecipeTransferHandlerHelper helper;

    public StorageCraftingRecipeTransferHandler(final IRecipeTransferHandlerHelper helper) {
        this.helper = helper;
    }

    @Override
    public Class<? extends cz.bravafen.menu.StorageMenu> getContainerClass() {
        return cz.bravafen.menu.StorageMenu.class;
    }

    @Override
    public java.util.Optional<MenuType<cz.bravafen.menu.StorageMenu>> getMenuType() {
        return java.util.Optional.of(ModMenus.STORAGE_MENU.get());
    }

    @Override
    public RecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }

    @Override
    public @Nullable IRecipeTransferError transferRecipe(final cz.bravafen.menu.StorageMenu container,
                                                         final RecipeHolder<CraftingRecipe> recipeHolder,
                                                         final IRecipeSlotsView recipeSlots,
                                                         final Player player,
                                                         final boolean maxTransfer,
                                                         final boolean doTransfer) {
        CraftingRecipe recipe = recipeHolder.value();

        // This check runs before the matrix is built, so the 3x3 conversion below only ever sees
        // recipes that fit.
        if (!CraftingRecipeUtil.fitsIn3x3Grid(recipe)) {
            return helper.createUserErrorWithTooltip(
                SlaveMessages.text("gui.slaves.storage.jei.recipe_too_large"));
        }

        // Cell indexes in this list match the templates array built from it, index for index.
        var grid = CraftingRecipeUtil.ensure3by3CraftingMatrix(recipe);
        // Each entry is a single chosen stack or EMPTY. Storage is searched before the player
        // inventory.
        ItemStack[] templates = StorageCraftingTransferHelper.buildTemplateItems(container, player, grid);
        List<IRecipeSlotView> inputSlots = recipeSlots.getSlotViews(RecipeIngredientRole.INPUT);
        List<IRecipeSlotView> missingSlots = new ArrayList<>();
        int requiredSlots = 0;
        for (int i = 0; i < grid.size(); i++) {
            if (grid.get(i).isEmpty()) {
                continue;
            }
            requiredSlots++;
            boolean hasTemplate = !templates[i].isEmpty();
            // The slot view is fetched by the same index as the grid cell. A cell past the end of
            // the slot-view list still counts as required but is not added to missingSlots.
            if (!hasTemplate && i < inputSlots.size()) {
                missingSlots.add(inputSlots.get(i));
            }
        }

        // The transfer is refused only when every required cell lacks a template. With 3 required
        // and 3 missing the button is blocked; with 3 required and 1 missing it proceeds. The
        // requiredSlots guard keeps a recipe with no ingredients from matching 0 == 0.
        if (requiredSlots > 0 && missingSlots.size() == requiredSlots) {
            return helper.createUserErrorWithTooltip(
                SlaveMessages.text("gui.slaves.storage.jei.no_items"));
        }

        if (doTransfer) {
            List<ItemStack> recipeItems = new ArrayList<>(grid.size());
            for (ItemStack templateStack : templates) {
                // Null entries become EMPTY, so the payload always carries exactly one stack per
                // grid cell, with EMPTY marking cells left blank.
                recipeItems.add(templateStack != null && !templateStack.isEmpty() ? templateStack : ItemStack.EMPTY);
            }
            // The container id ties the payload to the menu the player currently has open.
            PacketDistributor.sendToServer(
                new StorageCraftingRecipeTransferPayload(container.containerId, recipeItems));
            // Returning null tells JEI the transfer raised no error.
            return null;
        }

        // Reached only for the preview call (doTransfer false). JEI's missing-slots error is
        // user-facing and would disable the button, so it is shown as a cosmetic one: JEI
        // highlights the missing slots without blocking the transfer.
        if (!missingSlots.isEmpty()) {
            // This error is built only to supply the slot highlighting. The wrapper below forwards
            // drawing to it while reporting its own type.
            IRecipeTransferError missing = helper.createUserErrorForMissingSlots(
                SlaveMessages.text("gui.slaves.storage.jei.items_missing"),
                missingSlots);
            return new IRecipeTransferError() {
                @Override
                public Type getType() {
                    return Type.COSMETIC;
                }

                @Override
                public void showError(GuiGraphics guiGraphics, int mouseX, int mouseY, IRecipeSlotsView recipeSlotsView,
                                      int recipeX, int recipeY) {
                    missing.showError(guiGraphics, mouseX, mouseY, recipeSlotsView, recipeX, recipeY);
                }
            };
        }

        // Every required cell has a template, so the preview reports no error.
        return null;
    }
}
