// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

// Equal when the ids are equal.
public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
    @Override
    public boolean equals(Object other) { return this == other || other instanceof RecipeHolder<?> holder && id.equals(holder.id); }

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public String toString() { return id.toString(); }
}
