/*
 * Checks the automatic door's 3×3 structure in a running server level through the shared test
 * helpers. near loads the mod and stands the player south of the spot, place puts the door down as
 * its item would, and each cell is then read from the level. The first test moves the player into
 * and out of range and ticks the server to follow the opening and the delayed closing. The second
 * replaces the master cell as a command would and counts the drops. The third tries a placement
 * whose top row would reach the build limit.
 */
package cz.bravafen.block;

import static cz.bravafen.block.BlockTestSupport.near;
import static cz.bravafen.block.BlockTestSupport.place;
import static cz.bravafen.block.BlockTestSupport.tryPlace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.block.door.AutomaticDoorBlock;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The automatic door is a 3×3 structure that opens while a player stands in front of it and shuts after. */
class AutomaticDoorBlockTest {
    /**
     * Every test builds at this x in its own z row (0, 20, 40), so their structures sit apart.
     */
    private static final int X = 26_000;

    @Test
    void theDoorOpensForANearbyPlayerAndClosesHalfASecondAfterTheyLeave() {
        BlockPos master = new BlockPos(X, 64, 0);
        SlavesExample example = near(master);
        ServerLevel level = example.server.overworld();
        place(example, master, ModBlocks.AUTOMATIC_DOOR.get());
        // Ten blocks south of the master is out of the door's reach, so after two ticks every cell
        // must still be closed; yaw 180 turns the player north, toward the door.
        example.player.moveTo(master.getX() + 0.5, master.getY(), master.getZ() + 10.5, 180.0F, 0.0F);
        example.tick(2);
        // The player stood south of the master when place ran, so the structure is looked up for
        // SOUTH; a 3×3 door gives nine cells.
        List<BlockPos> cells = AutomaticDoorBlock.getStructurePositions(master, Direction.SOUTH);
        assertEquals(9, cells.size());
        for (BlockPos cell : cells) {
            assertTrue(level.getBlockState(cell).is(ModBlocks.AUTOMATIC_DOOR.get()), "cell " + cell);
            assertFalse(level.getBlockState(cell).getValue(AutomaticDoorBlock.OPEN));
        }

        // One and a half blocks in front is within reach, and a single tick must switch every cell
        // to OPEN, not only the master.
        example.player.moveTo(master.getX() + 0.5, master.getY(), master.getZ() + 1.5, 180.0F, 0.0F);
        example.tick(1);
        for (BlockPos cell : cells) {
            assertTrue(level.getBlockState(cell).getValue(AutomaticDoorBlock.OPEN), "cell " + cell);
        }

        example.player.moveTo(master.getX() + 0.5, master.getY(), master.getZ() + 10.5, 180.0F, 0.0F);
        // At 20 ticks a second, half a second is 10 ticks: after 5 the master is still open, and
        // after 5 + 7 = 12 every cell must have shut.
        example.tick(5);
        assertTrue(level.getBlockState(master).getValue(AutomaticDoorBlock.OPEN), "still closing");
        example.tick(7);
        for (BlockPos cell : cells) {
            assertFalse(level.getBlockState(cell).getValue(AutomaticDoorBlock.OPEN), "cell " + cell);
        }
    }

    @Test
    void aDoorWhoseMasterIsReplacedByACommandComesDownWholeAndDropsOnce() {
        BlockPos master = new BlockPos(X, 64, 20);
        SlavesExample example = near(master);
        ServerLevel level = example.server.overworld();
        place(example, master, ModBlocks.AUTOMATIC_DOOR.get());
        example.tick(1);

        // As /setblock does: the master cell is set to another block, no player involved.
        level.setBlockAndUpdate(master, Blocks.STONE.defaultBlockState());
        // Only the master was set, yet no cell of the structure may still be a door block.
        for (BlockPos cell : AutomaticDoorBlock.getStructurePositions(master, Direction.SOUTH)) {
            assertFalse(level.getBlockState(cell).is(ModBlocks.AUTOMATIC_DOOR.get()), "cell " + cell);
        }
        // The box reaches three blocks around the master and so covers the whole 3×3; it must hold
        // exactly one door item, not one per cell.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(master).inflate(3));
        assertEquals(1, drops.size());
        assertTrue(drops.getFirst().getItem().is(ModItems.AUTOMATIC_DOOR.get()));
        // Discarding the drop and removing the stone leave no item or block behind at this spot.
        drops.forEach(ItemEntity::discard);
        level.removeBlock(master, false);
    }

    @Test
    void aDoorThatDoesNotFitUnderTheBuildLimitIsRefusedWithoutADrop() {
        SlavesExample example = near(new BlockPos(X, 64, 40));
        ServerLevel level = example.server.overworld();
        // The top row would lie at the build limit, where no block can be set.
        BlockPos master = new BlockPos(X, level.getMaxBuildHeight() - 2, 40);
        // A one-item stack shows whether the refused placement used the item up.
        ItemStack stack = new ItemStack(ModItems.AUTOMATIC_DOOR.get());

        // tryPlace returns the item's own result, so the refusal shows up as FAIL; place would
        // throw instead.
        assertEquals(InteractionResult.FAIL, tryPlace(example, master, stack));
        assertEquals(1, stack.getCount());
        assertTrue(level.getBlockState(master).isAir());
        // An empty search box also rules out the structure being set and then broken back into an
        // item.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(master).inflate(3)).isEmpty(), "no door item dropped");
    }
}
