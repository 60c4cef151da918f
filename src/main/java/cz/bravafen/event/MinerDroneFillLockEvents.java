/*
 * Protects miner drone blocks whose block entity reports a fill lock from being broken by players
 * or by explosions. Both handlers run at highest priority. A break is cancelled outright, while an
 * explosion goes ahead with the locked positions removed from its affected block list, so the rest
 * of the blast still applies.
 */
package cz.bravafen.event;

import cz.bravafen.block.MinerDroneBlock;
import cz.bravafen.block.entity.MinerDroneBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

@EventBusSubscriber(modid = "slaves")
public final class MinerDroneFillLockEvents {
    private MinerDroneFillLockEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (isFillLockedAt(event.getLevel(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        event.getAffectedBlocks().removeIf(pos -> isFillLockedAt(level, pos));
    }

    private static boolean isFillLockedAt(LevelAccessor accessor, BlockPos pos) {
        // BreakEvent supplies a LevelAccessor, and any accessor that is not a Level is treated as
        // unlocked.
        if (!(accessor instanceof Level level)) {
            return false;
        }
        // The block type is checked before the block entity is fetched, and both must match for a
        // lock to count.
        if (!(level.getBlockState(pos).getBlock() instanceof MinerDroneBlock)) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity instanceof MinerDroneBlockEntity miner && miner.isFillLocked();
    }
}
