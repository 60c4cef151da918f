/*
 * Adds a progress bar to Jade's block tooltip that shows the access terminal's stored energy
 * against its capacity. appendTooltip reads both values from the block entity and stops early when
 * the entity is another type or the capacity is not positive. Otherwise it pairs the fill fraction
 * with the text from buildEnergyLabel. The single enum constant is the instance handed to Jade,
 * and UID is the key Jade uses to identify it.
 */
package cz.bravafen.compat.jade;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.util.EnergyTooltipFormat;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.util.SlaveTooltipStyle;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.BoxStyle;
import snownee.jade.api.ui.IElementHelper;
import snownee.jade.api.ui.ProgressStyle;

/**
 * Energy progress bar for the access terminal.
 */
public enum AccessTerminalEnergyProvider implements IBlockComponentProvider {
    INSTANCE;

    public static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("slaves", "access_terminal_energy");

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // Jade calls this for any block the provider is registered on. The pattern match both
        // filters and binds, so a missing or different block entity adds no row.
        if (!(accessor.getBlockEntity() instanceof AccessTerminalBlockEntity terminal)) {
            return;
        }
        int energy = terminal.getStoredEnergy();
        int capacity = terminal.getEnergyCapacity();
        // The division below is float division, which gives NaN for 0/0 and infinity for positive
        // energy over zero. A capacity of zero or less therefore shows nothing.
        if (capacity <= 0) {
            return;
        }
        IElementHelper h = IElementHelper.get();
        Component label = buildEnergyLabel(energy, capacity);
        ProgressStyle style = h.progressStyle().color(0xFFB5A642, 0xFF8A7A2E).textColor(SlaveTooltipStyle.GRAY.getValue());
        // The cast makes the division float. For example, 2500 of 10000 gives 0.25, whereas int
        // division would give 0 for any store that is only partly full.
        tooltip.add(h.progress((float) energy / capacity, label, style, BoxStyle.getNestedBox(), true));
    }

    /**
     * Builds one line: the label text in the INDIGO style color, followed by both amounts run
     * through EnergyTooltipFormat and joined as "energy / capacity" in GRAY.
     */
    private static Component buildEnergyLabel(int energy, int capacity) {
        MutableComponent amount = Component.literal(EnergyTooltipFormat.formatAmount(energy) + " / "
                        + EnergyTooltipFormat.formatAmount(capacity))
                .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY));
        return Component.empty()
                .append(SlaveMessages.text("block.slaves.access_terminal.energy_label")
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.INDIGO)))
                .append(amount);
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
