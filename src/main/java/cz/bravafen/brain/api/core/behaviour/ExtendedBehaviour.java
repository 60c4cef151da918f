package cz.bravafen.brain.api.core.behaviour;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

import org.jetbrains.annotations.Nullable;

/**
 * A behaviour whose hooks take only the entity. Subclasses declare their memory requirements;
 * callers may chain a run time and a start condition. A subclass that overrides
 * checkExtraStartConditions calls super to keep the start condition.
 */
public abstract class ExtendedBehaviour<E extends LivingEntity> extends Behavior<E> {
    private Predicate<E> startCondition = entity -> true;
    /**
     * Null runs the behaviour until shouldKeepRunning ends it.
     */
    private @Nullable ToIntFunction<E> runtimeProvider;
    private long endTimestamp;

    protected ExtendedBehaviour() {
        // The base behaviour checks this map before checkExtraStartConditions. It is filled here
        // because getMemoryRequirements can't be called before super().
        super(new Object2ObjectOpenHashMap<>());
        for (Pair<MemoryModuleType<?>, MemoryStatus> requirement : getMemoryRequirements()) {
            this.entryCondition.put(requirement.getFirst(), requirement.getSecond());
        }
    }

    /**
     * The run time in ticks, taken from the entity at each start.
     */
    public ExtendedBehaviour<E> runFor(ToIntFunction<E> runtimeProvider) {
        this.runtimeProvider = runtimeProvider;
        return this;
    }

    public ExtendedBehaviour<E> startCondition(Predicate<E> startCondition) {
        this.startCondition = startCondition;
        return this;
    }

    /**
     * The memory types this behaviour checks, which the brain provider registers.
     */
    public Set<MemoryModuleType<?>> memoriesUsed() {
        return this.entryCondition.keySet();
    }

    protected abstract List<Pair<MemoryModuleType<?>, MemoryStatus>> getMemoryRequirements();

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, E entity) {
        return this.startCondition.test(entity);
    }

    @Override
    protected final void start(ServerLevel level, E entity, long gameTime) {
        this.endTimestamp = this.runtimeProvider == null ? Long.MAX_VALUE : gameTime + this.runtimeProvider.applyAsInt(entity);
        start(entity);
    }

    @Override
    protected final void tick(ServerLevel level, E entity, long gameTime) {
        tick(entity);
    }

    @Override
    protected final void stop(ServerLevel level, E entity, long gameTime) {
        stop(entity);
    }

    @Override
    protected final boolean canStillUse(ServerLevel level, E entity, long gameTime) {
        return shouldKeepRunning(entity);
    }

    @Override
    protected final boolean timedOut(long gameTime) {
        return gameTime > this.endTimestamp;
    }

    protected void start(E entity) {}

    protected void tick(E entity) {}

    protected void stop(E entity) {}

    /**
     * False by default: the behaviour stops on the tick it started.
     */
    protected boolean shouldKeepRunning(E entity) {
        return false;
    }
}
