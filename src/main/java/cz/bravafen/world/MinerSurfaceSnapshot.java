/*
 * Holds a four-layer, 16 by 16 snapshot of surface materials as one byte code per block, so a
 * column's ground can be recorded and later rebuilt. Blocks are reduced to a small set of material
 * codes by materialOf, and stateOf turns a code back into one representative block state, so
 * variants collapse on restore. record, highestSolidY and restoreState all check the local X and Z
 * and the layer band from baseY to maxY before touching the array, which is laid out layer by
 * layer like index. The band is placed by surfaceBaseY relative to a dock height, and ensureBase
 * swaps in an empty snapshot when that height changes.
 */
package cz.bravafen.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Compact surface material snapshot for a 16×16 chunk area, one byte per block.
 * <p>
 * Covers {@link #LAYERS} layers starting at {@link #baseY}.
 */
public final class MinerSurfaceSnapshot {
    public static final int LAYERS = 4;
    public static final int WIDTH = 16;
    public static final int SIZE = LAYERS * WIDTH * WIDTH;

    /** No recorded material. */
    public static final byte NONE = 0;
    public static final byte STONE = 1;
    public static final byte DIRT = 2;
    public static final byte GRASS = 3;
    public static final byte SAND = 4;
    public static final byte GRAVEL = 5;
    public static final byte SANDSTONE = 6;
    public static final byte TERRACOTTA = 7;
    public static final byte NETHERRACK = 8;
    public static final byte SOUL_SAND = 9;
    public static final byte SOUL_SOIL = 10;
    public static final byte CRIMSON_NYLIUM = 11;
    public static final byte WARPED_NYLIUM = 12;

    /**
     * Returned by highestSolidY when a column has no recorded material, since no real layer can
     * equal Integer.MIN_VALUE.
     */
    public static final int NO_SOLID = Integer.MIN_VALUE;

    public static final MinerSurfaceSnapshot EMPTY = new MinerSurfaceSnapshot(0, new byte[SIZE]);

    /**
     * Materials are saved as a list of single bytes, and loading pads or cuts that list to SIZE
     * through toByteArray.
     */
    public static final Codec<MinerSurfaceSnapshot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("baseY").forGetter(MinerSurfaceSnapshot::baseY),
            Codec.BYTE.listOf().fieldOf("materials").forGetter(s -> toByteList(s.materials))
    ).apply(instance, (baseY, list) -> new MinerSurfaceSnapshot(baseY, toByteArray(list))));

    private final int baseY;
    private final byte[] materials;

    public MinerSurfaceSnapshot(int baseY, byte[] materials) {
        this.baseY = baseY;
        // An array of exactly SIZE is kept as given, not copied; any other length is padded with
        // NONE or truncated to SIZE.
        this.materials = materials.length == SIZE ? materials : java.util.Arrays.copyOf(materials, SIZE);
    }

    private static byte[] toByteArray(List<Byte> list) {
        byte[] out = new byte[SIZE];
        // A shorter list leaves the remaining slots at 0, which is NONE.
        int n = Math.min(SIZE, list.size());
        for (int i = 0; i < n; i++) {
            out[i] = list.get(i);
        }
        return out;
    }

    private static List<Byte> toByteList(byte[] array) {
        Byte[] boxed = new Byte[array.length];
        for (int i = 0; i < array.length; i++) {
            boxed[i] = array[i];
        }
        return java.util.Arrays.asList(boxed);
    }

    public int baseY() {
        return baseY;
    }

    /**
     * Returns the backing array itself, so writes to it change this snapshot.
     */
    public byte[] materials() {
        return materials;
    }

    public int maxY() {
        return baseY + LAYERS - 1;
    }

    public boolean covers(int y) {
        return y >= baseY && y <= maxY();
    }

    /**
     * Puts the band in the four layers directly below the dock: dockY 70 gives baseY 66 and maxY
     * 69.
     */
    public static int surfaceBaseY(int dockY) {
        return dockY - LAYERS;
    }

    public static int index(int localX, int localZ, int layer) {
        // Same layout as the fill mask: layer 2, localZ 3, localX 5 gives 2 * 256 + 48 + 5 = 565.
        return layer * WIDTH * WIDTH + localZ * WIDTH + localX;
    }

    /**
     * Several blocks share one code, for example deepslate, tuff and granite all become STONE;
     * anything unmatched returns NONE.
     */
    public static byte materialOf(BlockState state) {
        Block block = state.getBlock();
        if (block == Blocks.STONE || block == Blocks.DEEPSLATE || block == Blocks.ANDESITE
                || block == Blocks.DIORITE || block == Blocks.GRANITE || block == Blocks.TUFF
                || block == Blocks.CALCITE) {
            return STONE;
        }
        if (block == Blocks.DIRT || block == Blocks.COARSE_DIRT || block == Blocks.ROOTED_DIRT
                || block == Blocks.MUD || block == Blocks.FARMLAND || block == Blocks.DIRT_PATH) {
            return DIRT;
        }
        if (block == Blocks.GRASS_BLOCK || block == Blocks.MYCELIUM || block == Blocks.PODZOL) {
            return GRASS;
        }
        if (block == Blocks.SAND || block == Blocks.RED_SAND || block == Blocks.SUSPICIOUS_SAND) {
            return SAND;
        }
        if (block == Blocks.GRAVEL || block == Blocks.SUSPICIOUS_GRAVEL) {
            return GRAVEL;
        }
        if (block == Blocks.SANDSTONE || block == Blocks.RED_SANDSTONE
                || block == Blocks.SMOOTH_SANDSTONE || block == Blocks.SMOOTH_RED_SANDSTONE
                || block == Blocks.CUT_SANDSTONE || block == Blocks.CUT_RED_SANDSTONE
                || block == Blocks.CHISELED_SANDSTONE || block == Blocks.CHISELED_RED_SANDSTONE) {
            return SANDSTONE;
        }
        // The tag check catches the coloured terracotta blocks as well as plain terracotta.
        if (state.is(BlockTags.TERRACOTTA) || block == Blocks.TERRACOTTA) {
            return TERRACOTTA;
        }
        if (block == Blocks.NETHERRACK) {
            return NETHERRACK;
        }
        if (block == Blocks.SOUL_SAND) {
            return SOUL_SAND;
        }
        if (block == Blocks.SOUL_SOIL) {
            return SOUL_SOIL;
        }
        if (block == Blocks.CRIMSON_NYLIUM) {
            return CRIMSON_NYLIUM;
        }
        if (block == Blocks.WARPED_NYLIUM) {
            return WARPED_NYLIUM;
        }
        return NONE;
    }

    @Nullable
    public static BlockState stateOf(byte material) {
        // Each code restores to one chosen block, so a recorded deepslate comes back as stone and
        // red sand as sand; NONE and unknown codes give null.
        return switch (material) {
            case STONE -> Blocks.STONE.defaultBlockState();
            case DIRT -> Blocks.DIRT.defaultBlockState();
            case GRASS -> Blocks.GRASS_BLOCK.defaultBlockState();
            case SAND -> Blocks.SAND.defaultBlockState();
            case GRAVEL -> Blocks.GRAVEL.defaultBlockState();
            case SANDSTONE -> Blocks.SANDSTONE.defaultBlockState();
            case TERRACOTTA -> Blocks.TERRACOTTA.defaultBlockState();
            case NETHERRACK -> Blocks.NETHERRACK.defaultBlockState();
            case SOUL_SAND -> Blocks.SOUL_SAND.defaultBlockState();
            case SOUL_SOIL -> Blocks.SOUL_SOIL.defaultBlockState();
            case CRIMSON_NYLIUM -> Blocks.CRIMSON_NYLIUM.defaultBlockState();
            case WARPED_NYLIUM -> Blocks.WARPED_NYLIUM.defaultBlockState();
            default -> null;
        };
    }

    public MinerSurfaceSnapshot copy() {
        return new MinerSurfaceSnapshot(baseY, java.util.Arrays.copyOf(materials, SIZE));
    }

    /**
     * Returns this snapshot if its base already is {@code expectedBaseY}, otherwise a fresh empty
     * snapshot for that base.
     */
    public MinerSurfaceSnapshot ensureBase(int expectedBaseY) {
        // Callers must use the returned value, since a changed base produces a new object and
        // leaves this one untouched.
        if (baseY == expectedBaseY) {
            return this;
        }
        return new MinerSurfaceSnapshot(expectedBaseY, new byte[SIZE]);
    }

    /**
     * Records one position's material, but only if Y is inside this snapshot's layer band and the
     * material is recognized.
     */
    public void record(int localX, int localZ, int y, BlockState state) {
        if (!covers(y) || localX < 0 || localX >= WIDTH || localZ < 0 || localZ >= WIDTH) {
            return;
        }
        // An unrecognized block does not clear the slot, so whatever was recorded there earlier
        // stays.
        byte material = materialOf(state);
        if (material == NONE) {
            return;
        }
        int layer = y - baseY;
        materials[index(localX, localZ, layer)] = material;
    }

    /**
     * Returns the highest Y in the column with a recorded material, or {@link #NO_SOLID} if none.
     */
    public int highestSolidY(int localX, int localZ) {
        if (localX < 0 || localX >= WIDTH || localZ < 0 || localZ >= WIDTH) {
            return NO_SOLID;
        }
        // Scans from the top layer down and stops at the first recorded material; with baseY 66
        // and only layer 2 set the result is 68.
        for (int layer = LAYERS - 1; layer >= 0; layer--) {
            if (materials[index(localX, localZ, layer)] != NONE) {
                return baseY + layer;
            }
        }
        return NO_SOLID;
    }

    /**
     * Restores a captured layer. Returns {@code null} for positions outside the snapshot, unknown
     * ids, or {@link #NONE}.
     */
    @Nullable
    public BlockState restoreState(int localX, int localZ, int y) {
        // Y is converted to a layer only after covers confirms it lies in the band, so the array
        // index stays in range.
        if (!covers(y) || localX < 0 || localX >= WIDTH || localZ < 0 || localZ >= WIDTH) {
            return null;
        }
        int layer = y - baseY;
        return stateOf(materials[index(localX, localZ, layer)]);
    }

    public boolean isEmpty() {
        // Checks every slot, so a snapshot is empty only when no material has been recorded at
        // all.
        for (byte material : materials) {
            if (material != NONE) {
                return false;
            }
        }
        return true;
    }
}
