/*
 * Shows a fluid tank's contents in Jade as a progress bar filled with the fluid's own texture, or
 * as a single line of text when the tank is empty. appendTooltip reads the stored FluidStack from
 * the block entity. For a non-empty stack it builds a fluid overlay through Jade's element helper
 * and a label naming the fluid with both amounts, then sizes the bar against a fixed capacity.
 * formatMillibuckets supplies the digit grouping for both numbers.
 */
package cz.bravafen.compat.jade;

import cz.bravafen.block.entity.FluidTankBlockEntity;
import cz.bravafen.util.SlaveMessages;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidStack;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.fluid.JadeFluidObject;
import snownee.jade.api.ui.BoxStyle;
import snownee.jade.api.ui.IElementHelper;
import snownee.jade.api.ui.ProgressStyle;
import snownee.jade.api.view.FluidView;

/**
 * Shows the stored fluid and its amount in Jade as a progress bar with a fluid overlay.
 */
public enum FluidTankComponentProvider implements IBlockComponentProvider {
    INSTANCE;

    public static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("slaves", "fluid_tank");

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // Blocks whose entity is not a FluidTankBlockEntity get no row from this provider.
        if (!(accessor.getBlockEntity() instanceof FluidTankBlockEntity tankEntity)) {
            return;
        }

        FluidStack storedFluid = tankEntity.getStoredFluid();
        // An empty stack gets a plain text line and no bar, so the fluid overlay below is only
        // ever built for an actual fluid.
        if (storedFluid.isEmpty()) {
            tooltip.add(SlaveMessages.text("block.slaves.fluid_tank.empty"));
            return;
        }

        int amount = storedFluid.getAmount();
        // The bar and label use this fixed value rather than anything read from the block entity.
        int capacity = 64000;

        IElementHelper h = IElementHelper.get();
        // Wraps the stored fluid in Jade's fluid element so that its overlay can paint the bar's
        // fill with that fluid.
        FluidView fluidView = new FluidView(h.fluid(JadeFluidObject.of(storedFluid.getFluid())));
        ProgressStyle progressStyle = h.progressStyle()
                .overlay(fluidView.overlay);
        // The translation key receives three arguments: the fluid's hover name, the amount and the
        // capacity, the last two formatted as grouped digit strings.
        Component label = SlaveMessages.text(
                "block.slaves.fluid_tank.jade_contents",
                storedFluid.getHoverName(),
                formatMillibuckets(amount),
                formatMillibuckets(capacity)
        );
        tooltip.add(h.progress(
                (float) amount / capacity,
                label,
                progressStyle,
                BoxStyle.getNestedBox(),
                true
        ));
    }

    /**
     * "%,d" groups digits using the default locale's separator, so 64000 becomes "64,000" in an
     * English locale.
     */
    private static String formatMillibuckets(int amount) {
        return String.format("%,d", amount);
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
