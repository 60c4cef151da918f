package cz.bravafen.entity.warrior;

import cz.bravafen.entity.SlaveEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Patrol/guard warriors only chase targets they can physically reach; unreachable mobs are
 * blacklisted per slave for a while.
 */
public final class WarriorReachability {
	public static final int BLACKLIST_TICKS = 200;
	public static final int PATH_GIVE_UP_TICKS = 60;

	private WarriorReachability() {
	}

	/** Applies only while the warrior is on a patrol or guard order. */
	public static boolean applies(SlaveEntity slave) {
		// Other orders are not limited, so canPhysicallyReach returns true for them.
		WarriorOrder order = slave.getWarriorOrder();
		return order == WarriorOrder.PATROL || order == WarriorOrder.GUARD;
	}

	public static boolean isBlacklisted(SlaveEntity slave, LivingEntity target) {
		return applies(slave) && slave.isWarriorTargetUnreachable(target.getUUID(), slave.level().getGameTime());
	}

	public static void markUnreachable(SlaveEntity slave, LivingEntity target) {
		if (!applies(slave) || target == null) {
			return;
		}
		// Expires BLACKLIST_TICKS (200) game ticks from now, keyed by UUID.
		slave.markWarriorTargetUnreachable(target.getUUID(), slave.level().getGameTime() + BLACKLIST_TICKS);
	}

	/** Target is in sight and already within attack range. */
	public static boolean isAlreadyInAttackPosition(SlaveEntity slave, LivingEntity target) {
		return slave.getSensing().hasLineOfSight(target)
				&& (slave.isWithinMeleeAttackRange(target)
				|| BehaviorUtils.isWithinAttackRange(slave, target, 1));
	}

	public static boolean hasReachablePath(SlaveEntity slave, LivingEntity target) {
		// Accuracy 0: the path only counts if canReach says it ends at the target.
		Path path = slave.getNavigation().createPath(target, 0);
		return path != null && path.canReach();
	}

	/**
	 * True when the warrior can attack from where it stands, or when pathfinding can actually
	 * reach the target. Blacklisted / impossible targets return false.
	 */
	public static boolean canPhysicallyReach(SlaveEntity slave, LivingEntity target) {
		if (!applies(slave)) {
			return true;
		}
		// Cheap checks run first; pathfinding is only attempted when the target is neither
		// blacklisted nor already in range.
		if (isBlacklisted(slave, target)) {
			return false;
		}
		if (isAlreadyInAttackPosition(slave, target)) {
			return true;
		}
		if (hasReachablePath(slave, target)) {
			return true;
		}
		// A failed path blacklists the target, so pathfinding is not retried against it for 200
		// ticks.
		markUnreachable(slave, target);
		return false;
	}
}
