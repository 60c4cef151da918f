package cz.bravafen.pipe;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.storage.NetworkOwnership;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/**
 * Authorization helper for pipe-side UI actions.
 */
public final class ItemPipeNetworkAccess {
    private ItemPipeNetworkAccess() {
    }

    /**
     * Checks whether a player may configure pipes attached to the clicked pipe component.
     *
     * <p>Unregistered or terminal-less pipe components are allowed.
     * Terminal-backed components use normal network ownership checks.
     */
    public static boolean canPlayerManage(ServerLevel level, Player player, BlockPos pipePos) {
        // An empty component means the pipe is unregistered, and it is allowed.
        Set<BlockPos> component = PipeNetworkRegistry.get(level).getPipeComponent(pipePos);
        if (component.isEmpty()) {
            return true;
        }
        // Inactive terminals still count here, so an unpowered network keeps its ownership checks.
        AccessTerminalBlockEntity terminal = ItemPipeNetworkStorage.resolveForAccess(level, component);
        if (terminal == null) {
            return true;
        }
        return NetworkOwnership.canPlayerAccessNetwork(level, player, terminal);
    }
}
