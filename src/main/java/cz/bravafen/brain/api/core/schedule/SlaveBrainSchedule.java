package cz.bravafen.brain.api.core.schedule;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import net.minecraft.world.entity.schedule.Activity;

import org.jetbrains.annotations.Nullable;

/**
 * The activity a brain should pursue at each time of day. An activity lasts from the tick of the
 * day it is set at until the next one; before the day's first one, the day's last one still runs.
 */
public class SlaveBrainSchedule {
    private final NavigableMap<Integer, Activity> activities = new TreeMap<>();

    /**
     * @param tick the tick of the day, 0 to 23999
     */
    public SlaveBrainSchedule activityAt(int tick, Activity activity) {
        this.activities.put(tick, activity);
        return this;
    }

    /**
     * Null while no activity is set.
     */
    public @Nullable Activity getActivityAt(long dayTime) {
        if (this.activities.isEmpty()) {
            return null;
        }
        Map.Entry<Integer, Activity> entry = this.activities.floorEntry((int) Math.floorMod(dayTime, 24000L));
        return (entry != null ? entry : this.activities.lastEntry()).getValue();
    }
}
