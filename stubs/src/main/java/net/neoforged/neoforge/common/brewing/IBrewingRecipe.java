// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common.brewing;

import net.minecraft.world.item.ItemStack;

public interface IBrewingRecipe {
    boolean isInput(ItemStack input);

    boolean isIngredient(ItemStack ingredient);

    // An empty stack means this pair gives no output.
    ItemStack getOutput(ItemStack input, ItemStack ingredient);
}
