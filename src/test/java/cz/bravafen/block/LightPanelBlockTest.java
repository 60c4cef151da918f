/*
 * Places a light panel item against the east face of a stone block through BlockItem.place, as a
 * player's click would, and checks the attach face and facing of the block state that results.
 */
package cz.bravafen.block;

import static cz.bravafen.block.BlockTestSupport.near;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The light panel hangs on the face it is placed against. */
class LightPanelBlockTest {
    /**
     * Its own x column, apart from the other block test classes.
     */
    private static final int X = 33_000;

    @Test
    void aPanelPlacedOnAWallFacesOutOfIt() {
        BlockPos wall = new BlockPos(X, 64, 0);
        SlavesExample example = near(wall);
        ServerLevel level = example.server.overworld();
        level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        try {
            ItemStack panel = new ItemStack(ModBlocks.LIGHT_PANEL.get());
            // The hit point is the block centre moved +0.5 on x, which lies on the east face
            // itself; with Direction.EAST as the clicked face, the panel goes into wall.east().
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(wall).add(0.5, 0, 0), Direction.EAST, wall, false);
            ((BlockItem) panel.getItem()).place(new BlockPlaceContext(level, example.player, InteractionHand.MAIN_HAND, panel, hit));
            BlockState state = level.getBlockState(wall.east());
            // FACE and FACING together mean: attached to a wall, pointing east, away from the
            // stone it hangs on.
            assertEquals(AttachFace.WALL, state.getValue(LightPanelBlock.FACE));
            assertEquals(Direction.EAST, state.getValue(LightPanelBlock.FACING));
        } finally {
            // Both the panel and the stone are removed even when an assertion fails.
            level.removeBlock(wall.east(), false);
            level.removeBlock(wall, false);
        }
    }
}
