package cz.bravafen.event;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.util.SlaveCombatRules;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Released slaves and slaves whose profession is not vulnerable to combat damage
 * ignore all damage; the rest ignore damage dealt by players.
 */
@EventBusSubscriber(modid = "slaves")
public final class SlaveProtectionEvents {
	private SlaveProtectionEvents() {
	}

	@SubscribeEvent
	public static void onSlaveDamaged(LivingIncomingDamageEvent event) {
		if (!(event.getEntity() instanceof SlaveEntity slave)) {
			return;
		}
		// Released slaves and those with an invulnerable profession block all damage; the rest
		// block only what isDamageFromPlayer accepts, so other damage still applies.
		if (slave.isReleased() || !slave.getProfessionDefinition().vulnerableToCombatDamage()) {
			event.setCanceled(true);
		} else if (SlaveCombatRules.isDamageFromPlayer(event.getSource())) {
			event.setCanceled(true);
		}
	}
}
