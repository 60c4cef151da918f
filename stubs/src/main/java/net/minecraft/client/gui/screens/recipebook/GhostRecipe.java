// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.gui.screens.recipebook;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.crafting.Ingredient;

// Keeps the ghost ingredients and their slot offsets; drawing does nothing.
public class GhostRecipe {
    private final List<GhostIngredient> ingredients = new ArrayList<>();

    public void clear() { ingredients.clear(); }
    public void addIngredient(Ingredient ingredient, int x, int y) { ingredients.add(new GhostIngredient(ingredient, x, y)); }
    public GhostIngredient get(int index) { return ingredients.get(index); }
    public int size() { return ingredients.size(); }

    public void render(GuiGraphics graphics, Minecraft minecraft, int leftPos, int topPos, boolean bigResultSlot, float partialTick) {}

    /**
     * Minecraft's ghost ingredient also cycles its shown item over time, but this record only
     * keeps the three values.
     */
    public record GhostIngredient(Ingredient ingredient, int x, int y) {
        public int getX() { return x; }
        public int getY() { return y; }
    }
}
