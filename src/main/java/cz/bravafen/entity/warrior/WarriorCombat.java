/*
 * Holds the shared rules that decide whether a warrior SlaveEntity may fight, which monsters or
 * cockroaches it may target, and how it commits to one. Gating (usesWarriorBrain, canRunBrain) and
 * chunk-region geometry sit under per-order eligibility checks for PATROL, GUARD and FOLLOW.
 * Searches gather candidates from the ServerLevel, and pickNearestReachable chooses one of them.
 * tickProactiveCombat drives the path from scan to engageMonster or engageCockroach, and
 * engageMonster ends in alertMonster. State is shared through the SlaveEntity: the wander origin
 * chunk, the combat return position, the patrol waypoint and the brain target memory.
 */
package cz.bravafen.entity.warrior;

import cz.bravafen.brain.util.BrainUtils;
import cz.bravafen.entity.CockroachEntity;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Shared warrior combat policy for brain, goals, and patrol AI.
 */
public final class WarriorCombat {
    /** Wander radius in chunks from origin (0 = origin chunk only). */
    public static final int WANDER_CHUNK_RADIUS = 0;

    /** Warrior may engage monsters this many chunks from origin (>= {@link #WANDER_CHUNK_RADIUS}). */
    public static final int ATTACK_CHUNK_RADIUS = 2;

    /** Max Y difference between warrior and target for vertical engage checks. */
    public static final int VERTICAL_ENGAGE_RANGE = 10;

    /**
     * FOLLOW warriors scan only on ticks where tickCount is a multiple of 10, so at tick 30 they
     * scan and at tick 35 they skip.
     */
    private static final int PROACTIVE_COMBAT_SCAN_INTERVAL = 10;
    /** Guard posts: proactive scan at most once per second. */
    private static final int GUARD_PROVOKE_INTERVAL = 20;
    /**
     * Vertical padding for range searches when the order has no vertical engage limit; with it, a
     * monster far above or below can sit inside follow range yet outside the search box.
     */
    private static final double DEFAULT_VERTICAL_SEARCH_INFLATE = 4.0;

    private WarriorCombat() {
    }

    /**
     * Returns false for professions not vulnerable to combat damage and for released slaves.
     * Otherwise, on the server only, it lazily sets the wander origin chunk: PATROL uses
     * anchorPatrolOriginChunk and other orders use the current block position. Every other check
     * that calls this may therefore anchor the origin the first time it runs.
     */
    public static boolean usesWarriorBrain(SlaveEntity slave) {
        if (!slave.getProfessionDefinition().vulnerableToCombatDamage() || slave.isReleased()) {
            return false;
        }
        if (slave.getWarriorOrder() == WarriorOrder.PATROL && !slave.hasWanderOriginChunk() && !slave.level().isClientSide) {
            slave.anchorPatrolOriginChunk();
        } else if (!slave.hasWanderOriginChunk() && !slave.level().isClientSide) {
            slave.initializeWanderOriginChunk(slave.blockPosition());
        }
        return true;
    }

    /**
     * Whether warrior AI (brain / combat goals) may run: the slave uses the warrior brain
     * and no open menu pauses it.
     */
    public static boolean canRunBrain(SlaveEntity slave) {
        return usesWarriorBrain(slave) && !slave.shouldPauseWanderingForMenu();
    }

    /**
     * With radius 0 this means the same chunk. For origin chunk (3,-2), block x=50 and z=-20 map
     * to chunk (3,-2), because block coordinates shift right by 4, so -20 becomes -2. The distance
     * is 0 and the check passes.
     */
    public static boolean isInWanderChunk(ChunkPos origin, BlockPos pos) {
        return chunkChebyshevDistance(origin, pos) <= WANDER_CHUNK_RADIUS;
    }

    public static boolean isOutsideWanderZone(SlaveEntity slave) {
        ChunkPos origin = slave.getWanderOriginChunk();
        return origin != null && !isInWanderChunk(origin, slave.blockPosition());
    }

    /**
     * The block bounds are inclusive. With radius 0 and origin.x=3, the minimum is 48 and the
     * maximum is (3+0+1)*16-1 = 63, so the whole 16-block chunk is covered.
     */
    public static int wanderRegionMinBlockX(ChunkPos origin) {
        return (origin.x - WANDER_CHUNK_RADIUS) * 16;
    }

    public static int wanderRegionMaxBlockX(ChunkPos origin) {
        return (origin.x + WANDER_CHUNK_RADIUS + 1) * 16 - 1;
    }

