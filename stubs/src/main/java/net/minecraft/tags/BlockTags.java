// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.tags;

import java.util.Arrays;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

// Stand-in: each tag is filled here with its vanilla members; the tag files on the classpath join them (MappedRegistry.addToTag).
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
    /**
     * Fewer members than Minecraft's logs tag: the stripped woods such as stripped_oak_wood and
     * the crimson and warped hyphae are missing unless a tag file adds them.
     */
    public static final TagKey<Block> LOGS = create("logs", "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log",
            "cherry_log", "oak_wood", "spruce_wood", "birch_wood", "jungle_wood", "acacia_wood", "dark_oak_wood", "mangrove_wood", "cherry_wood",
            "stripped_oak_log", "stripped_spruce_log", "stripped_birch_log", "stripped_jungle_log", "stripped_acacia_log", "stripped_dark_oak_log",
            "stripped_mangrove_log", "stripped_cherry_log", "crimson_stem", "warped_stem", "stripped_crimson_stem", "stripped_warped_stem");
    public static final TagKey<Block> LEAVES = create("leaves", "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves",
            "dark_oak_leaves", "mangrove_leaves", "cherry_leaves", "azalea_leaves", "flowering_azalea_leaves");
    public static final TagKey<Block> STONE_ORE_REPLACEABLES = create("stone_ore_replaceables", "stone", "granite", "diorite", "andesite");
    public static final TagKey<Block> DEEPSLATE_ORE_REPLACEABLES = create("deepslate_ore_replaceables", "deepslate", "tuff");
    /**
     * A short list: Minecraft's mineable/pickaxe holds many more blocks, such as smooth_stone,
     * deepslate_bricks and copper_block, which are in it here only if a tag file adds them.
     */
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe", "stone", "granite", "polished_granite", "diorite", "polished_diorite",
            "andesite", "polished_andesite", "cobblestone", "mossy_cobblestone", "stone_bricks", "deepslate", "cobbled_deepslate", "tuff", "calcite",
            "netherrack", "basalt", "blackstone", "end_stone", "obsidian", "sandstone", "red_sandstone", "bricks", "terracotta", "ice", "packed_ice",
            "coal_ore", "deepslate_coal_ore", "iron_ore", "deepslate_iron_ore", "copper_ore", "deepslate_copper_ore", "gold_ore", "deepslate_gold_ore",
            "redstone_ore", "deepslate_redstone_ore", "emerald_ore", "deepslate_emerald_ore", "lapis_ore", "deepslate_lapis_ore", "diamond_ore",
            "deepslate_diamond_ore", "nether_gold_ore", "nether_quartz_ore", "ancient_debris", "iron_block", "gold_block", "diamond_block",
            "furnace", "dispenser", "dropper", "hopper", "anvil", "stone_slab", "cobblestone_slab", "stone_stairs", "cobblestone_stairs");
    /**
     * Only white concrete powder is listed, while Minecraft's mineable/shovel has all sixteen
     * colours.
     */
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = create("mineable/shovel", "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium",
            "rooted_dirt", "dirt_path", "farmland", "sand", "red_sand", "gravel", "clay", "mud", "muddy_mangrove_roots", "snow", "snow_block",
            "powder_snow", "soul_sand", "soul_soil", "white_concrete_powder");

    private BlockTags() {}

    private static TagKey<Block> create(String name, String... members) {
        TagKey<Block> tag = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
        ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).addToTag(tag, Arrays.stream(members).map(ResourceLocation::withDefaultNamespace).toArray(ResourceLocation[]::new));
        return tag;
    }
}
