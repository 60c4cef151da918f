/*
 * Each tick copies the entity's last damage source into HURT_BY. When a living attacker that is
 * alive and in the same level is behind that damage, it also copies the attacker into
 * HURT_BY_ENTITY, which the retaliation targeting falls back on; otherwise that memory is cleared.
 */
package cz.bravafen.brain.api.core.sensor.vanilla;

import com.google.common.collect.ImmutableSet;

import cz.bravafen.brain.api.core.sensor.ExtendedSensor;
import cz.bravafen.brain.registry.SlaveBrainSensors;
import cz.bravafen.brain.util.BrainUtils;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.sensing.SensorType;

/**
 * Remembers the last damage source and the living entity behind it while the entity still
 * reports that damage as recent.
 */
public class HurtBySensor<E extends LivingEntity> extends ExtendedSensor<E> {
    /**
     * The two memories this sensor writes, declared so the brain holds both types.
     */
    private static final Set<MemoryModuleType<?>> MEMORIES =
            ImmutableSet.of(MemoryModuleType.HURT_BY, MemoryModuleType.HURT_BY_ENTITY);

    @Override
    public Set<MemoryModuleType<?>> requires() {
        return MEMORIES;
    }

    @Override
    public SensorType<? extends ExtendedSensor<?>> type() {
        return SlaveBrainSensors.HURT_BY.get();
    }

    @Override
    protected void doTick(ServerLevel level, E entity) {
        DamageSource source = entity.getLastDamageSource();
        // With no recent damage, both memories are cleared together, so HURT_BY_ENTITY never
        // outlives HURT_BY.
        if (source == null) {
            BrainUtils.clearMemories(entity, MemoryModuleType.HURT_BY, MemoryModuleType.HURT_BY_ENTITY);
            return;
        }

        // The source is stored even when no entity is behind it, as with fall damage.
        BrainUtils.setMemory(entity, MemoryModuleType.HURT_BY, source);
        // A dead attacker, or one in another level, is not remembered.
        if (source.getEntity() instanceof LivingEntity attacker && attacker.isAlive() && attacker.level() == level) {
            BrainUtils.setMemory(entity, MemoryModuleType.HURT_BY_ENTITY, attacker);
        } else {
            // This drops an attacker kept from earlier damage when the latest source has none that
            // qualifies.
            BrainUtils.clearMemory(entity, MemoryModuleType.HURT_BY_ENTITY);
        }
    }
}
