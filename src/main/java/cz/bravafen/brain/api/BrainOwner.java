/*
 * Interface an entity implements to describe its brain: which sensors it has, which task group
 * goes with which activity, and how activities are ordered and scheduled. The defaults give empty
 * core, idle and fight groups, no extra activities, CORE always running, IDLE as the default,
 * FIGHT ranked above IDLE and exempt from the schedule, and no schedule. tickBrain casts the
 * entity's vanilla Brain to the entity type and ticks it on the entity's level cast to
 * ServerLevel, so it must only be called on the server.
 */
package cz.bravafen.brain.api;

import com.google.common.collect.ImmutableSet;

import cz.bravafen.brain.api.core.BrainActivityGroup;
import cz.bravafen.brain.api.core.SlaveBrain;
import cz.bravafen.brain.api.core.schedule.SlaveBrainSchedule;
import cz.bravafen.brain.api.core.sensor.ExtendedSensor;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArraySet;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.schedule.Activity;

import org.jetbrains.annotations.Nullable;

/**
 * The self-referential bound makes T both a LivingEntity and this implementer, so sensors, task
 * groups and tickBrain are typed to the concrete entity.
 */
public interface BrainOwner<T extends LivingEntity & BrainOwner<T>> {

    List<? extends ExtendedSensor<? extends T>> getSensors();

    default BrainActivityGroup<? extends T> getCoreTasks() {
        return BrainActivityGroup.empty();
    }

    default BrainActivityGroup<? extends T> getIdleTasks() {
        return BrainActivityGroup.empty();
    }

    default BrainActivityGroup<? extends T> getFightTasks() {
        return BrainActivityGroup.empty();
    }

    /**
     * Returns a new empty map on each call, so no map instance is shared between callers.
     */
    default Map<Activity, BrainActivityGroup<? extends T>> getAdditionalTasks() {
        return new Object2ObjectOpenHashMap<>(0);
    }

    default Set<Activity> getAlwaysRunningActivities() {
        return ImmutableSet.of(Activity.CORE);
    }

    default Activity getDefaultActivity() {
        return Activity.IDLE;
    }

    /**
     * List order gives precedence: FIGHT comes before IDLE.
     */
    default List<Activity> getActivityPriorities() {
        return ObjectArrayList.of(Activity.FIGHT, Activity.IDLE);
    }

    default Set<Activity> getScheduleIgnoringActivities() {
        return ObjectArraySet.of(Activity.FIGHT);
    }

    /**
     * Hook that does nothing by default, for setup beyond what the other getters supply.
     */
    default void handleAdditionalBrainSetup(SlaveBrain<? extends T> brain) {}

    /**
     * Supply the schedule this brain uses
     * @return the schedule
     */
    default @Nullable SlaveBrainSchedule getSchedule() {
        return null;
    }

    /**
     * Handle an entity's brain tick processing each tick.
     * @param entity the entity that owns the brain
     */
    @SuppressWarnings("unchecked")
    default void tickBrain(T entity) {
        ((Brain<T>) entity.getBrain()).tick((ServerLevel) entity.level(), entity);
    }
}
