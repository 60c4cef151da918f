package cz.bravafen.item;

import cz.bravafen.util.SlaveMessages;

import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Slave food, also poor food for a player. Troughs and slave food slots accept only this item.
 */
public class SlopsItem extends Item {

    public SlopsItem(Item.Properties properties) {
        super(properties);
    }

    public static FoodProperties createFoodProperties() {
        return new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).build();
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.slops");
    }
}
