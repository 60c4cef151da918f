/*
 * Scrollbar state is one offset, clamped to 0..maxOffset, rounded to a whole number when smooth
 * scrolling is off, and passed to the listener only when it changes. Wheel input and knob dragging
 * both end in setOffset. Rendering maps the stored offset back to a knob position on the track.
 * setMaxOffset re-clamps the current offset against the new range. A drag lasts from a left click
 * inside the widget, through mouse moves, until the release.
 */
package cz.bravafen.client.gui.widget;

import cz.bravafen.client.gui.StorageGuiTextures;
import cz.bravafen.client.gui.storage.StorageGridSettings;

import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Vertical scrollbar. The offset runs from 0 to maxOffset: in pixels with smooth scrolling, in
 * whole rows without it. A wheel notch moves one row; dragging the knob moves the offset in
 * proportion to the knob position.
 */
public class ScrollbarWidget extends AbstractWidget {

    /** Rows are 18 pixels, so one wheel notch moves 18 pixels in smooth mode. */
    private static final int ROW_PIXELS = 18;

    /**
     * Size and sprites of one scrollbar look; width becomes the widget width, and knobHeight is
     * taken off the widget height to get the track the knob travels.
     */
    public enum Type {
        NORMAL(12, 15, StorageGuiTextures.sprite("widget/scrollbar/normal"),
                StorageGuiTextures.sprite("widget/scrollbar/normal_disabled"));

        private final int width;
        private final int knobHeight;
        private final ResourceLocation sprite;
        private final ResourceLocation disabledSprite;

        Type(int width, int knobHeight, ResourceLocation sprite, ResourceLocation disabledSprite) {
            this.width = width;
            this.knobHeight = knobHeight;
            this.sprite = sprite;
            this.disabledSprite = disabledSprite;
        }
    }

    private final Type type;
    /**
     * Read once when the widget is built, so a settings change only affects scrollbars created
     * afterwards.
     */
    private final boolean smoothScrolling = StorageGridSettings.get().isSmoothScrolling();
    /**
     * A no-op default lets setOffset call the listener before any setListener call.
     */
    private DoubleConsumer listener = offset -> {};
    /**
     * When false, the knob is drawn at the top with the disabled sprite, and clicks and wheel
     * input are not handled.
     */
    private boolean enabled = true;
    private boolean dragging;
    private double offset;
    /**
     * Never negative, because setMaxOffset clamps it at 0.
     */
    private int maxOffset;

    public ScrollbarWidget(int x, int y, Type type, int height) {
        super(x, y, type.width, height, Component.empty());
        this.type = type;
    }

    public void setListener(DoubleConsumer listener) {
        this.listener = listener;
    }

    public boolean isSmoothScrolling() {
        return this.smoothScrolling;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public double getOffset() {
        return this.offset;
    }

    /** A shrinking range pulls the offset back inside it. */
    public void setMaxOffset(int maxOffset) {
        this.maxOffset = Math.max(0, maxOffset);
        // Re-applying the current offset clamps and rounds it into the new range; an offset of 7
        // with a new maximum of 4 becomes 4, and the listener hears about it.
        setOffset(this.offset);
    }

    private void setOffset(double offset) {
        double clamped = Mth.clamp(offset, 0.0D, this.maxOffset);
        if (!this.smoothScrolling) {
            clamped = Math.round(clamped);
        }
        // Repeated wheel notches or drags at a limit produce the same value, so the listener is
        // not called again.
        if (clamped != this.offset) {
            this.offset = clamped;
            this.listener.accept(clamped);
        }
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int knobY = getY();
        if (this.enabled && this.maxOffset > 0) {
            // The maxOffset > 0 test avoids dividing by zero; with height 100, knobHeight 15,
            // offset 3 and maxOffset 6, the knob sits 85 * 0.5 = 42 pixels below the top.
            knobY += (int) ((getHeight() - this.type.knobHeight) * (this.offset / this.maxOffset));
        }
        graphics.blitSprite(this.enabled ? this.type.sprite : this.type.disabledSprite,
                getX(), knobY, this.type.width, this.type.knobHeight);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only a left click (button 0) inside the bounds starts a drag.
        if (!this.enabled || button != 0 || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        this.dragging = true;
        // A click moves the knob centre to the pointer at once, before any mouse movement.
        updateFromMouse(mouseY);
        return true;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        if (this.dragging) {
            updateFromMouse(mouseY);
        }
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Only the end of a drag is consumed, so other releases pass on to other widgets.
        if (!this.dragging) {
            return false;
        }
        this.dragging = false;
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A zero vertical delta, as from horizontal-only scrolling, is not consumed; one notch up
        // in smooth mode moves the offset from 36 to 18.
        if (!this.enabled || scrollY == 0.0D) {
            return false;
        }
        // Scrolling up (positive) moves towards the first row.
        setOffset(this.offset - scrollY * (this.smoothScrolling ? ROW_PIXELS : 1));
        return true;
    }

    /** The knob centre follows the mouse along the track. */
    private void updateFromMouse(double mouseY) {
        // Height 100 with a 15-pixel knob gives an 85-pixel track; a pointer 50 pixels below the
        // top gives a position of 42.5, which is a ratio of 0.5, so a maxOffset of 6 gives 3.
        double track = getHeight() - this.type.knobHeight;
        double position = mouseY - getY() - this.type.knobHeight / 2.0D;
        // A track of zero or less, when the widget is no taller than the knob, pins the offset at
        // 0.
        setOffset(track <= 0 ? 0 : Mth.clamp(position / track, 0.0D, 1.0D) * this.maxOffset);
    }

    /**
     * Left empty, so the scrollbar adds nothing to narration.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
