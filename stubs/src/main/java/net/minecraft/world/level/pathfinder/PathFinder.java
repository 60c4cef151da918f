// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.pathfinder;

/** Holds the evaluator; navigation here needs no search. */
public class PathFinder {
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) { this.nodeEvaluator = nodeEvaluator; this.maxVisitedNodes = maxVisitedNodes; }

    public NodeEvaluator getNodeEvaluator() { return nodeEvaluator; }
}
