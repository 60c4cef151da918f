/*
 * Finds farming work targets inside a chunk plus a border: collectible ground items such as eggs
 * and scutes, shearable sheep, and milkable cows, goats and mooshrooms. Each target is the one
 * nearest a given point. The public finder overloads all lead into two private searches. These
 * query entities in the chunkBounds box across the full build height, filter them, and return the
 * entity with the smallest squared distance. Milking is limited per animal by a game-time stamp
 * kept in its persistent data: canMilk reads the stamp and markMilked writes it, so the cooldown
 * only applies if callers call markMilked after a successful milking.
 */
package cz.bravafen.farming;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class AnimalWorkHelper {
    /**
     * Public so BeeWorkHelper passes the same border to the WorkChunkHelper scan limits, which
     * keeps hive searches and animal searches over the same area.
     */
    public static final int WORK_BORDER = 1;
    /**
     * Reach is a sphere around the worker; the squared form (4.5 * 4.5 = 20.25) lets isWithinReach
     * compare squared distances without a square root.
     */
    private static final double ENTITY_REACH = 4.5D;
    private static final double ENTITY_REACH_SQ = ENTITY_REACH * ENTITY_REACH;
    /**
     * Item pickup reach is a vertical cylinder rather than a sphere: radius 3.5 horizontally
     * (12.25 squared) and at most 2.5 blocks up or down, checked in isWithinCollectReach.
     */
    private static final double COLLECT_HORIZONTAL_REACH = 3.5D;
    private static final double COLLECT_HORIZONTAL_REACH_SQ = COLLECT_HORIZONTAL_REACH * COLLECT_HORIZONTAL_REACH;
    private static final double COLLECT_VERTICAL_REACH = 2.5D;
    /**
     * Game ticks that must pass after markMilked before canMilk accepts the same animal again.
     */
    private static final long MILK_COOLDOWN_TICKS = 6000L;
    /**
     * Key under which markMilked stores the game time in the animal's persistent data tag.
     */
    private static final String LAST_MILKED_TAG = "slaves_last_milked";

    private AnimalWorkHelper() {}

    /**
     * Only these three item kinds count as loose items for a worker to pick up; every other
     * dropped item is ignored by the collectible finders.
     */
    public static boolean isCollectibleGroundItem(ItemStack stack) {
        return stack.is(Items.EGG)
                || stack.is(Items.TURTLE_SCUTE)
                || stack.is(Items.ARMADILLO_SCUTE);
    }

    /**
     * Searches the whole work area with no reach limit and no exclusion, and returns null when
     * nothing qualifies.
     */
    @Nullable
    public static ItemEntity findNearestCollectibleItem(ServerLevel level, ChunkPos chunk, Vec3 from) {
        return findNearestCollectibleItem(level, chunk, from, null);
    }

    /**
     * A non-null excludeId skips one item entity, for example a target the caller has just given
     * up on, so the next nearest one is returned instead.
     */
    @Nullable
    public static ItemEntity findNearestCollectibleItem(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            @Nullable UUID excludeId
    ) {
        return findNearestCollectibleItem(level, chunk, from, false, excludeId);
    }

    /**
     * Considers only items inside the pickup cylinder around from, so a non-null result can be
     * collected without moving.
     */
    @Nullable
    public static ItemEntity findNearestCollectibleItemWithinReach(ServerLevel level, ChunkPos chunk, Vec3 from) {
        return findNearestCollectibleItem(level, chunk, from, true, null);
    }

    /**
     * Shared search for all collectible-item overloads. Filtering happens in the entity query, and
     * the nearest match is chosen by straight squared 3D distance.
     */
    @Nullable
    private static ItemEntity findNearestCollectibleItem(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            boolean withinReachOnly,
            @Nullable UUID excludeId
    ) {
        // The box spans the full build height, so items on any floor or in any pit within the
        // chunk and its border are found.
        AABB bounds = chunkBounds(chunk, level.getMinBuildHeight(), level.getMaxBuildHeight());
        // The empty-stack check runs before isCollectibleGroundItem, and the reach test comes last
        // because it is needed only when withinReachOnly is set.
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, bounds, entity ->
                entity.isAlive()
                        && !entity.getItem().isEmpty()
                        && (excludeId == null || !entity.getUUID().equals(excludeId))
                        && isCollectibleGroundItem(entity.getItem())
                        && (!withinReachOnly || isWithinCollectReach(from, entity.position())));
        // min returns an empty Optional for an empty list, so orElse(null) gives the null result
        // when no item matches.
        return items.stream()
                .min(Comparator.comparingDouble(entity -> from.distanceToSqr(entity.position())))
                .orElse(null);
    }

    @Nullable
    public static Sheep findNearestShearableSheep(ServerLevel level, ChunkPos chunk, Vec3 from) {
        return findNearestShearableSheep(level, chunk, from, null);
    }

    @Nullable
    public static Sheep findNearestShearableSheep(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            @Nullable UUID excludeId
    ) {
        return findNearestShearableSheep(level, chunk, from, false, excludeId);
    }

    @Nullable
    public static Sheep findNearestShearableSheepWithinReach(ServerLevel level, ChunkPos chunk, Vec3 from) {
        return findNearestShearableSheep(level, chunk, from, true, null);
    }

    /**
     * Only adult sheep for which readyForShearing holds qualify. The search itself goes through
     * the generic findNearestAnimal.
     */
    @Nullable
    private static Sheep findNearestShearableSheep(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            boolean withinReachOnly,
            @Nullable UUID excludeId
    ) {
        return findNearestAnimal(level, chunk, from, Sheep.class, sheep ->
                !sheep.isBaby() && sheep.readyForShearing(), withinReachOnly, excludeId);
    }

    @Nullable
    public static Cow findNearestMilkableCow(ServerLevel level, ChunkPos chunk, Vec3 from) {
        return findNearestMilkableCow(level, chunk, from, null);
    }

    /**
     * Unlike the sheep and item finders, the milking finders have no within-reach variant; range
     * checks for milking go through hasMilkableAnimalWithinReach.
     */
    @Nullable
    public static Cow findNearestMilkableCow(ServerLevel level, ChunkPos chunk, Vec3 from, @Nullable UUID excludeId) {
        // Game time is read once so every candidate in this search is checked against the same
        // tick.
        long gameTime = level.getGameTime();
        return findNearestAnimal(level, chunk, from, Cow.class, cow ->
                !cow.isBaby() && canMilk(cow, gameTime), false, excludeId);
    }

    @Nullable
    public static Goat findNearestMilkableGoat(ServerLevel level, ChunkPos chunk, Vec3 from) {
        return findNearestMilkableGoat(level, chunk, from, null);
    }

    @Nullable
    public static Goat findNearestMilkableGoat(ServerLevel level, ChunkPos chunk, Vec3 from, @Nullable UUID excludeId) {
        long gameTime = level.getGameTime();
        return findNearestAnimal(level, chunk, from, Goat.class, goat ->
                !goat.isBaby() && canMilk(goat, gameTime), false, excludeId);
    }

    @Nullable
    public static MushroomCow findNearestMilkableMushroomCow(ServerLevel level, ChunkPos chunk, Vec3 from) {
        return findNearestMilkableMushroomCow(level, chunk, from, null);
    }

    @Nullable
    public static MushroomCow findNearestMilkableMushroomCow(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            @Nullable UUID excludeId
    ) {
        long gameTime = level.getGameTime();
        return findNearestAnimal(level, chunk, from, MushroomCow.class, cow ->
                !cow.isBaby() && canMilk(cow, gameTime), false, excludeId);
    }

    /**
     * Checks cows, then goats, then mooshrooms within the spherical reach. The || chain stops at
     * the first species that has a match, so later searches run only when earlier ones find
     * nothing.
     */
    public static boolean hasMilkableAnimalWithinReach(ServerLevel level, ChunkPos chunk, Vec3 from) {
        long gameTime = level.getGameTime();
        return findNearestAnimal(level, chunk, from, Cow.class,
                cow -> !cow.isBaby() && canMilk(cow, gameTime), true) != null
                || findNearestAnimal(level, chunk, from, Goat.class,
                goat -> !goat.isBaby() && canMilk(goat, gameTime), true) != null
                || findNearestAnimal(level, chunk, from, MushroomCow.class,
                cow -> !cow.isBaby() && canMilk(cow, gameTime), true) != null;
    }

    /**
     * An animal with no stamp has never been milked by this code and is milkable at once.
     */
    public static boolean canMilk(LivingEntity animal, long gameTime) {
        CompoundTag data = animal.getPersistentData();
        if (!data.contains(LAST_MILKED_TAG)) {
            return true;
        }
        // Example: stamp 10000 means tick 15999 gives 5999 < 6000, so false; tick 16000 gives
        // exactly 6000, so true.
        return gameTime - data.getLong(LAST_MILKED_TAG) >= MILK_COOLDOWN_TICKS;
    }

    /**
     * Overwrites any earlier stamp, which restarts the full cooldown from gameTime.
     */
    public static void markMilked(LivingEntity animal, long gameTime) {
        animal.getPersistentData().putLong(LAST_MILKED_TAG, gameTime);
    }

    public static boolean isWithinReach(Vec3 from, Vec3 target) {
        return from.distanceToSqr(target) <= ENTITY_REACH_SQ;
    }

    /**
     * Horizontal and vertical distances are tested separately. Example: dx 3, dz 1, dy 2 gives 10
     * <= 12.25 and 2 <= 2.5, so the item is in reach; with dy 3 it is not.
     */
    public static boolean isWithinCollectReach(Vec3 from, Vec3 target) {
        double dx = target.x - from.x;
        double dz = target.z - from.z;
        double dy = Math.abs(target.y - from.y);
        return dx * dx + dz * dz <= COLLECT_HORIZONTAL_REACH_SQ && dy <= COLLECT_VERTICAL_REACH;
    }

    /**
     * Base count is 1 to 3 from the sheep's own random source, and the wool matches the sheep's
     * current colour.
     */
    public static ItemStack createWoolDrop(Sheep sheep, double yieldMultiplier) {
        DyeColor color = sheep.getColor();
        int count = 1 + sheep.getRandom().nextInt(3);
        // Multipliers at or below 1.0 leave the base count unchanged. Above 1.0 the result is
        // floored, so base 2 at 1.5 gives 3, and base 1 at 1.4 gives 1.
        if (yieldMultiplier > 1.0D) {
            count = (int) Math.floor(count * yieldMultiplier);
            count = Math.max(count, 1);
        }
        return new ItemStack(woolItemFor(color), count);
    }

    /**
     * The switch expression lists every DyeColor constant, so it needs no default branch and
     * covers each colour.
     */
    private static Item woolItemFor(DyeColor color) {
        return switch (color) {
            case WHITE -> Items.WHITE_WOOL;
            case ORANGE -> Items.ORANGE_WOOL;
            case MAGENTA -> Items.MAGENTA_WOOL;
            case LIGHT_BLUE -> Items.LIGHT_BLUE_WOOL;
            case YELLOW -> Items.YELLOW_WOOL;
            case LIME -> Items.LIME_WOOL;
            case PINK -> Items.PINK_WOOL;
            case GRAY -> Items.GRAY_WOOL;
            case LIGHT_GRAY -> Items.LIGHT_GRAY_WOOL;
            case CYAN -> Items.CYAN_WOOL;
            case PURPLE -> Items.PURPLE_WOOL;
            case BLUE -> Items.BLUE_WOOL;
            case BROWN -> Items.BROWN_WOOL;
            case GREEN -> Items.GREEN_WOOL;
            case RED -> Items.RED_WOOL;
            case BLACK -> Items.BLACK_WOOL;
        };
    }

    /**
     * A null player argument excludes no one, so every nearby player hears the shear at the
     * sheep's block position.
     */
    public static void playShearSound(ServerLevel level, Sheep sheep) {
        level.playSound(
                null,
                sheep.blockPosition(),
                SoundEvents.SHEEP_SHEAR,
                SoundSource.NEUTRAL,
                1.0F,
                1.0F
        );
    }

    /**
     * Takes a position rather than an entity, so callers can play it at any milked animal's
     * location.
     */
    public static void playMilkSound(ServerLevel level, Vec3 position) {
        level.playSound(
                null,
                position.x,
                position.y,
                position.z,
                SoundEvents.COW_MILK,
                SoundSource.NEUTRAL,
                1.0F,
                1.0F
        );
    }

    /**
     * Convenience overload: no reach limit and no exclusion.
     */
    @Nullable
    private static <T extends LivingEntity> T findNearestAnimal(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            Class<T> type,
            Predicate<T> predicate
    ) {
        return findNearestAnimal(level, chunk, from, type, predicate, false, null);
    }

    @Nullable
    private static <T extends LivingEntity> T findNearestAnimal(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            Class<T> type,
            Predicate<T> predicate,
            boolean withinReachOnly
    ) {
        return findNearestAnimal(level, chunk, from, type, predicate, withinReachOnly, null);
    }

    /**
     * Generic core behind the sheep and milking searches. Liveness is checked before the caller's
     * predicate, and the reach test only applies when withinReachOnly is set.
     */
    @Nullable
    private static <T extends LivingEntity> T findNearestAnimal(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            Class<T> type,
            Predicate<T> predicate,
            boolean withinReachOnly,
            @Nullable UUID excludeId
    ) {
        AABB bounds = chunkBounds(chunk, level.getMinBuildHeight(), level.getMaxBuildHeight());
        List<T> animals = level.getEntitiesOfClass(type, bounds, entity ->
                entity.isAlive()
                        && predicate.test(entity)
                        && (excludeId == null || !entity.getUUID().equals(excludeId))
                        && (!withinReachOnly || isWithinReach(from, entity.position())));
        return animals.stream()
                .min(Comparator.comparingDouble(entity -> from.distanceToSqr(entity.position())))
                .orElse(null);
    }

    /**
     * The scan limits from WorkChunkHelper are inclusive block coordinates, as the hive loop in
     * BeeWorkHelper uses them with <=. The +1 on the maximum X and Z extends the box over the full
     * last block column.
     */
    private static AABB chunkBounds(ChunkPos chunk, int minY, int maxY) {
        return new AABB(
                WorkChunkHelper.scanMinBlockX(chunk, WORK_BORDER),
                minY,
                WorkChunkHelper.scanMinBlockZ(chunk, WORK_BORDER),
                WorkChunkHelper.scanMaxBlockX(chunk, WORK_BORDER) + 1,
                maxY,
                WorkChunkHelper.scanMaxBlockZ(chunk, WORK_BORDER) + 1
        );
    }
}
