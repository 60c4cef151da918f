// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.event.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// Each registration goes to SpawnPlacements (REPLACE semantics; AND/OR also just register) and is kept in order.
public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    private final List<Registration<?>> registrations = new ArrayList<>();

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        registrations.add(new Registration<>(entityType, placementType, heightmap, predicate, operation));
        SpawnPlacements.register(entityType, placementType, heightmap, predicate);
    }

    public record Registration<T extends Entity>(EntityType<T> entityType, SpawnPlacementType placementType, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {}

    public enum Operation { REPLACE, OR, AND }
}
