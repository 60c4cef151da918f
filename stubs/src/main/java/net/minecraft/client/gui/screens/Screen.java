// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

// Keeps its title, size and child widgets; init(Minecraft, int, int) rebuilds the children.
public abstract class Screen implements GuiEventListener {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private boolean focused;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }
    public List<? extends GuiEventListener> children() { return children; }

    protected <T extends GuiEventListener> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener> T addRenderableWidget(T widget) { return addWidget(widget); }
    protected void removeWidget(GuiEventListener widget) { children.remove(widget); }
    protected void clearWidgets() { children.clear(); }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {}

    @Override public boolean isFocused() { return focused; }
    @Override public void setFocused(boolean focused) { this.focused = focused; }

    public static boolean hasShiftDown() { return isDown(GLFW.GLFW_KEY_LEFT_SHIFT) || isDown(GLFW.GLFW_KEY_RIGHT_SHIFT); }
    public static boolean hasControlDown() { return isDown(GLFW.GLFW_KEY_LEFT_CONTROL) || isDown(GLFW.GLFW_KEY_RIGHT_CONTROL); }
    public static boolean hasAltDown() { return isDown(GLFW.GLFW_KEY_LEFT_ALT) || isDown(GLFW.GLFW_KEY_RIGHT_ALT); }

    private static boolean isDown(int key) { return InputConstants.isKeyDown(Minecraft.getInstance().getWindow().getWindow(), key); }
}
