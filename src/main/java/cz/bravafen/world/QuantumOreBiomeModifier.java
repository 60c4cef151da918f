/*
 * Adds quantum ore veins to overworld biomes while biomes are being built, using the values in
 * SlavesConfig. It does nothing outside the ADD phase, when generation is switched off, or when
 * the vein size or the veins-per-chunk count is zero or below. Otherwise, for each biome it builds
 * a new ore feature and its placement inline and adds it to the underground ores step. codec
 * returns the codec registered for this modifier.
 */
package cz.bravafen.world;

import com.mojang.serialization.MapCodec;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.registry.ModBiomeModifiers;
import cz.bravafen.registry.ModBlocks;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.BiomeFilter;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.level.levelgen.placement.InSquarePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

public record QuantumOreBiomeModifier() implements BiomeModifier {
    public static final QuantumOreBiomeModifier INSTANCE = new QuantumOreBiomeModifier();

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        if (phase != Phase.ADD) {
            return;
        }
        if (!SlavesConfig.QUANTUM_ORE_GENERATION_ENABLED.get()) {
            return;
        }
        if (!biome.is(BiomeTags.IS_OVERWORLD)) {
            return;
        }

        // A zero or negative value for either setting turns off generation in the same way as the
        // enable flag does.
        int veinSize = SlavesConfig.QUANTUM_ORE_VEIN_SIZE.get();
        int veinsPerChunk = SlavesConfig.QUANTUM_ORE_VEINS_PER_CHUNK.get();
        if (veinSize <= 0 || veinsPerChunk <= 0) {
            return;
        }

        // The two config bounds are sorted first, so an inverted pair still works: for example,
        // min 40 and max -20 become the range -20 to 40.
        int minY = Math.min(SlavesConfig.QUANTUM_ORE_MIN_Y.get(), SlavesConfig.QUANTUM_ORE_MAX_Y.get());
        int maxY = Math.max(SlavesConfig.QUANTUM_ORE_MIN_Y.get(), SlavesConfig.QUANTUM_ORE_MAX_Y.get());

        // Only blocks in the stone ore replaceables tag can become ore, so deepslate and other
        // non-stone blocks are left alone.
        RuleTest stoneReplaceables = new TagMatchTest(BlockTags.STONE_ORE_REPLACEABLES);
        OreConfiguration.TargetBlockState target = OreConfiguration.target(
                stoneReplaceables,
                ModBlocks.QUANTUM_ORE.get().defaultBlockState());
        ConfiguredFeature<?, ?> configured = new ConfiguredFeature<>(Feature.ORE, new OreConfiguration(List.of(target), veinSize));
        // Placement runs in this order: the vein count per chunk, a random spread of each across
        // the chunk, a uniform height between the two bounds, and then a check that the spot is
        // still in a matching biome.
        PlacedFeature placed = new PlacedFeature(Holder.direct(configured), List.of(
                CountPlacement.of(veinsPerChunk),
                InSquarePlacement.spread(),
                HeightRangePlacement.uniform(
                        VerticalAnchor.absolute(minY),
                        VerticalAnchor.absolute(maxY)),
                BiomeFilter.biome()));

        builder.getGenerationSettings().addFeature(GenerationStep.Decoration.UNDERGROUND_ORES, Holder.direct(placed));
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        return ModBiomeModifiers.QUANTUM_ORE.get();
    }
}
