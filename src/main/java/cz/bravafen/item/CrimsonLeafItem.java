/*
 * Plain item whose display name and one-line help tooltip image both come from fixed translation
 * keys through SlaveMessages and HelpTooltips.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class CrimsonLeafItem extends Item {

    public CrimsonLeafItem(Item.Properties properties) {
        super(properties);
    }

    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.crimson_leaf");
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // There is one help line, taken from the leaf's description key.
        return HelpTooltips.forKeys("item.slaves.crimson_leaf.desc");
    }
}
