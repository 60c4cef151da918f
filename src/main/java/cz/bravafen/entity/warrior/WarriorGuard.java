package cz.bravafen.entity.warrior;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.goal.WarriorWanderHelper;

import net.minecraft.core.BlockPos;

/** Holds a warrior on his anchored post while ordered to GUARD. */
public final class WarriorGuard {
    /**
     * Compared against squared horizontal distance, so arrival means within 2 blocks.
     */
    private static final int ARRIVAL_DISTANCE_SQR = 4; // 2 blocks

    private WarriorGuard() {
    }

    /** Sets the post to the warrior's current standing position. */
    public static void anchorPost(SlaveEntity slave) {
        slave.setGuardPostPos(slave.blockPosition());
    }

    /**
     * Check order matters. Without a post, the current spot becomes the post and nothing else runs
     * this tick. During combat the post is not enforced.
     */
    public static void tick(SlaveEntity slave) {
        if (slave.getWarriorOrder() != WarriorOrder.GUARD) {
            return;
        }
        if (slave.shouldPauseWanderingForMenu()) {
            return;
        }

        if (!slave.hasGuardPostPos()) {
            anchorPost(slave);
            return;
        }

        // While fighting, leave movement to the combat logic.
        if (slave.hasActiveCombatTarget()) {
            return;
        }

        BlockPos post = slave.getGuardPostPos();
        // Guards against a null post even after hasGuardPostPos.
        if (post == null) {
            return;
        }

        if (hasReached(slave, post)) {
            // Stops any leftover path so he doesn't walk off his post.
            if (!slave.getNavigation().isDone()) {
                slave.getNavigation().stop();
            }
            return;
        }

        // A path in progress is left to finish. He is teleported only if it gets stuck.
        if (!slave.getNavigation().isDone()) {
            if (slave.getNavigation().isStuck()) {
                slave.getNavigation().stop();
                teleportToPost(slave, post);
            }
            return;
        }

        // Scrub walk memories so a leftover walk target cannot shadow the post.
        slave.clearWarriorBrainWalkMemories();
        // If no path to the post can be started, he is teleported there.
        if (!WarriorWanderHelper.navigateToBlock(slave, post, slave.getWarriorWanderSpeed())) {
            teleportToPost(slave, post);
        }
    }

    private static void teleportToPost(SlaveEntity slave, BlockPos post) {
        // The +0.5 offsets put him at the centre of the block.
        slave.teleportTo(post.getX() + 0.5D, post.getY(), post.getZ() + 0.5D);
        slave.getNavigation().stop();
    }

    private static boolean hasReached(SlaveEntity slave, BlockPos target) {
        return WarriorWanderHelper.horizontalDistanceSqr(slave.blockPosition(), target) <= ARRIVAL_DISTANCE_SQR;
    }
}
