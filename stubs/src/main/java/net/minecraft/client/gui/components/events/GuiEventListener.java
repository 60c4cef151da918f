// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }
    default boolean isMouseOver(double mouseX, double mouseY) { return false; }

    void setFocused(boolean focused);
    boolean isFocused();
}
