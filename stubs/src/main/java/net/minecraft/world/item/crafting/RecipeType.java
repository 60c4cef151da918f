// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    RecipeType<SmeltingRecipe> SMELTING = register("smelting");

    static <T extends Recipe<?>> RecipeType<T> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        // These print as "minecraft:crafting"; the game's built-in types print the bare name,
        // "crafting".
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, id, RecipeType.<T>simple(id));
    }

    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() {
            @Override
            public String toString() { return id.toString(); }
        };
    }
}
