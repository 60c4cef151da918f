/*
 * Static helpers that read and write three per-chunk mining attachments: the mined range, a
 * surface snapshot and a fill mask. Every write sets a new or copied value and then marks the
 * chunk unsaved so it gets written to disk. markForFill and recordSurfaceSample store data on the
 * dock's chunk in coordinates local to it, ignoring positions outside that chunk. A bedrock floor
 * is found by scanning full 16x16 layers upward from the world bottom, and markMined, fillMinY and
 * lastDescentY derive their Y values from it.
 */
package cz.bravafen.world;

import cz.bravafen.registry.ModAttachments;

import java.util.BitSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class MinerChunkData {
    public static final int LAST_DESCENT_OFFSET = 5;

    private MinerChunkData() {
    }

    public static MinedChunkData get(ServerLevel level, BlockPos pos) {
        return level.getChunkAt(pos).getData(ModAttachments.MINED_CHUNK.get());
    }

    public static void set(ServerLevel level, BlockPos pos, MinedChunkData data) {
        LevelChunk chunk = level.getChunkAt(pos);
        chunk.setData(ModAttachments.MINED_CHUNK.get(), data);
        // Without this, the chunk may not be written with the new attachment.
        chunk.setUnsaved(true);
    }

    public static MinerSurfaceSnapshot getSurface(ServerLevel level, BlockPos pos) {
        return level.getChunkAt(pos).getData(ModAttachments.MINER_SURFACE_SNAPSHOT.get());
    }

    public static void setSurface(ServerLevel level, BlockPos pos, MinerSurfaceSnapshot snapshot) {
        LevelChunk chunk = level.getChunkAt(pos);
        chunk.setData(ModAttachments.MINER_SURFACE_SNAPSHOT.get(), snapshot);
        chunk.setUnsaved(true);
    }

    public static MinerFillMask getFillMask(ServerLevel level, BlockPos pos) {
        return level.getChunkAt(pos).getData(ModAttachments.MINER_FILL_MASK.get());
    }

    public static void markForFill(ServerLevel level, BlockPos dockPos, BlockPos minedPos) {
        LevelChunk chunk = level.getChunkAt(dockPos);
        // If the dock chunk starts at x=32, a mined block at x=40 gives localX 8. One at x=48
        // gives 16, and the call returns without marking.
        int localX = minedPos.getX() - chunk.getPos().getMinBlockX();
        int localZ = minedPos.getZ() - chunk.getPos().getMinBlockZ();
        if (localX < 0 || localX >= 16 || localZ < 0 || localZ >= 16) {
            return;
        }
        MinerFillMask current = chunk.getData(ModAttachments.MINER_FILL_MASK.get());
        // The attached mask is copied rather than edited in place; an empty one is replaced by a
        // fresh mask.
        MinerFillMask mask = current.isEmpty()
                ? new MinerFillMask(0, -1, new BitSet())
                : current.copy();
        mask.mark(localX, localZ, minedPos.getY());
        chunk.setData(ModAttachments.MINER_FILL_MASK.get(), mask);
        chunk.setUnsaved(true);
    }

    public static void recordSurfaceSample(ServerLevel level, BlockPos dockPos, BlockPos minedPos, BlockState state) {
        int expectedBase = MinerSurfaceSnapshot.surfaceBaseY(dockPos.getY());
        // Only blocks from surfaceBaseY of the dock's Y up to one below the dock are sampled.
        if (minedPos.getY() < expectedBase || minedPos.getY() > dockPos.getY() - 1) {
            return;
        }
        // States that materialOf maps to 0 are not recorded.
        if (MinerSurfaceSnapshot.materialOf(state) == 0) {
            return;
        }
        LevelChunk chunk = level.getChunkAt(dockPos);
        int localX = minedPos.getX() - chunk.getPos().getMinBlockX();
        int localZ = minedPos.getZ() - chunk.getPos().getMinBlockZ();
        if (localX < 0 || localX >= 16 || localZ < 0 || localZ >= 16) {
            return;
        }
        MinerSurfaceSnapshot current = chunk.getData(ModAttachments.MINER_SURFACE_SNAPSHOT.get());
        MinerSurfaceSnapshot snap = current.ensureBase(expectedBase).copy();
        snap.record(localX, localZ, minedPos.getY(), state);
        chunk.setData(ModAttachments.MINER_SURFACE_SNAPSHOT.get(), snap);
        chunk.setUnsaved(true);
    }

    /**
     * Finds the Y of the topmost contiguous all-bedrock layer of the 16x16 chunk column
     * containing {@code chunkPos}, scanning upward from the bottom of the world and stopping
     * below {@code chunkPos}'s Y. Returns {@code level.getMinBuildHeight() - 1} if the lowest
     * layer is not full bedrock.
     */
    public static int findBedrockFloorTopY(ServerLevel level, BlockPos chunkPos) {
        LevelChunk chunk = level.getChunkAt(chunkPos);
        int minY = level.getMinBuildHeight();
        int maxY = Math.min(chunkPos.getY(), level.getMaxBuildHeight());
        int floorTop = minY - 1;
        // Each layer check reads up to 256 block states. With the bottom at -64, full layers at
        // -64 and -63 and a gap at -62, the result is -63.
        for (int y = minY; y < maxY; y++) {
            if (!isFullBedrockLayer(level, chunk, y)) {
                break;
            }
            floorTop = y;
        }
        return floorTop;
    }

    public static boolean hasBedrockFloor(ServerLevel level, BlockPos chunkPos) {
        // True when at least the world's bottom layer is full bedrock.
        return findBedrockFloorTopY(level, chunkPos) >= level.getMinBuildHeight();
    }

    /**
     * The layer directly above the topmost contiguous 16x16 all-bedrock floor
     * (see {@link #findBedrockFloorTopY}). Returns {@code level.getMinBuildHeight()}
     * if no full bedrock layer exists.
     */
    public static int fillMinY(ServerLevel level, BlockPos dockPos) {
        return findBedrockFloorTopY(level, dockPos) + 1;
    }

    /**
     * {@link #LAST_DESCENT_OFFSET} blocks above the topmost bedrock floor, clamped so it
     * never goes lower than {@link #fillMinY}.
     */
    public static int lastDescentY(ServerLevel level, BlockPos dockPos) {
        int floorTop = findBedrockFloorTopY(level, dockPos);
        int fillMin = floorTop + 1;
        // A floor top of -64 gives fill min -63 and a result of -59. With no floor, -65 gives
        // max(-64, -60) = -60, and the max only changes the result if the offset is below 1.
        return Math.max(fillMin, floorTop + LAST_DESCENT_OFFSET);
    }

    public static boolean isFullBedrockLayer(ServerLevel level, LevelChunk chunk, int y) {
        // Layers outside the build range count as not bedrock, which also ends the upward scan.
        if (y < level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) {
            return false;
        }
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                cursor.set(minX + x, y, minZ + z);
                if (!level.getBlockState(cursor).is(Blocks.BEDROCK)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void markMined(ServerLevel level, BlockPos dockPos, int maxY) {
        int floorTop = findBedrockFloorTopY(level, dockPos);
        // Unlike fillMinY, the stored minY is the floor's top bedrock layer itself, or the world
        // bottom when there is no floor.
        int minY = floorTop >= level.getMinBuildHeight() ? floorTop : level.getMinBuildHeight();
        MinedChunkData existing = get(level, dockPos);
        // An already mined chunk keeps its original bedrock x/z and only widens its Y range. A new
        // record takes its x/z from the dock position.
        if (existing.mined()) {
            set(level, dockPos, new MinedChunkData(true,
                    Math.min(existing.minY(), minY),
                    Math.max(existing.maxY(), maxY),
                    existing.bedrockX(),
                    existing.bedrockZ()));
        } else {
            set(level, dockPos, new MinedChunkData(true, minY, maxY, dockPos.getX(), dockPos.getZ()));
        }
    }
}
