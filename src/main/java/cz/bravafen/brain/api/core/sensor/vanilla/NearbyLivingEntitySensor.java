/*
 * Each tick gathers the living entities within a radius of 16 on each axis, keeps the alive ones
 * and sorts them nearest first. The list goes into NEAREST_LIVING_ENTITIES, which the targeting
 * behaviour scans from the front.
 */
package cz.bravafen.brain.api.core.sensor.vanilla;

import com.google.common.collect.ImmutableSet;

import cz.bravafen.brain.api.core.sensor.ExtendedSensor;
import cz.bravafen.brain.registry.SlaveBrainSensors;
import cz.bravafen.brain.util.BrainUtils;
import cz.bravafen.brain.util.EntityRetrievalUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.sensing.SensorType;

/**
 * Remembers the living entities within 16 blocks, nearest first.
 */
public class NearbyLivingEntitySensor<E extends LivingEntity> extends ExtendedSensor<E> {
    private static final double RADIUS = 16.0D;
    private static final Set<MemoryModuleType<?>> MEMORIES = ImmutableSet.of(MemoryModuleType.NEAREST_LIVING_ENTITIES);

    @Override
    public Set<MemoryModuleType<?>> requires() {
        return MEMORIES;
    }

    @Override
    public SensorType<? extends ExtendedSensor<?>> type() {
        return SlaveBrainSensors.NEARBY_LIVING_ENTITY.get();
    }

    @Override
    protected void doTick(ServerLevel level, E entity) {
        List<LivingEntity> nearby = EntityRetrievalUtil.getEntities(
                entity, RADIUS, RADIUS, RADIUS, LivingEntity.class, LivingEntity::isAlive);
        // Squared distance gives the same order as distance without a square root; entities 3 and
        // 4 blocks away compare as 9 and 16.
        nearby.sort(Comparator.comparingDouble(entity::distanceToSqr));
        // Each tick's list replaces the previous one, with no expiry.
        BrainUtils.setMemory(entity, MemoryModuleType.NEAREST_LIVING_ENTITIES, nearby);
    }
}
