package cz.bravafen.client.gui.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Amount overlay of a storage grid cell.
 */
public final class StorageSlotRendering {

    private StorageSlotRendering() {
    }

    /**
     * Draws the text right-aligned at the bottom of the 16x16 cell at (x, y), above the item.
     * Normally it is drawn at half scale so long counts fit; large draws it at full scale, for
     * fonts that stay unreadable when shrunk.
     */
    public static void renderAmount(GuiGraphics graphics, int x, int y, String amount, int color, boolean large) {
        Font font = Minecraft.getInstance().font;
        float scale = large ? 1.0F : 0.5F;
        graphics.pose().pushPose();
        // z 200 puts the text in front of the item model.
        graphics.pose().translate(x, y, 200.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        int size = (int) (16 / scale);
        graphics.drawString(font, amount, size - font.width(amount), size - font.lineHeight + 1, color, true);
        graphics.pose().popPose();
    }
}
