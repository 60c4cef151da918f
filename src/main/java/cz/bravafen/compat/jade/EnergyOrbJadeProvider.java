/*
 * Puts the energy orb's stored energy in Jade's tooltip as a progress bar and removes Jade's
 * generic energy-storage rows for it. appendTooltip works only on an EnergyOrbBlockEntity. It
 * strips the two generic rows, then reads the stored energy and capacity, and adds the bar only if
 * the capacity is positive. The text comes from buildEnergyLabel. getDefaultPriority places the
 * provider in Jade's run order, which matters because removal only sees rows added earlier.
 */
package cz.bravafen.compat.jade;

import cz.bravafen.block.entity.EnergyOrbBlockEntity;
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
 * Energy progress bar for the energy orb; replaces Jade's generic energy storage rows.
 */
public enum EnergyOrbJadeProvider implements IBlockComponentProvider {
    INSTANCE;

    public static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("slaves", "energy_orb");

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // Returns without changes for any block entity that is not an orb.
        if (!(accessor.getBlockEntity() instanceof EnergyOrbBlockEntity orb)) {
            return;
        }
        // Removal happens even when no bar will follow, so an orb reporting a non-positive
        // capacity shows no energy row at all.
        tooltip.remove(JadeIds.UNIVERSAL_ENERGY_STORAGE);
        tooltip.remove(JadeIds.UNIVERSAL_ENERGY_STORAGE_DETAILED);

        int energy = orb.getStoredEnergy();
        int capacity = orb.getEnergyCapacity();
        // With a zero or negative capacity, float division would give NaN or infinity, so no bar
        // is added.
        if (capacity <= 0) {
            return;
        }
        IElementHelper h = IElementHelper.get();
        Component label = buildEnergyLabel(energy, capacity);
        ProgressStyle style = h.progressStyle().color(0xFFB5A642, 0xFF8A7A2E).textColor(SlaveTooltipStyle.GRAY.getValue());
        // The fraction is float division: 8000 of 32000 fills 0.25 of the bar, whereas int
        // division would truncate it to 0.
        tooltip.add(h.progress((float) energy / capacity, label, style, BoxStyle.getNestedBox(), true));
    }

    /**
     * This position relative to Jade's generic energy provider decides whether that provider's
     * rows are already present when appendTooltip removes them.
     */
    @Override
    public int getDefaultPriority() {
        return 10000;
    }

    /**
     * Produces the INDIGO label text followed by the GRAY "energy / capacity" amounts, each
     * formatted by EnergyTooltipFormat.
     */
    private static Component buildEnergyLabel(int energy, int capacity) {
        MutableComponent amount = Component.literal(EnergyTooltipFormat.formatAmount(energy) + " / "
                        + EnergyTooltipFormat.formatAmount(capacity))
                .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY));
        return Component.empty()
                .append(SlaveMessages.text("block.slaves.energy_orb.energy_label")
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.INDIGO)))
                .append(amount);
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
