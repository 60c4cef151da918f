/*
 * Shows the electric furnace's energy in Jade as one progress bar in place of Jade's own generic
 * energy-storage rows. appendTooltip first confirms the block entity is a furnace, then removes
 * the two generic rows, then adds its own bar when the capacity is positive. Because those rows
 * can only be removed once they are in the tooltip, getDefaultPriority sets where this provider
 * runs among others. buildEnergyLabel supplies the bar's text.
 */
package cz.bravafen.compat.jade;

import cz.bravafen.block.entity.ElectricFurnaceBlockEntity;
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
import snownee.jade.api.JadeIds;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.BoxStyle;
import snownee.jade.api.ui.IElementHelper;
import snownee.jade.api.ui.ProgressStyle;

/**
 * Energy progress bar for the electric furnace; replaces Jade's generic energy storage rows.
 */
public enum ElectricFurnaceJadeProvider implements IBlockComponentProvider {
    INSTANCE;

    public static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("slaves", "electric_furnace_energy");

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // Only a furnace block entity gets past this point. Otherwise the tooltip, including any
        // generic energy rows, is left as is.
        if (!(accessor.getBlockEntity() instanceof ElectricFurnaceBlockEntity furnace)) {
            return;
        }
        // Both the plain and the detailed generic rows are removed before the capacity check. A
        // furnace with a capacity of zero or less therefore ends up with neither the generic rows
        // nor this bar.
        tooltip.remove(JadeIds.UNIVERSAL_ENERGY_STORAGE);
        tooltip.remove(JadeIds.UNIVERSAL_ENERGY_STORAGE_DETAILED);

        int energy = furnace.getStoredEnergy();
        int capacity = furnace.getEnergyCapacity();
        // Guards the float division below, which would produce NaN or infinity for a capacity of
        // zero or less.
        if (capacity <= 0) {
            return;
        }
        IElementHelper h = IElementHelper.get();
        Component label = buildEnergyLabel(energy, capacity);
        ProgressStyle style = h.progressStyle().color(0xFFB5A642, 0xFF8A7A2E).textColor(SlaveTooltipStyle.GRAY.getValue());
        // Energy 1000 of capacity 4000 gives a fill of 0.25. Without the cast, integer division
        // would give 0.
        tooltip.add(h.progress((float) energy / capacity, label, style, BoxStyle.getNestedBox(), true));
    }

    /**
     * Sets this provider's position in Jade's ordering. The removals in appendTooltip only affect
     * rows already added when it runs.
     */
    @Override
    public int getDefaultPriority() {
        return 10000;
    }

    /**
     * The result is the label text styled INDIGO, followed by "energy / capacity" styled GRAY,
     * with both numbers formatted by EnergyTooltipFormat.
     */
    private static Component buildEnergyLabel(int energy, int capacity) {
        MutableComponent amount = Component.literal(EnergyTooltipFormat.formatAmount(energy) + " / "
                        + EnergyTooltipFormat.formatAmount(capacity))
                .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY));
        return Component.empty()
                .append(SlaveMessages.text("block.slaves.electric_furnace.energy_label")
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.INDIGO)))
                .append(amount);
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
