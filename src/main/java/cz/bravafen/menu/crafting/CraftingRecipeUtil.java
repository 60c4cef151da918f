package cz.bravafen.menu.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;

/**
 * Lays crafting recipes out on the storage menu's 3x3 grid.
 */
public final class CraftingRecipeUtil {
    private CraftingRecipeUtil() {
    }

    public static boolean fitsIn3x3Grid(CraftingRecipe recipe) {
        return recipe.canCraftInDimensions(3, 3);
    }

    /**
     * Always nine entries in row-major order, EMPTY where the recipe has nothing. A shaped recipe
     * keeps its rows and columns from the top-left corner; shapeless ingredients fill the grid in
     * order. Callers check fitsIn3x3Grid first.
     */
    public static NonNullList<Ingredient> ensure3by3CraftingMatrix(CraftingRecipe recipe) {
        NonNullList<Ingredient> grid = NonNullList.withSize(9, Ingredient.EMPTY);
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        // A shapeless list counts as three wide, so index i lands on grid slot i.
        int width = recipe instanceof ShapedRecipe shaped ? shaped.getWidth() : 3;
        for (int i = 0; i < ingredients.size(); i++) {
            grid.set(i / width * 3 + i % width, ingredients.get(i));
        }
        return grid;
    }
}
