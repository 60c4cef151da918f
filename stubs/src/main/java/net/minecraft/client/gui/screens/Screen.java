// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.lwjgl.glfw.GLFW;

// Keeps its title, size, child widgets and renderables; init(Minecraft, int, int) rebuilds the
// children. Mouse and key input go to the children in order; escape closes the screen.
public abstract class Screen implements GuiEventListener, Renderable {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    @Nullable private GuiEventListener focusedChild;
    private boolean dragging;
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

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
        focusedChild = null;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {}
    public void tick() {}
    public void removed() {}
    public boolean isPauseScreen() { return true; }
    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() { minecraft.setScreen(null); }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : List.copyOf(renderables)) renderable.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws nothing; Minecraft blurs and darkens what is behind the screen, or shows the panorama
     * when no world is loaded.
     */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Nullable public GuiEventListener getFocused() { return focusedChild; }

    public void setFocused(@Nullable GuiEventListener listener) {
        if (focusedChild != null && focusedChild != listener) focusedChild.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focusedChild = listener;
    }

    public boolean isDragging() { return dragging; }
    public void setDragging(boolean dragging) { this.dragging = dragging; }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && isDragging()) {
            setDragging(false);
            if (getFocused() != null) return getFocused().mouseReleased(mouseX, mouseY, button);
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return getFocused() != null && isDragging() && button == 0 && getFocused().mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children)) {
            // Hovered children are tried in turn until one takes the scroll; Minecraft asks only
            // the first child under the mouse.
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // There is no Tab or arrow-key focus navigation here, unlike Minecraft.
        return getFocused() != null && getFocused().keyPressed(keyCode, scanCode, modifiers);
    }

    @Override public boolean keyReleased(int keyCode, int scanCode, int modifiers) { return getFocused() != null && getFocused().keyReleased(keyCode, scanCode, modifiers); }
    @Override public boolean charTyped(char codePoint, int modifiers) { return getFocused() != null && getFocused().charTyped(codePoint, modifiers); }

    @Override public boolean isFocused() { return focused; }
    @Override public void setFocused(boolean focused) { this.focused = focused; }

    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        // Always asks for normal tooltips; Minecraft asks for advanced ones when advanced tooltips
        // are on in the options.
        return stack.getTooltipLines(Item.TooltipContext.of(minecraft.level), minecraft.player, TooltipFlag.NORMAL);
    }

    public static boolean hasShiftDown() { return isDown(GLFW.GLFW_KEY_LEFT_SHIFT) || isDown(GLFW.GLFW_KEY_RIGHT_SHIFT); }
    private static boolean isDown(int key) { return InputConstants.isKeyDown(Minecraft.getInstance().getWindow().getWindow(), key); }
}
