// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    public static final ResourceKey<Biome> SWAMP = key("swamp");
    public static final ResourceKey<Biome> MANGROVE_SWAMP = key("mangrove_swamp");

    private Biomes() {
    }

    private static ResourceKey<Biome> key(String name) { return ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name)); }
}
