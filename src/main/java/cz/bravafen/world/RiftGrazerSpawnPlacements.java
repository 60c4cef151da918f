/*
 * Registers the ground spawn rules for rift grazers. Spawns use the surface heightmap that ignores
 * leaves, and the entity's own check decides each spawn.
 */
package cz.bravafen.world;

import cz.bravafen.entity.RiftGrazerEntity;
import cz.bravafen.registry.ModEntities;

import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * Spawn placement rules for {@link cz.bravafen.entity.RiftGrazerEntity}, registered in
 * {@link RegisterSpawnPlacementsEvent}.
 */
public final class RiftGrazerSpawnPlacements {

    private RiftGrazerSpawnPlacements() {
    }

    /**
     * The OR operation lets a spawn go ahead when either any predicate already registered for this
     * entity or checkRiftGrazerSpawnRules passes.
     */
    public static void register(RegisterSpawnPlacementsEvent event) {
        event.register(
                ModEntities.RIFT_GRAZER.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                RiftGrazerEntity::checkRiftGrazerSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.OR);
    }
}
