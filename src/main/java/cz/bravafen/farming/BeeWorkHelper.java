/*
 * Runs beehive work for a worker entity: it finds full hives in its chunk plus the shared border,
 * and harvests one either as a honey bottle or as honeycomb depending on the entity's
 * BeeHarvestMode. Bottle mode draws on the entity's bottle count and refills it from routed chest
 * storage, using glass bottles first and then glass blocks from the common glass tag, at one
 * bottle per block. Callers typically check canHarvestWithMode and find a hive with
 * findNearestFullBeeHive before calling harvestBeeHive. harvestBeeHive checks fullness and reach
 * again, so a stale position simply returns false.
 */
package cz.bravafen.farming;

import cz.bravafen.entity.SlaveEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class BeeWorkHelper {
    /**
     * Item tag in the shared "c" namespace. refillBottles withdraws one tagged block for each
     * bottle it adds when chests run out of glass bottles.
     */
    private static final TagKey<Item> GLASS_BLOCKS = TagKey.create(
            Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("c", "glass_blocks")
    );

    private BeeWorkHelper() {}

    public static boolean isBeeHive(BlockState state) {
        return state.is(Blocks.BEEHIVE) || state.is(Blocks.BEE_NEST);
    }

    /**
     * A hive counts as full only at the block's maximum honey level; any lower level is skipped by
     * searches and harvests.
     */
    public static boolean isFullBeeHive(BlockState state) {
        return isBeeHive(state) && state.getValue(BeehiveBlock.HONEY_LEVEL) >= BeehiveBlock.MAX_HONEY_LEVELS;
    }

    /** Scans the whole work area; cost grows with the chunk volume. */
    public static boolean hasHarvestableBeeHive(ServerLevel level, ChunkPos chunk) {
        // Only whether a hive exists matters here, so the origin works as the reference point.
        return findNearestFullBeeHive(level, chunk, Vec3.ZERO, null) != null;
    }

    @Nullable
    public static BlockPos findNearestFullBeeHive(ServerLevel level, ChunkPos chunk, Vec3 from) {
        return findNearestFullBeeHive(level, chunk, from, null);
    }

    /**
     * Scans every block of the chunk expanded by WORK_BORDER (~18×18×height blocks).
     */
    @Nullable
    public static BlockPos findNearestFullBeeHive(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            @Nullable BlockPos exclude
    ) {
        // Stays null when no full hive is found; MAX_VALUE makes the first full hive found always
        // become the nearest.
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        int border = AnimalWorkHelper.WORK_BORDER;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();

        // X and Z limits are inclusive, and Y runs from the minimum build height up to but not
        // including the maximum.
        for (int x = WorkChunkHelper.scanMinBlockX(chunk, border); x <= WorkChunkHelper.scanMaxBlockX(chunk, border); x++) {
            for (int z = WorkChunkHelper.scanMinBlockZ(chunk, border); z <= WorkChunkHelper.scanMaxBlockZ(chunk, border); z++) {
                for (int y = minY; y < maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // The excluded position is skipped before the block state is read.
                    if (exclude != null && exclude.equals(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    if (!isFullBeeHive(state)) {
                        continue;
                    }
                    // Distance is measured to the block centre, so hives at equal integer offsets
                    // compare fairly.
                    double distance = from.distanceToSqr(Vec3.atCenterOf(pos));
                    // Strict < keeps the first hive found on a tie, which in this loop order is
                    // the lowest X, then Z, then Y.
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        // immutable() makes sure the stored position is a fixed BlockPos rather
                        // than a mutable one.
                        nearest = pos.immutable();
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Honeycomb mode needs no supplies. Honey bottle mode needs a bottle in hand or a chest that
     * could supply one.
     */
    public static boolean canHarvestWithMode(SlaveEntity slave, ServerLevel level, ChunkPos chunk) {
        if (slave.getBeeHarvestMode() == BeeHarvestMode.HONEYCOMB) {
            return true;
        }
        return slave.getBottleCount() > 0 || canRefillBottles(slave, level, chunk);
    }

    public static boolean canRefillBottles(SlaveEntity slave, ServerLevel level, ChunkPos chunk) {
        // A full supply never triggers a refill.
        if (slave.getBottleCount() >= SlaveEntity.BOTTLE_SLOT_MAX_COUNT) {
            return false;
        }
        int needed = SlaveEntity.BOTTLE_SLOT_MAX_COUNT - slave.getBottleCount();
        // Glass bottles are checked first; the glass tag is only consulted when no bottles are
        // found.
        if (ChestFinder.countMatchingRouted(level, chunk, slave.position(), slave.getLinkedChest(),
                slave.getOwnerUuid(), new ItemStack(Items.GLASS_BOTTLE)) > 0) {
            return true;
        }
        return ChestFinder.countFirstMatchingTagRouted(level, chunk, slave.position(), slave.getLinkedChest(),
                slave.getOwnerUuid(), GLASS_BLOCKS) > 0;
    }

    /**
     * Tops the bottle count up to BOTTLE_SLOT_MAX_COUNT and does nothing when it is already full.
     */
    public static void refillBottles(SlaveEntity slave, ServerLevel level, ChunkPos chunk) {
        int needed = SlaveEntity.BOTTLE_SLOT_MAX_COUNT - slave.getBottleCount();
        if (needed <= 0) {
            return;
        }
        // Bottles are withdrawn in one request for the whole shortfall. Example: if 10 are needed
        // and 6 bottles come out, 4 remain to be filled from glass blocks.
        int withdrawn = ChestFinder.withdrawMatchingRouted(level, chunk, slave.position(), slave.getLinkedChest(),
                slave.getOwnerUuid(), new ItemStack(Items.GLASS_BOTTLE), needed, 0);
        if (withdrawn > 0) {
            slave.addBottles(withdrawn);
            needed -= withdrawn;
        }
        // Glass blocks are taken one at a time, adding one bottle each, until the shortfall is met
        // or a withdrawal returns nothing.
        while (needed > 0) {
            int moved = ChestFinder.withdrawFirstMatchingTagRouted(level, chunk, slave.position(), slave.getLinkedChest(),
                    slave.getOwnerUuid(), GLASS_BLOCKS, 1, 0);
            if (moved <= 0) {
                break;
            }
            slave.addBottles(1);
            needed--;
        }
    }

    /**
     * The state is read fresh because the hive may have been emptied or removed since it was
     * chosen as a target.
     */
    public static boolean harvestBeeHive(SlaveEntity slave, ServerLevel level, ChunkPos chunk, BlockPos hivePos) {
        BlockState state = level.getBlockState(hivePos);
        if (!isFullBeeHive(state)) {
            return false;
        }
        // Reach is measured against the profession's storage reach, not the fixed entity reach in
        // AnimalWorkHelper.
        if (!HarvestReach.canReachBlock(slave.position(), hivePos, state, null,
                slave.getProfessionDefinition().storageReach())) {
            return false;
        }

        // Only HONEY_BOTTLE takes the bottle path; any other mode harvests honeycomb.
        if (slave.getBeeHarvestMode() == BeeHarvestMode.HONEY_BOTTLE) {
            return harvestHoneyBottle(slave, level, chunk, hivePos, state);
        }
        return harvestHoneycomb(slave, level, chunk, hivePos, state);
    }

    private static boolean harvestHoneyBottle(
            SlaveEntity slave,
            ServerLevel level,
            ChunkPos chunk,
            BlockPos hivePos,
            BlockState state
    ) {
        // A refill is attempted only when no bottles are left, and the count is checked again
        // afterwards because the refill may find nothing.
        if (slave.getBottleCount() <= 0) {
            refillBottles(slave, level, chunk);
        }
        if (slave.getBottleCount() <= 0) {
            return false;
        }
        if (slave.isHarvestInventoryFull()) {
            return false;
        }

        // Honey is stored before the bottle is consumed and the hive is reset, so on any false
        // return the hive stays full and no bottle is used.
        ItemStack honey = new ItemStack(Items.HONEY_BOTTLE);
        ItemStack remaining = slave.insertHarvestItem(honey);
        if (!remaining.isEmpty()) {
            return false;
        }

        slave.consumeBottle();
        // UPDATE_ALL notifies neighbours and sends the change to clients, so the hive appears
        // empty at once.
        level.setBlock(hivePos, state.setValue(BeehiveBlock.HONEY_LEVEL, 0), Block.UPDATE_ALL);
        level.playSound(null, hivePos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0F, 1.0F);
        slave.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * Needs no supplies. The inventory check rejects the harvest before any items are created.
     */
    private static boolean harvestHoneycomb(
            SlaveEntity slave,
            ServerLevel level,
            ChunkPos chunk,
            BlockPos hivePos,
            BlockState state
    ) {
        if (slave.isHarvestInventoryFull()) {
            return false;
        }

        // Honeycomb yield is a fixed 3, with no multiplier. If none fits, the hive is left full; a
        // part that does not fit is dropped at the hive, which is emptied.
        ItemStack honeycombs = new ItemStack(Items.HONEYCOMB, 3);
        ItemStack remaining = slave.insertHarvestItem(honeycombs);
        // A remainder of 3 means nothing was inserted. Example: if 1 fits, 2 are popped at the
        // hive and the harvest still counts.
        if (remaining.getCount() >= 3) {
            return false;
        }
        if (!remaining.isEmpty()) {
            Block.popResource(level, hivePos, remaining);
        }

        // The hive is emptied only after at least one honeycomb was stored.
        level.setBlock(hivePos, state.setValue(BeehiveBlock.HONEY_LEVEL, 0), Block.UPDATE_ALL);
        level.playSound(null, hivePos, SoundEvents.BEEHIVE_SHEAR, SoundSource.BLOCKS, 1.0F, 1.0F);
        slave.swing(InteractionHand.MAIN_HAND);
        return true;
    }
}
