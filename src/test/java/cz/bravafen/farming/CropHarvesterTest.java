/*
 * Exercises crop detection and harvesting in a fixed chunk of the example overworld. CropUtils
 * decides what is a ripe, harvestable crop, CropScanner lists such crops in a chunk ordered by
 * distance, CropHarvester breaks or replants them and returns their drops, and HarvestYield scales
 * those drops. Blocks go through at, which offsets from the chunk's north-west corner, so a dx or
 * dz of 16 lands in the next chunk.
 */
package cz.bravafen.farming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Crop ripeness, scanning, harvesting and yield, in chunk (-1290, -1250). */
class CropHarvesterTest {
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    private static final ServerLevel LEVEL = EXAMPLE.server.overworld();
    private static final ChunkPos CHUNK = new ChunkPos(-1290, -1250);
    /**
     * Age 7 is wheat's last growth stage, so this is the ripe crop.
     */
    private static final BlockState RIPE_WHEAT = ((CropBlock) Blocks.WHEAT).getStateForAge(7);

    /**
     * Chunk (-1290, -1250) starts at block x -20640, z -20000, so for example at(4, 65, 4) is
     * (-20636, 65, -19996).
     */
    private static BlockPos at(int dx, int y, int dz) {
        return new BlockPos(CHUNK.getMinBlockX() + dx, y, CHUNK.getMinBlockZ() + dz);
    }

    @Test
    void onlyRipeCropsAndTallColumnsAreFoundNearestFirst() {
        BlockPos near = at(4, 65, 4);
        BlockPos unripe = at(5, 65, 4);
        BlockPos far = at(12, 65, 12);
        BlockPos stem = at(6, 65, 4);
        BlockPos cane = at(8, 65, 2);
        BlockPos shortCane = at(9, 65, 2);
        BlockPos outside = at(16, 65, 4);
        LEVEL.setBlockAndUpdate(near, RIPE_WHEAT);
        LEVEL.setBlockAndUpdate(unripe, ((CropBlock) Blocks.WHEAT).getStateForAge(6));
        LEVEL.setBlockAndUpdate(far, RIPE_WHEAT);
        LEVEL.setBlockAndUpdate(stem, Blocks.PUMPKIN_STEM.defaultBlockState().setValue(StemBlock.AGE, 7));
        for (int y = 0; y < 3; y++) {
            LEVEL.setBlockAndUpdate(cane.above(y), Blocks.SUGAR_CANE.defaultBlockState());
        }
        LEVEL.setBlockAndUpdate(shortCane, Blocks.SUGAR_CANE.defaultBlockState());
        LEVEL.setBlockAndUpdate(outside, RIPE_WHEAT);

        // A pumpkin stem at age 7 counts as mature yet not as a harvestable crop, so the scan
        // skips it.
        assertTrue(CropUtils.isMature(LEVEL.getBlockState(stem)));
        assertFalse(CropUtils.isHarvestableCrop(LEVEL.getBlockState(stem)));
        assertFalse(CropUtils.isCrop(Blocks.TORCHFLOWER_CROP));
        // Around at(3, 65, 3) the squared distances are 2 for near, 30 for the cane top at (8, 67,
        // 2) and 162 for far, matching the expected order. Unripe wheat, the stem, the one-block
        // cane and the wheat at dx 16 outside the chunk are left out.
        assertEquals(List.of(near, cane.above(2), far), CropScanner.findMatureCrops(LEVEL, CHUNK, at(3, 65, 3), 8));
    }

