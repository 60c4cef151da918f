// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.data.recipes;

import java.util.concurrent.CompletableFuture;
import net.minecraft.advancements.Criterion;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

// run(output) builds every recipe into the given output (the stand-in writes no files).
public abstract class RecipeProvider implements DataProvider {
    protected final PackOutput output;
    protected final CompletableFuture<HolderLookup.Provider> registries;

    public RecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.output = output;
        this.registries = registries;
    }

    /**
     * Minecraft's run takes a CachedOutput and returns a future that writes files; here recipes go
     * straight to the given output.
     */
    public void run(RecipeOutput recipeOutput) { buildRecipes(recipeOutput); }

    protected abstract void buildRecipes(RecipeOutput output);

    protected static Criterion<?> has(ItemLike item) { return new Criterion<>("has " + BuiltInRegistries.ITEM.getKey(item.asItem())); }
    protected static Criterion<?> has(TagKey<Item> tag) { return new Criterion<>("has #" + tag.location()); }

    @Override public String getName() { return "Recipes"; }
}
