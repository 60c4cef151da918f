/*
 * Cancels each farmland trample caused by a slave entity, so the block stays farmland while other
 * entities trample it as usual.
 */
package cz.bravafen.event;

import cz.bravafen.entity.SlaveEntity;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Slaves do not trample farmland.
 */
@EventBusSubscriber(modid = "slaves")
public final class SlaveFarmlandEvents {
	private SlaveFarmlandEvents() {
	}

	@SubscribeEvent
	public static void onFarmlandTrample(BlockEvent.FarmlandTrampleEvent event) {
		if (event.getEntity() instanceof SlaveEntity) {
			event.setCanceled(true);
		}
	}
}
