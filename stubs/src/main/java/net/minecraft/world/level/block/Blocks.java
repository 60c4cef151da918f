// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/** The vanilla blocks the mod names, registered under minecraft: (their tags are filled in BlockTags). */
public final class Blocks {
    /**
     * AIR is a plain Block in this stub, while Minecraft registers it as an AirBlock.
     */
    public static final Block AIR = register("air", new Block(Properties.of().air().replaceable().noCollission()));
    public static final Block STONE = stone("stone", 1.5F);
    public static final Block GRANITE = stone("granite", 1.5F);
    public static final Block DIORITE = stone("diorite", 1.5F);
    public static final Block ANDESITE = stone("andesite", 1.5F);
    /**
     * Grass block, mycelium and the two nyliums are plain Blocks in this stub, so they lack the
     * spreading or decay that Minecraft's own classes give them.
     */
    public static final Block GRASS_BLOCK = soil("grass_block", 0.6F);
    public static final Block DIRT = soil("dirt", 0.5F);
    public static final Block COARSE_DIRT = soil("coarse_dirt", 0.5F);
    public static final Block PODZOL = soil("podzol", 0.5F);
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    /**
     * Sand, red sand and gravel are plain Blocks here and so do not fall, unlike Minecraft, where
     * they are falling blocks; the suspicious variants are not brushable blocks either.
     */
    public static final Block SAND = soil("sand", 0.5F);
    public static final Block SUSPICIOUS_SAND = soil("suspicious_sand", 0.25F);
    public static final Block RED_SAND = soil("red_sand", 0.5F);
    public static final Block GRAVEL = soil("gravel", 0.6F);
    public static final Block SUSPICIOUS_GRAVEL = soil("suspicious_gravel", 0.25F);
    /**
     * stone() fixes blast resistance at 6.0, so sandstone here, like netherrack, terracotta, the
     * nyliums and calcite below, resists explosions more than in Minecraft, where sandstone's
     * resistance is 0.8.
     */
    public static final Block SANDSTONE = stone("sandstone", 0.8F);
    public static final Block CHISELED_SANDSTONE = stone("chiseled_sandstone", 0.8F);
    public static final Block CUT_SANDSTONE = stone("cut_sandstone", 0.8F);
    public static final Block TORCHFLOWER = register("torchflower", new BushBlock(Properties.of().noCollission().instabreak()));
    public static final Block CACTUS = register("cactus", new CactusBlock(Properties.of().strength(0.4F)));
    public static final Block SUGAR_CANE = register("sugar_cane", new SugarCaneBlock(Properties.of().noCollission().instabreak()));
    public static final Block PUMPKIN = register("pumpkin", new Block(Properties.of().strength(1.0F)));
    public static final Block NETHERRACK = stone("netherrack", 0.4F);
    public static final Block SOUL_SAND = soil("soul_sand", 0.5F);
    public static final Block SOUL_SOIL = soil("soul_soil", 0.5F);
    public static final Block MELON = register("melon", new Block(Properties.of().strength(1.0F)));
    public static final Block ATTACHED_PUMPKIN_STEM = register("attached_pumpkin_stem", new AttachedStemBlock(Properties.of().noCollission().instabreak()));
    public static final Block ATTACHED_MELON_STEM = register("attached_melon_stem", new AttachedStemBlock(Properties.of().noCollission().instabreak()));
    public static final Block PUMPKIN_STEM = register("pumpkin_stem", new StemBlock(Properties.of().noCollission().instabreak()));
    public static final Block MELON_STEM = register("melon_stem", new StemBlock(Properties.of().noCollission().instabreak()));
    public static final Block MYCELIUM = soil("mycelium", 0.6F);
    public static final Block CARROTS = register("carrots", new CropBlock(Properties.of().noCollission().instabreak()));
    public static final Block POTATOES = register("potatoes", new CropBlock(Properties.of().noCollission().instabreak()));
    public static final Block TERRACOTTA = stone("terracotta", 1.25F);
    public static final Block RED_SANDSTONE = stone("red_sandstone", 0.8F);
    public static final Block CHISELED_RED_SANDSTONE = stone("chiseled_red_sandstone", 0.8F);
    public static final Block CUT_RED_SANDSTONE = stone("cut_red_sandstone", 0.8F);
    public static final Block SMOOTH_SANDSTONE = stone("smooth_sandstone", 2.0F);
    public static final Block SMOOTH_RED_SANDSTONE = stone("smooth_red_sandstone", 2.0F);
    public static final Block DIRT_PATH = soil("dirt_path", 0.65F);
    public static final Block TORCHFLOWER_CROP = register("torchflower_crop", new TorchflowerCropBlock(Properties.of().noCollission().instabreak()));
    public static final Block PITCHER_CROP = register("pitcher_crop", new PitcherCropBlock(Properties.of().noCollission().instabreak()));
    public static final Block FARMLAND = register("farmland", new FarmBlock(Properties.of().strength(0.6F)));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new SweetBerryBushBlock(Properties.of().noCollission()));
    public static final Block WARPED_NYLIUM = stone("warped_nylium", 0.4F);
    public static final Block CRIMSON_NYLIUM = stone("crimson_nylium", 0.4F);
    public static final Block TUFF = stone("tuff", 1.5F);
    public static final Block CALCITE = stone("calcite", 0.75F);
    public static final Block DEEPSLATE = stone("deepslate", 3.0F);
    public static final Block ROOTED_DIRT = soil("rooted_dirt", 0.5F);
    public static final Block MUD = soil("mud", 0.5F);

    public static final Block COBBLESTONE = stone("cobblestone", 2.0F);
    public static final Block COBBLESTONE_STAIRS = register("cobblestone_stairs", new StairBlock(COBBLESTONE.defaultBlockState(), Properties.of().strength(2.0F, 6.0F)));
    public static final Block COBBLESTONE_SLAB = register("cobblestone_slab", new SlabBlock(Properties.of().strength(2.0F, 6.0F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2.0F, 3.0F)));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(OAK_PLANKS.defaultBlockState(), Properties.of().strength(2.0F, 3.0F)));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(Properties.of().strength(2.0F, 3.0F)));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of().strength(2.0F)));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of().strength(0.2F).noOcclusion()));
    public static final Block OAK_SAPLING = register("oak_sapling", new SaplingBlock(net.minecraft.world.level.block.grower.TreeGrower.OAK, Properties.of().noCollission().randomTicks().instabreak()));
    public static final Block SHORT_GRASS = register("short_grass", new BushBlock(Properties.of().replaceable().noCollission().instabreak()));
    public static final Block TALL_GRASS = register("tall_grass", new BushBlock(Properties.of().replaceable().noCollission().instabreak()));
    public static final Block WHEAT = register("wheat", new CropBlock(Properties.of().noCollission().instabreak()));
    public static final Block COCOA = register("cocoa", new CocoaBlock(Properties.of().strength(0.2F, 3.0F).noOcclusion()));
    /**
     * Carved pumpkin and jack o'lantern are plain Blocks without the facing property they have in
     * Minecraft.
     */
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", new Block(Properties.of().strength(1.0F)));
    public static final Block JACK_O_LANTERN = register("jack_o_lantern", new Block(Properties.of().strength(1.0F)));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of().strength(5.0F, 6.0F)));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(Properties.of().strength(3.0F, 3.0F)));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(Properties.of().strength(4.5F, 3.0F)));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1.0F, 3600000.8F).noOcclusion()));
    /**
     * A plain Block with no block entity, unlike Minecraft's command block.
     */
    public static final Block COMMAND_BLOCK = register("command_block", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block LIGHT = register("light", new LightBlock(Properties.of().replaceable().strength(-1.0F, 3600000.8F).noCollission()));
    public static final Block FIRE = register("fire", new FireBlock(Properties.of().replaceable().noCollission().instabreak()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5F)));
    public static final Block TRAPPED_CHEST = register("trapped_chest", new TrappedChestBlock(Properties.of().strength(2.5F)));
    /**
     * A plain Block here with no block entity or ender chest behaviour, unlike Minecraft.
     */
    public static final Block ENDER_CHEST = register("ender_chest", new Block(Properties.of().strength(22.5F, 600.0F)));
    public static final Block BARREL = register("barrel", new BarrelBlock(Properties.of().strength(2.5F)));
    public static final Block HOPPER = register("hopper", new HopperBlock(Properties.of().strength(3.0F, 4.8F).noOcclusion()));
    public static final Block FURNACE = register("furnace", new FurnaceBlock(Properties.of().strength(3.5F)));
    public static final Block BEEHIVE = register("beehive", new BeehiveBlock(Properties.of().strength(0.6F)));
    public static final Block BEE_NEST = register("bee_nest", new BeehiveBlock(Properties.of().strength(0.3F)));

    private Blocks() {
    }

    private static Block stone(String name, float strength) { return register(name, new Block(Properties.of().strength(strength, 6.0F))); }
    private static Block soil(String name, float strength) { return register(name, new Block(Properties.of().strength(strength))); }

    private static Block register(String name, Block block) { return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block); }
}
