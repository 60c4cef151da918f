// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common.world;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.MobSpawnSettings;

// A biome's original info, and the info that the biome modifiers make of it once they are applied.
public class ModifiableBiomeInfo {
    private final BiomeInfo originalBiomeInfo;
    @Nullable private BiomeInfo modifiedBiomeInfo;

    public ModifiableBiomeInfo(BiomeInfo originalBiomeInfo) { this.originalBiomeInfo = originalBiomeInfo; }

    public BiomeInfo get() { return modifiedBiomeInfo != null ? modifiedBiomeInfo : originalBiomeInfo; }

    // Every modifier runs in each phase, in phase order, on a builder copied from the original info.
    public void applyBiomeModifiers(Holder<Biome> biome, List<BiomeModifier> biomeModifiers) {
        // Calling this again just rebuilds from the original info, whereas NeoForge throws if the
        // biome was already modified.
        BiomeInfo.Builder builder = BiomeInfo.Builder.copyOf(originalBiomeInfo);
        for (BiomeModifier.Phase phase : BiomeModifier.Phase.values()) {
            for (BiomeModifier modifier : biomeModifiers) modifier.modify(biome, phase, builder);
        }
        modifiedBiomeInfo = builder.build();
    }

    /**
     * Holds only generation and spawn settings; NeoForge's BiomeInfo also carries the climate
     * settings and special effects.
     */
    public record BiomeInfo(BiomeGenerationSettings generationSettings, MobSpawnSettings mobSpawnSettings) {
        public static class Builder {
            private final BiomeGenerationSettingsBuilder generationSettings;
            private final MobSpawnSettingsBuilder mobSpawnSettings;

            private Builder(BiomeGenerationSettingsBuilder generationSettings, MobSpawnSettingsBuilder mobSpawnSettings) {
                this.generationSettings = generationSettings;
                this.mobSpawnSettings = mobSpawnSettings;
            }

            public static Builder copyOf(BiomeInfo original) {
                return new Builder(new BiomeGenerationSettingsBuilder(original.generationSettings()), new MobSpawnSettingsBuilder(original.mobSpawnSettings()));
            }

            public MobSpawnSettingsBuilder getMobSpawnSettings() { return mobSpawnSettings; }
            public BiomeGenerationSettingsBuilder getGenerationSettings() { return generationSettings; }
            public BiomeInfo build() { return new BiomeInfo(generationSettings.build(), mobSpawnSettings.build()); }
        }
    }
}
