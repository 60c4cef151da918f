/*
 * Static helpers that let a butcher worker find, feed, cull and loot farm animals in one work
 * chunk. Each scan uses the same box, built by chunkBounds from WorkChunkHelper's scan limits with
 * WORK_BORDER and spanning the level's full build height. Population control counts living adults
 * per ButcherAnimalKind and targets kinds above a threshold. Feeding targets adults at age 0 that
 * can fall in love and are not yet in love, and spends one item before setting love mode. No state
 * is kept between calls, so every query rescans the level.
 */
package cz.bravafen.farming;

import cz.bravafen.registry.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared logic for butcher slave chunk scans, feed checks, population control, and loot collection.
 */
public final class AnimalButcherHelper {
    /**
     * Added to the victim just before the lethal hit in killAndLoot and removed again if it
     * survives, so it stays on the entity only when the kill succeeds.
     */
    public static final String BUTCHER_KILL_TAG = "slaves_butcher_kill";
    public static final int WORK_BORDER = 1;
    /**
     * Squared reach of 4.5 blocks (4.5 * 4.5 = 20.25), kept squared so distances can be compared
     * without a square root.
     */
    private static final double ENTITY_REACH_SQ = 20.25D;

    private AnimalButcherHelper() {}

    /**
     * Inclusive: a target exactly 4.5 blocks away still counts as reachable.
     */
    public static boolean isWithinReach(Vec3 from, Vec3 target) {
        return from.distanceToSqr(target) <= ENTITY_REACH_SQ;
    }

    public static Map<ButcherAnimalKind, Integer> countAdults(ServerLevel level, ChunkPos chunk) {
        // Every kind is pre-filled with 0, so callers get an entry for each kind even when none
        // are present.
        Map<ButcherAnimalKind, Integer> counts = new EnumMap<>(ButcherAnimalKind.class);
        for (ButcherAnimalKind kind : ButcherAnimalKind.values()) {
            counts.put(kind, 0);
        }
        AABB bounds = chunkBounds(chunk, level.getMinBuildHeight(), level.getMaxBuildHeight());
        List<LivingEntity> animals = level.getEntitiesOfClass(
                LivingEntity.class,
                bounds,
                entity -> entity.isAlive() && !entity.isBaby() && fromEntity(entity) != null);
        for (LivingEntity animal : animals) {
            // The filter already guaranteed a kind, so the null check here only guards the second
            // lookup.
            ButcherAnimalKind kind = fromEntity(animal);
            if (kind != null) {
                counts.merge(kind, 1, Integer::sum);
            }
        }
        return counts;
    }

