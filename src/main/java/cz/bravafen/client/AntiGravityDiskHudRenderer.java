/*
 * Draws a small HUD panel with the equipped anti-gravity disk's icon, its stored energy and its
 * current per-tick energy use. The panel sits just above the left status bars, with the top
 * derived from an estimate of health and armor rows. Both render and bounds use resolveLines and
 * the same width, height and position helpers, so the area reported by bounds matches the drawn
 * panel. In preview mode the panel is shown even without a disk, using a fresh disk item, half
 * capacity as the energy and zero consumption.
 */
package cz.bravafen.client;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.item.AntiGravityDiskHelper;
import cz.bravafen.item.AntiGravityDiskItem;
import cz.bravafen.item.AntiGravityDiskSlot;
import cz.bravafen.registry.ModItems;
import cz.bravafen.util.EnergyTooltipFormat;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** HUD overlay showing anti-gravity disk energy and flight consumption. */
public final class AntiGravityDiskHudRenderer {
    private static final int ICON_SIZE = 16;
    private static final int PAD = 4;
    private static final int ICON_TEXT_GAP = 4;
    private static final int LINE_GAP = 2;
    private static final int MIN_WIDTH = 72;
    private static final int GAP_ABOVE_BARS = 2;
    private static final int ROW_HEIGHT = 10;
    private static final int BASE_LEFT_HEIGHT = 39;

    private AntiGravityDiskHudRenderer() {
    }

    private record Lines(String energy, String consumption) {
    }

    /**
     * The left edge is 91 pixels left of screen centre; for a 427-wide screen that gives 213 - 91
     * = 122.
     */
    public static int defaultX(int screenWidth) {
        return screenWidth / 2 - 91;
    }

    /**
     * Default Y: just above player health bars, accounting for armor rows.
     * Falls back to a vanilla-ish estimate when HUD height is not yet initialized.
     */
    public static int defaultY(Minecraft mc, int screenHeight) {
        // Worked with a null font (line height 9), a default HUD height of 49 and a screen height
        // of 240: panel height 4+20+4 = 28, so y = 240 - 49 + 10 - 28 - 2 = 171.
        int panelHeight = measureHeight(mc != null ? mc.font : null);
        int hudHeight = 49;
        if (mc != null && mc.player != null) {
            hudHeight = estimateLeftHudHeight(mc.player);
            // The GUI's recorded left height is used only once it exceeds the base of 39, and only
            // if it is larger than the estimate.
            if (mc.gui != null && mc.gui.leftHeight > BASE_LEFT_HEIGHT) {
                hudHeight = Math.max(hudHeight, mc.gui.leftHeight);
            }
        }
        return screenHeight - hudHeight + ROW_HEIGHT - panelHeight - GAP_ABOVE_BARS;
    }

    public static int estimateLeftHudHeight(Player player) {
        int height = BASE_LEFT_HEIGHT;
        // The current health is used when it is above the max attribute, so overfilled health
        // still counts toward the rows.
        float maxHealth = Math.max((float) player.getAttributeValue(Attributes.MAX_HEALTH), player.getHealth());
        int absorption = Mth.ceil(player.getAbsorptionAmount());
        // One row holds 20 health points (10 hearts): 20 max health gives 1 row, 40 gives 2 and
        // 100 gives 5.
        int rows = Mth.ceil((maxHealth + absorption) / 2.0F / 10.0F);
        // Rows pack closer as they multiply but are never spaced less than 3 pixels apart; 1 row
        // gives 11, 2 gives 10 and 5 gives 7.
        int rowHeight = Math.max(10 - (rows - 2), 3);
        // Worked values: 20 health gives 39 + 0 + 10 = 49, 40 health gives 39 + 10 + 10 = 59 and
        // 100 health gives 39 + 28 + 10 = 77, plus 10 when any armor is worn.
        height += (rows - 1) * rowHeight + 10;

        if (player.getArmorValue() > 0) {
            height += 10;
        }

        return height;
    }

    public static int measureWidth(Font font, String line1, String line2) {
        int textWidth = Math.max(font.width(line1), font.width(line2));
        // With 40-pixel text the sum is 4+16+4+40+4 = 68, so the 72-pixel minimum applies.
        return Math.max(MIN_WIDTH, PAD + ICON_SIZE + ICON_TEXT_GAP + textWidth + PAD);
    }

    public static int measureHeight(Font font) {
        // A fallback line height of 9 is used when no font is available, as in defaultY with a
        // null Minecraft.
        int lineHeight = font != null ? font.lineHeight : 9;
        int textHeight = lineHeight + LINE_GAP + lineHeight;
        int contentHeight = Math.max(ICON_SIZE, textHeight);
        return PAD + contentHeight + PAD;
    }

