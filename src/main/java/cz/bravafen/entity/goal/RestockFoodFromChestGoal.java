/*
 * AI goal that fetches slops from the slave's storage. It either fills the slave's own food stacks
 * or, when a trough in the work chunk lacks food, carries a full stack to that trough. canUse
 * requires slops in routed storage and picks storagePos from the linked storage module or chest.
 * tick runs two phases in order: TO_STORAGE withdraws, and only in trough mode switches to
 * TO_TROUGH, which deposits carriedSlops and gives any leftover to the slave. Clearing storagePos
 * marks the trip done, so canContinueToUse ends the goal, and stop returns any carried slops to
 * the slave.
 */
package cz.bravafen.entity.goal;

import cz.bravafen.block.entity.FeedingTroughBlockEntity;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.farming.ChestFinder;
import cz.bravafen.farming.FarmEscapeLocator;
import cz.bravafen.farming.FarmStuckHelper;
import cz.bravafen.farming.FeedingTroughHelper;
import cz.bravafen.farming.HarvestReach;
import cz.bravafen.registry.ModItems;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class RestockFoodFromChestGoal extends Goal {
    private static final double NAVIGATION_SPEED = 0.75D;
    private static final double ESCAPE_TELEPORT_MIN_DISTANCE_SQ = 4.0D;

    /**
     * Order of a trip: storage first, then the trough only when fillTrough is set.
     */
    private enum Phase {
        TO_STORAGE,
        TO_TROUGH
    }

    private final SlaveEntity slave;
    @Nullable
    private BlockPos storagePos;
    @Nullable
    private BlockPos troughPos;
    /**
     * True when some trough in the work chunk is without food; decides whether withdrawn slops go
     * to the trough or straight to the slave.
     */
    private boolean fillTrough;
    private Phase phase = Phase.TO_STORAGE;
    /**
     * Slops withdrawn in trough mode and not yet deposited.
     */
    private int carriedSlops;
    /**
     * Ticks spent out of reach in either phase; drives tickStuckEscape.
     */
    private int stuckTicks;

    public RestockFoodFromChestGoal(SlaveEntity slave) {
        this.slave = slave;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (slave.isReleased() || !slave.getProfessionDefinition().usesFoodSystem()) {
            return false;
        }
        if (!slave.isAutoFoodRestock() || slave.getFoodStackCount() >= SlaveEntity.FOOD_SLOT_TARGET_COUNT) {
            return false;
        }
        if (!(slave.level() instanceof ServerLevel serverLevel)) {
            return false;
        }
        ChunkPos workChunk = slave.getWorkChunk();
        if (workChunk == null) {
            return false;
        }

        boolean hasTrough = FeedingTroughHelper.hasTroughInChunk(serverLevel, workChunk);
        boolean troughEmpty = hasTrough
                && FeedingTroughHelper.hasTroughWithoutFoodInChunk(serverLevel, workChunk);
        // If a trough exists and none lacks food, this goal does nothing. It fetches from storage
        // only when there is no trough or a trough is without food.
        if (hasTrough && !troughEmpty) {
            return false;
        }

        // Called before hasSlopsInStorage, so a chest linked here is passed to the routed count.
        slave.tryAssignLinkedChest(serverLevel);
        if (!hasSlopsInStorage(serverLevel, workChunk)) {
            return false;
        }

        fillTrough = troughEmpty;
        // The delivery target is the trough in the chunk nearest the slave.
        troughPos = fillTrough
                ? FeedingTroughHelper.findNearestInChunk(serverLevel, workChunk, slave.position())
                : null;
        if (fillTrough && troughPos == null) {
            return false;
        }

        // See resolveStoragePos for the order in which storage is chosen.
        storagePos = resolveStoragePos(serverLevel);
        return storagePos != null;
    }

    @Override
    public boolean canContinueToUse() {
        if (slave.isReleased() || !slave.getProfessionDefinition().usesFoodSystem()) {
            return false;
        }
        if (!slave.isAutoFoodRestock() || !(slave.level() instanceof ServerLevel)) {
            return false;
        }
        if (slave.getWorkChunk() == null || storagePos == null) {
            return false;
        }
        // In the storage phase, trough mode continues even after the slave's own food is full.
        if (phase == Phase.TO_STORAGE) {
            return slave.getFoodStackCount() < SlaveEntity.FOOD_SLOT_TARGET_COUNT || fillTrough;
        }
        // The trough phase continues only while carried slops remain and a trough is known.
        return fillTrough && carriedSlops > 0 && troughPos != null;
    }

    @Override
    public void start() {
        phase = Phase.TO_STORAGE;
        carriedSlops = 0;
        // fillTrough, storagePos and troughPos come from canUse and are kept; only the per-trip
        // state is reset here.
        stuckTicks = 0;
    }

    @Override
    public void tick() {
        if (!(slave.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Both phases end by clearing storagePos, after which tick idles until canContinueToUse
        // stops the goal.
        if (storagePos == null) {
            return;
        }

        if (phase == Phase.TO_STORAGE) {
            tickGoToStorage(serverLevel);
        } else {
            tickGoToTrough(serverLevel);
        }
    }

    private void tickGoToStorage(ServerLevel serverLevel) {
        // The walk target is a stand within storageReach of the storage, or the storage block
        // itself if no stand is found.
        BlockPos approach = findStorageStand(serverLevel, storagePos);
        if (approach == null) {
            approach = storagePos;
        }

        BlockState storageState = serverLevel.getBlockState(storagePos);
        Vec3 lookTarget = Vec3.atCenterOf(storagePos);
        slave.getLookControl().setLookAt(
                lookTarget.x, lookTarget.y, lookTarget.z, 10.0F, slave.getMaxHeadXRot());

        // Reach is tested against the storage block using the profession's storage reach, not
        // against the stand.
        if (!HarvestReach.canReachBlock(
                slave.position(), storagePos, storageState, null, slave.getProfessionDefinition().storageReach())) {
            slave.getNavigation().moveTo(
                    approach.getX() + 0.5D,
                    approach.getY(),
                    approach.getZ() + 0.5D,
                    NAVIGATION_SPEED);
            // The escape search is centered on the walk target, which may be the stand rather than
            // the storage.
            tickStuckEscape(serverLevel, approach);
            return;
        }
        slave.getNavigation().stop();
        stuckTicks = 0;

        ItemStack template = new ItemStack(ModItems.SLOPS.get());
        ChunkPos workChunk = slave.getWorkChunk();
        if (workChunk == null) {
            return;
        }

        if (fillTrough) {
            // Trough mode withdraws up to FULL_FOOD_STACK, regardless of the slave's own
            // shortfall.
            int withdrawn = ChestFinder.withdrawMatchingRouted(
                    serverLevel,
                    workChunk,
                    slave.position(),
                    slave.getLinkedChest(),
                    slave.getOwnerUuid(),
                    template,
                    FeedingTroughHelper.FULL_FOOD_STACK,
                    0
            );
            // Storage had nothing left; clearing storagePos ends the goal.
            if (withdrawn <= 0) {
                storagePos = null;
                return;
            }
            carriedSlops = withdrawn;
            phase = Phase.TO_TROUGH;
            return;
        }

        // Food may have been filled by other means during the walk; the trip then ends with no
        // withdrawal.
        int needed = SlaveEntity.FOOD_SLOT_TARGET_COUNT - slave.getFoodStackCount();
        if (needed <= 0) {
            storagePos = null;
            return;
        }

        int withdrawn = ChestFinder.withdrawMatchingRouted(
                serverLevel,
                workChunk,
                slave.position(),
                slave.getLinkedChest(),
                slave.getOwnerUuid(),
                template,
                needed,
                0
        );
        if (withdrawn > 0) {
            slave.addSlopsFromTrough(withdrawn);
        }
        // Own-food mode is a single trip: it ends after one withdrawal, even if less than needed
        // was found.
        storagePos = null;
    }

    private void tickGoToTrough(ServerLevel serverLevel) {
        if (troughPos == null || carriedSlops <= 0) {
            return;
        }

        BlockState troughState = serverLevel.getBlockState(troughPos);
        Vec3 troughCenter = Vec3.atCenterOf(troughPos);
        slave.getLookControl().setLookAt(
                troughCenter.x, troughCenter.y, troughCenter.z, 10.0F, slave.getMaxHeadXRot());

        if (!HarvestReach.canReachBlock(slave.position(), troughPos, troughState)) {
            slave.getNavigation().moveTo(
                    troughCenter.x, troughCenter.y, troughCenter.z, NAVIGATION_SPEED);
            tickStuckEscape(serverLevel, troughPos);
            return;
        }
        slave.getNavigation().stop();
        stuckTicks = 0;

        FeedingTroughBlockEntity trough = FeedingTroughBlockEntity.at(serverLevel, troughPos);
        // The trough is gone since canUse; the carried slops go into the slave's own food instead.
        if (trough == null) {
            slave.addSlopsFromTrough(carriedSlops);
            carriedSlops = 0;
            return;
        }

        // Example: carrying 64 with room for 40 deposits 40 and leaves 24, which are given to the
        // slave.
        int deposited = FeedingTroughHelper.depositSlops(trough, carriedSlops);
        carriedSlops -= deposited;
        if (carriedSlops > 0) {
            slave.addSlopsFromTrough(carriedSlops);
            carriedSlops = 0;
        }
        // Ends the goal, since canContinueToUse fails on a null storagePos.
        storagePos = null;
    }

    private void tickStuckEscape(ServerLevel level, BlockPos near) {
        stuckTicks++;
        // TROUGH_REFILL_ESCAPE_TICKS of not reaching the target before teleporting: first a stand
        // near the target via the trough search, then one within 2.5 of it, both at least 2 blocks
        // (4 squared) from the slave.
        if (stuckTicks < FarmStuckHelper.TROUGH_REFILL_ESCAPE_TICKS) {
            return;
        }
        // If both searches fail, the counter stays at the limit, so they are retried every tick
        // until one succeeds.
        BlockPos stand = FeedingTroughHelper.findRefillEscapeStand(
                level, near, slave.position(), ESCAPE_TELEPORT_MIN_DISTANCE_SQ);
        if (stand == null) {
            stand = FarmEscapeLocator.findStandNearStorage(
                    level, near, slave.position(), 2.5D, ESCAPE_TELEPORT_MIN_DISTANCE_SQ);
        }
        if (stand == null) {
            return;
        }
        slave.teleportToFarmStand(stand);
        slave.getNavigation().stop();
        stuckTicks = 0;
    }

    /**
     * Any positive count of slops across the routed storage is enough to start a trip.
     */
    private boolean hasSlopsInStorage(ServerLevel serverLevel, ChunkPos workChunk) {
        ItemStack template = new ItemStack(ModItems.SLOPS.get());
        return ChestFinder.countMatchingRouted(
                serverLevel,
                workChunk,
                slave.position(),
                slave.getLinkedChest(),
                slave.getOwnerUuid(),
                template) > 0;
    }

    @Nullable
    private BlockPos resolveStoragePos(ServerLevel serverLevel) {
        // Order: linked storage module, then linked chest, then both again after
        // tryAssignLinkedChest; the result may still be null.
        if (slave.getLinkedStorageModule() != null) {
            return slave.getLinkedStorageModule();
        }
        if (slave.getLinkedChest() != null) {
            return slave.getLinkedChest();
        }
        slave.tryAssignLinkedChest(serverLevel);
        if (slave.getLinkedStorageModule() != null) {
            return slave.getLinkedStorageModule();
        }
        return slave.getLinkedChest();
    }

    @Nullable
    private BlockPos findStorageStand(ServerLevel level, BlockPos storage) {
        // A minimum of 0.0 puts no distance limit from the slave on the stand, unlike the escape
        // search.
        return FarmEscapeLocator.findStandNearStorage(
                level,
                storage,
                slave.position(),
                slave.getProfessionDefinition().storageReach(),
                0.0D);
    }

    @Override
    public void stop() {
        // Slops not yet deposited when the goal ends are given to the slave, so none are lost.
        if (carriedSlops > 0) {
            slave.addSlopsFromTrough(carriedSlops);
            carriedSlops = 0;
        }
        slave.getNavigation().stop();
        storagePos = null;
        troughPos = null;
        phase = Phase.TO_STORAGE;
        stuckTicks = 0;
    }
}
