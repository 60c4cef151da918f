package cz.bravafen.brain.registry;

import cz.bravafen.brain.api.core.sensor.vanilla.HurtBySensor;
import cz.bravafen.brain.api.core.sensor.vanilla.NearbyLivingEntitySensor;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.sensing.SensorType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Sensor types of the brain's sensors; each brain makes its own sensor instances from them.
 */
public final class SlaveBrainSensors {
    /**
     * Declared before the types below, which register into it as they initialize.
     */
    public static final DeferredRegister<SensorType<?>> SENSOR_TYPES =
            DeferredRegister.create(Registries.SENSOR_TYPE, "slaves");

    public static final Supplier<SensorType<HurtBySensor<?>>> HURT_BY =
            SENSOR_TYPES.register("hurt_by", () -> new SensorType<HurtBySensor<?>>(HurtBySensor::new));
    public static final Supplier<SensorType<NearbyLivingEntitySensor<?>>> NEARBY_LIVING_ENTITY =
            SENSOR_TYPES.register("nearby_living_entity", () -> new SensorType<NearbyLivingEntitySensor<?>>(NearbyLivingEntitySensor::new));

    private SlaveBrainSensors() {}

    public static void register(IEventBus modEventBus) {
        SENSOR_TYPES.register(modEventBus);
    }
}
