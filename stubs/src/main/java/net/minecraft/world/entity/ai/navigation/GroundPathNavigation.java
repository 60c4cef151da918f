// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

public class GroundPathNavigation extends PathNavigation {

    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        nodeEvaluator = new WalkNodeEvaluator();
        nodeEvaluator.setCanPassDoors(true);
        return new PathFinder(nodeEvaluator, maxVisitedNodes);
    }

    public void setCanOpenDoors(boolean canOpenDoors) { nodeEvaluator.setCanOpenDoors(canOpenDoors); }
    public boolean canPassDoors() { return nodeEvaluator.canPassDoors(); }
    public void setCanPassDoors(boolean canPassDoors) { nodeEvaluator.setCanPassDoors(canPassDoors); }
    public boolean canOpenDoors() { return nodeEvaluator.canOpenDoors(); }
    public void setCanWalkOverFences(boolean canWalkOverFences) { nodeEvaluator.setCanWalkOverFences(canWalkOverFences); }
}
