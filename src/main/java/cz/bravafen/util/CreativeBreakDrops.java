/*
 * On the server only, remembers block positions broken by creative players so drops can be
 * skipped. shouldDrop consumes the mark, so a later break at the same position drops normally.
 */
package cz.bravafen.util;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class CreativeBreakDrops {
    private static final Set<BlockPos> SUPPRESS_DROPS = new HashSet<>();

    private CreativeBreakDrops() {
    }

    public static void markIfCreative(final Level level, final BlockPos pos, final Player player) {
        if (level.isClientSide() || !player.getAbilities().instabuild) {
            return;
        }
        // immutable() stores a fixed copy, since a mutable position could change after being used
        // as a set key.
        SUPPRESS_DROPS.add(pos.immutable());
    }

    public static boolean shouldDrop(final BlockPos pos) {
        return !SUPPRESS_DROPS.remove(pos);
    }
}
