/*
 * Draws a list of chat components as tooltip lines, 9 pixels apart. create chooses the content
 * from the Shift state at creation time: either the help lines with HELP_COLOR as the default, or
 * a single hint line with PRESERVE_STYLE_COLOR. The constructor converts each component to
 * visual-order text once. textLines stays index-aligned with lines, so that renderText can read
 * each line's style colour.
 */
package cz.bravafen.client.tooltip;

import cz.bravafen.util.SlaveTooltipStyle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/** With Shift held: help lines in blue; otherwise a hint to hold Shift for help. */
public class HelpClientTooltipComponent implements ClientTooltipComponent {

    private static final int HELP_COLOR = 0xFF129ED9;
    /**
     * When the default colour equals this value, lineDrawColor passes opaque white for every line
     * instead of resolving each line's style colour.
     */
    private static final int PRESERVE_STYLE_COLOR = 0xFFFFFFFF;

    private final List<Component> textLines;
    private final List<FormattedCharSequence> lines;
    private final int defaultColor;

    private HelpClientTooltipComponent(List<Component> textLines, int defaultColor) {
        this.textLines = textLines;
        this.defaultColor = defaultColor;
        this.lines = new ArrayList<>(textLines.size());
        for (Component line : textLines) {
            this.lines.add(line.getVisualOrderText());
        }
    }

    @Override
    public int getHeight() {
        // An empty list gives height 0.
        return 9 * lines.size();
    }

    @Override
    public int getWidth(Font font) {
        // The width is the widest line; with no lines it stays 0.
        int width = 0;
        for (FormattedCharSequence line : lines) {
            width = Math.max(width, font.width(line));
        }
        return width;
    }

    @Override
    public void renderText(Font font, int x, int y, Matrix4f pose, MultiBufferSource.BufferSource buffer) {
        int lineY = y;
        for (int i = 0; i < lines.size(); i++) {
            font.drawInBatch(
                    lines.get(i),
                    x,
                    lineY,
                    lineDrawColor(textLines.get(i), defaultColor),
                    false,
                    pose,
                    buffer,
                    Font.DisplayMode.NORMAL,
                    0,
                    LightTexture.FULL_BRIGHT
            );
            lineY += 9;
        }
    }

    private static int lineDrawColor(Component line, int defaultColor) {
        return defaultColor == PRESERVE_STYLE_COLOR ? PRESERVE_STYLE_COLOR : resolveLineColor(line, defaultColor);
    }

    private static int resolveLineColor(Component line, int defaultColor) {
        TextColor textColor = line.getStyle().getColor();
        if (textColor != null) {
            // TextColor holds RGB without alpha, so OR-ing in 0xFF000000 makes it opaque, for
            // example 0x55FF55 becomes 0xFF55FF55.
            return 0xFF000000 | textColor.getValue();
        }
        return defaultColor;
    }

    public static ClientTooltipComponent create(List<Component> helpLines) {
        if (Screen.hasShiftDown()) {
            return new HelpClientTooltipComponent(helpLines, HELP_COLOR);
        }
        // Without Shift, the hint line replaces all help lines, so the height and width are those
        // of that one line.
        return new HelpClientTooltipComponent(List.of(SlaveTooltipStyle.holdShiftForHelp()), PRESERVE_STYLE_COLOR);
    }
}
