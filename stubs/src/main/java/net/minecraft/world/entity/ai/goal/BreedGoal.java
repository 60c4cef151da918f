// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/** An animal in love walks to the nearest other one of its kind in love and, after 60 ticks, they breed. */
public class BreedGoal extends Goal {
    protected final Animal animal;
    private final Class<? extends Animal> partnerClass;
    protected final Level level;
    @Nullable protected Animal partner;
    private int loveTime;
    private final double speedModifier;

    public BreedGoal(Animal animal, double speedModifier) { this(animal, speedModifier, animal.getClass()); }
    public BreedGoal(Animal animal, double speedModifier, Class<? extends Animal> partnerClass) {
        this.animal = animal;
        this.level = animal.level();
        this.partnerClass = partnerClass;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!animal.isInLove()) return false;
        partner = level.getEntitiesOfClass(partnerClass, animal.getBoundingBox().inflate(8.0), other -> other != animal && animal.canMate(other))
                .stream().min(Comparator.comparingDouble(animal::distanceToSqr)).orElse(null);
        return partner != null;
    }

    @Override public boolean canContinueToUse() { return partner != null && partner.isAlive() && partner.isInLove() && loveTime < 60; }
    @Override public void stop() { partner = null; loveTime = 0; }

    @Override
    public void tick() {
        if (partner == null) return;
        animal.getLookControl().setLookAt(partner, 10.0F, animal.getMaxHeadXRot());
        animal.getNavigation().moveTo(partner, speedModifier);
        loveTime++;
        if (loveTime >= adjustedTickDelay(60) && animal.distanceToSqr(partner) < 9.0 && level instanceof ServerLevel serverLevel) animal.spawnChildFromBreeding(serverLevel, partner);
    }
}
