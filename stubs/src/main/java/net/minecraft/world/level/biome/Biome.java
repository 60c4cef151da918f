// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.biome;

import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

// Its spawns and features are those of NeoForge's biome info: the original one until the biome modifiers have been applied.
public final class Biome {
    private final ModifiableBiomeInfo modifiableBiomeInfo;

    public Biome() { this(MobSpawnSettings.EMPTY); }
    public Biome(MobSpawnSettings mobSettings) { modifiableBiomeInfo = new ModifiableBiomeInfo(new ModifiableBiomeInfo.BiomeInfo(BiomeGenerationSettings.EMPTY, mobSettings)); }

    public ModifiableBiomeInfo modifiableBiomeInfo() { return modifiableBiomeInfo; }
    public MobSpawnSettings getMobSettings() { return modifiableBiomeInfo.get().mobSpawnSettings(); }
    public BiomeGenerationSettings getGenerationSettings() { return modifiableBiomeInfo.get().generationSettings(); }
}
