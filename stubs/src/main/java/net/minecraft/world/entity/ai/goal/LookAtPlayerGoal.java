// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    public static final float DEFAULT_PROBABILITY = 0.02F;
    protected final Mob mob;
    @Nullable protected Entity lookAt;
    protected final float lookDistance;
    private int lookTime;
    protected final float probability;
    protected final Class<? extends LivingEntity> lookAtType;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) { this(mob, lookAtType, lookDistance, DEFAULT_PROBABILITY); }
    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.probability = probability;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextFloat() >= probability) return false;
        // Ignores the mob's attack target; Minecraft looks at that target first when the mob has
        // one.
        lookAt = mob.level().getEntitiesOfClass(lookAtType, mob.getBoundingBox().inflate(lookDistance, 3.0, lookDistance), entity -> entity != mob && entity.isAlive())
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() { return lookAt != null && lookAt.isAlive() && mob.distanceToSqr(lookAt) <= lookDistance * lookDistance && lookTime > 0; }
    @Override public void start() { lookTime = adjustedTickDelay(40 + mob.getRandom().nextInt(40)); }
    @Override public void stop() { lookAt = null; }
    @Override public void tick() { if (lookAt != null && lookAt.isAlive()) { mob.getLookControl().setLookAt(lookAt.getX(), lookAt.getEyeY(), lookAt.getZ()); lookTime--; } }
}
