/*
 * Decides whether damage came from a player, either directly or through a projectile a player
 * owns, and gives an entity's current position as a drop point.
 */
package cz.bravafen.util;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public final class SlaveCombatRules {
    private SlaveCombatRules() {
    }

    public static boolean isDamageFromPlayer(final DamageSource source) {
        // Checks the causing entity first, then the direct one, so a player-owned projectile
        // counts through either.
        if (isPlayerOrOwnedProjectile(source.getEntity())) {
            return true;
        }
        return isPlayerOrOwnedProjectile(source.getDirectEntity());
    }

    /**
     * A null entity fails both instanceof tests and gives false.
     */
    private static boolean isPlayerOrOwnedProjectile(final @Nullable Entity entity) {
        if (entity instanceof Player) {
            return true;
        }
        if (entity instanceof Projectile projectile) {
            final Entity owner = projectile.getOwner();
            return owner instanceof Player;
        }
        return false;
    }

    public static Vec3 dropPosition(final Entity entity) {
        return new Vec3(entity.getX(), entity.getY(), entity.getZ());
    }
}
