/*
 * Registers cockroach spawning as on-ground at the motion-blocking-no-leaves heightmap, filtered
 * by CockroachEntity.checkCockroachSpawnRules.
 */
package cz.bravafen.world;

import cz.bravafen.entity.CockroachEntity;
import cz.bravafen.registry.ModEntities;

import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

public final class CockroachSpawnPlacements {
    private CockroachSpawnPlacements() {
    }

    public static void register(RegisterSpawnPlacementsEvent event) {
        // REPLACE overrides any placement already registered for this entity type instead of
        // combining with it.
        event.register(
                ModEntities.COCKROACH.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                CockroachEntity::checkCockroachSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
    }
}
