/*
 * After a server-side player changes dimension, passes that player to
 * SlaveFollowHelper.teleportOwnedFollowingSlavesTo; client-side player instances are skipped.
 */
package cz.bravafen.event;

import cz.bravafen.entity.SlaveFollowHelper;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "slaves")
public final class SlaveFollowEvents {
	private SlaveFollowEvents() {
	}

	@SubscribeEvent
	public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		SlaveFollowHelper.teleportOwnedFollowingSlavesTo(player);
	}
}