    public static int wanderRegionMinBlockZ(ChunkPos origin) {
        return (origin.z - WANDER_CHUNK_RADIUS) * 16;
    }

    public static int wanderRegionMaxBlockZ(ChunkPos origin) {
        return (origin.z + WANDER_CHUNK_RADIUS + 1) * 16 - 1;
    }

    /**
     * Only X and Z are clamped; Y passes through unchanged. For origin chunk x=3, a position at
     * x=70 becomes x=63.
     */
    public static BlockPos clampToWanderRegion(ChunkPos origin, BlockPos pos) {
        return new BlockPos(
            Mth.clamp(pos.getX(), wanderRegionMinBlockX(origin), wanderRegionMaxBlockX(origin)),
            pos.getY(),
            Mth.clamp(pos.getZ(), wanderRegionMinBlockZ(origin), wanderRegionMaxBlockZ(origin))
        );
    }

    /**
     * Radius 2 allows a 5 by 5 chunk square centred on the origin chunk.
     */
    public static boolean isInAttackChunk(ChunkPos origin, BlockPos pos) {
        return chunkChebyshevDistance(origin, pos) <= ATTACK_CHUNK_RADIUS;
    }

    public static boolean usesVerticalEngageLimit(SlaveEntity slave) {
        WarriorOrder order = slave.getWarriorOrder();
        return order == WarriorOrder.PATROL || order == WarriorOrder.GUARD;
    }

    public static boolean isWithinVerticalEngageRange(SlaveEntity slave, LivingEntity target) {
        return Math.abs(target.getY() - slave.getY()) <= VERTICAL_ENGAGE_RANGE;
    }

