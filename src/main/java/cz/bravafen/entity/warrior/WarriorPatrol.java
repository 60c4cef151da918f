/*
 * Runs a warrior's self-patrol as a per-tick state machine driven by the phase in the slave's
 * patrol state. MOVING walks to a waypoint picked around the origin chunk, SCANNING pauses and
 * looks for targets, and CORRECTING walks or teleports the slave back into the wander zone. A
 * stored combat return position sends the slave back to where its first fight began. kickstart
 * clears leftovers and starts a leg, and tick must then run each server tick; tick does nothing
 * unless the order is PATROL. Found threats are handed to WarriorCombat, and waypoint and return
 * legs go through navigateTo, which refuses targets outside the origin chunk.
 */
package cz.bravafen.entity.warrior;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.goal.WarriorWanderHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/** Slave self-patrol: scan → move → scan while order is PATROL (not GUARD). */
public final class WarriorPatrol {
	/**
	 * Squared horizontal block distance, so a 2-block offset on one axis gives 4 and counts as
	 * arrived, but 2 blocks on both axes gives 8 and does not.
	 */
	private static final int ARRIVAL_DISTANCE_SQR = 4;

	private WarriorPatrol() {
	}

	/**
	 * Clears patrol state, any pending return point, navigation and brain walk memories before
	 * forcing a fresh MOVING leg, so nothing from an earlier order steers the first leg.
	 */
	public static void kickstart(SlaveEntity slave) {
		if (!slave.hasWanderOriginChunk()) {
			slave.anchorPatrolOriginChunk();
		}
		slave.getWarriorPatrolState().reset();
		slave.clearWanderCombatReturnPos();
		slave.getNavigation().stop();
		slave.clearWarriorBrainWalkMemories();
		slave.getWarriorPatrolState().setPhase(WarriorWanderHelper.PatrolPhase.MOVING);
		startNextWaypoint(slave);
	}

	public static void tick(SlaveEntity slave) {
		if (slave.getWarriorOrder() != WarriorOrder.PATROL) {
			return;
		}
		if (slave.shouldPauseWanderingForMenu()) {
			return;
		}

		if (!slave.hasWanderOriginChunk()) {
			slave.anchorPatrolOriginChunk();
		}
		var origin = slave.getWanderOriginChunk();
		if (origin == null || !(slave.level() instanceof ServerLevel level)) {
			return;
		}

		// While a combat target is active, combat logic owns movement and the patrol waits.
		if (slave.hasActiveCombatTarget()) {
			return;
		}

		// An urgent threat, either the owner's attacker or a living monster that hurt this slave,
		// preempts every phase, including correcting and returning.
		Monster urgentThreat = findUrgentThreat(slave);
		if (urgentThreat != null) {
			beginCombat(slave, urgentThreat);
			return;
		}

		WarriorWanderHelper.State state = slave.getWarriorPatrolState();
		// Being outside the zone forces CORRECTING whatever the phase, which also keeps the return
		// branch below from running.
		if (WarriorCombat.isOutsideWanderZone(slave)) {
			state.setPhase(WarriorWanderHelper.PatrolPhase.CORRECTING);
		}

		// A pending return point takes over from the phase switch until it is reached or dropped.
		if (slave.getWanderCombatReturnPos() != null
				&& state.getPhase() != WarriorWanderHelper.PatrolPhase.CORRECTING) {
			tickReturning(slave, level, origin, state);
			return;
		}

		switch (state.getPhase()) {
			case CORRECTING -> tickCorrecting(slave, level, origin, state);
			case MOVING -> tickMoving(slave, level, origin, state);
			case SCANNING -> tickScanning(slave, state);
			default -> {
				state.setPhase(WarriorWanderHelper.PatrolPhase.MOVING);
				startNextWaypoint(slave);
			}
		}
	}

