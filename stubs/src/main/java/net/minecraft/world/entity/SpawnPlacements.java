// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.levelgen.Heightmap;

/** Placement rules by entity type; the loader's RegisterSpawnPlacementsEvent results are put here with register. */
public class SpawnPlacements {
    private static final Map<EntityType<?>, Data> DATA_BY_TYPE = new HashMap<>();

    private SpawnPlacements() { }

    public static <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placementType, Heightmap.Types heightmap, SpawnPredicate<T> predicate) {
        // A second register for the same type silently replaces the first here; Minecraft throws
        // IllegalStateException on a duplicate.
        DATA_BY_TYPE.put(type, new Data(heightmap, placementType, predicate));
    }

    public static SpawnPlacementType getPlacementType(EntityType<?> type) { Data data = DATA_BY_TYPE.get(type); return data == null ? SpawnPlacementTypes.NO_RESTRICTIONS : data.placement; }
    public static boolean isSpawnPositionOk(EntityType<?> type, LevelReader level, BlockPos pos) { return getPlacementType(type).isSpawnPositionOk(level, pos, type); }

    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, LevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        Data data = DATA_BY_TYPE.get(type);
        return data == null || ((SpawnPredicate<T>) data.predicate).test(type, level, spawnType, pos, random);
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, net.minecraft.world.level.LevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random);
    }

    private record Data(Heightmap.Types heightmap, SpawnPlacementType placement, SpawnPredicate<?> predicate) { }
}
