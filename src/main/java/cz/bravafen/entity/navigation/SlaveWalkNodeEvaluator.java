package cz.bravafen.entity.navigation;

import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * Ground node evaluator of {@link SlaveGroundNavigation}. Door passing is switched on by the
 * navigation, and the cell costs come from the slave's pathfinding maluses.
 */
public class SlaveWalkNodeEvaluator extends WalkNodeEvaluator {
}