	private static void tickCorrecting(
			SlaveEntity slave, ServerLevel level, ChunkPos origin, WarriorWanderHelper.State state) {
		// The old waypoint is dropped so that the leg after correction is picked fresh.
		state.clearPatrolWaypoint();
		if (!WarriorCombat.isOutsideWanderZone(slave)) {
			state.setPhase(WarriorWanderHelper.PatrolPhase.MOVING);
			startNextWaypoint(slave);
			return;
		}
		// While a path runs, only a stuck path triggers the teleport fallback; otherwise this tick
		// just waits.
		if (!slave.getNavigation().isDone()) {
			if (slave.getNavigation().isStuck()) {
				slave.getNavigation().stop();
				teleportIntoPatrolChunk(slave, origin);
				state.setPhase(WarriorWanderHelper.PatrolPhase.MOVING);
				startNextWaypoint(slave);
			}
			return;
		}
		// When navigation is idle, a new path into the region is requested; if none can be made,
		// the slave is teleported in.
		if (!WarriorWanderHelper.tryMoveToWanderRegion(slave, level, origin)) {
			teleportIntoPatrolChunk(slave, origin);
			state.setPhase(WarriorWanderHelper.PatrolPhase.MOVING);
			startNextWaypoint(slave);
		}
	}

	private static void tickReturning(
			SlaveEntity slave, ServerLevel level, ChunkPos origin, WarriorWanderHelper.State state) {
		BlockPos returnPos = slave.getWanderCombatReturnPos();
		if (returnPos == null) {
			state.setPhase(WarriorWanderHelper.PatrolPhase.MOVING);
			startNextWaypoint(slave);
			return;
		}
		// Drifting out mid-return switches to CORRECTING but keeps the return point, so returning
		// resumes after correction.
		if (WarriorCombat.isOutsideWanderZone(slave)) {
			state.setPhase(WarriorWanderHelper.PatrolPhase.CORRECTING);
			return;
		}
		if (!slave.getNavigation().isDone()) {
			// A stuck return path abandons the return point rather than retrying it.
			if (slave.getNavigation().isStuck()) {
				slave.getNavigation().stop();
				slave.clearWanderCombatReturnPos();
				state.setPhase(WarriorWanderHelper.PatrolPhase.MOVING);
				startNextWaypoint(slave);
			}
			return;
		}
		if (hasReached(slave, returnPos)) {
			slave.clearWanderCombatReturnPos();
			beginScan(slave, state);
			return;
		}
		// The slave is idle but has not arrived, so it re-paths; a refusal, such as a point
		// outside the origin chunk, drops the return point.
		if (!navigateTo(slave, returnPos, slave.getWarriorWanderSpeed())) {
			slave.clearWanderCombatReturnPos();
			state.setPhase(WarriorWanderHelper.PatrolPhase.MOVING);
			startNextWaypoint(slave);
		}
	}

	private static void tickMoving(
			SlaveEntity slave, ServerLevel level, ChunkPos origin, WarriorWanderHelper.State state) {
		if (WarriorCombat.isOutsideWanderZone(slave)) {
			state.setPhase(WarriorWanderHelper.PatrolPhase.CORRECTING);
			return;
		}

		BlockPos waypoint = state.getPatrolWaypoint();
		if (waypoint == null) {
			startNextWaypoint(slave);
			return;
		}

		if (!slave.getNavigation().isDone()) {
			if (slave.getNavigation().isStuck()) {
				slave.getNavigation().stop();
				state.clearPatrolWaypoint();
				startNextWaypoint(slave);
				return;
			}
			// A mid-leg target check gated by the patrol state on the tick count; the tick ends
			// either way.
			if (tryMoveCombatScan(slave, state)) {
				return;
			}
			return;
		}

		// Navigation stopped short of the waypoint, so the slave re-paths, or picks a new waypoint
		// if the path is refused.
		if (!hasReached(slave, waypoint)) {
			if (!navigateTo(slave, waypoint, slave.getWarriorWanderSpeed())) {
				state.clearPatrolWaypoint();
				startNextWaypoint(slave);
			}
			return;
		}

		beginScan(slave, state);
	}

	private static boolean tryMoveCombatScan(SlaveEntity slave, WarriorWanderHelper.State state) {
		if (!state.tryConsumeMoveCombatScan(slave.tickCount)) {
			return false;
		}
		var threat = WarriorCombat.findPatrolCombatTarget(slave);
		if (threat == null) {
			return false;
		}
		beginCombat(slave, threat);
		return true;
	}

