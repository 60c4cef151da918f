/*
 * Block item for an energy store whose charge travels with the stack as an "Energy" int in
 * block-entity data. createFilledStack writes that value, and readStoredEnergy reads it back. The
 * hover text and the durability-style bar both compare the stored value with the capacity set in
 * config. The capacity is read fresh in each method, so a config change moves the fraction and bar
 * width without touching stored stacks.
 */
package cz.bravafen.item;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.EnergyTooltipFormat;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.util.SlaveTooltipStyle;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;

public class EnergyOrbItem extends BlockItem {

    public EnergyOrbItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * Builds a stack charged to the configured capacity at the moment of the call. The tag carries
     * an "id" naming the energy orb block entity alongside the energy value.
     */
    public static ItemStack createFilledStack(Item item) {
        ItemStack stack = new ItemStack(item);
        CompoundTag tag = new CompoundTag();
        tag.putString("id", "slaves:energy_orb");
        tag.putInt("Energy", SlavesConfig.getEnergyOrbCapacity());
        stack.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(tag));
        return stack;
    }

    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.energy_orb").withStyle(ChatFormatting.AQUA);
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forKeys("block.slaves.energy_orb.desc", "block.slaves.energy_orb.desc2");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // A stack without block-entity data shows 0 stored.
        int stored = readStoredEnergy(stack);
        int capacity = SlavesConfig.getEnergyOrbCapacity();

        tooltipComponents.add(
                SlaveMessages.text("block.slaves.energy_orb.stored_energy")
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.BRIGHT_GREEN))
                        .append(Component.literal(EnergyTooltipFormat.formatFraction(stored, capacity))
                                .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY)))
        );
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar appears only for a single orb that holds some energy; stacked orbs and empty
        // ones show no bar.
        return stack.getCount() == 1 && readStoredEnergy(stack) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        int capacity = SlavesConfig.getEnergyOrbCapacity();
        // A zero or negative capacity returns width 0 instead of dividing by it.
        if (capacity <= 0) {
            return 0;
        }

        // The bar is scaled to 13 pixels. For example, capacity 1000 and stored 500 give 6.5,
        // which rounds to 7. Stored energy above capacity is clamped to 13.
        return Math.min(13, Math.round(13.0F * readStoredEnergy(stack) / capacity));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // The bar uses a fixed color whatever the charge level.
        return 0xFFB5A642;
    }

    /**
     * Shared reader for the stored charge, also used by createFilledStack's counterparts and
     * tooltips. It returns 0 when the stack has no block-entity data, and CompoundTag.getInt gives
     * 0 when the "Energy" key is absent.
     */
    public static int readStoredEnergy(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (customData == null) {
            return 0;
        }
        return customData.copyTag().getInt("Energy");
    }
}
