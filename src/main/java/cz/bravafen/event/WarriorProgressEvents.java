/*
 * Grants warrior kill XP when a living entity dies. A kill made by a slave credits that slave
 * directly. A kill made by a server player credits the follower that
 * SlaveFollowHelper.findExclusiveFollower returns for that player.
 */
package cz.bravafen.event;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.SlaveFollowHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@EventBusSubscriber(modid = "slaves")
public final class WarriorProgressEvents {
	private WarriorProgressEvents() {
	}

	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		// A cancelled death grants no XP.
		if (event.isCanceled()) {
			return;
		}
		LivingEntity dead = event.getEntity();
		DamageSource source = event.getSource();
		if (source.getEntity() instanceof SlaveEntity slave) {
			slave.awardWarriorKillXp(dead);
			return;
		}
		if (source.getEntity() instanceof ServerPlayer player) {
			SlaveEntity exclusive = SlaveFollowHelper.findExclusiveFollower(player);
			// If the player has no exclusive follower, no one is credited with the kill.
			if (exclusive != null) {
				exclusive.awardWarriorKillXp(dead);
			}
		}
	}
}
