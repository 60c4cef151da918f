/*
 * Pairs an activity's behaviours with the memory conditions the activity needs before it can
 * start. Groups are made only through the static factories. Core and idle groups carry no
 * conditions, so their activity qualifies whenever it is asked for, while fight groups require an
 * attack target. The behaviour lists come from List.of and can't be changed after construction.
 */
package cz.bravafen.brain.api.core;

import com.mojang.datafixers.util.Pair;

import cz.bravafen.brain.object.MemoryTest;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/**
 * The behaviours of one activity, in the order they start and tick, with the memory conditions
 * the activity needs before it can become current.
 */
public class BrainActivityGroup<T extends LivingEntity> {
    /**
     * Fighting needs something to fight.
     */
    private static final MemoryTest FIGHT_CONDITIONS = MemoryTest.builder(1).hasMemory(MemoryModuleType.ATTACK_TARGET);

    /**
     * Every pair must match for the activity to qualify, and an empty list always matches.
     */
    private final List<Pair<MemoryModuleType<?>, MemoryStatus>> activityStartMemoryConditions;
    /**
     * The brain starts and ticks these behaviours in this list's order.
     */
    private final List<Behavior<? super T>> behaviours;

    private BrainActivityGroup(List<Pair<MemoryModuleType<?>, MemoryStatus>> activityStartMemoryConditions,
                               List<Behavior<? super T>> behaviours) {
        this.activityStartMemoryConditions = activityStartMemoryConditions;
        this.behaviours = behaviours;
    }

    public static <T extends LivingEntity> BrainActivityGroup<T> empty() {
        // A group with no behaviours; the brain provider leaves such groups out, so this group's
        // activity is never picked.
        return new BrainActivityGroup<>(List.of(), List.of());
    }

    @SafeVarargs
    public static <T extends LivingEntity> BrainActivityGroup<T> coreTasks(Behavior<? super T>... behaviours) {
        // List.of copies the varargs into an unmodifiable list and throws if any behaviour is
        // null.
        return new BrainActivityGroup<T>(List.of(), List.of(behaviours));
    }

    @SafeVarargs
    public static <T extends LivingEntity> BrainActivityGroup<T> idleTasks(Behavior<? super T>... behaviours) {
        return new BrainActivityGroup<T>(List.of(), List.of(behaviours));
    }

    @SafeVarargs
    public static <T extends LivingEntity> BrainActivityGroup<T> fightTasks(Behavior<? super T>... behaviours) {
        // Every fight group shares the same condition object.
        return new BrainActivityGroup<T>(FIGHT_CONDITIONS, List.of(behaviours));
    }

    public List<Behavior<? super T>> getBehaviours() {
        return this.behaviours;
    }

    public List<Pair<MemoryModuleType<?>, MemoryStatus>> getActivityStartMemoryConditions() {
        return this.activityStartMemoryConditions;
    }
}
