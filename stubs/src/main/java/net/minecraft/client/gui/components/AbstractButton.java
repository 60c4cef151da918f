// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public abstract void onPress();

    /**
     * Draws nothing, where Minecraft draws the button sprite and its message.
     */
    @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    @Override public void onClick(double mouseX, double mouseY) { onPress(); }
}
