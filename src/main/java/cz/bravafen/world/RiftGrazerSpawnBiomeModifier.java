/*
 * Adds rift grazers as a creature spawn to any biome that already spawns cows, sheep or chickens.
 * Each entry has weight 8 and groups of 2 to 4, and it is added only in the ADD phase. codec
 * returns the codec registered for this modifier.
 */
package cz.bravafen.world;

import com.mojang.serialization.MapCodec;

import cz.bravafen.registry.ModBiomeModifiers;
import cz.bravafen.registry.ModEntities;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

public record RiftGrazerSpawnBiomeModifier() implements BiomeModifier {
    public static final RiftGrazerSpawnBiomeModifier INSTANCE = new RiftGrazerSpawnBiomeModifier();
    private static final int WEIGHT = 8;
    private static final int MIN_GROUP = 2;
    private static final int MAX_GROUP = 4;

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        if (phase != Phase.ADD) {
            return;
        }
        if (!hasFarmAnimalSpawns(biome.value())) {
            return;
        }

        // The weight sets how often this entry is picked against the other CREATURE entries in the
        // biome, and each spawn brings in a group of 2 to 4.
        builder.getMobSpawnSettings().addSpawn(MobCategory.CREATURE,
                new MobSpawnSettings.SpawnerData(ModEntities.RIFT_GRAZER.get(), WEIGHT, MIN_GROUP, MAX_GROUP));
    }

    /**
     * The check reads the mob settings of the biome value in the holder, not the builder, so
     * spawns that other modifiers add in this phase may not be seen here.
     */
    private static boolean hasFarmAnimalSpawns(Biome biome) {
        return biome.getMobSettings().getMobs(MobCategory.CREATURE).unwrap().stream()
                .anyMatch(data -> data.type == EntityType.COW || data.type == EntityType.SHEEP
                        || data.type == EntityType.CHICKEN);
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        return ModBiomeModifiers.RIFT_GRAZER_SPAWN.get();
    }
}