    /**
     * Reports the panel rectangle from the same layout math as render, for callers that need the
     * panel area without drawing it.
     */
    public static StatusEffectHudRenderer.IconBounds bounds(
            Minecraft minecraft,
            int screenWidth,
            int screenHeight,
            int offsetX,
            int offsetY,
            boolean previewEnergy
    ) {
        Font font = minecraft.font;
        Lines lines = resolveLines(minecraft, previewEnergy);
        int width = measureWidth(font, lines.energy(), lines.consumption());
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
            boolean previewEnergy
    ) {
        if (minecraft.player == null) {
            return;
        }

        ItemStack equipped = AntiGravityDiskSlot.getDisk(minecraft.player);
        // Any stack in the slot that is not a disk is treated as empty.
        ItemStack disk = AntiGravityDiskHelper.isAntiGravityDisk(equipped) ? equipped : ItemStack.EMPTY;
        if (disk.isEmpty()) {
            if (!previewEnergy) {
                return;
            }
            // Preview mode uses a fresh disk item only for the icon; the text still comes from
            // resolveLines.
            disk = new ItemStack(ModItems.ANTI_GRAVITY_DISK.get());
        }

        Lines lines = resolveLines(minecraft, previewEnergy);
        Font font = minecraft.font;
        int width = measureWidth(font, lines.energy(), lines.consumption());
        int height = measureHeight(font);
        int x = defaultX(graphics.guiWidth()) + offsetX;
        int y = defaultY(minecraft, graphics.guiHeight()) + offsetY;

        // Expects alpha in 0..1. For example, 0.5 gives background alpha 80 and text alpha
        // 127.
        int bg = (int) (alpha * 160) << 24 | 0x101010;
        graphics.fill(x, y, x + width, y + height, bg);
        graphics.renderOutline(x, y, width, height, (int) (alpha * 255) << 24 | 0x55AAFF);

        graphics.setColor(1.0F, 1.0F, 1.0F, alpha);
        graphics.renderItem(disk, x + PAD, y + PAD);
        // The tint is reset so that later GUI drawing is not faded by this panel's alpha.
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        int textX = x + PAD + ICON_SIZE + ICON_TEXT_GAP;
        int textColor = (int) (alpha * 255) << 24 | 0xE0E0E0;
        graphics.drawString(font, lines.energy(), textX, y + PAD, textColor, false);
        // The second line starts one font line plus LINE_GAP below the first.
        graphics.drawString(font, lines.consumption(), textX, y + PAD + font.lineHeight + LINE_GAP, textColor, false);
    }

    private static Lines resolveLines(Minecraft minecraft, boolean previewEnergy) {
        ItemStack equipped = minecraft.player != null
                ? AntiGravityDiskSlot.getDisk(minecraft.player)
                : ItemStack.EMPTY;
        int capacity = SlavesConfig.getAntiGravityDiskEnergyCapacity();
        int stored;
        if (AntiGravityDiskHelper.isAntiGravityDisk(equipped)) {
            stored = AntiGravityDiskItem.readStoredEnergy(equipped);
        } else if (previewEnergy) {
            // In preview mode with no disk equipped, half the configured capacity is shown; a real
            // equipped disk still shows its true energy.
            stored = capacity / 2;
        } else {
            stored = 0;
        }
        double consumption = 0.0D;
        // Consumption is shown only outside preview mode and only while the local player is
        // actually flying; otherwise it stays 0.
        if (!previewEnergy && minecraft.player != null && AntiGravityDiskHelper.isFlyingOnDisk(minecraft.player)) {
            consumption = AntiGravityDiskHelper.getEnergyConsumption(AntiGravityDiskHelper.getFlightMotion(minecraft.player));
        }
        return new Lines(
                EnergyTooltipFormat.formatFraction(stored, capacity),
                formatConsumption(consumption) + "/t"
        );
    }

    private static String formatConsumption(double fePerTick) {
        // Worked cases: 0 gives "0 FE", 0.25 gives "0.25 FE" and 12.6 is rounded to 13 before
        // formatAmount; the caller appends "/t".
        if (fePerTick <= 0.0D) {
            return "0 FE";
        }
        if (fePerTick < 1.0D) {
            return String.format(Locale.ROOT, "%.2f FE", fePerTick);
        }
        return EnergyTooltipFormat.formatAmount((int) Math.round(fePerTick));
    }
}
