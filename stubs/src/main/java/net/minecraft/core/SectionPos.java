// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.core;

// A 16x16x16 section of the world, by section coordinates.
public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    public static SectionPos of(int x, int y, int z) { return new SectionPos(x, y, z); }

    public static SectionPos of(BlockPos pos) { return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ())); }

    public static int blockToSectionCoord(int coord) { return coord >> 4; }

    public static int blockToSectionCoord(double coord) { return (int) Math.floor(coord) >> 4; }

    public static int sectionToBlockCoord(int coord) { return coord << 4; }

    public static int sectionToBlockCoord(int coord, int offset) { return (coord << 4) + offset; }

    public int x() { return getX(); }

    public int y() { return getY(); }

    public int z() { return getZ(); }
}
