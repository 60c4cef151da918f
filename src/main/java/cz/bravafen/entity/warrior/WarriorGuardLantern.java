/*
 * Keeps an invisible light block at a guarding or patrolling warrior's feet, or one block higher,
 * on the server only. Each tick compares the wanted position with the position stored on the
 * warrior. When they match and the block is still a level-12 light, nothing is touched. Otherwise
 * the old block is cleared and a new one placed. Any level-12 light block counts as the warrior's
 * own, and clear removes the stored block only if it still looks like one.
 */
package cz.bravafen.entity.warrior;

import cz.bravafen.entity.SlaveEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Keeps an invisible {@link Blocks#LIGHT} block at the position of a guarding or patrolling warrior. */
public final class WarriorGuardLantern {
    /**
     * Also serves as the ownership marker in isOurLight, so changing it would leave lights placed
     * under the old level unrecognized and never removed.
     */
    public static final int LIGHT_LEVEL = 12;

    private WarriorGuardLantern() {
    }

    public static boolean shouldHoldLantern(SlaveEntity slave) {
        if (!slave.isWarriorProfession() || slave.isReleased()) {
            return false;
        }
        WarriorOrder order = slave.getWarriorOrder();
        return order == WarriorOrder.GUARD || order == WarriorOrder.PATROL;
    }

    public static void tick(SlaveEntity slave) {
        // Block changes run only on the server. Client copies of the warrior never touch the world
        // or the stored position.
        if (slave.level().isClientSide() || !(slave.level() instanceof ServerLevel level)) {
            return;
        }

        boolean shouldLight = shouldHoldLantern(slave);
        BlockPos desired = shouldLight ? findLightPos(level, slave.blockPosition()) : null;
        BlockPos current = slave.getGuardLanternLightPos();

        // This early return avoids rewriting the same block every tick while the warrior stands
        // still.
        if (desired != null && desired.equals(current) && isOurLight(level.getBlockState(current))) {
            return;
        }

        // Clearing first releases the old spot before a new one is claimed. If the stored block
        // was replaced by something else, clear only resets the stored position and leaves that
        // block alone.
        clear(slave);
        if (desired != null && placeLight(level, desired)) {
            slave.setGuardLanternLightPos(desired);
        }
    }

    public static void clear(SlaveEntity slave) {
        BlockPos current = slave.getGuardLanternLightPos();
        // With no stored position or no server level, the stored position is reset without
        // touching any block.
        if (current == null || !(slave.level() instanceof ServerLevel level)) {
            slave.setGuardLanternLightPos(null);
            return;
        }
        if (isOurLight(level.getBlockState(current))) {
            level.setBlock(current, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        slave.setGuardLanternLightPos(null);
    }

    /**
     * The feet position is tried first, then the block above. If both hold anything other than air
     * or an existing level-12 light, such as water, no light is placed.
     */
    private static BlockPos findLightPos(ServerLevel level, BlockPos feet) {
        if (canPlaceLight(level, feet)) {
            return feet;
        }
        BlockPos above = feet.above();
        if (canPlaceLight(level, above)) {
            return above;
        }
        return null;
    }

    private static boolean canPlaceLight(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || isOurLight(state);
    }

    private static boolean placeLight(ServerLevel level, BlockPos pos) {
        if (!canPlaceLight(level, pos)) {
            return false;
        }
        BlockState light = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, LIGHT_LEVEL);
        // setBlock reports whether the block changed. On false the stored position stays null, and
        // the next tick tries again.
        return level.setBlock(pos, light, Block.UPDATE_ALL);
    }

    private static boolean isOurLight(BlockState state) {
        return state.is(Blocks.LIGHT) && state.getValue(LightBlock.LEVEL) == LIGHT_LEVEL;
    }
}
