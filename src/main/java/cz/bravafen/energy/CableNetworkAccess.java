/*
 * Applies an access-terminal-based permission rule to a cable and the component it belongs to.
 * Both checks look up the component through CableNetworkRegistry and the governing terminal
 * through CableNetworkProtection. A cable with no component or no resolvable terminal is treated
 * as unprotected.
 */
package cz.bravafen.energy;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.storage.NetworkOwnership;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public final class CableNetworkAccess {
    private CableNetworkAccess() {}

    public static boolean canPlayerManage(ServerLevel level, Player player, BlockPos cablePos) {
        Set<BlockPos> component = CableNetworkRegistry.get(level).getCableComponent(cablePos);
        // A position with no registered component has no owner to check against, so management is
        // allowed.
        if (component.isEmpty()) {
            return true;
        }

        AccessTerminalBlockEntity terminal = CableNetworkProtection.resolveForAccess(level, component);
        // A network with no directly attached terminal and no linked orb is open to any player.
        if (terminal == null) {
            return true;
        }

        return NetworkOwnership.canPlayerAccessNetwork(level, player, terminal);
    }

    public static boolean isExplosionProtected(ServerLevel level, BlockPos cablePos) {
        Set<BlockPos> component = CableNetworkRegistry.get(level).getCableComponent(cablePos);
        if (component.isEmpty()) {
            return false;
        }

        // Explosion protection applies exactly when a governing terminal is found, with no player
        // involved.
        return CableNetworkProtection.resolveForAccess(level, component) != null;
    }
}
