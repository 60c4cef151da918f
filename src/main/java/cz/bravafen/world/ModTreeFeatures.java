/*
 * Holds the registry keys for the rubber tree, one configured feature and one placed feature. Both
 * use the same "slaves" path, but they live in different registries, so the keys do not clash.
 */
package cz.bravafen.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Resource keys for the mod's tree worldgen features.
 */
public final class ModTreeFeatures {
    private ModTreeFeatures() {
    }

    public static final ResourceKey<ConfiguredFeature<?, ?>> RUBBER_TREE = ResourceKey.create(
            Registries.CONFIGURED_FEATURE,
            ResourceLocation.fromNamespaceAndPath("slaves", "rubber_tree")
    );

    public static final ResourceKey<PlacedFeature> RUBBER_TREE_PLACED = ResourceKey.create(
            Registries.PLACED_FEATURE,
            ResourceLocation.fromNamespaceAndPath("slaves", "rubber_tree")
    );
}
