/*
 * Spawn egg for a mob type supplied lazily, with its displayed name taken from the mod's own text
 * lookup instead of the default description.
 */
package cz.bravafen.item;

import cz.bravafen.util.SlaveMessages;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;

public class CockroachSpawnEggItem extends DeferredSpawnEggItem {

    /**
     * The type supplier is passed on unresolved, so the entity type is not needed at construction;
     * the two colours tint the egg's base and spot layers.
     */
    public CockroachSpawnEggItem(
            Supplier<? extends EntityType<? extends Mob>> type,
            int backgroundColor,
            int highlightColor,
            Properties properties) {
        super(type, backgroundColor, highlightColor, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.cockroach_spawn_egg");
    }
}
