// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180.0F;
    public static final float RAD_TO_DEG = 180.0F / PI;

    private Mth() {}

    /**
     * The game reads sine from a precomputed table, so its results differ slightly from this exact
     * Math.sin.
     */
    public static float sin(float value) { return (float) Math.sin(value); }

    /**
     * The game's cosine uses the same table.
     */
    public static float cos(float value) { return (float) Math.cos(value); }

    public static float sqrt(float value) { return (float) Math.sqrt(value); }

    public static int floor(float value) { return (int) Math.floor(value); }

    public static int floor(double value) { return (int) Math.floor(value); }

    public static int ceil(float value) { return (int) Math.ceil(value); }

    public static int ceil(double value) { return (int) Math.ceil(value); }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

    public static long clamp(long value, long min, long max) { return Math.min(Math.max(value, min), max); }

    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }

    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }

    public static float wrapDegrees(float degrees) { float d = degrees % 360.0F; if (d >= 180.0F) d -= 360.0F; if (d < -180.0F) d += 360.0F; return d; }

    public static double wrapDegrees(double degrees) { double d = degrees % 360.0; if (d >= 180.0) d -= 360.0; if (d < -180.0) d += 360.0; return d; }

    public static float rotLerp(float delta, float start, float end) { return start + delta * wrapDegrees(end - start); }

    /**
     * The game uses its own approximation here, not exact Math.atan2.
     */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    public static int abs(int value) { return Math.abs(value); }

    public static float abs(float value) { return Math.abs(value); }

    public static float square(float value) { return value * value; }

    public static double square(double value) { return value * value; }
}
