/*
 * One item class serves several collar parts. Each part is told apart by a key given at
 * construction, which builds both its name key and its help tooltip key.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class CollarPartItem extends Item {

    /**
     * Appended verbatim: a key "x" gives the name key item.slaves.collar_part_x and the help key
     * item.slaves.collar_part_x.desc.
     */
    private final String partKey;

    public CollarPartItem(Properties properties, String partKey) {
        super(properties);
        this.partKey = partKey;
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.collar_part_" + this.partKey);
    }

    @Override
    public java.util.Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forKeys("item.slaves.collar_part_" + this.partKey + ".desc");
    }
}
