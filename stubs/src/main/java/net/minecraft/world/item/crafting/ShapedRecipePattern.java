// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;

// A width x height grid of ingredients, matched against a trimmed input as is or mirrored.
public final class ShapedRecipePattern {
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final int ingredientCount;

    public ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.ingredientCount = (int) ingredients.stream().filter(ingredient -> !ingredient.isEmpty()).count();
    }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) { return of(key, List.of(pattern)); }

    // Blank outer rows and columns are trimmed, as the crafting input is.
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, List<String> pattern) {
        // Unlike the game, this accepts key symbols the pattern never uses, and trims any
        // whitespace at the edges where the game trims only spaces.
        int full = pattern.isEmpty() ? 0 : pattern.get(0).length();
        int top = pattern.size(), bottom = -1, left = full, right = -1;
        for (int y = 0; y < pattern.size(); y++) {
            String row = pattern.get(y);
            if (row.length() != full) throw new IllegalArgumentException("Pattern rows must all have the same width");
            if (row.isBlank()) continue;
            top = Math.min(top, y);
            bottom = y;
            left = Math.min(left, row.length() - row.stripLeading().length());
            right = Math.max(right, row.stripTrailing().length() - 1);
        }
        int height = Math.max(0, bottom - top + 1);
        int width = Math.max(0, right - left + 1);
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int y = 0; y < height; y++) {
            String row = pattern.get(top + y);
            for (int x = 0; x < width; x++) {
                char symbol = row.charAt(left + x);
                Ingredient ingredient = symbol == ' ' ? Ingredient.EMPTY : key.get(symbol);
                if (ingredient == null) throw new IllegalArgumentException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                ingredients.set(x + y * width, ingredient);
            }
        }
        return new ShapedRecipePattern(width, height, ingredients);
    }

    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != ingredientCount || input.width() != width || input.height() != height) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ingredient = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                if (!ingredient.test(input.getItem(x, y))) return false;
            }
        }
        return true;
    }

    public int width() { return width; }

    public int height() { return height; }

    public NonNullList<Ingredient> ingredients() { return ingredients; }
}
