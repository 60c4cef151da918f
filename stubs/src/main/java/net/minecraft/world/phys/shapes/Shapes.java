// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

/**
 * Unlike Minecraft, box accepts min above max, as AABB sorts each pair, and or keeps every box
 * unmerged, overlaps included.
 */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    private Shapes() {
    }

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) { return create(new AABB(x1, y1, z1, x2, y2, z2)); }
    public static VoxelShape create(AABB box) { return new VoxelShape(List.of(box)); }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> all = new ArrayList<>(first.toAabbs());
        for (VoxelShape s : others) all.addAll(s.toAabbs());
        return new VoxelShape(all);
    }

    /** Boxes are kept as a list: OR and FIRST/SECOND are exact; any other operation keeps the union. */
    public static VoxelShape join(VoxelShape first, VoxelShape second, BooleanOp op) {
        if (op == BooleanOp.FIRST || op == BooleanOp.ONLY_FIRST) return first;
        if (op == BooleanOp.SECOND || op == BooleanOp.ONLY_SECOND) return second;
        if (op == BooleanOp.FALSE) return EMPTY;
        return or(first, second);
    }
}
