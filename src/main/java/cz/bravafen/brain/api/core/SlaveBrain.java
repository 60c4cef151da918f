package cz.bravafen.brain.api.core;

import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Codec;

import cz.bravafen.brain.api.BrainOwner;
import cz.bravafen.brain.api.core.schedule.SlaveBrainSchedule;
import cz.bravafen.brain.api.core.sensor.ExtendedSensor;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;

import org.jetbrains.annotations.Nullable;

/**
 * A brain that ticks its own sensors and picks its activity every tick, then runs the behaviours
 * of the always-running activities and of the current one. The base brain is given no sensor
 * types and no behaviours, so its tick only forgets expired memories.
 */
public class SlaveBrain<E extends LivingEntity> extends Brain<E> {
    private final List<ExtendedSensor<? super E>> sensors;
    /**
     * Kept in the order the groups were added, core first; behaviours start and tick in it.
     */
    private final Map<Activity, BrainActivityGroup<E>> taskGroups;
    private final Set<Activity> alwaysRunningActivities;
    private final Activity defaultActivity;
    private final @Nullable SlaveBrainSchedule schedule;
    private Activity currentActivity;

    public SlaveBrain(Collection<? extends MemoryModuleType<?>> memories, List<ExtendedSensor<? super E>> sensors,
                      Map<Activity, BrainActivityGroup<E>> taskGroups, Set<Activity> alwaysRunningActivities,
                      Activity defaultActivity, @Nullable SlaveBrainSchedule schedule, Supplier<Codec<Brain<E>>> codec) {
        super(memories, ImmutableList.of(), ImmutableList.of(), codec);
        this.sensors = sensors;
        this.taskGroups = taskGroups;
        this.alwaysRunningActivities = alwaysRunningActivities;
        this.defaultActivity = defaultActivity;
        this.schedule = schedule;
        this.currentActivity = defaultActivity;
    }

    /**
     * The owner is the entity itself, so its activity priorities and schedule-ignoring activities
     * are read from it on every tick.
     */
    @Override
    public void tick(ServerLevel level, E entity) {
        super.tick(level, entity);
        for (ExtendedSensor<? super E> sensor : this.sensors) {
            sensor.tick(level, entity);
        }

        this.currentActivity = pickActivity(level, (BrainOwner<?>) entity);
        long gameTime = level.getGameTime();
        // Behaviours of activities that no longer run are stopped first. Then the running
        // activities' behaviours start and tick in two passes, so one started this tick also
        // ticks, or ends, this tick.
        forEachBehaviour(false, behaviour -> {
            if (behaviour.getStatus() == Behavior.Status.RUNNING) {
                behaviour.doStop(level, entity, gameTime);
            }
        });
        forEachBehaviour(true, behaviour -> {
            if (behaviour.getStatus() == Behavior.Status.STOPPED) {
                behaviour.tryStart(level, entity, gameTime);
            }
        });
        forEachBehaviour(true, behaviour -> {
            if (behaviour.getStatus() == Behavior.Status.RUNNING) {
                behaviour.tickOrStop(level, entity, gameTime);
            }
        });
    }

    private void forEachBehaviour(boolean ofRunningActivities, Consumer<Behavior<? super E>> action) {
        this.taskGroups.forEach((activity, group) -> {
            boolean running = activity == this.currentActivity || this.alwaysRunningActivities.contains(activity);
            if (running == ofRunningActivities) {
                group.getBehaviours().forEach(action);
            }
        });
    }

    /**
     * The first activity in the owner's priorities whose conditions hold and that either ignores
     * the schedule or is what the schedule asks for now. Failing that, the scheduled activity if
     * its conditions hold, else the default activity.
     */
    private Activity pickActivity(ServerLevel level, BrainOwner<?> owner) {
        Activity scheduled = this.schedule == null ? null : this.schedule.getActivityAt(level.getDayTime());
        Set<Activity> ignoringSchedule = owner.getScheduleIgnoringActivities();
        for (Activity activity : owner.getActivityPriorities()) {
            if ((scheduled == null || activity == scheduled || ignoringSchedule.contains(activity))
                    && conditionsHold(activity)) {
                return activity;
            }
        }
        return scheduled != null && conditionsHold(scheduled) ? scheduled : this.defaultActivity;
    }

    /**
     * An activity without behaviours never qualifies.
     */
    private boolean conditionsHold(Activity activity) {
        BrainActivityGroup<E> group = this.taskGroups.get(activity);
        return group != null && group.getActivityStartMemoryConditions().stream()
                .allMatch(condition -> checkMemory(condition.getFirst(), condition.getSecond()));
    }
}
