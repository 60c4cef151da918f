// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.data.recipes;

import java.util.Arrays;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.neoforged.neoforge.common.conditions.ICondition;

// Receives each built recipe with the load conditions it was saved under (no advancement is built).
public interface RecipeOutput {
    void accept(ResourceLocation id, Recipe<?> recipe, ICondition... conditions);

    default RecipeOutput withConditions(ICondition... conditions) {
        RecipeOutput parent = this;
        return (id, recipe, more) -> parent.accept(id, recipe, Stream.concat(Arrays.stream(conditions), Arrays.stream(more)).toArray(ICondition[]::new));
    }
}
