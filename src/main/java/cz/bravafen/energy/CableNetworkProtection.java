/*
 * Finds the access terminal that governs a set of cables by checking each cable's connected
 * neighbours. A terminal attached directly to a connected side is preferred. Failing that, the
 * terminal linked to an attached energy orb is used. Within each kind, the first one met in the
 * set's iteration order is kept, and null is returned when none is found.
 */
package cz.bravafen.energy;

import cz.bravafen.block.AccessTerminalBlock;
import cz.bravafen.block.EnergyCableBlock;
import cz.bravafen.block.EnergyOrbBlock;
import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.EnergyOrbBlockEntity;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public final class CableNetworkProtection {
    private CableNetworkProtection() {}

    @Nullable
    public static AccessTerminalBlockEntity resolveForAccess(ServerLevel level, Set<BlockPos> cables) {
        // Direct and orb-reached terminals are tracked separately, so a direct one found later in
        // the loop can still take precedence over an orb found earlier.
        AccessTerminalBlockEntity direct = null;
        AccessTerminalBlockEntity viaOrb = null;

        for (BlockPos cablePos : cables) {
            BlockState cableState = EnergyCableBlock.resolveCableState(level, cablePos);
            if (cableState == null) {
                continue;
            }

            for (Direction direction : Direction.values()) {
                // Only sides that the cable state marks as connected are checked, so blocks merely
                // touching an unconnected face are ignored.
                if (!cableState.getValue(EnergyCableBlock.getConnectionProperty(direction))) {
                    continue;
                }

                BlockPos neighborPos = cablePos.relative(direction);
                BlockState neighborState = level.getBlockState(neighborPos);

                if (neighborState.getBlock() instanceof AccessTerminalBlock) {
                    var blockEntity = level.getBlockEntity(neighborPos);
                    // Only the first direct terminal found is kept.
                    if (blockEntity instanceof AccessTerminalBlockEntity terminal && direct == null) {
                        direct = terminal;
                    }
                    // Skips the orb check for this neighbour once it is known to be a terminal
                    // block.
                    continue;
                }

                if (neighborState.getBlock() instanceof EnergyOrbBlock) {
                    var blockEntity = level.getBlockEntity(neighborPos);
                    // The orb must report itself as linked and return a non-null terminal before
                    // it can supply one.
                    if (blockEntity instanceof EnergyOrbBlockEntity orb && orb.isLinked()) {
                        AccessTerminalBlockEntity terminal = orb.getLinkedAccessTerminal();
                        if (terminal != null && viaOrb == null) {
                            viaOrb = terminal;
                        }
                    }
                }
            }
        }

        // A directly attached terminal takes precedence over one reached through an orb.
        return direct != null ? direct : viaOrb;
    }
}
