package cz.bravafen.pipe;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Identifies a specific adjacent side of a pipe block entity.
 *
 * @param pipePos pipe block position
 * @param machineSide direction toward the adjacent machine or storage block
 */
public record ItemPipeEndpointKey(BlockPos pipePos, Direction machineSide) {

    /**
     * @return position of the block connected through this endpoint side
     */
    public BlockPos machinePos() {
        return pipePos.relative(machineSide);
    }

    /**
     * @return face of the adjacent block that pipe item capabilities are resolved from
     */
    public Direction machineFacing() {
        // The pipe's side toward the machine is the machine's opposite face; for example, a pipe's
        // EAST side touches the machine's WEST face.
        return machineSide.getOpposite();
    }
}
