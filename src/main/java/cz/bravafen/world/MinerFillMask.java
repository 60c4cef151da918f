/*
 * Records which block positions inside one 16-wide chunk column have been marked, as one bit per
 * position in a BitSet whose vertical band starts at minY and grows to fit each newly marked Y.
 * Positions map to bits layer by layer, so mark first calls ensureY to widen the band, shifting
 * existing bits when it grows downward, and then sets the bit. Reads go through isMarked, either
 * with local coordinates or with a chunk origin and a world position. CODEC stores the band bounds
 * and the bits as a list of longs.
 */
package cz.bravafen.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Bitpacked mask of positions marked by a miner's fill.
 * <p>
 * Coverage is {@code Y × 16 × 16} relative to a chunk origin. The Y range grows downward or
 * upward when a position outside the current range is marked.
 */
public final class MinerFillMask {
    public static final int WIDTH = 16;

    /**
     * A band with maxY below minY means nothing has been marked yet; ensureY and isEmpty both test
     * for this.
     */
    public static final MinerFillMask EMPTY = new MinerFillMask(0, -1, new BitSet());

    public static final Codec<MinerFillMask> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("minY").forGetter(MinerFillMask::minY),
            Codec.INT.fieldOf("maxY").forGetter(MinerFillMask::maxY),
            Codec.LONG.listOf().fieldOf("bits").forGetter(MinerFillMask::toLongList)
    ).apply(instance, MinerFillMask::fromCodec));

    private int minY;
    private int maxY;
    private BitSet bits;

    public MinerFillMask(int minY, int maxY, BitSet bits) {
        this.minY = minY;
        this.maxY = maxY;
        this.bits = bits;
    }

    /**
     * A null or empty list yields an empty BitSet, so a saved mask with no bits loads as empty.
     */
    private static MinerFillMask fromCodec(int minY, int maxY, List<Long> longs) {
        BitSet bits = new BitSet();
        if (longs != null && !longs.isEmpty()) {
            long[] arr = new long[longs.size()];
            for (int i = 0; i < longs.size(); i++) {
                arr[i] = longs.get(i);
            }
            bits = BitSet.valueOf(arr);
        }
        return new MinerFillMask(minY, maxY, bits);
    }

    private List<Long> toLongList() {
        long[] arr = bits.toLongArray();
        List<Long> out = new ArrayList<>(arr.length);
        for (long v : arr) {
            out.add(v);
        }
        return out;
    }

    public int minY() {
        return minY;
    }

    public int maxY() {
        return maxY;
    }

    public boolean isEmpty() {
        return maxY < minY || bits.isEmpty();
    }

    public MinerFillMask copy() {
        return new MinerFillMask(minY, maxY, (BitSet) bits.clone());
    }

    /**
     * Each Y layer takes 256 bits, then Z rows of 16, then X; with minY 60, y 62, localZ 3 and
     * localX 5 the index is 2 * 256 + 48 + 5 = 565.
     */
    private int index(int localX, int localZ, int y) {
        return (y - minY) * WIDTH * WIDTH + localZ * WIDTH + localX;
    }

    /**
     * Must run before index is used for a new Y, because the index is relative to minY.
     */
    private void ensureY(int y) {
        if (maxY < minY) {
            minY = y;
            maxY = y;
            bits = new BitSet(WIDTH * WIDTH);
            return;
        }
        if (y < minY) {
            // Lowering minY moves every layer up in the index, so each set bit is shifted by 256
            // per added layer; with minY 64 and y 62 the shift is 512, and without it old marks
            // would be read two layers too low.
            int shift = (minY - y) * WIDTH * WIDTH;
            BitSet shifted = new BitSet(bits.length() + shift);
            for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
                shifted.set(i + shift);
            }
            bits = shifted;
            minY = y;
        } else if (y > maxY) {
            // Raising maxY needs no copy because the BitSet grows on its own when higher indices
            // are set.
            maxY = y;
        }
    }

    public void mark(int localX, int localZ, int y) {
        // Coordinates outside 0 to 15 are ignored, so they never widen the band.
        if (localX < 0 || localX >= WIDTH || localZ < 0 || localZ >= WIDTH) {
            return;
        }
        ensureY(y);
        bits.set(index(localX, localZ, y));
    }

    public boolean isMarked(int localX, int localZ, int y) {
        if (isEmpty() || y < minY || y > maxY) {
            return false;
        }
        if (localX < 0 || localX >= WIDTH || localZ < 0 || localZ >= WIDTH) {
            return false;
        }
        return bits.get(index(localX, localZ, y));
    }

    /**
     * Only X and Z are made local; Y is passed as the absolute world height, matching how marks
     * are stored.
     */
    public boolean isMarked(BlockPos chunkOrigin, BlockPos worldPos) {
        int lx = worldPos.getX() - chunkOrigin.getX();
        int lz = worldPos.getZ() - chunkOrigin.getZ();
        return isMarked(lx, lz, worldPos.getY());
    }
}
