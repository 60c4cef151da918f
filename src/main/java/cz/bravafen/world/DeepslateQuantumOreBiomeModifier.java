/*
 * Adds a deepslate quantum ore feature to each overworld-tagged biome in the ADD phase, built from
 * config values each time the modifier runs. Nothing is added when generation is disabled, or when
 * vein size or veins per chunk is zero or less. The ore replaces only deepslate-replaceable
 * blocks. It is placed a configured number of times per chunk at random columns and uniformly
 * spread heights, during the underground ores step.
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

public record DeepslateQuantumOreBiomeModifier() implements BiomeModifier {
    public static final DeepslateQuantumOreBiomeModifier INSTANCE = new DeepslateQuantumOreBiomeModifier();

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        if (phase != Phase.ADD) {
            return;
        }
        if (!SlavesConfig.DEEPSLATE_QUANTUM_ORE_GENERATION_ENABLED.get()) {
            return;
        }
        if (!biome.is(BiomeTags.IS_OVERWORLD)) {
            return;
        }
        int veinSize = SlavesConfig.DEEPSLATE_QUANTUM_ORE_VEIN_SIZE.get();
        int veinsPerChunk = SlavesConfig.DEEPSLATE_QUANTUM_ORE_VEINS_PER_CHUNK.get();
        if (veinSize <= 0 || veinsPerChunk <= 0) {
            return;
        }

        // The two configured bounds are sorted, so a swapped pair still gives a valid range. For
        // example, min 20 and max -40 become -40 to 20.
        int minY = Math.min(
                SlavesConfig.DEEPSLATE_QUANTUM_ORE_MIN_Y.get(),
                SlavesConfig.DEEPSLATE_QUANTUM_ORE_MAX_Y.get()
        );
        int maxY = Math.max(
                SlavesConfig.DEEPSLATE_QUANTUM_ORE_MIN_Y.get(),
                SlavesConfig.DEEPSLATE_QUANTUM_ORE_MAX_Y.get()
        );

        // Only blocks in the deepslate ore replaceables tag are swapped for the ore, which keeps
        // veins out of ordinary stone.
        RuleTest deepslateReplaceables = new TagMatchTest(BlockTags.DEEPSLATE_ORE_REPLACEABLES);
        OreConfiguration.TargetBlockState target = OreConfiguration.target(
                deepslateReplaceables,
                ModBlocks.DEEPSLATE_QUANTUM_ORE.get().defaultBlockState()
        );

        // The features are built inline with Holder.direct rather than registered, so each biome
        // this runs on gets a newly created instance.
        ConfiguredFeature<?, ?> configured = new ConfiguredFeature<>(
                Feature.ORE,
                new OreConfiguration(List.of(target), veinSize)
        );
        PlacedFeature placed = new PlacedFeature(
                Holder.direct(configured),
                List.of(
                        CountPlacement.of(veinsPerChunk),
                        InSquarePlacement.spread(),
                        HeightRangePlacement.uniform(
                                VerticalAnchor.absolute(minY),
                                VerticalAnchor.absolute(maxY)
                        ),
                        BiomeFilter.biome()
                )
        );
        builder.getGenerationSettings().addFeature(GenerationStep.Decoration.UNDERGROUND_ORES, Holder.direct(placed));
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        return ModBiomeModifiers.DEEPSLATE_QUANTUM_ORE.get();
    }
}
