/*
 * Picks the block positions a mining drill breaks. collectPositions builds a box of layers on the
 * clicked face, each layer one block further from the face. collectVeinPositions flood-fills
 * face-adjacent ore of the origin's family, starting from the origin. The remaining methods are
 * checks: whether a state is ore, whether two ores share a family, and whether a state can be
 * broken. Every member is static and keeps no state between calls.
 */
package cz.bravafen.item;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

/** Selects which blocks a mining drill breaks for the current {@link MiningDrillMode}. */
public final class MiningDrillAoe {

    /** Maximum connected ore blocks collected for {@link MiningDrillMode#ORE_VEIN}. */
    public static final int MAX_VEIN_SIZE = 64;

    private MiningDrillAoe() {}

    /** Positions for the selected area, always including {@code origin} (the targeted block). */
    public static List<BlockPos> collectPositions(BlockPos origin, Direction face, MiningDrillMode mode) {
        List<BlockPos> positions = new ArrayList<>();
        // The radius comes from the mode size. For example, THREE_CUBE has size 3, so the radius
        // is 1, and its depth is 3, which gives three 3x3 layers, or 27 positions.
        int radius = mode.radius();
        int depth = mode.depth();
        Direction.Axis axis = face.getAxis();

        for (int d = 0; d < depth; d++) {
            // The layers step opposite the clicked face, into the block mass. If the top face (UP)
            // was hit, layer d sits d blocks below the origin.
            BlockPos depthOrigin = origin.relative(face.getOpposite(), d);
            for (int u = -radius; u <= radius; u++) {
                for (int v = -radius; v <= radius; v++) {
                    // Positions are added layer by layer, with u in the outer loop and v in the
                    // inner loop, so the origin is the centre entry of layer 0.
                    positions.add(offsetOnFace(depthOrigin, axis, u, v));
                }
            }
        }
        return positions;
    }

    /**
     * Connected ore blocks of the same family.
     * Returns an empty list if the origin block is not tagged as an ore.
     */
    public static List<BlockPos> collectVeinPositions(Level level, BlockPos origin, BlockState originState) {
        List<BlockPos> positions = new ArrayList<>();
        if (!isOre(originState)) {
            return positions;
        }

        // This is a breadth-first search. A position is marked visited as soon as it is examined,
        // so each neighbour is looked at once, ore or not. A position joins the result only when
        // it is polled, and the size check comes before each poll, so the result never exceeds
        // MAX_VEIN_SIZE.
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        queue.add(origin);
        visited.add(origin);

        while (!queue.isEmpty() && positions.size() < MAX_VEIN_SIZE) {
            BlockPos pos = queue.poll();
            positions.add(pos);
            // Only the six face-adjacent neighbours are checked; diagonal ores are not joined to
            // the vein.
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                // Neighbours in unloaded chunks are marked visited and skipped, so getBlockState
                // is only called on loaded positions.
                if (!visited.add(next) || !level.isLoaded(next)) {
                    continue;
                }
                BlockState state = level.getBlockState(next);
                // Each candidate is compared with the origin's state, not with its neighbour, so
                // the family is fixed by the block first targeted.
                if (matchesVeinOre(originState, state)) {
                    queue.add(next);
                }
            }
        }
        return positions;
    }

    /** Whether {@code state} is an ore block for vein mining. */
    public static boolean isOre(BlockState state) {
        return state.is(Tags.Blocks.ORES);
    }

    /** Ore family matching, e.g. {@code coal_ore} and {@code deepslate_coal_ore}. */
    public static boolean matchesVeinOre(BlockState origin, BlockState candidate) {
        if (!isOre(candidate)) {
            return false;
        }
        if (origin.getBlock() == candidate.getBlock()) {
            return true;
        }
        ResourceLocation originId = BuiltInRegistries.BLOCK.getKey(origin.getBlock());
        ResourceLocation candidateId = BuiltInRegistries.BLOCK.getKey(candidate.getBlock());
        // Blocks match by their registry path with a leading "deepslate_" removed, and the
        // namespace is ignored. For example, deepslate_iron_ore becomes iron_ore and matches
        // iron_ore.
        return oreFamilyName(originId.getPath()).equals(oreFamilyName(candidateId.getPath()));
    }

    private static String oreFamilyName(String path) {
        if (path.startsWith("deepslate_")) {
            return path.substring("deepslate_".length());
        }
        return path;
    }

    /**
     * This maps the face-plane coordinates (u, v) onto the two axes at right angles to the face.
     * On an X face, u moves along Z and v along Y; on a Y face, u moves along X and v along Z.
     */
    private static BlockPos offsetOnFace(BlockPos origin, Direction.Axis faceAxis, int u, int v) {
        return switch (faceAxis) {
            case X -> origin.offset(0, v, u);
            case Y -> origin.offset(u, 0, v);
            case Z -> origin.offset(u, v, 0);
        };
    }

    /**
     * This rejects air, liquids and bedrock, and any block whose default destroy time is negative.
     */
    public static boolean isBreakable(BlockState state) {
        if (state.isAir() || state.liquid() || state.is(Blocks.BEDROCK)) {
            return false;
        }
        return state.getBlock().defaultDestroyTime() >= 0.0F;
    }
}
