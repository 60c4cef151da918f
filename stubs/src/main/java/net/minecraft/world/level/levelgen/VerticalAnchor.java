// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.levelgen;

/**
 * Held as data only: nothing here turns an anchor into a y.
 */
public record VerticalAnchor(Kind kind, int value) {
    public static final VerticalAnchor BOTTOM = aboveBottom(0);
    public static final VerticalAnchor TOP = belowTop(0);

    public static VerticalAnchor absolute(int y) { return new VerticalAnchor(Kind.ABSOLUTE, y); }
    public static VerticalAnchor aboveBottom(int offset) { return new VerticalAnchor(Kind.ABOVE_BOTTOM, offset); }
    public static VerticalAnchor belowTop(int offset) { return new VerticalAnchor(Kind.BELOW_TOP, offset); }
    public static VerticalAnchor top() { return TOP; }

    public enum Kind { ABSOLUTE, ABOVE_BOTTOM, BELOW_TOP }
}
