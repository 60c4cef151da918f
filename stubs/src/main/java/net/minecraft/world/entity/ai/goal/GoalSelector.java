// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Each tick: running goals that can't continue (or whose flag is disabled) stop; then, in priority order, a goal
 * that can use starts if each of its flags is free or held by a goal it may replace; then the running goals tick.
 */
public class GoalSelector {
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector() { }
    /**
     * The profiler is ignored; Minecraft profiles goal cleanup, update and tick.
     */
    public GoalSelector(Object profiler) { }

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    public void removeAllGoals(Predicate<Goal> filter) {
        availableGoals.stream().filter(wrapped -> filter.test(wrapped.getGoal()) && wrapped.isRunning()).toList().forEach(WrappedGoal::stop);
        availableGoals.removeIf(wrapped -> filter.test(wrapped.getGoal()));
        lockedFlags.values().removeIf(wrapped -> !availableGoals.contains(wrapped) || !wrapped.isRunning());
    }

    public void tick() {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.isRunning() && (goalContainsAnyFlags(wrapped, disabledFlags) || !wrapped.canContinueToUse())) wrapped.stop();
        }
        lockedFlags.entrySet().removeIf(entry -> !entry.getValue().isRunning());
        // Visits goals in priority order; Minecraft visits them in insertion order, so which goals
        // start and stop within one tick can differ.
        List<WrappedGoal> byPriority = availableGoals.stream().sorted(java.util.Comparator.comparingInt(WrappedGoal::getPriority)).toList();
        for (WrappedGoal wrapped : byPriority) {
            if (wrapped.isRunning() || goalContainsAnyFlags(wrapped, disabledFlags) || !goalCanBeReplacedForAllFlags(wrapped) || !wrapped.canUse()) continue;
            for (Goal.Flag flag : wrapped.getFlags()) {
                WrappedGoal previous = lockedFlags.get(flag);
                if (previous != null) previous.stop();
                lockedFlags.put(flag, wrapped);
            }
            wrapped.start();
        }
        tickRunningGoals(true);
    }

    private static boolean goalContainsAnyFlags(WrappedGoal goal, EnumSet<Goal.Flag> flags) {
        for (Goal.Flag flag : goal.getFlags()) if (flags.contains(flag)) return true;
        return false;
    }

    private boolean goalCanBeReplacedForAllFlags(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(goal)) return false;
        }
        return true;
    }

    public void tickRunningGoals(boolean tickAllRunning) {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.isRunning() && (tickAllRunning || wrapped.requiresUpdateEveryTick())) wrapped.tick();
        }
    }

    public void disableControlFlag(Goal.Flag flag) { disabledFlags.add(flag); }
    public void enableControlFlag(Goal.Flag flag) { disabledFlags.remove(flag); }
}
