// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) { this.nodes = List.copyOf(nodes); this.target = target; this.reached = reached; }

    public void advance() { nextNodeIndex++; }
    public boolean notStarted() { return nextNodeIndex <= 0; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    @Nullable public Node getEndNode() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public Node getNode(int index) { return nodes.get(index); }
    public void truncateNodes(int length) { }
    public void replaceNode(int index, Node node) { }
    public int getNodeCount() { return nodes.size(); }
    public int getNextNodeIndex() { return nextNodeIndex; }
    public void setNextNodeIndex(int index) { nextNodeIndex = index; }
    public Node getNextNode() { return nodes.get(nextNodeIndex); }
    public BlockPos getNextNodePos() { return getNextNode().asBlockPos(); }
    public BlockPos getNodePos(int index) { return nodes.get(index).asBlockPos(); }
    public Node getPreviousNode() { return nodes.get(Math.max(0, nextNodeIndex - 1)); }
    public Vec3 getNextEntityPos(Entity entity) { Node node = getNextNode(); return new Vec3(node.x + 0.5, node.y, node.z + 0.5); }
    public Vec3 getEntityPosAtNode(Entity entity, int index) { Node node = nodes.get(index); return new Vec3(node.x + 0.5, node.y, node.z + 0.5); }
    public BlockPos getTarget() { return target; }
    public boolean canReach() { return reached; }
    public float getDistToTarget() { Node end = getEndNode(); return end == null ? Float.MAX_VALUE : end.distanceTo(target); }

    public boolean sameAs(@Nullable Path other) {
        if (other == null || other.nodes.size() != nodes.size()) return false;
        for (int i = 0; i < nodes.size(); i++) if (!nodes.get(i).equals(other.nodes.get(i))) return false;
        return true;
    }

    @Override public String toString() { return "Path(length=" + nodes.size() + ")"; }
}
