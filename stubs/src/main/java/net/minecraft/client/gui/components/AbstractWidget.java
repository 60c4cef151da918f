// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

// Keeps position, size, message, flags and tooltip; a left click inside an active, visible widget
// reaches onClick, and a drag after it reaches onDrag.
public abstract class AbstractWidget implements GuiEventListener, Renderable {
    protected int width;
    protected int height;
    private int x;
    private int y;
    private Component message;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;
    protected float alpha = 1.0F;
    private boolean focused;
    @Nullable private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public final void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        // Hover here is only the rectangle test. Minecraft also requires the point to lie inside
        // the current scissor area, and after drawing it shows the tooltip set by setTooltip.
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        renderWidget(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
    protected abstract void updateWidgetNarration(NarrationElementOutput output);
    /**
     * Narrates only the message; Minecraft also adds a usage hint while the widget is active.
     */
    protected void defaultButtonNarrationText(NarrationElementOutput output) { output.add(NarratedElementType.TITLE, getMessage()); }

    public void onClick(double mouseX, double mouseY) {}
    public void onRelease(double mouseX, double mouseY) {}
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {}

    protected boolean isValidClickButton(int button) { return button == 0; }
    protected boolean clicked(double mouseX, double mouseY) { return active && visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height; }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // No click sound is played, unlike Minecraft, which plays the button press sound before
        // onClick.
        if (!active || !visible || !isValidClickButton(button) || !clicked(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!isValidClickButton(button)) return false;
        onRelease(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!isValidClickButton(button)) return false;
        onDrag(mouseX, mouseY, dragX, dragY);
        return true;
    }

    @Override public boolean isMouseOver(double mouseX, double mouseY) { return clicked(mouseX, mouseY); }

    public int getX() { return x; }
    public int getY() { return y; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setPosition(int x, int y) { this.x = x; this.y = y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setWidth(int width) { this.width = width; }
    public void setSize(int width, int height) { this.width = width; this.height = height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public boolean isHovered() { return isHovered; }
    public boolean isHoveredOrFocused() { return isHovered || focused; }
    public boolean isActive() { return visible && active; }
    @Override public boolean isFocused() { return focused; }
    @Override public void setFocused(boolean focused) { this.focused = focused; }
    public void setTooltip(@Nullable Tooltip tooltip) { this.tooltip = tooltip; }
    @Nullable public Tooltip getTooltip() { return tooltip; }
}