    /**
     * A dead target fails first. PATROL and GUARD then require a height difference of at most 10
     * blocks. Finally the squared 3D distance is compared with FOLLOW_RANGE squared: with range 16
     * the limit is 256, so a target 15 blocks across and 3 up (225+9=234) passes.
     */
    public static boolean canPursueCombatTarget(SlaveEntity slave, LivingEntity target) {
        if (!target.isAlive()) {
            return false;
        }
        if (usesVerticalEngageLimit(slave) && !isWithinVerticalEngageRange(slave, target)) {
            return false;
        }
        double range = slave.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE);
        return slave.distanceToSqr(target) <= range * range;
    }

    /**
     * Whether the warrior may fight back against {@code attacker}; only monsters count.
     * Patrol also accepts monsters inside the patrol chunk.
     */
    public static boolean canRetaliate(SlaveEntity slave, LivingEntity attacker) {
        // For PATROL, a monster inside the patrol chunk qualifies even when it is beyond follow
        // range.
        if (!(attacker instanceof Monster)) {
            return false;
        }
        if (slave.getWarriorOrder() == WarriorOrder.PATROL) {
            return isMonsterInPatrolChunk(slave, attacker) || canPursueCombatTarget(slave, attacker);
        }
        return canPursueCombatTarget(slave, attacker);
    }

    /** True when {@code target} is the monster that recently hurt this warrior and may be retaliated against. */
    public static boolean isRetaliatingAgainst(SlaveEntity slave, LivingEntity target) {
        // Targets are compared by identity against both the vanilla last-hurt-by mob and the
        // brain's HURT_BY_ENTITY memory, so either source alone counts.
        if (!canRetaliate(slave, target)) {
            return false;
        }
        LivingEntity lastHurtBy = slave.getLastHurtByMob();
        if (target == lastHurtBy) {
            return true;
        }
        LivingEntity hurtMemory = BrainUtils.getMemory(slave, MemoryModuleType.HURT_BY_ENTITY);
        return target == hurtMemory;
    }

    public static boolean hasCockroachSmasher(SlaveEntity slave) {
        // Only the main hand is checked; a smasher held in the off hand does not count.
        return slave.getMainHandItem().is(ModItems.COCKROACH_SMASHER.get());
    }

    /**
     * True when the warrior should actively seek or pursue this monster (retaliation, owner or nearby threat).
     * Patrol: monsters in the patrol chunk, owner threats, or retaliation targets.
     */
    public static boolean canEngageMonster(SlaveEntity slave, LivingEntity target) {
        // PATROL: a retaliation target must be in the chunk or pursuable; any other monster must
        // be in the chunk or a threat to the owner. Other orders must first pass
        // canPursueCombatTarget. For GUARD and FOLLOW, isNearbyEngageableMonster then repeats that
        // check, so any pursuable monster qualifies. Remaining orders accept only retaliation
        // targets.
        if (!(target instanceof Monster) || !target.isAlive()) {
            return false;
        }
        if (slave.getWarriorOrder() == WarriorOrder.PATROL) {
            if (isRetaliatingAgainst(slave, target)) {
                return isMonsterInPatrolChunk(slave, target) || canPursueCombatTarget(slave, target);
            }
            return isMonsterInPatrolChunk(slave, target) || isPatrolOwnerThreat(slave, target);
        }
        if (!canPursueCombatTarget(slave, target)) {
            return false;
        }
        return isRetaliatingAgainst(slave, target) || switch (slave.getWarriorOrder()) {
            case GUARD, FOLLOW -> isFollowOwnerThreat(slave, target) || isNearbyEngageableMonster(slave, target);
            default -> false;
        };
    }

    /**
     * True when the warrior may attack this cockroach. Requires a Cockroach Smasher in hand.
     */
    public static boolean canEngageCockroach(SlaveEntity slave, LivingEntity target) {
        // A PATROL warrior accepts only cockroaches in the patrol chunk and never uses follow
        // range; other orders use the pursuit check.
        if (!(target instanceof CockroachEntity) || !target.isAlive() || !hasCockroachSmasher(slave)) {
            return false;
        }
        if (slave.getWarriorOrder() == WarriorOrder.PATROL) {
            return isCockroachInPatrolChunk(slave, target);
        }
        return canPursueCombatTarget(slave, target);
    }

    public static boolean isCockroachInPatrolChunk(SlaveEntity slave, LivingEntity target) {
        ChunkPos origin = slave.getWanderOriginChunk();
        return origin != null
            && target instanceof CockroachEntity
            && isInWanderChunk(origin, target.blockPosition())
            && isWithinVerticalEngageRange(slave, target);
    }

    public static boolean shouldPausePatrolWandering(SlaveEntity slave) {
        return canRunBrain(slave)
            && slave.getWarriorOrder() == WarriorOrder.PATROL
            && slave.hasActiveCombatTarget();
    }

    /**
     * World-bounding box for patrol: origin chunk footprint ± {@link #VERTICAL_ENGAGE_RANGE} Y.
     */
    @Nullable
    public static AABB getPatrolChunkBounds(SlaveEntity slave, ServerLevel level) {
        // The Y span follows the warrior's current height, ±10 blocks. Max X and Z get +1 so the
        // box reaches the far face of the last block. The box covers only the origin chunk,
        // regardless of WANDER_CHUNK_RADIUS.
        ChunkPos origin = slave.getWanderOriginChunk();
        if (origin == null) {
            return null;
        }
        double minY = slave.getY() - VERTICAL_ENGAGE_RANGE;
        double maxY = slave.getY() + VERTICAL_ENGAGE_RANGE;
        return new AABB(
            origin.getMinBlockX(), minY, origin.getMinBlockZ(),
            origin.getMaxBlockX() + 1, maxY, origin.getMaxBlockZ() + 1
        );
    }

    /**
     * The target must be identical to the owner's last-hurt-by mob, and it must also be pursuable
     * or inside the patrol chunk.
     */
    public static boolean isPatrolOwnerThreat(SlaveEntity slave, LivingEntity target) {
        if (!(target instanceof Monster)) {
            return false;
        }
        Player owner = slave.getOwnerPlayer();
        return owner != null
            && target == owner.getLastHurtByMob()
            && (canPursueCombatTarget(slave, target) || isMonsterInPatrolChunk(slave, target));
    }

    public static boolean isNearbyEngageableMonster(SlaveEntity slave, LivingEntity target) {
        return target instanceof Monster && canPursueCombatTarget(slave, target);
    }

    public static boolean isMonsterInPatrolChunk(SlaveEntity slave, LivingEntity target) {
        ChunkPos origin = slave.getWanderOriginChunk();
        return origin != null
            && target instanceof Monster
            && isInWanderChunk(origin, target.blockPosition())
            && isWithinVerticalEngageRange(slave, target);
    }

    /**
     * Unlike the patrol check, this reads the follow-target player rather than the owner, and it
     * applies only under FOLLOW.
     */
    public static boolean isFollowOwnerThreat(SlaveEntity slave, LivingEntity target) {
        if (slave.getWarriorOrder() != WarriorOrder.FOLLOW || !(target instanceof Monster)) {
            return false;
        }
        Player player = slave.getFollowTargetPlayer();
        if (player == null || !canPursueCombatTarget(slave, target)) {
            return false;
        }
        return target == player.getLastHurtByMob();
    }

    /**
     * Passes when either the monster rule or the cockroach rule passes, and the target is not
     * blacklisted by WarriorReachability.
     */
    public static boolean isValidCombatTarget(SlaveEntity slave, LivingEntity target) {
        if (!canEngageMonster(slave, target) && !canEngageCockroach(slave, target)) {
            return false;
        }
        return !WarriorReachability.isBlacklisted(slave, target);
    }

    @Nullable
    public static Monster findNearestMonsterInRange(SlaveEntity slave) {
        // Returns null off the server. The box is a coarse prefilter inflated by follow range
        // horizontally; canPursueCombatTarget then applies the exact spherical range and the
        // vertical limit, and blacklisted monsters are dropped before the nearest reachable one is
        // picked.
        if (!(slave.level() instanceof ServerLevel level)) {
            return null;
        }
        double range = slave.getAttributeValue(Attributes.FOLLOW_RANGE);
        AABB box = slave.getBoundingBox().inflate(range, verticalSearchInflate(slave), range);
        List<Monster> candidates = new ArrayList<>();
        for (Monster monster : level.getEntitiesOfClass(Monster.class, box, LivingEntity::isAlive)) {
            if (canPursueCombatTarget(slave, monster) && !WarriorReachability.isBlacklisted(slave, monster)) {
                candidates.add(monster);
            }
        }
        return pickNearestReachable(slave, candidates);
    }

    @Nullable
    public static Monster findNearestMonsterInPatrolChunk(SlaveEntity slave) {
        // A missing origin chunk gives a null box, so no target is found until an origin exists.
        if (!(slave.level() instanceof ServerLevel level)) {
            return null;
        }
        AABB box = getPatrolChunkBounds(slave, level);
        if (box == null) {
            return null;
        }
        List<Monster> candidates = new ArrayList<>();
        for (Monster monster : level.getEntitiesOfClass(Monster.class, box, LivingEntity::isAlive)) {
            if (isMonsterInPatrolChunk(slave, monster) && !WarriorReachability.isBlacklisted(slave, monster)) {
                candidates.add(monster);
            }
        }
        return pickNearestReachable(slave, candidates);
    }

    @Nullable
    public static CockroachEntity findNearestCockroachInRange(SlaveEntity slave) {
        // Without the smasher no world query is made at all.
        if (!hasCockroachSmasher(slave) || !(slave.level() instanceof ServerLevel level)) {
            return null;
        }
        double range = slave.getAttributeValue(Attributes.FOLLOW_RANGE);
        AABB box = slave.getBoundingBox().inflate(range, verticalSearchInflate(slave), range);
        List<CockroachEntity> candidates = new ArrayList<>();
        for (CockroachEntity cockroach : level.getEntitiesOfClass(CockroachEntity.class, box, LivingEntity::isAlive)) {
            if (canPursueCombatTarget(slave, cockroach) && !WarriorReachability.isBlacklisted(slave, cockroach)) {
                candidates.add(cockroach);
            }
        }
        return pickNearestReachable(slave, candidates);
    }

    @Nullable
    public static CockroachEntity findNearestCockroachInPatrolChunk(SlaveEntity slave) {
        if (!hasCockroachSmasher(slave) || !(slave.level() instanceof ServerLevel level)) {
            return null;
        }
        AABB box = getPatrolChunkBounds(slave, level);
        if (box == null) {
            return null;
        }
        List<CockroachEntity> candidates = new ArrayList<>();
        for (CockroachEntity cockroach : level.getEntitiesOfClass(CockroachEntity.class, box, LivingEntity::isAlive)) {
            if (isCockroachInPatrolChunk(slave, cockroach) && !WarriorReachability.isBlacklisted(slave, cockroach)) {
                candidates.add(cockroach);
            }
        }
        return pickNearestReachable(slave, candidates);
    }

    /**
     * Nearest candidate; when reachability checks apply, the nearest one that
     * {@link WarriorReachability#canPhysicallyReach} accepts.
     */
    @Nullable
    private static <T extends LivingEntity> T pickNearestReachable(SlaveEntity slave, List<T> candidates) {
        // Sorts the caller's list in place by squared distance, so callers pass freshly built
        // lists. When reachability checks do not apply, the nearest candidate wins. Otherwise the
        // first candidate in distance order that canPhysicallyReach accepts wins, and null is
        // returned if none does.
        if (candidates.isEmpty()) {
            return null;
        }
        candidates.sort(java.util.Comparator.comparingDouble(slave::distanceToSqr));
        if (!WarriorReachability.applies(slave)) {
            return candidates.get(0);
        }
        for (T candidate : candidates) {
            if (WarriorReachability.canPhysicallyReach(slave, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Patrol threat pick: a monster that attacked the owner wins; otherwise the nearer of the closest
     * patrol-chunk monster and cockroach.
     */
    @Nullable
    public static LivingEntity findPatrolCombatTarget(SlaveEntity slave) {
        // On equal distances the monster is chosen, because the comparison uses <=.
        Monster ownerThreat = findPatrolOwnerThreat(slave);
        if (ownerThreat != null) {
            return ownerThreat;
        }
        Monster monster = findNearestMonsterInPatrolChunk(slave);
        CockroachEntity cockroach = findNearestCockroachInPatrolChunk(slave);
        if (monster == null) {
            return cockroach;
        }
        if (cockroach == null) {
            return monster;
        }
        return slave.distanceToSqr(monster) <= slave.distanceToSqr(cockroach) ? monster : cockroach;
    }

    /**
     * Any target that is neither a Monster nor a CockroachEntity is ignored.
     */
    public static void engageCombatTarget(SlaveEntity slave, LivingEntity target) {
        if (target instanceof Monster monster) {
            engageMonster(slave, monster);
        } else if (target instanceof CockroachEntity cockroach) {
            engageCockroach(slave, cockroach);
        }
    }

    /**
     * Guard order: the brain may run and the target is alive; the target is a retaliation target
     * or engageable; and reachability is skipped for retaliation, so a warrior always answers an
     * attacker even when no path check passes.
     */
    public static void engageMonster(SlaveEntity slave, Monster target) {
        if (!canRunBrain(slave) || !target.isAlive()) {
            return;
        }
        if (!isRetaliatingAgainst(slave, target) && !canEngageMonster(slave, target)) {
            return;
        }
        if (!isRetaliatingAgainst(slave, target)
            && WarriorReachability.applies(slave)
            && !WarriorReachability.canPhysicallyReach(slave, target)) {
            return;
        }
        // The return point is recorded only when none is stored, so a chain of fights keeps the
        // first position from which the patrol left.
        if (slave.getWarriorOrder() == WarriorOrder.PATROL && slave.getWanderCombatReturnPos() == null) {
            slave.setWanderCombatReturnPos(slave.blockPosition());
        }
        // Clearing the waypoint and brain movement state stops earlier walking from competing with
        // the pursuit.
        slave.getWarriorPatrolState().clearPatrolWaypoint();
        slave.clearWarriorBrainMovementState();
        // The target is written both to brain memory and to the vanilla mob target, so brain tasks
        // and goal-based code see the same target.
        BrainUtils.setTargetOfEntity(slave, target);
        slave.setTarget(target);
        alertMonster(slave, target);
    }

    /**
     * Same flow as engageMonster, except there is no retaliation bypass of the reachability check
     * and no alertMonster call.
     */
    public static void engageCockroach(SlaveEntity slave, CockroachEntity target) {
        if (!canRunBrain(slave) || !target.isAlive() || !canEngageCockroach(slave, target)) {
            return;
        }
        if (WarriorReachability.applies(slave) && !WarriorReachability.canPhysicallyReach(slave, target)) {
            return;
        }
        if (slave.getWarriorOrder() == WarriorOrder.PATROL && slave.getWanderCombatReturnPos() == null) {
            slave.setWanderCombatReturnPos(slave.blockPosition());
        }
        slave.getWarriorPatrolState().clearPatrolWaypoint();
        slave.clearWarriorBrainMovementState();
        BrainUtils.setTargetOfEntity(slave, target);
        slave.setTarget(target);
    }

    /**
     * Returns when the brain is paused or a target is already active. GUARD scans every 20 ticks,
     * trying the nearest monster first and a cockroach only when no monster was found. PATROL does
     * nothing here. FOLLOW scans every 10 ticks in this order: owner threat, nearest monster,
     * cockroach. If engageMonster declines a found monster, no cockroach is tried on that tick.
     */
    public static void tickProactiveCombat(SlaveEntity slave) {
        if (!canRunBrain(slave) || slave.hasActiveCombatTarget()) {
            return;
        }
        if (slave.getWarriorOrder() == WarriorOrder.GUARD) {
            if (slave.tickCount % GUARD_PROVOKE_INTERVAL != 0) {
                return;
            }
            Monster nearby = findNearestMonsterInRange(slave);
            if (nearby != null) {
                engageMonster(slave, nearby);
                return;
            }
            CockroachEntity cockroach = findNearestCockroachInRange(slave);
            if (cockroach != null) {
                engageCockroach(slave, cockroach);
            }
            return;
        }
        if (slave.getWarriorOrder() == WarriorOrder.PATROL) {
            return;
        }
        if (slave.tickCount % PROACTIVE_COMBAT_SCAN_INTERVAL != 0) {
            return;
        }
        if (slave.getWarriorOrder() == WarriorOrder.FOLLOW) {
            LivingEntity ownerThreat = findFollowOwnerThreat(slave);
            if (ownerThreat instanceof Monster threatMonster) {
                engageMonster(slave, threatMonster);
                return;
            }
            Monster nearby = findNearestMonsterInRange(slave);
            if (nearby != null) {
                engageMonster(slave, nearby);
                return;
            }
            CockroachEntity cockroach = findNearestCockroachInRange(slave);
            if (cockroach != null) {
                engageCockroach(slave, cockroach);
            }
        }
    }

    @Nullable
    public static Monster findPatrolOwnerThreat(SlaveEntity slave) {
        // Only the owner's last-hurt-by mob is considered, and it must be alive and satisfy
        // isPatrolOwnerThreat.
        Player owner = slave.getOwnerPlayer();
        if (owner == null) {
            return null;
        }
        LivingEntity attacker = owner.getLastHurtByMob();
        if (attacker instanceof Monster monster && monster.isAlive() && isPatrolOwnerThreat(slave, monster)) {
            return monster;
        }
        return null;
    }

    @Nullable
    public static LivingEntity findFollowOwnerThreat(SlaveEntity slave) {
        // The warrior order and the reachability blacklist are not checked here; engageMonster
        // applies its own checks afterwards.
        Player player = slave.getFollowTargetPlayer();
        if (player == null) {
            return null;
        }
        LivingEntity attacker = player.getLastHurtByMob();
        if (attacker instanceof Monster monster && monster.isAlive() && canPursueCombatTarget(slave, monster)) {
            return monster;
        }
        return null;
    }

    /**
     * Makes the monster target this warrior by setting its hurt-by mob and attack target.
     */
    public static void alertMonster(SlaveEntity slave, Monster monster) {
        // Sets the monster's last-hurt-by mob and its target to the warrior, so the monster turns
        // on the warrior. Nothing happens when the brain is paused or the monster is dead.
        if (!canRunBrain(slave) || !monster.isAlive()) {
            return;
        }
        monster.setLastHurtByMob(slave);
        monster.setTarget(slave);
    }

    /**
     * Returns 0 inside the X/Z bounds; otherwise each axis measures its gap to the nearer bound,
     * and the gaps are combined as Euclidean distance. For origin chunk (0,0) the bounds are 0 to
     * 15, so a position at x=18.5, z=-3 gives dx=3.5, dz=3 and a result of sqrt(21.25) ≈ 4.61.
     */
    public static double blockDistanceToWanderRegion(ChunkPos origin, net.minecraft.world.phys.Vec3 pos) {
        int minX = wanderRegionMinBlockX(origin);
        int maxX = wanderRegionMaxBlockX(origin);
        int minZ = wanderRegionMinBlockZ(origin);
        int maxZ = wanderRegionMaxBlockZ(origin);
        double dx = 0;
        if (pos.x < minX) {
            dx = minX - pos.x;
        } else if (pos.x > maxX) {
            dx = pos.x - maxX;
        }
        double dz = 0;
        if (pos.z < minZ) {
            dz = minZ - pos.z;
        } else if (pos.z > maxZ) {
            dz = pos.z - maxZ;
        }
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static double verticalSearchInflate(SlaveEntity slave) {
        return usesVerticalEngageLimit(slave) ? VERTICAL_ENGAGE_RANGE : DEFAULT_VERTICAL_SEARCH_INFLATE;
    }

    /**
     * The larger of the chunk X and Z differences. For origin (0,0), a block in chunk (2,-1) gives
     * 2, which is inside the attack radius and outside the wander radius.
     */
    private static int chunkChebyshevDistance(ChunkPos origin, BlockPos pos) {
        ChunkPos at = new ChunkPos(pos);
        return Math.max(Math.abs(at.x - origin.x), Math.abs(at.z - origin.z));
    }
}
