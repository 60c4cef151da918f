// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common.world;

import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

// Keeps the spawn entries per category, starting from those of the settings it copies.
public class MobSpawnSettingsBuilder extends MobSpawnSettings.Builder {
    public MobSpawnSettingsBuilder(MobSpawnSettings original) {
        for (MobCategory category : MobCategory.values()) original.getMobs(category).unwrap().forEach(data -> addSpawn(category, data));
    }
}
