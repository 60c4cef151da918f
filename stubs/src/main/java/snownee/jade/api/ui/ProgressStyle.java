// Stand-in for Jade: only what this mod calls.
package snownee.jade.api.ui;

import javax.annotation.Nullable;

/**
 * This stub only stores colours and an overlay, while Jade's progress style also draws the bar
 * with them.
 */
public class ProgressStyle {
    public int color = 0xFFFFFFFF;
    public int color2 = 0xFFFFFFFF;
    public int textColor = 0xFFFFFFFF;
    @Nullable public IElement overlay;

    public ProgressStyle color(int color) { return color(color, color); }

    public ProgressStyle color(int color, int color2) {
        this.color = color;
        this.color2 = color2;
        return this;
    }

    public ProgressStyle textColor(int color) {
        this.textColor = color;
        return this;
    }

    public ProgressStyle overlay(IElement overlay) {
        this.overlay = overlay;
        return this;
    }
}
