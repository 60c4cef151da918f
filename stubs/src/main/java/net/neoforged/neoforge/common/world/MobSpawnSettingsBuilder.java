// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common.world;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

// Keeps the spawn entries added per category.
public class MobSpawnSettingsBuilder {
    private final Map<MobCategory, List<MobSpawnSettings.SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

    public MobSpawnSettingsBuilder addSpawn(MobCategory category, MobSpawnSettings.SpawnerData data) {
        spawners.computeIfAbsent(category, c -> new ArrayList<>()).add(data);
        return this;
    }
}
