/*
 * Collects positions to harvest around an origin in a vertical band, sorted nearest-first to the
 * origin's centre. The horizontal box comes from WorkChunkHelper and can reach past the chunk;
 * positions strictly outside it count only as stem fruits that shouldHarvestBorderFruit accepts,
 * given which stem types the chunk holds. Inside, multi-block plants are reported once: hemp by
 * its lower position, pitcher crops by their base, and tall plants by their harvest target, each
 * deduplicated through a set keyed on that lower or base position.
 */
package cz.bravafen.farming;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class CropScanner {

    private CropScanner() {
    }

    public static List<BlockPos> findMatureCrops(ServerLevel level, ChunkPos chunk, BlockPos origin, int verticalRange) {
        List<BlockPos> crops = new ArrayList<>();

        Set<BlockPos> seenTallPlantBases = new HashSet<>();
        Set<BlockPos> seenPitcherBases = new HashSet<>();
        Set<BlockPos> seenHempLower = new HashSet<>();

        // Both bounds are inclusive and clamped to the world; for example, origin y 70 with range
        // 4 scans y 66 through 74.
        int minY = Math.max(level.getMinBuildHeight(), origin.getY() - verticalRange);
        int maxY = Math.min(level.getMaxBuildHeight() - 1, origin.getY() + verticalRange);

        // Stem presence is computed once per scan, before the loop, and applies to every border
        // fruit.
        boolean hasMelonStem = StemCropHelper.hasMelonStemInChunk(level, chunk);
        boolean hasPumpkinStem = StemCropHelper.hasPumpkinStemInChunk(level, chunk);

        for (int x = WorkChunkHelper.scanMinBlockX(chunk); x <= WorkChunkHelper.scanMaxBlockX(chunk); x++) {
            for (int z = WorkChunkHelper.scanMinBlockZ(chunk); z <= WorkChunkHelper.scanMaxBlockZ(chunk); z++) {
                for (int y = minY; y <= maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);

                    // Outside the chunk only fruits grown from this chunk's stems are taken.
                    if (WorkChunkHelper.isStrictlyOutsideChunk(chunk, pos)) {
                        if (StemCropHelper.isStemFruit(state) && StemCropHelper.shouldHarvestBorderFruit(state, hasMelonStem, hasPumpkinStem)) {
                            crops.add(pos.immutable());
                        }
                        continue;
                    }

                    // Every block of a hemp plant maps to the same lower position, so the set
                    // keeps one entry per plant.
                    if (IeHempHarvestHelper.isHarvestable(level, pos, state)) {
                        BlockPos lower = IeHempHarvestHelper.getLowerPos(level, pos, state);
                        if (seenHempLower.add(lower)) {
                            crops.add(lower.immutable());
                        }
                        continue;
                    }

                    if (SweetBerryHarvestHelper.isHarvestable(state)) {
                        crops.add(pos.immutable());
                        continue;
                    }

                    // Finished torchflowers pass through isHarvestableCrop and are added at their
                    // own position.
                    if (CropUtils.isHarvestableCrop(state) || StemCropHelper.isStemFruit(state)) {
                        BlockPos harvestPos = pos;
                        if (CropUtils.isPitcherCrop(state.getBlock())) {
                            harvestPos = CropUtils.getBasePos(level, state.getBlock(), pos);
                            // A base already reported is skipped, so each pitcher plant appears
                            // once whichever half is reached first.
                            if (seenPitcherBases.contains(harvestPos)) {
                                continue;
                            }

                            BlockState baseState = level.getBlockState(harvestPos);
                            // An immature base is not recorded as seen, so it is checked again
                            // from its other half and skipped again.
                            if (!CropUtils.isMature(baseState)) {
                                continue;
                            }
                            seenPitcherBases.add(harvestPos);
                        }

                        crops.add(harvestPos.immutable());
                        continue;
                    }

                    if (TallPlantHelper.isTallHarvestPlant(state.getBlock())) {
                        Block block = state.getBlock();
                        BlockPos basePos = TallPlantHelper.getBasePos(level, block, pos);
                        // Columns shorter than 2 blocks are left to grow; the reported position is
                        // the target from getHarvestTargetPos, while deduplication uses the base.
                        if (!seenTallPlantBases.contains(basePos) && TallPlantHelper.getColumnHeight(level, block, basePos) >= 2) {
                            seenTallPlantBases.add(basePos);
                            crops.add(TallPlantHelper.getHarvestTargetPos(level, basePos, block).immutable());
                        }
                    }
                }
            }
        }

        Vec3 from = Vec3.atCenterOf(origin);
        // List.sort is stable, so crops at equal distance keep their scan order.
        crops.sort(Comparator.comparingDouble(pos -> from.distanceToSqr(Vec3.atCenterOf(pos))));
        return crops;
    }
}
