// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.world.item.crafting.RecipeHolder;

public interface RecipeCraftingHolder {
    void setRecipeUsed(@Nullable RecipeHolder<?> recipe);

    @Nullable
    RecipeHolder<?> getRecipeUsed();
}
