// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

// Keeps the features per decoration step, starting from those of the settings it copies.
public class BiomeGenerationSettingsBuilder {
    private final List<List<Holder<PlacedFeature>>> features = new ArrayList<>();

    /**
     * Only the features are copied here; NeoForge's builder also copies the original's carvers for
     * each carving step.
     */
    public BiomeGenerationSettingsBuilder(BiomeGenerationSettings original) { original.features().forEach(step -> features.add(new ArrayList<>(step))); }

    public BiomeGenerationSettingsBuilder addFeature(GenerationStep.Decoration step, Holder<PlacedFeature> feature) {
        getFeatures(step).add(feature);
        return this;
    }

    public List<Holder<PlacedFeature>> getFeatures(GenerationStep.Decoration step) {
        while (features.size() <= step.ordinal()) features.add(new ArrayList<>());
        return features.get(step.ordinal());
    }

    public BiomeGenerationSettings build() { return new BiomeGenerationSettings(features.stream().map(List::copyOf).toList()); }
}
