/*
 * Adds the combustion generator's stored energy to Jade's block tooltip as a progress bar with an
 * "energy / capacity" label. appendTooltip accepts only a CombustionGeneratorBlockEntity with a
 * positive capacity. It then combines the fill fraction, the styled text from buildEnergyLabel and
 * Jade's nested box style into one element. The enum's single constant is the instance registered
 * with Jade, and getUid returns the fixed UID.
 */
package cz.bravafen.compat.jade;

import cz.bravafen.block.entity.CombustionGeneratorBlockEntity;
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
 * Energy progress bar for the combustion generator.
 */
public enum CombustionGeneratorJadeProvider implements IBlockComponentProvider {
    INSTANCE;

    public static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("slaves", "combustion_generator_energy");

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // Any other or absent block entity ends the call with the tooltip untouched.
        if (!(accessor.getBlockEntity() instanceof CombustionGeneratorBlockEntity generator)) {
            return;
        }
        int energy = generator.getStoredEnergy();
        int capacity = generator.getEnergyCapacity();
        // A zero or negative capacity is skipped because dividing by it as a float would yield NaN
        // or infinity rather than a usable fill fraction.
        if (capacity <= 0) {
            return;
        }
        IElementHelper h = IElementHelper.get();
        Component label = buildEnergyLabel(energy, capacity);
        ProgressStyle style = h.progressStyle().color(0xFFB5A642, 0xFF8A7A2E).textColor(SlaveTooltipStyle.GRAY.getValue());
        // The float cast keeps the fraction: 750 energy in a 3000 capacity fills 0.25 of the bar,
        // while integer division would give 0.
        tooltip.add(h.progress((float) energy / capacity, label, style, BoxStyle.getNestedBox(), true));
    }

    /**
     * Joins the translated label text, colored INDIGO, to the gray amount text. The amount text is
     * both numbers formatted by EnergyTooltipFormat with " / " between them.
     */
    private static Component buildEnergyLabel(int energy, int capacity) {
        MutableComponent amount = Component.literal(EnergyTooltipFormat.formatAmount(energy) + " / "
                        + EnergyTooltipFormat.formatAmount(capacity))
                .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY));
        return Component.empty()
                .append(SlaveMessages.text("block.slaves.combustion_generator.energy_label")
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.INDIGO)))
                .append(amount);
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
