/*
 * Checks the drill's area geometry through collectPositions alone, without a world. The
 * single-block mode yields only the clicked block. Every mode yields size × size × depth positions
 * that include the origin and fit in a box running away from the clicked face. An unknown mode
 * name falls back to ONE.
 */
package cz.bravafen.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.junit.jupiter.api.Test;

class MiningDrillAoeTest {
    @Test
    void areaModesCoverTheirLayersBehindTheClickedFace() {
        BlockPos origin = new BlockPos(10, 64, 10);
        assertEquals(List.of(origin), MiningDrillAoe.collectPositions(origin, Direction.UP, MiningDrillMode.ONE));

        for (MiningDrillMode mode : MiningDrillMode.values()) {
            List<BlockPos> positions = MiningDrillAoe.collectPositions(origin, Direction.EAST, mode);
            int side = mode.size();
            // For example, a mode of size 3 and depth 1 must give 3 × 3 × 1 = 9 positions.
            assertEquals(side * side * mode.depth(), positions.size(), mode.name());
            assertTrue(positions.contains(origin));
            // Depth runs away from the clicked east face, so toward smaller x; the layer spans y and z.
            assertTrue(positions.stream().allMatch(p -> p.getX() <= origin.getX() && p.getX() > origin.getX() - mode.depth()));
            assertTrue(positions.stream().allMatch(p -> Math.abs(p.getY() - 64) <= mode.radius() && Math.abs(p.getZ() - 10) <= mode.radius()));
        }
        assertEquals(MiningDrillMode.ONE, MiningDrillMode.byName("nonsense"));
    }
}
