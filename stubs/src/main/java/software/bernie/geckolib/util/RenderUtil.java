// Stand-in for GeckoLib: only what this mod calls.
package software.bernie.geckolib.util;

public final class RenderUtil {
    private static final long START = System.nanoTime();

    private RenderUtil() {}

    // Ticks (1/20 s) since start-up, standing in for the render clock.
    public static double getCurrentTick() { return (System.nanoTime() - START) / 50_000_000.0; }
}
