package cz.bravafen.client.gui.widget;

import cz.bravafen.client.gui.storage.StorageGridSettings;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Borderless search box. Enter saves the text to the history, and the up and down arrows step
 * through it. While auto-selected, the field keeps the focus, so typing goes straight into it.
 */
public class SearchFieldWidget extends EditBox {

    private final History history;
    private boolean autoSelected;

    public SearchFieldWidget(Font font, int x, int y, int width, History history) {
        super(font, x, y, width, font.lineHeight, Component.empty());
        this.history = history;
        setBordered(false);
        setMaxLength(256);
        setTextColor(0xFFFFFF);
        setAutoSelected(StorageGridSettings.get().isSearchAutoSelected());
    }

    public void setAutoSelected(boolean autoSelected) {
        this.autoSelected = autoSelected;
        setFocused(autoSelected);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean over = isMouseOver(mouseX, mouseY);
        // An auto-selected field keeps its focus; otherwise a click inside takes it and a click
        // elsewhere drops it.
        setFocused(this.autoSelected || over);
        return over && super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape is left to the screen, which closes.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || !canConsumeInput()) {
            return false;
        }
        if (keyCode == GLFW.GLFW_KEY_UP) {
            setValue(this.history.older());
        } else if (keyCode == GLFW.GLFW_KEY_DOWN) {
            setValue(this.history.newer());
        } else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            this.history.save(getValue());
            if (!this.autoSelected) {
                setFocused(false);
            }
        } else {
            super.keyPressed(keyCode, scanCode, modifiers);
        }
        // Every other key is consumed while the field has focus, so typing never reaches the
        // screen's shortcuts such as the inventory key.
        return true;
    }
}
