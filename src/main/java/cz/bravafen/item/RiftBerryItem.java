package cz.bravafen.item;

import cz.bravafen.util.SlaveMessages;

import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Produce of the rift berry crop: a small snack, and the food rift grazers are fed and bred with.
 */
public class RiftBerryItem extends Item {

    public RiftBerryItem(Item.Properties properties) {
        super(properties);
    }

    public static FoodProperties createFoodProperties() {
        return new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).build();
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.rift_berry");
    }
}
