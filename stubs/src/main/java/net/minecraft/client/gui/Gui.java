// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class Gui {
    private final Minecraft minecraft;
    public int leftHeight = 39;
    public int rightHeight = 39;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Font getFont() { return minecraft.font; }
}
