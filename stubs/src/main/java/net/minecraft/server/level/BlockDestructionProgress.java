// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

/**
 * Equality here is plain object identity, while Minecraft treats entries with the same id as
 * equal.
 */
public class BlockDestructionProgress implements Comparable<BlockDestructionProgress> {
    private final int id;
    private final BlockPos pos;
    private int progress;

    public BlockDestructionProgress(int id, BlockPos pos) { this.id = id; this.pos = pos; }

    public int getId() { return id; }
    public BlockPos getPos() { return pos; }
    public void setProgress(int progress) { this.progress = Math.min(progress, 10); }
    public int getProgress() { return progress; }
    @Override public int compareTo(BlockDestructionProgress other) { return progress != other.progress ? Integer.compare(progress, other.progress) : Integer.compare(id, other.id); }
}
