/*
 * Clears every drop of an entity that carries the slaves_butcher_kill tag and then removes the
 * tag, so a death tagged this way yields no items.
 */
package cz.bravafen.event;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

@EventBusSubscriber(modid = "slaves")
public final class ButcherKillEvents {
    private ButcherKillEvents() {
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!event.getEntity().getTags().contains("slaves_butcher_kill")) {
            return;
        }
        event.getDrops().clear();
        event.getEntity().removeTag("slaves_butcher_kill");
    }
}
