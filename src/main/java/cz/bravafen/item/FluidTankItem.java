/*
 * Block item for the fluid tank that reads its saved contents back from block-entity data for the
 * tooltip. readStoredFluid rebuilds a temporary FluidTank from the "Tank" compound, using the
 * registries from the tooltip context. appendStoredFluidTooltip turns the result into either an
 * "empty" line or a contents line. It is static, so other callers can add the same line.
 * appendHoverText puts a gray description line before it.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

public class FluidTankItem extends BlockItem {

    public FluidTankItem(Block block, Properties properties) {
        super(block, properties);
    }

    public Component getName(ItemStack stack) {
        return SlaveMessages.text("block.slaves.fluid_tank").withStyle(ChatFormatting.AQUA);
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forKeys("block.slaves.fluid_tank.desc1", "block.slaves.fluid_tank.desc2");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The description comes first, so the contents line always follows it.
        tooltipComponents.add(SlaveMessages.text("block.slaves.fluid_tank.desc").withStyle(ChatFormatting.GRAY));
        appendStoredFluidTooltip(stack, context, tooltipComponents);
    }

    public static void appendStoredFluidTooltip(ItemStack stack, TooltipContext context, List<Component> tooltipComponents) {
        FluidStack storedFluid = readStoredFluid(stack, context);
        // The empty case covers stacks with no data, no "Tank" entry, or a tank that loads with no
        // fluid.
        if (storedFluid.isEmpty()) {
            tooltipComponents.add(SlaveMessages.text("block.slaves.fluid_tank.empty").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        // Integer division truncates partial buckets; 2500 mB with a 1000 mB bucket shows as 2.
        int buckets = storedFluid.getAmount() / FluidType.BUCKET_VOLUME;
        // The translation receives the fluid's name, the whole-bucket count and a fixed 64 as the
        // shown maximum.
        tooltipComponents.add(SlaveMessages.text("block.slaves.fluid_tank.contents", storedFluid.getHoverName(), buckets, 64)
                .withStyle(ChatFormatting.GOLD));
    }

    public static FluidStack readStoredFluid(ItemStack stack, TooltipContext context) {
        CustomData customData = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        // Missing data or a missing "Tank" key gives FluidStack.EMPTY without building a tank.
        if (customData == null || !customData.copyTag().contains("Tank")) {
            return FluidStack.EMPTY;
        }

        // The throwaway tank exists only to parse the saved tag. Its 64000 capacity matches the 64
        // buckets shown in the tooltip.
        FluidTank tank = new FluidTank(64000);
        tank.readFromNBT(context.registries(), customData.copyTag().getCompound("Tank"));
        return tank.getFluid();
    }
}
