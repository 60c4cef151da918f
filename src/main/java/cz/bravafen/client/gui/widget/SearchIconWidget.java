package cz.bravafen.client.gui.widget;

import cz.bravafen.client.gui.StorageGuiTextures;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * 12x12 magnifier beside the search field. Hovering shows the search help, and a click focuses
 * the field.
 */
public class SearchIconWidget extends AbstractWidget {

    private static final ResourceLocation SPRITE = StorageGuiTextures.sprite("widget/search/search_icon");
    private static final int SIZE = 12;

    private final Supplier<Component> helpText;
    private final SearchFieldWidget searchField;

    public SearchIconWidget(int x, int y, Supplier<Component> helpText, SearchFieldWidget searchField) {
        super(x, y, SIZE, SIZE, Component.empty());
        this.helpText = helpText;
        this.searchField = searchField;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blitSprite(SPRITE, getX(), getY(), SIZE, SIZE);
        // The help text is read on hover, so it follows the current message language.
        this.setTooltip(isHovered() ? Tooltip.create(this.helpText.get()) : null);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        this.searchField.setFocused(true);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
