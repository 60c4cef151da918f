/*
 * Builds an optional help tooltip from translation keys or ready-made lines. Each key is
 * translated through SlaveMessages, and empty input gives Optional.empty() so callers can skip the
 * tooltip.
 */
package cz.bravafen.tooltip;

import cz.bravafen.util.SlaveMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public final class HelpTooltips {
    private HelpTooltips() {
    }

    public static Optional<TooltipComponent> forKeys(final String... keys) {
        if (keys.length == 0) {
            return Optional.empty();
        }

        final List<Component> lines = new ArrayList<>();
        for (final String key : keys) {
            final Component translated = SlaveMessages.text(key);
            final String plain = translated.getString();
            // Text without line breaks keeps its translated component. Multi-line text is split
            // into plain literal rows, and the -1 limit keeps trailing empty parts, so a final
            // newline yields a blank row.
            if (!plain.contains("\n")) {
                lines.add(translated);
                continue;
            }
            for (final String part : plain.split("\n", -1)) {
                lines.add(Component.literal(part));
            }
        }

        return forLines(lines.toArray(Component[]::new));
    }

    public static Optional<TooltipComponent> forLines(final Component... lines) {
        if (lines.length == 0) {
            return Optional.empty();
        }
        return Optional.of(new HelpTooltipComponent(List.of(lines)));
    }
}
