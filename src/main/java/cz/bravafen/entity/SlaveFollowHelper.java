/*
 * Server-side helpers that find and manage the slaves a player owns which are set to follow.
 * findExclusiveFollower searches only within 128 blocks in the player's current level.
 * claimExclusiveFollow and teleportOwnedFollowingSlavesTo scan every loaded server level over a
 * box spanning ±3.0E7 on X and Z and the full build height. Every query filters out released
 * slaves.
 */
package cz.bravafen.entity;

import cz.bravafen.entity.goal.SlaveFollowTeleport;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public final class SlaveFollowHelper {
    private static final double FOLLOWER_SEARCH_RADIUS = 128.0D;

    private SlaveFollowHelper() {
    }

    @Nullable
    public static SlaveEntity findExclusiveFollower(final ServerPlayer player) {
        final MinecraftServer server = player.server;
        if (server == null) {
            return null;
        }

        final ServerLevel level = player.serverLevel();
        final AABB searchBox = player.getBoundingBox().inflate(FOLLOWER_SEARCH_RADIUS);
        // The first slave in the returned list is used, so if several match, which one is returned
        // depends on the list order.
        for (final SlaveEntity slave : level.getEntitiesOfClass(
                SlaveEntity.class,
                searchBox,
                candidate -> !candidate.isReleased() && candidate.isOwnedBy(player) && candidate.isFollowingPlayer()
        )) {
            return slave;
        }

        return null;
    }

    public static void claimExclusiveFollow(final ServerPlayer player, final SlaveEntity newFollower) {
        final MinecraftServer server = player.server;
        if (server == null) {
            return;
        }

        for (final ServerLevel level : server.getAllLevels()) {
            // The box spans ±3.0E7 on X and Z over the level's build height, so slaves anywhere in
            // every loaded level are found, not just those near the player.
            final AABB searchBox = new AABB(
                    -3.0E7D,
                    level.getMinBuildHeight(),
                    -3.0E7D,
                    3.0E7D,
                    level.getMaxBuildHeight(),
                    3.0E7D
            );

            // The new follower is excluded, so only the others are told to stop following this
            // player.
            for (final SlaveEntity slave : level.getEntitiesOfClass(
                    SlaveEntity.class,
                    searchBox,
                    candidate -> candidate != newFollower
                            && !candidate.isReleased()
                            && candidate.isOwnedBy(player)
                            && candidate.isFollowingPlayer()
            )) {
                slave.relinquishFollowForAnotherSlave();
            }
        }
    }

    public static void teleportOwnedFollowingSlavesTo(final ServerPlayer player) {
        final MinecraftServer server = player.server;
        if (server == null) {
            return;
        }

        for (final ServerLevel level : server.getAllLevels()) {
            final AABB searchBox = new AABB(
                    -3.0E7D,
                    level.getMinBuildHeight(),
                    -3.0E7D,
                    3.0E7D,
                    level.getMaxBuildHeight(),
                    3.0E7D
            );

            for (final SlaveEntity slave : level.getEntitiesOfClass(
                    SlaveEntity.class,
                    searchBox,
                    candidate -> !candidate.isReleased()
                            && candidate.isActivelyFollowingPlayer(player)
                            && candidate.level() != player.level()
            )) {
                SlaveFollowTeleport.teleportToFollowTarget(slave, player);
            }
        }
    }
}
