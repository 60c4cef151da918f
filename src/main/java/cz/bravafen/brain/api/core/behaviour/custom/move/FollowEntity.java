/*
 * Moves a pathfinding mob after an entity that the following provider picks anew at each check.
 * The same distance test decides both start and keep-running, so the behaviour runs only while the
 * target is alive and beyond the stop distance. Each tick it looks at the target, then either
 * teleports onto it or paths toward it at the provider's speed. Stopping halts navigation.
 */
package cz.bravafen.brain.api.core.behaviour.custom.move;

import com.mojang.datafixers.util.Pair;

import cz.bravafen.brain.api.core.behaviour.ExtendedBehaviour;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

import org.jetbrains.annotations.Nullable;

/**
 * Walks after an entity, looking at it, until within the stop distance; past the teleport
 * distance it teleports onto the entity instead. The stop distance is in blocks, the teleport
 * distance is given squared. A target in another level counts as too far away; a missing or dead
 * one as not.
 */
public class FollowEntity<E extends PathfinderMob, T extends Entity> extends ExtendedBehaviour<E> {
    /**
     * The default yields null, so until following is set the behaviour never starts.
     */
    private Function<E, T> followingEntityProvider = entity -> null;
    private BiFunction<E, T, Float> speedProvider = (entity, target) -> 1.0F;
    private double stopDistanceSqr = 4.0D;
    /**
     * MAX_VALUE leaves teleporting off unless teleportToTargetAfter is called.
     */
    private double teleportDistanceSqr = Double.MAX_VALUE;

    public FollowEntity<E, T> following(Function<E, T> followingEntityProvider) {
        this.followingEntityProvider = followingEntityProvider;
        return this;
    }

    public FollowEntity<E, T> stopFollowingWithin(double distance) {
        // Stored squared so it compares directly with distanceToSqr; for example, 3 blocks becomes
        // 9.0.
        this.stopDistanceSqr = distance * distance;
        return this;
    }

    public FollowEntity<E, T> teleportToTargetAfter(double distanceSqr) {
        // This value is used as given: to teleport beyond 10 blocks, pass 100.
        this.teleportDistanceSqr = distanceSqr;
        return this;
    }

    public FollowEntity<E, T> speedMod(BiFunction<E, T, Float> speedProvider) {
        this.speedProvider = speedProvider;
        return this;
    }

    @Override
    protected List<Pair<MemoryModuleType<?>, MemoryStatus>> getMemoryRequirements() {
        return List.of();
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel level, E entity) {
        return super.checkExtraStartConditions(level, entity) && isTooFar(entity, this.followingEntityProvider.apply(entity));
    }

    @Override
    protected boolean shouldKeepRunning(E entity) {
        return isTooFar(entity, this.followingEntityProvider.apply(entity));
    }

    @Override
    protected void tick(E entity) {
        T target = this.followingEntityProvider.apply(entity);
        // The provider is asked again here, and its answer can be null even after a successful
        // start.
        if (target == null) {
            return;
        }

        // For a target in another level, any path is stopped and nothing else happens; isTooFar
        // still counts it as too far, so the behaviour keeps running.
        if (target.level() != entity.level()) {
            entity.getNavigation().stop();
            return;
        }

        // 10.0F caps the head's yaw turn per tick, and the pitch is limited by the mob's own
        // maximum.
        entity.getLookControl().setLookAt(target, 10.0F, entity.getMaxHeadXRot());
        if (entity.distanceToSqr(target) > this.teleportDistanceSqr) {
            // The target's own position is a place an entity can stand.
            entity.teleportTo(target.getX(), target.getY(), target.getZ());
            entity.getNavigation().stop();
        } else {
            // moveTo is reissued every tick, so the path follows a moving target.
            entity.getNavigation().moveTo(target, this.speedProvider.apply(entity, target));
        }
    }

    @Override
    protected void stop(E entity) {
        entity.getNavigation().stop();
    }

    private boolean isTooFar(E entity, @Nullable T target) {
        // The level is compared first, so distance is measured only within one level.
        return target != null && target.isAlive()
                && (target.level() != entity.level() || entity.distanceToSqr(target) > this.stopDistanceSqr);
    }
}
