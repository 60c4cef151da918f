// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

// Stand-in: only the keys; biomes are data-driven, so whoever builds a biome registry fills these tags.
public final class BiomeTags {
    public static final TagKey<Biome> IS_OVERWORLD = create("is_overworld");
    public static final TagKey<Biome> IS_NETHER = create("is_nether");
    public static final TagKey<Biome> IS_END = create("is_end");

    private BiomeTags() {}

    private static TagKey<Biome> create(String name) { return TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name)); }
}
