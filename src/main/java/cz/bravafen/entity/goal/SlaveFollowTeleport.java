/*
 * Places a following slave beside its player. Within one dimension it searches around the player
 * for a two-block-high air gap over solid ground. Across dimensions it changes level and uses the
 * player's exact coordinates.
 */
package cz.bravafen.entity.goal;

import cz.bravafen.entity.SlaveEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Snaps a slave to a stand position beside the player it follows.
 */
public final class SlaveFollowTeleport {
    private static final int SEARCH_RADIUS = 3;

    private SlaveFollowTeleport() {
    }

    /**
     * Returns false only when the player is not on a server level or the cross-dimension teleport
     * fails. The same-dimension path always returns true, using the player's own block when no
     * stand spot is found.
     */
    public static boolean teleportToFollowTarget(SlaveEntity slave, Player player) {
        if (!(player.level() instanceof ServerLevel targetLevel)) {
            return false;
        }

        boolean crossDimension = slave.level() != targetLevel;
        double x;
        double y;
        double z;

        if (crossDimension) {
            // Across dimensions the player's exact position is used without searching for a stand spot.
            x = player.getX();
            y = player.getY();
            z = player.getZ();
        } else {
            BlockPos stand = findStandNear(targetLevel, player.blockPosition());
            if (stand == null) {
                stand = player.blockPosition();
            }
            // Centres the slave on the block in x and z; y stays at the block's base, so the feet
            // rest on the floor below.
            x = stand.getX() + 0.5D;
            y = stand.getY();
            z = stand.getZ() + 0.5D;
        }

        float yaw = slave.getYRot();
        float pitch = slave.getXRot();

        if (crossDimension) {
            // An empty RelativeMovement set makes coordinates and angles absolute; the slave keeps
            // its own yaw and pitch.
            return slave.teleportTo(targetLevel, x, y, z, EnumSet.noneOf(RelativeMovement.class), yaw, pitch);
        }

        slave.teleportTo(x, y, z);
        slave.getNavigation().stop();
        return true;
    }

    private static BlockPos findStandNear(ServerLevel level, BlockPos center) {
        if (canStandAt(level, center)) {
            return center;
        }

        // Searches square rings of radius 1 to 3. The skip keeps only each ring's edge cells,
        // since inner cells were tried at smaller radii, giving 8, 16 and 24 cells.
        for (int radius = 1; radius <= SEARCH_RADIUS; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    // For each cell the same level, one up and one down are tried before the
                    // column's heightmap surface, so a nearby step wins over a far-off top.
                    BlockPos candidate = center.offset(dx, 0, dz);
                    if (canStandAt(level, candidate)) {
                        return candidate;
                    }
                    if (canStandAt(level, candidate.above())) {
                        return candidate.above();
                    }
                    if (canStandAt(level, candidate.below())) {
                        return candidate.below();
                    }
                    BlockPos surface = level.getHeightmapPos(
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            new BlockPos(candidate.getX(), 0, candidate.getZ())
                    );
                    if (canStandAt(level, surface)) {
                        return surface;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Requires the feet inside the world border, a solid-rendering, non-liquid block beneath, and
     * air at both feet and head height.
     */
    private static boolean canStandAt(ServerLevel level, BlockPos feet) {
        if (!level.getWorldBorder().isWithinBounds(feet)) {
            return false;
        }
        BlockState below = level.getBlockState(feet.below());
        if (!below.isSolidRender(level, feet.below()) || below.liquid()) {
            return false;
        }
        return level.isEmptyBlock(feet) && level.isEmptyBlock(feet.above());
    }
}