    @Nullable
    public static LivingEntity findNearestOverpopulatedAnimal(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            int populationThreshold,
            @Nullable UUID excludeId) {
        // Only kinds with more adults than the threshold are searched; with a threshold of 4, five
        // cows and three pigs make only cows eligible. The nearest adult of each eligible kind is
        // found, then the closest of those wins.
        Map<ButcherAnimalKind, Integer> counts = countAdults(level, chunk);
        AABB bounds = chunkBounds(chunk, level.getMinBuildHeight(), level.getMaxBuildHeight());
        LivingEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (ButcherAnimalKind kind : ButcherAnimalKind.values()) {
            // Strictly greater, so a count equal to the threshold is not overpopulated.
            if (counts.getOrDefault(kind, 0) <= populationThreshold) {
                continue;
            }
            // Babies are excluded here, matching countAdults, and excludeId lets the caller skip
            // one animal, such as a current target.
            LivingEntity candidate = findNearestAnimal(level, bounds, from, kind, entity -> !entity.isBaby(), false, excludeId);
            if (candidate == null) {
                continue;
            }
            double dist = from.distanceToSqr(candidate.position());
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = candidate;
            }
        }
        return nearest;
    }

    /**
     * Uses the same strict greater-than rule as findNearestOverpopulatedAnimal, so both agree on
     * whether work exists.
     */
    public static boolean hasOverpopulatedAnimals(ServerLevel level, ChunkPos chunk, int populationThreshold) {
        Map<ButcherAnimalKind, Integer> counts = countAdults(level, chunk);
        for (ButcherAnimalKind kind : ButcherAnimalKind.values()) {
            if (counts.getOrDefault(kind, 0) > populationThreshold) {
                return true;
            }
        }
        return false;
    }

    public static List<LivingEntity> findOverpopulatedAnimalsToKill(ServerLevel level, ChunkPos chunk, int populationThreshold) {
        Map<ButcherAnimalKind, Integer> counts = countAdults(level, chunk);
        AABB bounds = chunkBounds(chunk, level.getMinBuildHeight(), level.getMaxBuildHeight());
        List<LivingEntity> targets = new ArrayList<>();
        for (ButcherAnimalKind kind : ButcherAnimalKind.values()) {
            int adults = counts.getOrDefault(kind, 0);
            // Excess is how many adults of this kind must go; with a threshold of 2 and five
            // sheep, excess is 3.
            int excess = adults - populationThreshold;
            if (excess <= 0) {
                continue;
            }
            List<LivingEntity> kindAnimals = level.getEntitiesOfClass(
                    LivingEntity.class,
                    bounds,
                    entity -> entity.isAlive() && !entity.isBaby() && fromEntity(entity) == kind);
            // Sorting by the UUID's low bits makes the choice repeatable across calls, so the same
            // animals are picked while the population stays the same.
            kindAnimals.sort(Comparator.comparingLong(entity -> entity.getUUID().getLeastSignificantBits()));
            // The second query can return fewer animals than were counted, so the loop is capped
            // at the list size.
            for (int index = 0; index < Math.min(excess, kindAnimals.size()); index++) {
                targets.add(kindAnimals.get(index));
            }
        }
        // Merges all kinds into one list in the same UUID-based order.
        targets.sort(Comparator.comparingLong(entity -> entity.getUUID().getLeastSignificantBits()));
        return targets;
    }

    @Nullable
    public static LivingEntity findNearestFeedableAnimalWithinReach(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            ItemStack feedStack) {
        // Passes no excludeId and restricts candidates to ENTITY_REACH_SQ.
        return findNearestFeedableAnimal(level, chunk, from, feedStack, null, true);
    }

    @Nullable
    public static LivingEntity findNearestFeedableAnimal(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            ItemStack feedStack,
            @Nullable UUID excludeId) {
        return findNearestFeedableAnimal(level, chunk, from, feedStack, excludeId, false);
    }

    public static List<LivingEntity> findAllFeedableAnimals(ServerLevel level, ChunkPos chunk, ItemStack feedStack) {
        // An empty hand can feed nothing, so this returns before scanning.
        if (feedStack.isEmpty()) {
            return List.of();
        }
        AABB bounds = chunkBounds(chunk, level.getMinBuildHeight(), level.getMaxBuildHeight());
        List<LivingEntity> animals = level.getEntitiesOfClass(
                LivingEntity.class,
                bounds,
                entity -> entity.isAlive() && !entity.isBaby() && canFeed(entity, feedStack));
        // Ordered by the UUID's low bits so the list order does not depend on the order of the
        // entity query.
        animals.sort(Comparator.comparingDouble(entity -> entity.getUUID().getLeastSignificantBits()));
        return animals;
    }

    public static boolean hasFeedableAnimals(ServerLevel level, ChunkPos chunk, ItemStack feedStack) {
        if (feedStack.isEmpty()) {
            return false;
        }
        AABB bounds = chunkBounds(chunk, level.getMinBuildHeight(), level.getMaxBuildHeight());
        // canFeed also rejects babies and non-Animals, so the broader filter is enough; the loop
        // stops at the first match.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, bounds, LivingEntity::isAlive)) {
            if (canFeed(entity, feedStack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Computes how many of each primary feed item are needed to service readiness.
     *
     * @return list of {@link Map.Entry} from {@link Item} to required count, sorted by
     *         {@link ButcherAnimalKind} ordinal
     */
    public static List<Map.Entry<Item, Integer>> computeFeedDemand(ServerLevel level, ChunkPos chunk) {
        // LinkedHashMap keeps first-seen order for any feed not placed by the ordinal pass below.
        Map<Item, Integer> demand = new LinkedHashMap<>();
        AABB bounds = chunkBounds(chunk, level.getMinBuildHeight(), level.getMaxBuildHeight());
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, bounds, LivingEntity::isAlive)) {
            if (entity.isBaby() || !(entity instanceof Animal animal)) {
                continue;
            }
            // Same readiness test as canFeed, but without a held item, so this counts demand for
            // what the worker should fetch.
            if (!(animal.getAge() == 0 && animal.canFallInLove() && !animal.isInLove())) {
                continue;
            }
            ButcherAnimalKind kind = fromEntity(entity);
            if (kind == null || kind.feedItems().length == 0) {
                continue;
            }
            // Only the first listed feed is counted as the one to supply; kinds with no feed items
            // are skipped above.
            Item primaryFeed = kind.feedItems()[0];
            demand.merge(primaryFeed, 1, Integer::sum);
        }
        // Sort by ButcherAnimalKind ordinal for stable ordering
        List<Map.Entry<Item, Integer>> ordered = new ArrayList<>();
        for (ButcherAnimalKind kind : ButcherAnimalKind.values()) {
            if (kind.feedItems().length == 0) {
                continue;
            }
            Item feed = kind.feedItems()[0];
            // Removing the entry means a feed shared by several kinds appears once, at the
            // position of the first kind that lists it, carrying the combined count.
            Integer count = demand.remove(feed);
            if (count != null && count > 0) {
                ordered.add(Map.entry(feed, count));
            }
        }
        // Append any remaining feeds
        demand.forEach((feed, count) -> ordered.add(Map.entry(feed, count)));
        return ordered;
    }

    /** Returns true if any adult animal in the chunk is ready to be fed for breeding. */
    public static boolean hasAnyFeedableAnimals(ServerLevel level, ChunkPos chunk) {
        // Unlike hasFeedableAnimals, this ignores what is held and only asks whether any ready
        // adult of a kind with feed items exists.
        return !computeFeedDemand(level, chunk).isEmpty();
    }

    @Nullable
    private static LivingEntity findNearestFeedableAnimal(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            ItemStack feedStack,
            @Nullable UUID excludeId,
            boolean withinReachOnly) {
        // An empty stack yields null without scanning.
        if (feedStack.isEmpty()) {
            return null;
        }
        AABB bounds = chunkBounds(chunk, level.getMinBuildHeight(), level.getMaxBuildHeight());
        LivingEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (ButcherAnimalKind kind : ButcherAnimalKind.values()) {
            // Kinds that reject the held item are skipped before any query, so only accepting
            // kinds cost a scan.
            if (!kind.acceptsFeed(feedStack)) {
                continue;
            }
            LivingEntity candidate = findNearestAnimal(
                    level,
                    bounds,
                    from,
                    kind,
                    entity -> canFeed(entity, feedStack),
                    withinReachOnly,
                    excludeId);
            if (candidate == null) {
                continue;
            }
            double dist = from.distanceToSqr(candidate.position());
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = candidate;
            }
        }
        return nearest;
    }

    @Nullable
    public static LivingEntity findNearestOverpopulatedAnimalWithinReach(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            int populationThreshold) {
        // Reach is tested after choosing the nearest candidate; if that one is out of reach, every
        // other candidate is farther, so null is correct.
        LivingEntity nearest = findNearestOverpopulatedAnimal(level, chunk, from, populationThreshold, null);
        return nearest != null && isWithinReach(from, nearest.position()) ? nearest : null;
    }

    public static boolean canFeed(LivingEntity entity, ItemStack feedStack) {
        // Babies and entities that are not Animal are never fed, whatever the item.
        if (entity.isBaby() || !(entity instanceof Animal animal)) {
            return false;
        }
        ButcherAnimalKind kind = fromEntity(entity);
        if (kind == null || !kind.acceptsFeed(feedStack)) {
            return false;
        }
        // Age 0 on an Animal means a grown animal with no breeding cooldown; a positive age is a
        // cooldown and a negative one a baby.
        return animal.getAge() == 0 && animal.canFallInLove() && !animal.isInLove();
    }

    public static boolean applyFeedEffects(ServerLevel level, LivingEntity entity) {
        if (!(entity instanceof Animal animal)) {
            return false;
        }
        // Repeats the readiness test, so calling this on an ineligible animal changes nothing and
        // returns false.
        if (animal.getAge() != 0 || !animal.canFallInLove() || animal.isInLove()) {
            return false;
        }
        // No player is passed, so no player is credited with the breeding.
        animal.setInLove(null);
        level.playSound(
                null,
                entity.blockPosition(),
                SoundEvents.GENERIC_EAT,
                SoundSource.NEUTRAL,
                1.0F,
                1.0F);
        return true;
    }

    /**
     * Entities that are not Animal are ignored.
     */
    public static void resetLove(LivingEntity entity) {
        if (entity instanceof Animal animal) {
            animal.resetLove();
        }
    }

    /**
     * Mutates the caller's stack; the item is spent only after canFeed passes.
     */
    public static boolean tryFeed(ServerLevel level, LivingEntity entity, ItemStack feedStack) {
        if (!canFeed(entity, feedStack)) {
            return false;
        }
        feedStack.shrink(1);
        // canFeed has already checked the same readiness conditions, so this normally returns true
        // once the item is spent.
        return applyFeedEffects(level, entity);
    }

    /**
     * Deals lethal melee damage and returns loot from the entity death.
     */
    public static List<ItemStack> killAndLoot(
            ServerLevel level,
            LivingEntity entity,
            LivingEntity attacker,
            double yieldMultiplier) {
        // Unknown kinds and dead entities yield no loot and take no damage.
        ButcherAnimalKind kind = fromEntity(entity);
        if (kind == null || !entity.isAlive()) {
            return List.of();
        }
        // Drops are rolled at multiplier 1.0 before the hit, then scaled once below, so the
        // multiplier is applied a single time.
        List<ItemStack> drops = kind.createDrops(entity, 1.0D);
        // Apply yield multiplier to drops; RiftGrazer loot is never multiplied.
        if (kind != ButcherAnimalKind.RIFT_GRAZER) {
            drops = HarvestYield.applyMultiplier(drops, yieldMultiplier);
        }
        level.playSound(
                null,
                entity.blockPosition(),
                SoundEvents.PLAYER_ATTACK_STRONG,
                SoundSource.NEUTRAL,
                1.0F,
                1.0F);
        // The tag is set before the hit so it is present while the death is processed.
        entity.addTag(BUTCHER_KILL_TAG);
        DamageSource source = level.damageSources().mobAttack(attacker);
        // Float.MAX_VALUE damage is meant to kill regardless of health; if the hit is blocked and
        // the entity lives, the tag is cleared and no loot is returned.
        entity.hurt(source, Float.MAX_VALUE);
        if (entity.isAlive()) {
            entity.removeTag(BUTCHER_KILL_TAG);
            return List.of();
        }
        return drops;
    }

    public static boolean isCollectibleLootItem(ItemStack stack) {
        // Empty stacks are never collected.
        if (stack.isEmpty()) {
            return false;
        }
        // A fixed whitelist of butchering products: meats and wool by tag, plus feathers, rabbit
        // parts, leather and the mod's quantum leather.
        return stack.is(ItemTags.MEAT)
                || stack.is(Items.FEATHER)
                || stack.is(Items.RABBIT_HIDE)
                || stack.is(Items.RABBIT_FOOT)
                || stack.is(Items.LEATHER)
                || stack.is(ModItems.QUANTUM_LEATHER.get())
                || stack.is(ItemTags.WOOL);
    }

    @Nullable
    public static ItemEntity findNearestLootItem(ServerLevel level, ChunkPos chunk, Vec3 from) {
        return findNearestLootItem(level, chunk, from, null);
    }

    @Nullable
    public static ItemEntity findNearestLootItem(ServerLevel level, ChunkPos chunk, Vec3 from, @Nullable UUID excludeId) {
        return findNearestLootItem(level, chunk, from, false, excludeId);
    }

    @Nullable
    public static ItemEntity findNearestLootItemWithinReach(ServerLevel level, ChunkPos chunk, Vec3 from) {
        return findNearestLootItem(level, chunk, from, true, null);
    }

    @Nullable
    private static ItemEntity findNearestLootItem(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            boolean withinReachOnly,
            @Nullable UUID excludeId) {
        AABB bounds = chunkBounds(chunk, level.getMinBuildHeight(), level.getMaxBuildHeight());
        List<ItemEntity> items = level.getEntitiesOfClass(
                ItemEntity.class,
                bounds,
                entity -> {
                    // Dead or empty item entities are skipped before any other test.
                    if (!entity.isAlive() || entity.getItem().isEmpty()) {
                        return false;
                    }
                    if (excludeId != null && entity.getUUID().equals(excludeId)) {
                        return false;
                    }
                    if (!isCollectibleLootItem(entity.getItem())) {
                        return false;
                    }
                    // Loot reach comes from AnimalWorkHelper.isWithinCollectReach rather than
                    // ENTITY_REACH_SQ, so it can differ from animal reach.
                    return !withinReachOnly || AnimalWorkHelper.isWithinCollectReach(from, entity.position());
                });
        return items.stream()
                .min(Comparator.comparingDouble(entity -> from.distanceToSqr(entity.position())))
                .orElse(null);
    }

    public static List<ItemStack> sheepDrops(Sheep sheep, double yieldMultiplier) {
        List<ItemStack> drops = new ArrayList<>();
        // nextInt(2) gives 0 or 1, so mutton is 1 to 2 before scaling.
        int muttonCount = 1 + sheep.getRandom().nextInt(2);
        drops.add(scaleStack(new ItemStack(Items.MUTTON, muttonCount), yieldMultiplier));
        // Wool drops only from an unsheared sheep.
        if (!sheep.isSheared()) {
            drops.add(AnimalWorkHelper.createWoolDrop(sheep, yieldMultiplier));
        }
        return drops;
    }

    public static List<ItemStack> beefDrops(RandomSource random, double yieldMultiplier) {
        List<ItemStack> drops = new ArrayList<>();
        // Beef is 1 to 3 before scaling.
        int beefCount = 1 + random.nextInt(3);
        drops.add(scaleStack(new ItemStack(Items.BEEF, beefCount), yieldMultiplier));
        // Leather is rolled two times in three, then 0 to 2 pieces, with zero dropped; leather
        // therefore appears with probability 2/3 * 2/3 = 4/9.
        if (random.nextInt(3) > 0) {
            int leatherCount = random.nextInt(3);
            if (leatherCount > 0) {
                drops.add(scaleStack(new ItemStack(Items.LEATHER, leatherCount), yieldMultiplier));
            }
        }
        return drops;
    }

    public static List<ItemStack> muttonDrops(RandomSource random, int min, int max, double yieldMultiplier) {
        // Inclusive range: with min 1 and max 3, nextInt(3) gives 0 to 2, so the count is 1 to 3.
        // nextInt needs a positive bound, so max must not be below min.
        int count = min + random.nextInt(max - min + 1);
        return List.of(scaleStack(new ItemStack(Items.MUTTON, count), yieldMultiplier));
    }

    public static List<ItemStack> porkDrops(RandomSource random, double yieldMultiplier) {
        int count = 1 + random.nextInt(3);
        return List.of(scaleStack(new ItemStack(Items.PORKCHOP, count), yieldMultiplier));
    }

    public static List<ItemStack> rabbitDrops(RandomSource random, double yieldMultiplier) {
        List<ItemStack> drops = new ArrayList<>();
        // Meat and hide each drop half the time; the foot drops one time in ten.
        if (random.nextBoolean()) {
            drops.add(new ItemStack(Items.RABBIT));
        }
        if (random.nextBoolean()) {
            drops.add(new ItemStack(Items.RABBIT_HIDE));
        }
        if (random.nextInt(10) == 0) {
            drops.add(new ItemStack(Items.RABBIT_FOOT));
        }
        // Scaled through HarvestYield rather than scaleStack, unlike the other drop helpers.
        return HarvestYield.applyMultiplier(drops, yieldMultiplier);
    }

    public static List<ItemStack> leatherDrops(RandomSource random, int min, int max, double yieldMultiplier) {
        int count = min + random.nextInt(max - min + 1);
        // With min at 0, a roll of zero yields an empty list instead of an empty stack.
        if (count <= 0) {
            return List.of();
        }
        return List.of(scaleStack(new ItemStack(Items.LEATHER, count), yieldMultiplier));
    }

    @Nullable
    private static ButcherAnimalKind fromEntity(LivingEntity entity) {
        return ButcherAnimalKind.fromEntity(entity);
    }

    @Nullable
    private static LivingEntity findNearestAnimal(
            ServerLevel level,
            AABB bounds,
            Vec3 from,
            ButcherAnimalKind kind,
            Predicate<LivingEntity> predicate,
            boolean withinReachOnly,
            @Nullable UUID excludeId) {
        List<LivingEntity> animals = level.getEntitiesOfClass(
                LivingEntity.class,
                bounds,
                entity -> {
                    // The caller's predicate runs first, then the kind match, the exclusion and
                    // the reach check.
                    if (!entity.isAlive() || !predicate.test(entity)) {
                        return false;
                    }
                    if (fromEntity(entity) != kind) {
                        return false;
                    }
                    if (excludeId != null && entity.getUUID().equals(excludeId)) {
                        return false;
                    }
                    return !withinReachOnly || isWithinReach(from, entity.position());
                });
        // Closest by squared distance; null when nothing matches.
        return animals.stream()
                .min(Comparator.comparingDouble(entity -> from.distanceToSqr(entity.position())))
                .orElse(null);
    }

    private static ItemStack scaleStack(ItemStack stack, double yieldMultiplier) {
        // Multipliers of 1.0 or less leave the count unchanged, so yield is never reduced.
        if (yieldMultiplier <= 1.0D) {
            return stack;
        }
        // Rounds down but never below the original: 3 items at 1.5 give floor(4.5) = 4, and 1 item
        // at 1.2 stays 1. The given stack itself is modified.
        int scaled = (int) Math.floor(stack.getCount() * yieldMultiplier);
        stack.setCount(Math.max(scaled, stack.getCount()));
        return stack;
    }

    private static AABB chunkBounds(ChunkPos chunk, int minY, int maxY) {
        // One is added to the maximum X and Z so the box reaches the far edge of the last block
        // column.
        return new AABB(
                WorkChunkHelper.scanMinBlockX(chunk, WORK_BORDER),
                minY,
                WorkChunkHelper.scanMinBlockZ(chunk, WORK_BORDER),
                WorkChunkHelper.scanMaxBlockX(chunk, WORK_BORDER) + 1.0D,
                maxY,
                WorkChunkHelper.scanMaxBlockZ(chunk, WORK_BORDER) + 1.0D);
    }
}
