// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** The vanilla biome keys the mod names, and a small registry of them (tagged by dimension) that levels use. */
public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> FOREST = key("forest");
    public static final ResourceKey<Biome> DESERT = key("desert");
    public static final ResourceKey<Biome> SWAMP = key("swamp");
    public static final ResourceKey<Biome> MANGROVE_SWAMP = key("mangrove_swamp");
    public static final ResourceKey<Biome> DEEP_DARK = key("deep_dark");
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    public static final ResourceKey<Biome> THE_END = key("the_end");
    /**
     * Minecraft's Biomes holds only keys; the biomes themselves come from the level's data-driven
     * registry, not a static one like this.
     */
    private static final MappedRegistry<Biome> REGISTRY = new MappedRegistry<>(Registries.BIOME);

    static {
        MobSpawnSettings farm = new MobSpawnSettings.Builder()
                .addSpawn(MobCategory.CREATURE, new MobSpawnSettings.SpawnerData(EntityType.SHEEP, 12, 4, 4))
                .addSpawn(MobCategory.CREATURE, new MobSpawnSettings.SpawnerData(EntityType.PIG, 10, 4, 4))
                .addSpawn(MobCategory.CREATURE, new MobSpawnSettings.SpawnerData(EntityType.CHICKEN, 10, 4, 4))
                .addSpawn(MobCategory.CREATURE, new MobSpawnSettings.SpawnerData(EntityType.COW, 8, 4, 4)).build();
        // Only plains and forest get these four farm animals; Minecraft's biomes also list other
        // creatures, monsters and ambient mobs.
        for (ResourceKey<Biome> key : List.of(PLAINS, FOREST)) Registry.register(REGISTRY, key, new Biome(farm));
        for (ResourceKey<Biome> key : List.of(DESERT, SWAMP, MANGROVE_SWAMP, DEEP_DARK, NETHER_WASTES, THE_END)) Registry.register(REGISTRY, key, new Biome());
        REGISTRY.addToTag(BiomeTags.IS_OVERWORLD, PLAINS.location(), FOREST.location(), DESERT.location(), SWAMP.location(), MANGROVE_SWAMP.location(), DEEP_DARK.location());
        REGISTRY.addToTag(BiomeTags.IS_NETHER, NETHER_WASTES.location());
        REGISTRY.addToTag(BiomeTags.IS_END, THE_END.location());
    }

    private Biomes() {
    }

    public static Holder<Biome> holder(ResourceKey<Biome> key) { return REGISTRY.getHolderOrThrow(key); }
    public static Registry<Biome> registry() { return REGISTRY; }

    private static ResourceKey<Biome> key(String name) { return ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name)); }
}
