/*
 * Supplies tooltip colors and builds styled tooltip lines. These are a capacity label followed by
 * a per-tick rate, and a hold-shift hint whose key name is colored apart from the rest. The hint
 * follows the message language set in config. isHoldShiftForHelpLine recognizes the hint by
 * comparing its plain text with a freshly built one.
 */
package cz.bravafen.util;

import cz.bravafen.config.SlavesConfig;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Shared tooltip colors and tooltip line helpers.
 */
public final class SlaveTooltipStyle {
    public static final TextColor ELITE_TIER = TextColor.fromRgb(0x4BF8FF);
    public static final TextColor INDIGO = TextColor.fromRgb(0x559EFF);
    public static final TextColor GRAY = TextColor.fromRgb(0xCFCFCF);
    public static final TextColor BRIGHT_GREEN = TextColor.fromRgb(0x39FF14);

    private static final TextColor WHITE = TextColor.fromRgb(0xFFFFFF);
    private static final String HOLD_SHIFT_KEY = "misc.slaves.hold_shift_for_help";

    private SlaveTooltipStyle() {
    }

    public static MutableComponent eliteTierName(final Component name) {
        return name.copy().withStyle(Style.EMPTY.withColor(ELITE_TIER));
    }

    /**
     * Builds a capacity line: the translated capacity label in indigo followed by the rate per tick in gray.
     */
    public static Component capacityPerTickLine(final String formattedRate) {
        // For example, a rate of "25 kFE" gives the translated label followed by " 25 kFE/t".
        return Component.empty()
                .append(withColor(SlaveMessages.text("block.slaves.energy_cable.capacity_label"), INDIGO))
                .append(withColor(Component.literal(" " + formattedRate + "/t"), GRAY));
    }

    public static Component holdShiftForHelp() {
        // The key name stays translatable, so each client shows its own name for the left shift
        // key.
        final MutableComponent shiftKey = withColor(Component.translatable("key.keyboard.left.shift"), INDIGO);

        return switch (SlavesConfig.MESSAGE_LANGUAGE.get()) {
            // Passing the colored key as an argument lets the client's translation decide where it
            // goes.
            case CLIENT -> Component.translatable(HOLD_SHIFT_KEY, shiftKey);
            case CS -> holdShiftHintFromTemplate(
                    SlaveMessages.template(HOLD_SHIFT_KEY, "Drž %s pro nápovědu."),
                    shiftKey);
            case EN -> holdShiftHintFromTemplate(
                    SlaveMessages.template(HOLD_SHIFT_KEY, "Hold %s for help."),
                    shiftKey);
        };
    }

    /**
     * Splits the template at its first %s so the key keeps its INDIGO style between a WHITE prefix
     * and suffix. For "Hold %s for help." the prefix is "Hold " and the suffix is " for help.".
     */
    private static MutableComponent holdShiftHintFromTemplate(final String template, final MutableComponent shiftKey) {
        final int placeholder = template.indexOf("%s");
        if (placeholder < 0) {
            // Without %s there is no slot for the key, so the template is formatted as a single
            // WHITE literal.
            return withColor(Component.literal(String.format(Locale.ROOT, template, shiftKey.getString())), WHITE);
        }

        final String prefix = template.substring(0, placeholder);
        final String suffix = template.substring(placeholder + 2);
        return Component.empty()
                .append(withColor(Component.literal(prefix), WHITE))
                .append(shiftKey)
                .append(withColor(Component.literal(suffix), WHITE));
    }

    public static boolean isHoldShiftForHelpLine(final FormattedText line) {
        // Rebuilds the hint on each call, so the match follows the current language setting.
        // Formatting codes and outer spaces are ignored on both sides.
        return plainText(line).equals(plainText(holdShiftForHelp()));
    }

    public static String plainText(final FormattedText line) {
        return ChatFormatting.stripFormatting(line.getString()).trim();
    }

    private static MutableComponent withColor(final Component text, final TextColor color) {
        return text.copy().withStyle(Style.EMPTY.withColor(color));
    }
}
