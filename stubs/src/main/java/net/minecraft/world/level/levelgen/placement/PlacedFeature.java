// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/** Kept as data only: there is no world generation here. */
public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, List<PlacementModifier> placement) {
    public PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature) { this(feature, List.of()); }
}
