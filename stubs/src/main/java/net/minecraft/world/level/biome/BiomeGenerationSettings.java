// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

// The placed features of a biome, one list per decoration step (by its ordinal); kept as data, nothing generates here.
public record BiomeGenerationSettings(List<List<Holder<PlacedFeature>>> features) {
    public static final BiomeGenerationSettings EMPTY = new BiomeGenerationSettings(List.of());
}
