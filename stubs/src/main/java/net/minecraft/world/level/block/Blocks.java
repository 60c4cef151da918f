// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/** The vanilla blocks the mod names, registered under minecraft: (their tags are filled in BlockTags). */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().replaceable().noCollission()));
    public static final Block STONE = stone("stone", 1.5F);
    public static final Block GRANITE = stone("granite", 1.5F);
    public static final Block DIORITE = stone("diorite", 1.5F);
    public static final Block ANDESITE = stone("andesite", 1.5F);
    public static final Block GRASS_BLOCK = soil("grass_block", 0.6F);
    public static final Block DIRT = soil("dirt", 0.5F);
    public static final Block COARSE_DIRT = soil("coarse_dirt", 0.5F);
    public static final Block PODZOL = soil("podzol", 0.5F);
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block SAND = soil("sand", 0.5F);
    public static final Block SUSPICIOUS_SAND = soil("suspicious_sand", 0.25F);
    public static final Block RED_SAND = soil("red_sand", 0.5F);
    public static final Block GRAVEL = soil("gravel", 0.6F);
    public static final Block SUSPICIOUS_GRAVEL = soil("suspicious_gravel", 0.25F);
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

    private Blocks() {
    }

    private static Block stone(String name, float strength) { return register(name, new Block(Properties.of().strength(strength, 6.0F))); }
    private static Block soil(String name, float strength) { return register(name, new Block(Properties.of().strength(strength))); }

    private static Block register(String name, Block block) { return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block); }
}
