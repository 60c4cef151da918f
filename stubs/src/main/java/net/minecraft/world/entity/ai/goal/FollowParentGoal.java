// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;

import javax.annotation.Nullable;

import net.minecraft.world.entity.animal.Animal;

/** A baby follows the nearest adult of its kind within 8 blocks while further than 3 blocks away. */
public class FollowParentGoal extends Goal {
    private final Animal animal;
    @Nullable private Animal parent;
    private final double speedModifier;

    public FollowParentGoal(Animal animal, double speedModifier) { this.animal = animal; this.speedModifier = speedModifier; }

    @Override
    public boolean canUse() {
        if (animal.getAge() >= 0) return false;
        parent = animal.level().getEntitiesOfClass(animal.getClass(), animal.getBoundingBox().inflate(8.0, 4.0, 8.0), other -> other.getAge() >= 0)
                .stream().min(Comparator.comparingDouble(animal::distanceToSqr)).orElse(null);
        return parent != null && animal.distanceToSqr(parent) >= 9.0;
    }

    @Override public boolean canContinueToUse() { return animal.getAge() < 0 && parent != null && parent.isAlive() && animal.distanceToSqr(parent) >= 9.0 && animal.distanceToSqr(parent) <= 256.0; }
    @Override public void stop() { parent = null; }
    @Override public void tick() { if (parent != null) animal.getNavigation().moveTo(parent, speedModifier); }
}
