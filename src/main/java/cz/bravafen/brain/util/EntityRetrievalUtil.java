/*
 * Collects the entities of a given class around an origin entity that pass a caller predicate,
 * never including the origin itself. The search box is the origin's bounding box grown by the
 * three radii, and matches are copied into a new fastutil list that the caller owns.
 */
package cz.bravafen.brain.util;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Predicate-filtered lookup of entities around an origin entity, excluding the origin itself.
 */
public final class EntityRetrievalUtil {
    private EntityRetrievalUtil() {
    }

    public static <T extends Entity> List<T> getEntities(
            Entity origin, double radiusX, double radiusY, double radiusZ,
            Class<T> minimumClass, Predicate<T> predicate) {
        Level level = origin.level();
        // AABB.inflate grows each side by its radius, so a radius of 2 on X widens the box by 4
        // blocks in total.
        AABB searchArea = origin.getBoundingBox().inflate(radiusX, radiusY, radiusZ);
        List<T> results = new ObjectArrayList<>();
        // The origin is rejected before the caller's predicate runs, so that predicate never sees
        // the origin.
        Predicate<T> filter = candidate -> candidate != origin && predicate.test(candidate);
        List<T> entities = level.getEntitiesOfClass(minimumClass, searchArea, filter);

        for (T target : entities) {
            results.add(target);
        }

        return results;
    }
}
