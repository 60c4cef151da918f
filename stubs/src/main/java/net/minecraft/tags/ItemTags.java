// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.tags;

import java.util.Arrays;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

// Stand-in: each tag is filled here with its vanilla members; the tag files on the classpath join them (MappedRegistry.addToTag).
public final class ItemTags {
    /**
     * Unlike the game, where ItemTags only creates keys and tag contents come from loaded data,
     * this class fills its tags itself.
     */
    public static final TagKey<Item> PLANKS = create("planks", "oak_planks", "spruce_planks", "birch_planks", "jungle_planks", "acacia_planks",
            "dark_oak_planks", "mangrove_planks", "cherry_planks", "bamboo_planks", "crimson_planks", "warped_planks");
    public static final TagKey<Item> WOODEN_SLABS = create("wooden_slabs", "oak_slab", "spruce_slab", "birch_slab", "jungle_slab", "acacia_slab",
            "dark_oak_slab", "mangrove_slab", "cherry_slab", "bamboo_slab", "crimson_slab", "warped_slab");
    public static final TagKey<Item> SAPLINGS = create("saplings", "oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling", "acacia_sapling",
            "dark_oak_sapling", "cherry_sapling", "mangrove_propagule", "azalea", "flowering_azalea");
    public static final TagKey<Item> WOOL = create("wool", "white_wool", "orange_wool", "magenta_wool", "light_blue_wool", "yellow_wool", "lime_wool",
            "pink_wool", "gray_wool", "light_gray_wool", "cyan_wool", "purple_wool", "blue_wool", "brown_wool", "green_wool", "red_wool", "black_wool");
    public static final TagKey<Item> MEAT = create("meat", "beef", "cooked_beef", "porkchop", "cooked_porkchop", "chicken", "cooked_chicken", "mutton",
            "cooked_mutton", "rabbit", "cooked_rabbit", "rotten_flesh");

    private ItemTags() {}

    private static TagKey<Item> create(String name, String... members) {
        TagKey<Item> tag = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
        ((MappedRegistry<Item>) BuiltInRegistries.ITEM).addToTag(tag, Arrays.stream(members).map(ResourceLocation::withDefaultNamespace).toArray(ResourceLocation[]::new));
        return tag;
    }
}
