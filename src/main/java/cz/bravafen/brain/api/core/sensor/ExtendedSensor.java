package cz.bravafen.brain.api.core.sensor;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.sensing.Sensor;
import net.minecraft.world.entity.ai.sensing.SensorType;

/**
 * A sensor with a registered type. A sensor keeps its own scan timer, so each brain makes its own
 * instance from the type instead of using the one its owner lists.
 */
public abstract class ExtendedSensor<E extends LivingEntity> extends Sensor<E> {
    public abstract SensorType<? extends ExtendedSensor<?>> type();
}
