/*
 * Item base that names itself through SlaveMessages.text with its description id and shows help
 * keys given at construction.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SlaveNamedItem extends Item {
    /**
     * Help keys passed to HelpTooltips.forKeys. The array is empty when the one-argument
     * constructor is used.
     */
    private final String[] helpKeys;

    public SlaveNamedItem(Properties properties) {
        // Delegates with an empty key array, so helpKeys is not null even when no keys are given.
        this(properties, new String[0]);
    }

    public SlaveNamedItem(Properties properties, String... helpKeys) {
        super(properties);
        this.helpKeys = helpKeys;
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text(getDescriptionId());
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forKeys(helpKeys);
    }
}
