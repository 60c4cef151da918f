/*
 * Registers the durability_shapeless recipe serializer in the slaves namespace. It delegates
 * datapack decoding to DurabilityShapelessRecipe.CODEC and network sync to its STREAM_CODEC.
 * register must be given the mod event bus so that the deferred entry is actually created.
 */
package cz.bravafen.recipe;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipeSerializers {
    private ModRecipeSerializers() {
    }

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "slaves");

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<DurabilityShapelessRecipe>> DURABILITY_SHAPELESS =
            SERIALIZERS.register("durability_shapeless", () -> new RecipeSerializer<>() {
                @Override
                public MapCodec<DurabilityShapelessRecipe> codec() {
                    return DurabilityShapelessRecipe.CODEC;
                }

                @Override
                public StreamCodec<RegistryFriendlyByteBuf, DurabilityShapelessRecipe> streamCodec() {
                    return DurabilityShapelessRecipe.STREAM_CODEC;
                }
            });

    public static void register(IEventBus modEventBus) {
        SERIALIZERS.register(modEventBus);
    }
}