	private static void tickScanning(SlaveEntity slave, WarriorWanderHelper.State state) {
		slave.getNavigation().stop();
		if (!state.isScanPauseComplete()) {
			state.tickScanPause();
			return;
		}
		// A target is sought only after the pause completes; if none is found, a new leg begins.
		var threat = WarriorCombat.findPatrolCombatTarget(slave);
		if (threat != null) {
			beginCombat(slave, threat);
			return;
		}
		state.setPhase(WarriorWanderHelper.PatrolPhase.MOVING);
		startNextWaypoint(slave);
	}

	private static void beginScan(SlaveEntity slave, WarriorWanderHelper.State state) {
		slave.getNavigation().stop();
		state.beginScanning();
	}

	private static void startNextWaypoint(SlaveEntity slave) {
		if (!(slave.level() instanceof ServerLevel level)) {
			return;
		}
		ChunkPos origin = slave.getWanderOriginChunk();
		if (origin == null) {
			return;
		}

		// Up to six picks are tried, and a null pick or a refused path uses up an attempt. If all
		// six fail, no waypoint is stored, and tickMoving retries on the next tick.
		for (int attempt = 0; attempt < 6; attempt++) {
			BlockPos waypoint = WarriorWanderHelper.pickPatrolWaypoint(slave, level, origin);
			if (waypoint == null) {
				continue;
			}
			WarriorWanderHelper.State state = slave.getWarriorPatrolState();
			state.setPhase(WarriorWanderHelper.PatrolPhase.MOVING);
			state.setPatrolWaypoint(waypoint);
			if (navigateTo(slave, waypoint, slave.getWarriorWanderSpeed())) {
				state.beginMoveLeg(slave.tickCount);
				return;
			}
			state.clearPatrolWaypoint();
		}
	}

	private static void beginCombat(SlaveEntity slave, LivingEntity target) {
		if (!target.isAlive()) {
			return;
		}
		if (!WarriorCombat.isRetaliatingAgainst(slave, target)
				&& !WarriorCombat.isValidCombatTarget(slave, target)) {
			return;
		}
		// Only the first fight records the return point, so chained fights lead back to where the
		// patrol was left.
		if (slave.getWanderCombatReturnPos() == null) {
			slave.setWanderCombatReturnPos(slave.blockPosition());
		}
		slave.getWarriorPatrolState().reset();
		slave.getNavigation().stop();
		WarriorCombat.engageCombatTarget(slave, target);
	}

	@Nullable
	private static Monster findUrgentThreat(SlaveEntity slave) {
		// Threats to the owner take priority over the slave's own attacker.
		Monster ownerThreat = WarriorCombat.findPatrolOwnerThreat(slave);
		if (ownerThreat != null) {
			return ownerThreat;
		}
		var hurtBy = slave.getLastHurtByMob();
		if (hurtBy instanceof Monster monster && monster.isAlive() && WarriorCombat.canRetaliate(slave, monster)) {
			return monster;
		}
		return null;
	}

	private static void teleportIntoPatrolChunk(SlaveEntity slave, ChunkPos origin) {
		// Lands at the clamped block's centre but keeps the current height.
		BlockPos clamped = WarriorCombat.clampToWanderRegion(origin, slave.blockPosition());
		slave.teleportTo(clamped.getX() + 0.5, slave.getY(), clamped.getZ() + 0.5);
	}

	private static boolean hasReached(SlaveEntity slave, BlockPos target) {
		return WarriorWanderHelper.horizontalDistanceSqr(slave.blockPosition(), target) <= ARRIVAL_DISTANCE_SQR;
	}

	private static boolean navigateTo(SlaveEntity slave, BlockPos target, double speed) {
		var origin = slave.getWanderOriginChunk();
		// Rejecting targets outside the origin chunk keeps every waypoint and return leg inside
		// it.
		if (origin == null || !WarriorCombat.isInWanderChunk(origin, target)) {
			return false;
		}
		slave.clearWarriorBrainWalkMemories();
		return WarriorWanderHelper.navigateToBlock(slave, target, speed);
	}
}
