/*
 * An immutable per-chunk record of a mined column: whether it was mined, the Y range covered and
 * the x/z of its bedrock reference. CODEC serializes it, and bedrockX and bedrockZ decode as 0
 * when missing.
 */
package cz.bravafen.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;

public record MinedChunkData(boolean mined, int minY, int maxY, int bedrockX, int bedrockZ) {
    public static final MinedChunkData EMPTY = new MinedChunkData(false, 0, 0, 0, 0);

    public static final Codec<MinedChunkData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.fieldOf("mined").forGetter(MinedChunkData::mined),
            Codec.INT.fieldOf("minY").forGetter(MinedChunkData::minY),
            Codec.INT.fieldOf("maxY").forGetter(MinedChunkData::maxY),
            Codec.INT.optionalFieldOf("bedrockX", 0).forGetter(MinedChunkData::bedrockX),
            Codec.INT.optionalFieldOf("bedrockZ", 0).forGetter(MinedChunkData::bedrockZ)
    ).apply(instance, MinedChunkData::new));

    public BlockPos bedrockPos() {
        // The bedrock reference takes minY as its Y.
        return new BlockPos(bedrockX, minY, bedrockZ);
    }

    public MinedChunkData withMaxY(int newMaxY) {
        // Always sets mined and only raises maxY. For example, maxY 40 with newMaxY 30 stays 40.
        return new MinedChunkData(true, minY, Math.max(maxY, newMaxY), bedrockX, bedrockZ);
    }

    public static MinedChunkData of(BlockPos bedrock, int maxY) {
        return new MinedChunkData(true, bedrock.getY(), maxY, bedrock.getX(), bedrock.getZ());
    }
}
