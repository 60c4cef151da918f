// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural, int minY, int height) {
    /**
     * Minecraft reaches these through registry keys, not constants.
     */
    public static final DimensionType OVERWORLD = new DimensionType(true, false, false, true, -64, 384);
    public static final DimensionType NETHER = new DimensionType(false, true, true, false, 0, 256);
    public static final DimensionType END = new DimensionType(false, false, false, false, 0, 256);
}
