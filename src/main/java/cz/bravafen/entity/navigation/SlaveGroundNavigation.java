/*
 * Swaps in a slave-specific node evaluator when the path finder is built; all other ground
 * navigation stays with the superclass.
 */
package cz.bravafen.entity.navigation;

import cz.bravafen.entity.SlaveEntity;

import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathFinder;

/**
 * Slave pathfinding — ground navigation using {@link SlaveWalkNodeEvaluator} with door passing enabled.
 */
public class SlaveGroundNavigation extends GroundPathNavigation {
    public SlaveGroundNavigation(SlaveEntity mob, Level level) {
        super(mob, level);
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        // Assigned to the inherited field so the navigation and the path finder share one
        // evaluator.
        this.nodeEvaluator = new SlaveWalkNodeEvaluator();
        this.nodeEvaluator.setCanPassDoors(true);
        return new PathFinder(this.nodeEvaluator, maxVisitedNodes);
    }
}
