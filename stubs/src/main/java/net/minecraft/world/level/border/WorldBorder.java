// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class WorldBorder {
    /**
     * The centre stays at 0,0 here, as nothing sets it.
     */
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public double getSize() { return size; }
    public void setSize(double size) { this.size = size; }
    public double getMinX() { return centerX - size / 2.0; }
    public double getMaxX() { return centerX + size / 2.0; }
    public double getMinZ() { return centerZ - size / 2.0; }
    public double getMaxZ() { return centerZ + size / 2.0; }
    public boolean isWithinBounds(double x, double z) { return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ(); }
    public boolean isWithinBounds(BlockPos pos) { return isWithinBounds(pos.getX(), pos.getZ()) && isWithinBounds(pos.getX() + 1, pos.getZ() + 1); }
    public boolean isWithinBounds(Vec3 pos) { return isWithinBounds(pos.x, pos.z); }
}
