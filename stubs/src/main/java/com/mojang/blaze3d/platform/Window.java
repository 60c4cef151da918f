// Stand-in for Minecraft 1.21.1: only what this mod calls.
package com.mojang.blaze3d.platform;

// No window is opened; the sizes are those of a 1280x720 window at gui scale 3.
public final class Window {
    private int width = 1280;
    private int height = 720;
    private double guiScale = 3.0;

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
    public long getWindow() { return 0L; }

    public void setSize(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }
}
