package cz.bravafen.pipe;

import cz.bravafen.block.AccessTerminalBlock;
import cz.bravafen.block.StorageModuleBlock;
import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.StorageModuleBlockEntity;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Resolves which access terminal backs an item pipe component.
 *
 * <p>Pipe networks do not own separate inventories. A connected access
 * terminal, or a linked storage module adjacent to the component, provides the
 * shared inventory view used by all adjacent pipe endpoints.
 */
public final class ItemPipeNetworkStorage {
    private ItemPipeNetworkStorage() {
    }

    /**
     * Resolves an access terminal usable by item pipes at the component boundary.
     *
     * <p>Inactive terminals are rejected.
     */
    @Nullable
    public static AccessTerminalBlockEntity resolve(ServerLevel level, Set<BlockPos> pipes) {
        // If the preferred direct terminal is inactive, this returns null, even when an active
        // terminal is reachable through a module.
        var terminal = resolveForAccess(level, pipes);
        if (terminal != null && terminal.isActive()) {
            return terminal;
        }
        return null;
    }

    /**
     * Resolves a pipe-backing terminal for authorization, whether or not it is active.
     *
     * <p>Direct terminal neighbors are preferred over terminals indirectly
     * reached through storage modules.
     */
    @Nullable
    public static AccessTerminalBlockEntity resolveForAccess(ServerLevel level, Set<BlockPos> pipes) {
        AccessTerminalBlockEntity direct = null;
        AccessTerminalBlockEntity viaModule = null;

        // When several terminals touch the component, the first found in the set's iteration order
        // wins.
        for (BlockPos pipePos : pipes) {
            for (Direction direction : Direction.values()) {
                var neighborPos = pipePos.relative(direction);
                var state = level.getBlockState(neighborPos);
                if (state.getBlock() instanceof AccessTerminalBlock) {
                    var blockEntity = level.getBlockEntity(neighborPos);
                    if (blockEntity instanceof AccessTerminalBlockEntity terminal && direct == null) {
                        direct = terminal;
                    }
                    // A terminal block is never checked as a storage module, even if its block
                    // entity does not match.
                    continue;
                }
                var storage = getLinkedStorageModule(level, neighborPos, state);
                if (storage == null) {
                    continue;
                }
                var terminal = storage.getLinkedAccessTerminal();
                if (terminal != null && viaModule == null) {
                    viaModule = terminal;
                }
            }
        }

        return direct != null ? direct : viaModule;
    }

    @Nullable
    private static StorageModuleBlockEntity getLinkedStorageModule(ServerLevel level, BlockPos pos, BlockState state) {
        if (!(state.getBlock() instanceof StorageModuleBlock)) {
            return null;
        }
        // The block entity is read at the lower half's position, so a pipe touching the upper half
        // still finds it.
        var lowerPos = StorageModuleBlock.getLowerPos(state, pos);
        BlockEntity blockEntity = level.getBlockEntity(lowerPos);
        // Unlinked modules give no terminal.
        return blockEntity instanceof StorageModuleBlockEntity storage && storage.isLinked() ? storage : null;
    }
}