    @Test
    void harvestReplantsRipeWheatKeepingOneSeedBackAndLeavesUnripeAndStemsAlone() {
        BlockPos ripe = at(4, 70, 8);
        BlockPos unripe = at(5, 70, 8);
        BlockPos stem = at(6, 70, 8);
        BlockState unripeState = ((CropBlock) Blocks.WHEAT).getStateForAge(3);
        BlockState stemState = Blocks.MELON_STEM.defaultBlockState().setValue(StemBlock.AGE, 7);
        LEVEL.setBlockAndUpdate(ripe, RIPE_WHEAT);
        LEVEL.setBlockAndUpdate(unripe, unripeState);
        LEVEL.setBlockAndUpdate(stem, stemState);

        // Ripe wheat returns only the wheat item and the block is set back to age 0.
        List<ItemStack> drops = CropHarvester.harvest(LEVEL, ripe, RIPE_WHEAT);
        assertEquals(1, drops.size());
        assertTrue(drops.getFirst().is(Items.WHEAT));
        assertEquals(((CropBlock) Blocks.WHEAT).getStateForAge(0), LEVEL.getBlockState(ripe));

        // Unripe wheat and a grown melon stem give an empty list and keep the very same state
        // object, so neither block was touched.
        assertEquals(List.of(), CropHarvester.harvest(LEVEL, unripe, unripeState));
        assertSame(unripeState, LEVEL.getBlockState(unripe));
        assertEquals(List.of(), CropHarvester.harvest(LEVEL, stem, stemState));
        assertSame(stemState, LEVEL.getBlockState(stem));
    }

    @Test
    void aBrokenCrimsonHerbGivesItsLeafOnlyWhenRipeAndItsSeedAlways() {
        BlockPos ripe = at(12, 70, 8);
        BlockPos unripe = at(14, 70, 8);
        CropBlock herb = ModBlocks.CRIMSON_HERB.get();
        LEVEL.setBlockAndUpdate(ripe, herb.getStateForAge(7));
        LEVEL.setBlockAndUpdate(unripe, herb.getStateForAge(6));

        // Breaks both herbs as the player would, so the blocks' own loot decides the drops.
        assertTrue(EXAMPLE.player.gameMode.destroyBlock(ripe));
        assertTrue(EXAMPLE.player.gameMode.destroyBlock(unripe));

        assertEquals(List.of(ModItems.CRIMSON_LEAF.get(), ModItems.CRIMSON_HERB_SEEDS.get()), dropsAt(ripe));
        assertEquals(List.of(ModItems.CRIMSON_HERB_SEEDS.get()), dropsAt(unripe));
    }

    /**
     * Reads the item entities inside the one-block box at pos, discards them so they don't stay in
     * the world, and returns their item types in the order found.
     */
    private static List<Item> dropsAt(BlockPos pos) {
        List<ItemEntity> drops = LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(pos));
        drops.forEach(Entity::discard);
        return drops.stream().map(drop -> drop.getItem().getItem()).toList();
    }

    @Test
    void sugarCaneIsCutDownToItsRoot() {
        BlockPos root = at(10, 70, 8);
        for (int y = 0; y < 3; y++) {
            LEVEL.setBlockAndUpdate(root.above(y), Blocks.SUGAR_CANE.defaultBlockState());
        }

        // Cutting the top of a three-high cane clears it and the middle block but keeps the bottom
        // one.
        CropHarvester.harvest(LEVEL, root.above(2), LEVEL.getBlockState(root.above(2)));

        assertTrue(LEVEL.getBlockState(root).is(Blocks.SUGAR_CANE));
        assertTrue(LEVEL.getBlockState(root.above()).isAir());
        assertTrue(LEVEL.getBlockState(root.above(2)).isAir());
    }

    @Test
    void yieldMultiplierRoundsDownButNeverBelowTheDropAndSkipsEmptyStacks() {
        List<ItemStack> drops = List.of(new ItemStack(Items.WHEAT, 3), ItemStack.EMPTY, new ItemStack(Items.WHEAT_SEEDS, 1));

        // With 1.5, wheat 3 becomes floor(4.5) = 4 and seeds 1 become floor(1.5) = 1. The empty
        // stack is dropped, and the input still holds 3, so new stacks are returned.
        List<ItemStack> scaled = HarvestYield.applyMultiplier(drops, 1.5);

        assertEquals(2, scaled.size());
        assertEquals(4, scaled.get(0).getCount());
        assertEquals(1, scaled.get(1).getCount());
        assertEquals(3, drops.get(0).getCount());
        // 5.0 gives 3 × 5 = 15, while 1.0 returns the very same list.
        assertEquals(15, HarvestYield.applyMultiplier(drops, 5.0).get(0).getCount());
        assertSame(drops, HarvestYield.applyMultiplier(drops, 1.0));
    }
}
