// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Now and then walks to a random spot up to 10 blocks away at its own height. */
public class RandomStrollGoal extends Goal {
    public static final int DEFAULT_INTERVAL = 120;
    protected final PathfinderMob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected final double speedModifier;
    protected int interval;
    protected boolean forceTrigger;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) { this(mob, speedModifier, DEFAULT_INTERVAL); }
    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) { this(mob, speedModifier, interval, true); }
    /**
     * checkNoActionTime is ignored; Minecraft then skips strolling at noActionTime 100 or more.
     */
    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval, boolean checkNoActionTime) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isVehicle()) return false;
        if (!forceTrigger && mob.getRandom().nextInt(adjustedTickDelay(interval)) != 0) return false;
        Vec3 pos = getPosition();
        if (pos == null) return false;
        wantedX = pos.x;
        wantedY = pos.y;
        wantedZ = pos.z;
        forceTrigger = false;
        return true;
    }

    @Nullable
    protected Vec3 getPosition() {
        double angle = mob.getRandom().nextDouble() * Math.PI * 2.0;
        double distance = 1.0 + mob.getRandom().nextDouble() * 9.0;
        return new Vec3(mob.getBlockX() + 0.5 + Math.cos(angle) * distance, mob.getY(), mob.getBlockZ() + 0.5 + Math.sin(angle) * distance);
    }

    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone() && !mob.isVehicle(); }
    @Override public void start() { mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier); }
    @Override public void stop() { mob.getNavigation().stop(); }
}
