/*
 * Classifies biomes for cockroach spawning by biome tags and keys. A village biome is one in any
 * of seven vanilla has_structure/village_* tags, the tags that decide where each village variant
 * can generate. A datapack that edits those tags therefore also moves village cockroach spawns.
 * Swamp and mangrove swamp match only their exact vanilla biome keys.
 */
package cz.bravafen.world;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

public final class CockroachSpawnBiomes {
    private static final TagKey<Biome> VILLAGE_PLAINS = TagKey.create(Registries.BIOME,
            ResourceLocation.withDefaultNamespace("has_structure/village_plains"));
    private static final TagKey<Biome> VILLAGE_DESERT = TagKey.create(Registries.BIOME,
            ResourceLocation.withDefaultNamespace("has_structure/village_desert"));
    private static final TagKey<Biome> VILLAGE_SAVANNA = TagKey.create(Registries.BIOME,
            ResourceLocation.withDefaultNamespace("has_structure/village_savanna"));
    private static final TagKey<Biome> VILLAGE_SNOWY = TagKey.create(Registries.BIOME,
            ResourceLocation.withDefaultNamespace("has_structure/village_snowy"));
    private static final TagKey<Biome> VILLAGE_TAIGA = TagKey.create(Registries.BIOME,
            ResourceLocation.withDefaultNamespace("has_structure/village_taiga"));
    private static final TagKey<Biome> VILLAGE_MEADOW = TagKey.create(Registries.BIOME,
            ResourceLocation.withDefaultNamespace("has_structure/village_meadow"));
    private static final TagKey<Biome> VILLAGE_CHERRY = TagKey.create(Registries.BIOME,
            ResourceLocation.withDefaultNamespace("has_structure/village_cherry"));

    /**
     * No instances; only static checks.
     */
    private CockroachSpawnBiomes() {
    }

    public static boolean isVillageBiome(Holder<Biome> biome) {
        // The holder's bound tags are read at call time, so the result reflects whatever tag
        // contents are loaded then.
        return biome.is(VILLAGE_PLAINS)
                || biome.is(VILLAGE_DESERT)
                || biome.is(VILLAGE_SAVANNA)
                || biome.is(VILLAGE_SNOWY)
                || biome.is(VILLAGE_TAIGA)
                || biome.is(VILLAGE_MEADOW)
                || biome.is(VILLAGE_CHERRY);
    }

    public static boolean isSwampBiome(Holder<Biome> biome) {
        return biome.is(Biomes.SWAMP);
    }

    public static boolean isMangroveSwampBiome(Holder<Biome> biome) {
        return biome.is(Biomes.MANGROVE_SWAMP);
    }

    public static boolean isSpecificBiome(Holder<Biome> biome) {
        // True when the biome falls in any of the three groups that get their own spawn rules.
        return isVillageBiome(biome) || isSwampBiome(biome) || isMangroveSwampBiome(biome);
    }
}
