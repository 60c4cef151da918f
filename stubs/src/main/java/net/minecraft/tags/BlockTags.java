// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.tags;

import java.util.Arrays;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

// Stand-in: each tag is filled here with its vanilla members (no tag files are read).
public final class BlockTags {
    public static final TagKey<Block> CROPS = create("crops", "wheat", "carrots", "potatoes", "beetroots", "melon_stem", "pumpkin_stem", "torchflower_crop", "pitcher_crop");
    public static final TagKey<Block> SAPLINGS = create("saplings", "oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling", "acacia_sapling",
            "dark_oak_sapling", "cherry_sapling", "mangrove_propagule", "azalea", "flowering_azalea");
    public static final TagKey<Block> FLOWERS = create("flowers", "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip",
            "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower", "sunflower", "lilac", "peony",
            "rose_bush", "pitcher_plant", "flowering_azalea_leaves", "flowering_azalea", "mangrove_propagule", "cherry_leaves", "pink_petals", "chorus_flower",
            "spore_blossom");
    public static final TagKey<Block> REPLACEABLE = create("replaceable", "air", "water", "lava", "short_grass", "fern", "dead_bush", "seagrass", "tall_seagrass",
            "fire", "soul_fire", "snow", "vine", "glow_lichen", "light", "tall_grass", "large_fern", "structure_void", "void_air", "cave_air", "bubble_column",
            "warped_roots", "nether_sprouts", "crimson_roots", "hanging_roots");
    public static final TagKey<Block> TERRACOTTA = create("terracotta", "terracotta", "white_terracotta", "orange_terracotta", "magenta_terracotta",
            "light_blue_terracotta", "yellow_terracotta", "lime_terracotta", "pink_terracotta", "gray_terracotta", "light_gray_terracotta", "cyan_terracotta",
            "purple_terracotta", "blue_terracotta", "brown_terracotta", "green_terracotta", "red_terracotta", "black_terracotta");

    private BlockTags() {}

    private static TagKey<Block> create(String name, String... members) {
        TagKey<Block> tag = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
        ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).addToTag(tag, Arrays.stream(members).map(ResourceLocation::withDefaultNamespace).toArray(ResourceLocation[]::new));
        return tag;
    }
}
