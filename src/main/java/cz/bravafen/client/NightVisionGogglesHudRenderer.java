/*
 * Lays out and draws a small panel with the equipped goggles icon and two text lines: stored
 * energy against capacity, and ON or OFF. By default it sits at the disk panel's x, just above
 * that panel's top, and user offsets are added on top. bounds and render compute the same
 * rectangle, so bounds matches what render draws. In preview mode the panel appears even without
 * goggles, using a sample item and half-charged, enabled values.
 */
package cz.bravafen.client;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.item.NightVisionGogglesHelper;
import cz.bravafen.item.NightVisionGogglesItem;
import cz.bravafen.item.NightVisionGogglesSlot;
import cz.bravafen.registry.ModItems;
import cz.bravafen.util.EnergyTooltipFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public final class NightVisionGogglesHudRenderer {
    private static final int ICON_SIZE = 16;
    private static final int PAD = 4;
    private static final int ICON_TEXT_GAP = 4;
    private static final int LINE_GAP = 2;
    private static final int MIN_WIDTH = 72;
    private static final int GAP_ABOVE_DISK = 2;

    private NightVisionGogglesHudRenderer() {
    }

    /**
     * Shares the disk panel's x so the two panels stack vertically.
     */
    public static int defaultX(int screenWidth) {
        return AntiGravityDiskHudRenderer.defaultX(screenWidth);
    }

    public static int defaultY(Minecraft minecraft, int screenHeight) {
        // With a 9-pixel line, height is 4 + max(16, 9 + 2 + 9) + 4 = 28, so the default y is the
        // disk panel's top minus 30.
        int height = measureHeight(minecraft != null ? minecraft.font : null);
        int diskTop = AntiGravityDiskHudRenderer.defaultY(minecraft, screenHeight);
        return diskTop - height - GAP_ABOVE_DISK;
    }

    public static int measureWidth(Font font, String energyLine, String statusLine) {
        int textWidth = Math.max(font.width(energyLine), font.width(statusLine));
        // A 50-pixel text line gives 4 + 16 + 4 + 50 + 4 = 78; any text narrower than 44 pixels
        // gives the 72 minimum.
        return Math.max(MIN_WIDTH, PAD + ICON_SIZE + ICON_TEXT_GAP + textWidth + PAD);
    }

    public static int measureHeight(Font font) {
        // 9 is the fallback when there is no font, as when defaultY gets a null Minecraft.
        int lineHeight = font != null ? font.lineHeight : 9;
        int textBlock = lineHeight + LINE_GAP + lineHeight;
        int content = Math.max(ICON_SIZE, textBlock);
        return PAD + content + PAD;
    }

    public static StatusEffectHudRenderer.IconBounds bounds(
            Minecraft minecraft,
            int screenWidth,
            int screenHeight,
            int offsetX,
            int offsetY,
            boolean preview
    ) {
        // Mirrors render's layout; unlike render it has no player check, and with no player the
        // lines read as zero energy and OFF.
        Font font = minecraft.font;
        Lines lines = resolveLines(minecraft, preview);
        int width = measureWidth(font, lines.energy(), lines.status());
        int height = measureHeight(font);
        int x = defaultX(screenWidth) + offsetX;
        int y = defaultY(minecraft, screenHeight) + offsetY;
        return new StatusEffectHudRenderer.IconBounds(x, y, x + width, y + height);
    }

    public static void render(
            GuiGraphics graphics,
            Minecraft minecraft,
            int offsetX,
            int offsetY,
            float alpha,
            boolean preview
    ) {
        if (minecraft.player == null) {
            return;
        }

        ItemStack equipped = NightVisionGogglesSlot.getGoggles(minecraft.player);
        // Anything in the slot that is not goggles counts as empty.
        ItemStack goggles = NightVisionGogglesHelper.isNightVisionGoggles(equipped) ? equipped : ItemStack.EMPTY;
        if (goggles.isEmpty()) {
            // Outside preview, nothing is drawn without goggles.
            if (!preview) {
                return;
            }
            goggles = new ItemStack(ModItems.NIGHTVISION_GOOGLES.get());
        }

        Lines lines = resolveLines(minecraft, preview);
        Font font = minecraft.font;
        int width = measureWidth(font, lines.energy(), lines.status());
        int height = measureHeight(font);
        int x = defaultX(graphics.guiWidth()) + offsetX;
        int y = defaultY(minecraft, graphics.guiHeight()) + offsetY;

        // Alpha in 0..1 scales the alpha byte: at 1 the background gets 160 and the outline and
        // text 255; at 0.5 they get 80 and 127.
        int bg = ((int) (alpha * 160) << 24) | 0x101010;
        graphics.fill(x, y, x + width, y + height, bg);
        graphics.renderOutline(x, y, width, height, ((int) (alpha * 255) << 24) | 0x55FF55);

        // The item is drawn faded by alpha, then the color is reset to opaque white so later GUI
        // drawing is unaffected.
        graphics.setColor(1.0F, 1.0F, 1.0F, alpha);
        graphics.renderItem(goggles, x + PAD, y + PAD);
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        int textX = x + PAD + ICON_SIZE + ICON_TEXT_GAP;
        int textColor = ((int) (alpha * 255) << 24) | 0xE0E0E0;
        graphics.drawString(font, lines.energy(), textX, y + PAD, textColor, false);
        // The second line sits one line height plus the gap below the first, matching the block
        // that measureHeight counts.
        graphics.drawString(font, lines.status(), textX, y + PAD + font.lineHeight + LINE_GAP, textColor, false);
    }

    // In preview mode without goggles, shows a half-charged, enabled sample.
    private static Lines resolveLines(Minecraft minecraft, boolean preview) {
        ItemStack equipped = minecraft.player != null
                ? NightVisionGogglesSlot.getGoggles(minecraft.player)
                : ItemStack.EMPTY;

        // The capacity comes from config and is never read from the item, so the fraction's
        // denominator follows the current config.
        int capacity = SlavesConfig.getNightVisionGogglesEnergyCapacity();
        int stored;
        boolean enabled;
        if (NightVisionGogglesHelper.isNightVisionGoggles(equipped)) {
            stored = NightVisionGogglesItem.readStoredEnergy(equipped);
            enabled = NightVisionGogglesItem.isEnabled(equipped);
        } else if (preview) {
            // Integer division, e.g. capacity 1000 shows 500 and capacity 1001 also shows 500.
            stored = capacity / 2;
            enabled = true;
        } else {
            stored = 0;
            enabled = false;
        }

        return new Lines(EnergyTooltipFormat.formatFraction(stored, capacity), enabled ? "ON" : "OFF");
    }

    private record Lines(String energy, String status) {
    }
}
