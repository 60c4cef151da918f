/*
 * Spawn egg for the rift grazer. Its displayed name comes from SlaveMessages instead of the
 * default translation.
 */
package cz.bravafen.item;

import cz.bravafen.util.SlaveMessages;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;

public class RiftGrazerSpawnEggItem extends DeferredSpawnEggItem {
    /**
     * Takes the entity type as a supplier, so the type is resolved when it is needed rather than
     * at construction.
     */
    public RiftGrazerSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> supplier, int backgroundColor, int highlightColor, Properties properties) {
        super(supplier, backgroundColor, highlightColor, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.rift_grazer_spawn_egg");
    }
}
