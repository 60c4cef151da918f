// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Follows the nearest player within 10 blocks who holds a tempting item. */
public class TemptGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final Predicate<ItemStack> items;
    private final boolean canScare;
    @Nullable protected Player player;
    private int calmDown;

    public TemptGoal(PathfinderMob mob, double speedModifier, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.items = items;
        this.canScare = canScare;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (calmDown > 0) { calmDown--; return false; }
        player = mob.level().getEntitiesOfClass(Player.class, mob.getBoundingBox().inflate(10.0), this::shouldFollow)
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return player != null;
    }

    private boolean shouldFollow(Player candidate) { return !candidate.isSpectator() && (items.test(candidate.getMainHandItem()) || items.test(candidate.getOffhandItem())); }

    /**
     * canScare is never read; with it set, Minecraft stops following when a player within 6 blocks
     * moves or turns more than 5 degrees.
     */
    @Override public boolean canContinueToUse() { return canUse(); }
    @Override public void stop() { player = null; mob.getNavigation().stop(); calmDown = reducedTickDelay(100); }

    @Override
    public void tick() {
        if (player == null) return;
        mob.getLookControl().setLookAt(player, mob.getMaxHeadYRot() + 20, mob.getMaxHeadXRot());
        if (mob.distanceToSqr(player) < 6.25) mob.getNavigation().stop();
        else mob.getNavigation().moveTo(player, speedModifier);
    }

    public boolean isRunning() { return player != null; }
}
