// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

/** Runs to a random spot nearby after being hurt. */
public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;

    public PanicGoal(PathfinderMob mob, double speedModifier) { this.mob = mob; this.speedModifier = speedModifier; setFlags(EnumSet.of(Flag.MOVE)); }

    @Override public boolean canUse() { return mob.getLastHurtByMob() != null; }
    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }

    @Override
    public void start() {
        double angle = mob.getRandom().nextDouble() * Math.PI * 2.0;
        mob.getNavigation().moveTo(mob.getX() + Math.cos(angle) * 5.0, mob.getY(), mob.getZ() + Math.sin(angle) * 5.0, speedModifier);
    }
}
