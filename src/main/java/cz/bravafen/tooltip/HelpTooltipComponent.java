package cz.bravafen.tooltip;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

/**
 * Tooltip component carrying a list of help lines.
 */
public record HelpTooltipComponent(List<Component> lines) implements TooltipComponent {
}
