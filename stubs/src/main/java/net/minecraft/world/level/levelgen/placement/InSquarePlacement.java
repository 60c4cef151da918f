// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.levelgen.placement;

public class InSquarePlacement extends PlacementModifier {
    private static final InSquarePlacement INSTANCE = new InSquarePlacement();

    public static InSquarePlacement spread() { return INSTANCE; }
}
