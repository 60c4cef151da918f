// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.biome;

public final class Biome {
    private final MobSpawnSettings mobSettings;

    public Biome() { this(MobSpawnSettings.EMPTY); }
    public Biome(MobSpawnSettings mobSettings) { this.mobSettings = mobSettings; }

    public MobSpawnSettings getMobSettings() { return mobSettings; }
}
