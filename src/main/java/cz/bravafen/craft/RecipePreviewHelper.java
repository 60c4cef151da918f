/*
 * Turns recipes into nine per-slot lists of ingredient options for a 3x3 display grid, and counts
 * the filled slots. The layout depends on the recipe type. Crafting recipes follow their shape or
 * fill slots in order. Cooking recipes put their first ingredient in the centre slot. Any other
 * recipe packs its non-empty ingredients into the leading slots. toPreview wraps the crafting
 * layout with the recipe id, result and shape into a RecipeVariantPreview.
 */
package cz.bravafen.craft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;

public final class RecipePreviewHelper {
    private static final int MAX_INGREDIENT_OPTIONS = 16;

    private RecipePreviewHelper() {
    }

    /**
     * Counts non-empty ingredients, so blank cells in a shaped pattern are not counted.
     */
    public static int countIngredients(Recipe<?> recipe) {
        int count = 0;
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (!ingredient.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts slots with at least one option. This can be lower than the recipe count when all of
     * an ingredient's items are empty or when ingredients lie past nine.
     */
    public static int countIngredients(RecipeVariantPreview preview) {
        int count = 0;
        for (List<ItemStack> options : preview.ingredientSlots()) {
            if (!options.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    public static List<List<ItemStack>> toIngredientSlots(Recipe<?> recipe) {
        if (recipe instanceof CraftingRecipe craftingRecipe) {
            return toCraftingSlots(craftingRecipe);
        }
        if (recipe instanceof AbstractCookingRecipe cookingRecipe) {
            return toCookingSlots(cookingRecipe);
        }
        return toGenericSlots(recipe.getIngredients());
    }

    private static List<List<ItemStack>> toCraftingSlots(CraftingRecipe recipe) {
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        List<List<ItemStack>> slots = emptySlots();

        if (recipe instanceof ShapedRecipe shaped) {
            int width = shaped.getWidth();
            int height = shaped.getHeight();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Uses the same mapping as RecipeLookup: 2x2 index 3 (x = 1, y = 1) goes to
                    // slot 1 + 1 * 3 = 4.
                    int index = x + y * width;
                    if (index < ingredients.size()) {
                        slots.set(x + y * 3, expand(ingredients.get(index)));
                    }
                }
            }
            return slots;
        }

        // Shapeless ingredients keep their positions, so an empty ingredient leaves an empty slot.
        int i = 0;
        for (Ingredient ingredient : ingredients) {
            if (i >= 9) {
                break;
            }
            slots.set(i, expand(ingredient));
            i++;
        }
        return slots;
    }

    private static List<List<ItemStack>> toCookingSlots(AbstractCookingRecipe recipe) {
        List<List<ItemStack>> slots = emptySlots();
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        // Only the first ingredient is shown, in slot 4, which is the middle of the 3x3 grid.
        if (!ingredients.isEmpty()) {
            slots.set(4, expand(ingredients.get(0)));
        }
        return slots;
    }

    private static List<List<ItemStack>> toGenericSlots(NonNullList<Ingredient> ingredients) {
        List<List<ItemStack>> slots = emptySlots();
        int i = 0;
        for (Ingredient ingredient : ingredients) {
            if (i >= 9) {
                break;
            }
            // i advances only on non-empty ingredients, so gaps close up: [A, empty, B] fills
            // slots 0 and 1.
            if (!ingredient.isEmpty()) {
                slots.set(i, expand(ingredient));
                i++;
            }
        }
        return slots;
    }

    /**
     * Width and height default to 3x3 and shapeless to true unless the recipe is shaped.
     */
    public static RecipeVariantPreview toPreview(RecipeHolder<CraftingRecipe> holder, net.minecraft.core.RegistryAccess registries) {
        CraftingRecipe recipe = holder.value();
        ItemStack result = recipe.getResultItem(registries).copy();
        List<List<ItemStack>> slots = toIngredientSlots(recipe);

        int width = 3;
        int height = 3;
        boolean shapeless = true;
        if (recipe instanceof ShapedRecipe shaped) {
            width = shaped.getWidth();
            height = shaped.getHeight();
            shapeless = false;
        }

        return new RecipeVariantPreview(holder.id(), ResourceLocation.withDefaultNamespace("crafting"), result, slots, width, height, shapeless);
    }

    private static List<List<ItemStack>> emptySlots() {
        List<List<ItemStack>> slots = new ArrayList<>(9);
        for (int i = 0; i < 9; i++) {
            slots.add(List.of());
        }
        return slots;
    }

    private static List<ItemStack> expand(Ingredient ingredient) {
        if (ingredient.isEmpty()) {
            return List.of();
        }

        ItemStack[] stacks = ingredient.getItems();
        List<ItemStack> options = new ArrayList<>(Math.min(stacks.length, MAX_INGREDIENT_OPTIONS));
        // The cap of sixteen counts scanned entries, so empty stacks within them reduce the number
        // of options.
        for (int i = 0; i < stacks.length && i < MAX_INGREDIENT_OPTIONS; i++) {
            if (!stacks[i].isEmpty()) {
                options.add(stacks[i].copyWithCount(1));
            }
        }
        return List.copyOf(options);
    }
}
