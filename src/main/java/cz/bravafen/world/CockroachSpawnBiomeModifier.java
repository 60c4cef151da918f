/*
 * Adds cockroach spawner entries to biomes in the ADD phase, choosing one rule set per biome from
 * config values. Nether, End and Deep Dark biomes get nothing. Village biomes (when enabled),
 * swamps and mangrove swamps each get a single entry from their own config group and stop there.
 * Other overworld biomes get the cave entry plus, when enabled, a global entry, and addSpawn
 * applies the same weight and group-size checks to each.
 */
package cz.bravafen.world;

import com.mojang.serialization.MapCodec;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.registry.ModBiomeModifiers;
import cz.bravafen.registry.ModEntities;

import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

public record CockroachSpawnBiomeModifier() implements BiomeModifier {
    public static final CockroachSpawnBiomeModifier INSTANCE = new CockroachSpawnBiomeModifier();

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        if (phase != Phase.ADD) {
            return;
        }

        // No cockroaches in the Nether, the End or the Deep Dark.
        if (biome.is(BiomeTags.IS_NETHER)
                || biome.is(BiomeTags.IS_END)
                || biome.is(Biomes.DEEP_DARK)) {
            return;
        }

        // Taking the category from the entity type puts the entry in the spawn list that type
        // actually spawns from.
        MobCategory category = ModEntities.COCKROACH.get().getCategory();

        // With village spawns disabled, a village biome falls through to the swamp, mangrove and
        // overworld checks. It can then end up with the cave and global entries.
        if (SlavesConfig.COCKROACH_VILLAGE_ENABLED.get() && CockroachSpawnBiomes.isVillageBiome(biome)) {
            addSpawn(builder, category, SlavesConfig.COCKROACH_VILLAGE_WEIGHT.get(),
                    SlavesConfig.COCKROACH_VILLAGE_MIN_GROUP_SIZE.get(),
                    SlavesConfig.COCKROACH_VILLAGE_MAX_GROUP_SIZE.get());
            return;
        }

        if (CockroachSpawnBiomes.isSwampBiome(biome)) {
            addSpawn(builder, category, SlavesConfig.COCKROACH_SWAMP_WEIGHT.get(),
                    SlavesConfig.COCKROACH_SWAMP_MIN_GROUP_SIZE.get(),
                    SlavesConfig.COCKROACH_SWAMP_MAX_GROUP_SIZE.get());
            return;
        }

        if (CockroachSpawnBiomes.isMangroveSwampBiome(biome)) {
            addSpawn(builder, category, SlavesConfig.COCKROACH_MANGROVE_WEIGHT.get(),
                    SlavesConfig.COCKROACH_MANGROVE_MIN_GROUP_SIZE.get(),
                    SlavesConfig.COCKROACH_MANGROVE_MAX_GROUP_SIZE.get());
            return;
        }

        if (!biome.is(BiomeTags.IS_OVERWORLD)) {
            return;
        }

        // Cave and global are separate entries in the same category, so their weights add up. For
        // example, weights 10 and 5 give cockroaches 15 in total in that biome's list.
        addSpawn(builder, category, SlavesConfig.COCKROACH_CAVE_WEIGHT.get(),
                SlavesConfig.COCKROACH_CAVE_MIN_GROUP_SIZE.get(),
                SlavesConfig.COCKROACH_CAVE_MAX_GROUP_SIZE.get());

        if (SlavesConfig.COCKROACH_GLOBAL_ENABLED.get()) {
            addSpawn(builder, category, SlavesConfig.COCKROACH_GLOBAL_WEIGHT.get(),
                    SlavesConfig.COCKROACH_GLOBAL_MIN_GROUP_SIZE.get(),
                    SlavesConfig.COCKROACH_GLOBAL_MAX_GROUP_SIZE.get());
        }
    }

    private static void addSpawn(ModifiableBiomeInfo.BiomeInfo.Builder builder, MobCategory category,
                                 int weight, int minGroupSize, int maxGroupSize) {
        // A weight of zero or less leaves the entry out entirely.
        if (weight <= 0) {
            return;
        }
        // Group sizes are forced to min >= 1 and max >= min. Configured 0 and -3 become 1 and 1,
        // and 4 and 2 become 4 and 4.
        int min = Math.max(1, minGroupSize);
        int max = Math.max(min, maxGroupSize);
        builder.getMobSpawnSettings().addSpawn(category, new MobSpawnSettings.SpawnerData(ModEntities.COCKROACH.get(), weight, min, max));
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        // Returns the codec registered for this modifier type, through which the modifier is
        // serialized.
        return ModBiomeModifiers.COCKROACH_SPAWN.get();
    }
}
