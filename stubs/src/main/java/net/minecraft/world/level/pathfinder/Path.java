// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) { this.nodes = List.copyOf(nodes); this.target = target; this.reached = reached; }

    public void advance() { nextNodeIndex++; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    @Nullable public Node getEndNode() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public Node getNextNode() { return nodes.get(nextNodeIndex); }
    public BlockPos getTarget() { return target; }
    public boolean canReach() { return reached; }

    public boolean sameAs(@Nullable Path other) {
        if (other == null || other.nodes.size() != nodes.size()) return false;
        for (int i = 0; i < nodes.size(); i++) if (!nodes.get(i).equals(other.nodes.get(i))) return false;
        return true;
    }

    @Override public String toString() { return "Path(length=" + nodes.size() + ")"; }
}
