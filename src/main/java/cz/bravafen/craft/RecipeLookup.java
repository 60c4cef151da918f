/*
 * Finds every grid crafting recipe whose result is the same item as a given stack and turns each
 * one into a RecipeVariantPreview laid out on a 3x3 grid. Matching ignores count and components.
 * Results are ordered by recipe id string, so repeated calls return the same order. Each grid slot
 * lists at most sixteen count-1 options.
 */
package cz.bravafen.craft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

public final class RecipeLookup {
    private static final int MAX_INGREDIENT_OPTIONS = 16;

    private RecipeLookup() {
    }

    public static List<RecipeVariantPreview> findByOutput(Level level, ItemStack output) {
        // A null level or an empty output gives an immutable empty list.
        if (output.isEmpty() || level == null) {
            return List.of();
        }

        RecipeManager recipes = level.getRecipeManager();
        RegistryAccess registries = level.registryAccess();
        List<RecipeVariantPreview> matches = new ArrayList<>();
        for (RecipeHolder<CraftingRecipe> holder : recipes.getAllRecipesFor(RecipeType.CRAFTING)) {
            // isSameItem compares only the item type, so a scanned stack with extra components or
            // another count still matches.
            if (!matchesOutput(holder.value().getResultItem(registries), output)) {
                continue;
            }
            matches.add(fromCrafting(holder, registries));
        }
        matches.sort(Comparator.comparing(preview -> preview.recipeId().toString()));
        return matches;
    }

    private static boolean matchesOutput(ItemStack result, ItemStack scanned) {
        return ItemStack.isSameItem(result, scanned);
    }

    private static RecipeVariantPreview fromCrafting(RecipeHolder<CraftingRecipe> holder, RegistryAccess registries) {
        CraftingRecipe recipe = holder.value();
        ItemStack result = recipe.getResultItem(registries).copy();
        NonNullList<Ingredient> ingredients = recipe.getIngredients();

        List<List<ItemStack>> slots = emptySlots();
        int width = 3;
        int height = 3;
        boolean shapeless = true;

        // Pattern index x + y * width maps to grid slot x + y * 3. Example: in a 2x2 recipe, index
        // 2 is x = 0, y = 1, so it goes to slot 3 rather than slot 2.
        if (recipe instanceof ShapedRecipe shaped) {
            width = shaped.getWidth();
            height = shaped.getHeight();
            shapeless = false;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int index = x + y * width;
                    if (index < ingredients.size()) {
                        slots.set(x + y * 3, expand(ingredients.get(index)));
                    }
                }
            }
        } else {
            // Shapeless ingredients fill slots 0 to 8 in order, empty ones included, and any past
            // nine are dropped.
            int i = 0;
            for (Ingredient ingredient : ingredients) {
                if (i >= 9) {
                    break;
                }
                slots.set(i, expand(ingredient));
                i++;
            }
        }

        // The type id is always vanilla crafting. Non-shaped recipes report a 3x3 size and
        // shapeless true.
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
        // An empty ingredient gives an empty list, which marks the slot as blank.
        if (ingredient.isEmpty()) {
            return List.of();
        }

        ItemStack[] stacks = ingredient.getItems();
        List<ItemStack> options = new ArrayList<>(Math.min(stacks.length, MAX_INGREDIENT_OPTIONS));
        // The cap counts scanned entries, not kept ones, so empty stacks among the first sixteen
        // leave fewer options.
        for (int i = 0; i < stacks.length && i < MAX_INGREDIENT_OPTIONS; i++) {
            ItemStack stack = stacks[i];
            if (!stack.isEmpty()) {
                options.add(stack.copyWithCount(1));
            }
        }
        return List.copyOf(options);
    }
}
