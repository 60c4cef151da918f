/*
 * Creates the entity's brain when Brain asks its provider, pulling sensors, task groups,
 * activities and schedule from the owner. Each sensor is a fresh instance made from the type of
 * the owner's sensor, so brains don't share sensor state. Memories from sensors, start conditions
 * and extended behaviours are gathered into one ordered set. That set both defines the brain's
 * memories and builds its codec, so only those memory types are saved and loaded. Once the brain
 * is built, saved memories are restored if enabled, and then the owner gets a final setup hook.
 */
package cz.bravafen.brain.api.core;

import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;

import cz.bravafen.brain.api.BrainOwner;
import cz.bravafen.brain.api.core.behaviour.ExtendedBehaviour;
import cz.bravafen.brain.api.core.sensor.ExtendedSensor;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;

/**
 * Builds a {@link SlaveBrain} from what its owner declares. The memories registered are those the
 * sensors, the activities' conditions and the behaviours use.
 */
public class SlaveBrainProvider<E extends LivingEntity & BrainOwner<E>> extends Brain.Provider<E> {
    /**
     * Read again on every makeBrain call, so a rebuilt brain reflects what the owner declares at
     * that moment.
     */
    private final E owner;
    /**
     * Whether the memories saved with the entity come back in its new brain.
     */
    private final boolean saveMemories;

    public SlaveBrainProvider(E owner, boolean saveMemories) {
        // The base provider's lists go unused: makeBrain is replaced.
        super(ImmutableList.of(), ImmutableList.of());
        this.owner = owner;
        this.saveMemories = saveMemories;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<E> makeBrain(Dynamic<?> ops) {
        // The linked set merges duplicate memory types across sources and keeps them in insertion
        // order.
        Set<MemoryModuleType<?>> memories = new ObjectLinkedOpenHashSet<>();
        List<ExtendedSensor<? super E>> sensors = new ObjectArrayList<>();
        for (ExtendedSensor<? extends E> sensor : this.owner.getSensors()) {
            // type().create() gives a new sensor per brain. The unchecked cast widens the sensor's
            // entity type to match E.
            ExtendedSensor<? super E> ownSensor = (ExtendedSensor<? super E>) sensor.type().create();
            memories.addAll(ownSensor.requires());
            sensors.add(ownSensor);
        }

        Map<Activity, BrainActivityGroup<E>> taskGroups = new Object2ObjectLinkedOpenHashMap<>();
        // Core goes in first, and the linked map keeps insertion order, so core behaviours run
        // before all others each tick.
        addTasks(taskGroups, Activity.CORE, this.owner.getCoreTasks());
        addTasks(taskGroups, Activity.IDLE, this.owner.getIdleTasks());
        addTasks(taskGroups, Activity.FIGHT, this.owner.getFightTasks());
        // Additional groups come after the three built-in ones. An additional group keyed by CORE,
        // IDLE or FIGHT replaces that built-in group through put.
        this.owner.getAdditionalTasks().forEach((activity, group) -> addTasks(taskGroups, activity, group));
        for (BrainActivityGroup<E> group : taskGroups.values()) {
            group.getActivityStartMemoryConditions().forEach(condition -> memories.add(condition.getFirst()));
            for (Behavior<? super E> behaviour : group.getBehaviours()) {
                // Behaviours that aren't ExtendedBehaviour add no memories to the set.
                if (behaviour instanceof ExtendedBehaviour<?> extendedBehaviour) {
                    memories.addAll(extendedBehaviour.memoriesUsed());
                }
            }
        }

        // The codec is built from the final memory set and no sensor types.
        Codec<Brain<E>> codec = Brain.codec(memories, ImmutableList.of());
        // The supplier hands back this same codec whenever the brain is saved.
        SlaveBrain<E> brain = new SlaveBrain<>(memories, sensors, taskGroups, this.owner.getAlwaysRunningActivities(),
                this.owner.getDefaultActivity(), this.owner.getSchedule(), () -> codec);
        if (this.saveMemories) {
            // Only memory types with a codec were saved; each comes back with the time it had left.
            codec.parse(ops).result().ifPresent(saved -> saved.getMemories().forEach((type, value) -> value.ifPresent(
                    memory -> brain.setMemoryWithExpiry((MemoryModuleType<Object>) type, memory.getValue(), memory.getTimeToLive()))));
        }
        // This runs after memories are restored, so the hook sees them.
        this.owner.handleAdditionalBrainSetup(brain);
        return brain;
    }

    /**
     * Empty groups are left out, so their activity never becomes current.
     */
    @SuppressWarnings("unchecked")
    private static <E extends LivingEntity> void addTasks(Map<Activity, BrainActivityGroup<E>> taskGroups,
                                                          Activity activity, BrainActivityGroup<? extends E> group) {
        if (!group.getBehaviours().isEmpty()) {
            taskGroups.put(activity, (BrainActivityGroup<E>) group);
        }
    }
}
