// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

// The vanilla serializers here carry no codecs: the stand-in loads no recipe files.
public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped");
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless");
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = register("smelting");

    MapCodec<T> codec();

    StreamCodec<RegistryFriendlyByteBuf, T> streamCodec();

    private static <T extends Recipe<?>> RecipeSerializer<T> register(String name) {
        RecipeSerializer<T> serializer = new RecipeSerializer<>() {
            @Override public MapCodec<T> codec() { return null; }
            @Override public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() { return null; }
            @Override public String toString() { return "minecraft:" + name; }
        };
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.withDefaultNamespace(name), serializer);
    }
}
