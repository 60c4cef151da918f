/*
 * Turns monster combat into warrior reactions through WarriorCombat, from two damage hooks. The
 * incoming-damage hook fires before damage is applied, and only for hits not yet cancelled. The
 * post-damage hook fires only when positive damage actually landed, and covers three pairings: a
 * slave hurt by a monster, an owner hurt by a monster, and a slave hurting a monster. A slave
 * struck by a monster passes through handleWarriorHurtByMonster from both hooks, so engageMonster
 * can be reached twice for one hit.
 */
package cz.bravafen.event;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.warrior.WarriorCombat;
import cz.bravafen.entity.warrior.WarriorOrder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "slaves")
public final class SlaveCombatEvents {
	private SlaveCombatEvents() {
	}

	@SubscribeEvent
	public static void onSlaveIncomingDamage(LivingIncomingDamageEvent event) {
		// Only hits that no earlier listener has cancelled can make a slave retaliate.
		if (!event.isCanceled() && event.getEntity() instanceof SlaveEntity slave) {
			if (event.getSource().getEntity() instanceof Monster attacker) {
				handleWarriorHurtByMonster(slave, attacker);
			}
		}
	}

	@SubscribeEvent
	public static void onLivingDamagePost(LivingDamageEvent.Post event) {
		// A hit fully reduced to zero, for example by blocking or absorption, triggers no
		// reaction.
		if (event.getNewDamage() <= 0f) {
			return;
		}
		LivingEntity target = event.getEntity();
		// Damage with no living source, such as environmental damage, is ignored; the instanceof
		// test also rejects a null source entity.
		if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) {
			return;
		}

		if (target instanceof SlaveEntity slave && attacker instanceof Monster monster) {
			handleWarriorHurtByMonster(slave, monster);
		} else if (target instanceof Player player && attacker instanceof Monster monster) {
			handleOwnerHurtByMonster(player, monster);
		} else if (attacker instanceof SlaveEntity slave && target instanceof Monster monster) {
			handleWarriorHurtMonster(slave, monster);
		}
	}

	private static void handleWarriorHurtByMonster(SlaveEntity slave, Monster attacker) {
		if (!WarriorCombat.canRunBrain(slave) || !WarriorCombat.canRetaliate(slave, attacker)) {
			return;
		}
		WarriorCombat.engageMonster(slave, attacker);
	}

	private static void handleWarriorHurtMonster(SlaveEntity slave, Monster target) {
		// A GUARD warrior does not chase a monster it struck itself, but it can still retaliate
		// when struck.
		if (!WarriorCombat.canRunBrain(slave) || slave.getWarriorOrder() == WarriorOrder.GUARD) {
			return;
		}
		if (!WarriorCombat.canEngageMonster(slave, target)) {
			return;
		}
		WarriorCombat.engageMonster(slave, target);
	}

	private static void handleOwnerHurtByMonster(Player owner, Monster attacker) {
		// Runs only on the server, and only while the attacking monster is still alive.
		if (!(owner.level() instanceof ServerLevel level) || !attacker.isAlive()) {
			return;
		}
		// Expands the owner's box by 128 blocks on each side, so warriors within that range answer
		// the owner.
		AABB box = owner.getBoundingBox().inflate(128.0d);
		for (SlaveEntity slave : level.getEntitiesOfClass(SlaveEntity.class, box, LivingEntity::isAlive)) {
			// Skips slaves owned by someone else; a slave with a null owner UUID never matches.
			if (!owner.getUUID().equals(slave.getOwnerUuid()) || !WarriorCombat.canRunBrain(slave)) {
				continue;
			}
			// PATROL and FOLLOW warriors each use their own threat test, and warriors under any
			// other order ignore the attack.
			if (slave.getWarriorOrder() == WarriorOrder.PATROL && WarriorCombat.isPatrolOwnerThreat(slave, attacker)) {
				WarriorCombat.engageMonster(slave, attacker);
			} else if (slave.getWarriorOrder() == WarriorOrder.FOLLOW && WarriorCombat.isFollowOwnerThreat(slave, attacker)) {
				WarriorCombat.engageMonster(slave, attacker);
			}
		}
	}
}
