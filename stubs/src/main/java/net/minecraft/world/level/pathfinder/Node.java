// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Node {
    public final int x;
    public final int y;
    public final int z;
    /**
     * Starts WALKABLE here; Minecraft's Node starts BLOCKED until an evaluator sets it.
     */
    public PathType type = PathType.WALKABLE;
    public float costMalus;

    public Node(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public BlockPos asBlockPos() { return new BlockPos(x, y, z); }
    public float distanceTo(Node other) { float dx = other.x - x, dy = other.y - y, dz = other.z - z; return (float) Math.sqrt(dx * dx + dy * dy + dz * dz); }
    public float distanceTo(BlockPos pos) { float dx = pos.getX() - x, dy = pos.getY() - y, dz = pos.getZ() - z; return (float) Math.sqrt(dx * dx + dy * dy + dz * dz); }

    @Override public boolean equals(Object o) { return o instanceof Node node && node.x == x && node.y == y && node.z == z; }
    @Override public int hashCode() { return (x * 31 + y) * 31 + z; }
    @Override public String toString() { return "Node{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
