// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    /**
     * Always plains in this stub; Minecraft returns the biome generated at that position.
     */
    default Holder<Biome> getBiome(BlockPos pos) { return Biomes.holder(Biomes.PLAINS); }
    default DimensionType dimensionType() { return DimensionType.OVERWORLD; }
    default int getSkyDarken() { return 0; }
    default boolean canSeeSky(BlockPos pos) { return dimensionType().hasSkyLight() && pos.getY() + (getBlockState(pos).canOcclude() ? 0 : 1) >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()); }
    default int getMaxLocalRawBrightness(BlockPos pos) { return Math.max(canSeeSky(pos) ? 15 - getSkyDarken() : 0, getRawBlockLight(pos)); }
    /**
     * Only the block's own emission here; Minecraft reads propagated block light from the light
     * engine.
     */
    default int getRawBlockLight(BlockPos pos) { return getLightEmission(pos); }
    default int getRawBrightness(BlockPos pos, int skyDarken) { return Math.max(canSeeSky(pos) ? 15 - skyDarken : 0, getRawBlockLight(pos)); }

    /** One above the highest block in the column that the heightmap type counts, or the bottom of the level. */
    default int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            pos.set(x, y, z);
            if (type.isOpaque().test(getBlockState(pos))) return y + 1;
        }
        return getMinBuildHeight();
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }
    default boolean hasChunkAt(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    default boolean hasChunk(int chunkX, int chunkZ) { return true; }
    @Deprecated default boolean hasChunksAt(BlockPos from, BlockPos to) { return true; }
}
