// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common.world;

public class ModifiableBiomeInfo {
    public record BiomeInfo(MobSpawnSettingsBuilder mobSpawnSettings, BiomeGenerationSettingsBuilder generationSettings) {
        public static class Builder {
            private final MobSpawnSettingsBuilder mobSpawnSettings = new MobSpawnSettingsBuilder();
            private final BiomeGenerationSettingsBuilder generationSettings = new BiomeGenerationSettingsBuilder();

            public MobSpawnSettingsBuilder getMobSpawnSettings() { return mobSpawnSettings; }
            public BiomeGenerationSettingsBuilder getGenerationSettings() { return generationSettings; }
            public BiomeInfo build() { return new BiomeInfo(mobSpawnSettings, generationSettings); }
        }
    }
}
