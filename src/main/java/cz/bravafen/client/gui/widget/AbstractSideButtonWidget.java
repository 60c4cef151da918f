/*
 * Base for the small square side buttons: subclasses supply an icon sprite, a title and sub-text
 * lines, and this class draws the frame, icon and hover effect on every render. The tooltip is
 * rebuilt from the title and sub-text on each hovered render and cleared when not hovered, so it
 * reflects whatever state the subclass reads at draw time.
 */
package cz.bravafen.client.gui.widget;

import com.mojang.blaze3d.systems.RenderSystem;

import cz.bravafen.client.gui.StorageGuiTextures;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public abstract class AbstractSideButtonWidget extends Button {

    public static final int SIZE = 18;

    private static final ResourceLocation SPRITE =
            StorageGuiTextures.sprite("widget/base/base");
    private static final ResourceLocation HOVERED_SPRITE =
            StorageGuiTextures.sprite("widget/base/hovered");
    private static final ResourceLocation HOVER_OVERLAY_SPRITE =
            StorageGuiTextures.sprite("widget/base/hover_overlay");

    private static final int ICON_SIZE = 16;

    protected AbstractSideButtonWidget(Button.OnPress pressAction) {
        // Starts at (-1, -1) with an empty label; only the sprite and tooltip show what the button
        // does.
        super(-1, -1, SIZE, SIZE, Component.empty(), pressAction, DEFAULT_NARRATION);
    }

    protected abstract ResourceLocation getSprite();

    protected abstract MutableComponent getTitle();

    protected abstract List<MutableComponent> getSubText();

    /**
     * Returns the title and sub-text as separate lines, without the gray styling that
     * buildTooltipComponent adds.
     */
    protected List<Component> buildTooltipLines() {
        List<Component> lines = new ArrayList<>();
        lines.add(getTitle());
        for (MutableComponent line : getSubText()) {
            lines.add(line);
        }
        return lines;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY,
                             float partialTicks) {
        ResourceLocation baseSprite =
                isHovered() ? HOVERED_SPRITE : SPRITE;
        graphics.blitSprite(baseSprite, getX(), getY(), SIZE, SIZE);

        ResourceLocation iconSprite = getSprite();
        // The 16-pixel icon is inset one pixel on each side within the 18-pixel frame.
        graphics.blitSprite(iconSprite, getX() + 1, getY() + 1, ICON_SIZE, ICON_SIZE);

        if (isHovered()) {
            // Hover overlay
            RenderSystem.enableBlend();
            // 770 and 771 are the GL source-alpha and one-minus-source-alpha factors, so the
            // half-alpha overlay blends over the icon.
            RenderSystem.blendFunc(770, 771);
            RenderSystem.setShaderColor(1, 1, 1, 0.5f);
            graphics.blitSprite(HOVER_OVERLAY_SPRITE, getX(), getY(), SIZE, SIZE);
            // Color and blend state are reset so that later draws are not tinted or blended.
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.disableBlend();

            // Tooltip
            this.setTooltip(Tooltip.create(buildTooltipComponent()));
        } else {
            this.setTooltip(null);
        }
    }

    private Component buildTooltipComponent() {
        // Copies the title and each line so that appending and restyling leave the subclass's
        // components untouched.
        MutableComponent title = getTitle().copy();
        for (MutableComponent line : getSubText()) {
            title.append("\n").append(line.copy().withStyle(ChatFormatting.GRAY));
        }
        return title;
    }

}
