// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

/**
 * No path search: a path is a straight line to the target block, which it always reaches. Each tick the mob is
 * sent toward the current node (block centre, bottom) by its move control; a node counts as reached within
 * half a block horizontally and one block vertically.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable protected Path path;
    protected double speedModifier;
    protected int tick;
    protected NodeEvaluator nodeEvaluator;
    private final PathFinder pathFinder;
    @Nullable private BlockPos targetPos;
    private int reachRange;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        // The node limit is fixed at 768, whereas Minecraft derives it from the mob's follow range
        // attribute.
        this.pathFinder = createPathFinder(768);
    }

    protected abstract PathFinder createPathFinder(int maxVisitedNodes);

    public NodeEvaluator getNodeEvaluator() { return nodeEvaluator; }
    @Nullable public BlockPos getTargetPos() { return targetPos; }
    @Nullable public Path getPath() { return path; }
    public boolean canFloat() { return nodeEvaluator != null && nodeEvaluator.canFloat(); }
    public void setCanFloat(boolean canFloat) { if (nodeEvaluator != null) nodeEvaluator.setCanFloat(canFloat); }
    /**
     * Always false here; Minecraft flags a mob whose progress along its path has stalled.
     */
    public boolean isStuck() { return false; }

    @Nullable public final Path createPath(double x, double y, double z, int accuracy) { return createPath(BlockPos.containing(x, y, z), accuracy); }
    /**
     * Takes whichever target the set's iterator yields first, not the best reachable one that
     * Minecraft's search picks.
     */
    @Nullable public Path createPath(Set<BlockPos> targets, int accuracy) { return targets.isEmpty() ? null : createPath(targets.iterator().next(), accuracy); }
    @Nullable public Path createPath(Entity entity, int accuracy) { return createPath(entity.blockPosition(), accuracy); }

    @Nullable
    public Path createPath(BlockPos target, int accuracy) {
        if (target == null) return null;
        targetPos = target.immutable();
        reachRange = accuracy;
        return new Path(List.of(new Node(target.getX(), target.getY(), target.getZ())), targetPos, true);
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) { return moveTo(createPath(x, y, z, 1), speedModifier); }
    public boolean moveTo(double x, double y, double z, int accuracy, double speedModifier) { return moveTo(createPath(x, y, z, accuracy), speedModifier); }
    public boolean moveTo(Entity entity, double speedModifier) { Path created = createPath(entity, 1); return created != null && moveTo(created, speedModifier); }

    public boolean moveTo(@Nullable Path newPath, double speedModifier) {
        if (newPath == null) {
            path = null;
            return false;
        }
        if (!newPath.sameAs(path)) path = newPath;
        if (isDone()) return false;
        this.speedModifier = speedModifier;
        return true;
    }

    public void tick() {
        tick++;
        if (isDone()) return;
        Node node = path.getNextNode();
        Vec3 wanted = new Vec3(node.x + 0.5, node.y, node.z + 0.5);
        double dx = wanted.x - mob.getX();
        double dz = wanted.z - mob.getZ();
        if (Math.abs(dx) < 0.5 && Math.abs(dz) < 0.5 && Math.abs(wanted.y - mob.getY()) < 1.0) {
            path.advance();
            if (isDone()) return;
            node = path.getNextNode();
            wanted = new Vec3(node.x + 0.5, node.y, node.z + 0.5);
        }
        mob.getMoveControl().setWantedPosition(wanted.x, wanted.y, wanted.z, speedModifier);
    }

    public boolean isDone() { return path == null || path.isDone(); }
    public void stop() { path = null; }
}
