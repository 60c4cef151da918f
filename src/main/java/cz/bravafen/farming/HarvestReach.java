/*
 * Decides how far a worker may be from a block it wants to harvest or use, based on the kind of
 * block. Blocks fall into four kinds: storage (chests, barrels, the mod's trough and storage
 * module, and most Functional Storage blocks), tree blocks, tall solid crops (cactus and stem
 * fruits), and everything else. When an action state is given and is not air, it replaces the
 * target state for this sorting. Trees use an asymmetric box test. Other kinds compare the squared
 * distance to the block's nearest point against the squared reach.
 */
package cz.bravafen.farming;

import cz.bravafen.registry.ModBlocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Context-aware reach for harvesting crops and mineable blocks. */
public final class HarvestReach {
    /**
     * Default reach in blocks for anything that is not storage, a tree block or a tall solid crop.
     */
    private static final double CROP_REACH = 5.0;
    private static final double TALL_SOLID_REACH = 8.0;

    private static final double STORAGE_REACH = 4.0;
    /** Trees need a wider reach than ordinary crops. */
    private static final double TREE_HORIZONTAL_REACH = 8.0;
    private static final double TREE_VERTICAL_REACH_ABOVE = 32.0;
    private static final double TREE_VERTICAL_REACH_BELOW = 4.0;

    private static final String FUNCTIONAL_STORAGE_MOD_ID = "functionalstorage";

    private HarvestReach() {
    }

    public static double getReach(BlockState targetState) {
        return getReach(targetState, null);
    }

    public static double getReach(BlockState targetState, @Nullable BlockState actionState) {
        BlockState state = resolveReachState(targetState, actionState);
        // Storage is tested first, so a block that is both storage and a tree block or cactus gets
        // the storage reach.
        if (isStorageModuleBlock(state)) {
            return STORAGE_REACH;
        }
        if (isTreeBlock(state)) {
            // This reduces to 32, the reach above. canReachBlock never uses this value for tree
            // blocks and applies canReachTreeBlock instead.
            return Math.max(TREE_HORIZONTAL_REACH, TREE_VERTICAL_REACH_ABOVE);
        }
        if (state.is(Blocks.CACTUS) || StemCropHelper.isStemFruit(state)) {
            return TALL_SOLID_REACH;
        }
        return CROP_REACH;
    }

    /**
     * Uses the action state when one is given and not air, otherwise the target state.
     */
    private static BlockState resolveReachState(BlockState targetState, @Nullable BlockState actionState) {
        if (actionState != null && !actionState.isAir()) {
            return actionState;
        }
        return targetState;
    }

    public static boolean needsSolidBlockReach(BlockState targetState) {
        return needsAdjacentApproachStands(targetState);
    }

    /**
     * Blocks that need an adjacent stand position to be harvested: storage
     * blocks, cacti, stem fruits and tree blocks.
     */
    public static boolean needsAdjacentApproachStands(BlockState state) {
        if (isStorageModuleBlock(state)) {
            return true;
        }
        return state.is(Blocks.CACTUS)
                || StemCropHelper.isStemFruit(state)
                || isTreeBlock(state);
    }

    public static double getTreeHorizontalReach() {
        return TREE_HORIZONTAL_REACH;
    }

    public static boolean isTreeBlock(BlockState state) {
        return state.is(BlockTags.LOGS)
                || state.is(BlockTags.LEAVES)
                || PamHc2TreesFruitDropHelper.isPamFruitBlock(state);
    }

    /**
     * Asymmetric tree reach measured to the nearest point of the 1×1×1 block:
     * the horizontal distance must be within {@link #TREE_HORIZONTAL_REACH},
     * and the block may lie up to {@link #TREE_VERTICAL_REACH_ABOVE} above and
     * {@link #TREE_VERTICAL_REACH_BELOW} below the entity.
     */
    public static boolean canReachTreeBlock(Vec3 entityPos, BlockPos targetPos) {
        // Clamping each coordinate to the block's span gives the point of the block nearest the
        // entity. Example: an entity at (0.5, 64, 0.5) and a block at (8, 90, 0) give the nearest
        // point (8, 90, 0.5). The horizontal distance squared is 7.5² = 56.25, within 64, and the
        // vertical delta of 26 is within 32, so the block is reachable. A block at y 59 gives a
        // nearest y of 60 and a delta of -4, which is still allowed.
        double nearestX = clamp(entityPos.x, targetPos.getX(), targetPos.getX() + 1.0);
        double nearestY = clamp(entityPos.y, targetPos.getY(), targetPos.getY() + 1.0);
        double nearestZ = clamp(entityPos.z, targetPos.getZ(), targetPos.getZ() + 1.0);
        double horizontalDistanceSq =
                (entityPos.x - nearestX) * (entityPos.x - nearestX)
                        + (entityPos.z - nearestZ) * (entityPos.z - nearestZ);
        if (horizontalDistanceSq > TREE_HORIZONTAL_REACH * TREE_HORIZONTAL_REACH) {
            return false;
        }
        double verticalDelta = nearestY - entityPos.y;
        return verticalDelta <= TREE_VERTICAL_REACH_ABOVE
                && verticalDelta >= -TREE_VERTICAL_REACH_BELOW;
    }

    public static boolean isStorageModuleBlock(BlockState state) {
        return isStorageModuleBlock(state.getBlock());
    }

    public static boolean isStorageModuleBlock(Block block) {
        if (block instanceof ChestBlock || block instanceof BarrelBlock) {
            return true;
        }
        if (block == ModBlocks.FEEDING_TROUGH.get()) {
            return true;
        }
        if (block == ModBlocks.STORAGE_MODULE.get()) {
            return true;
        }
        return isFunctionalStorageDrawerBlock(block);
    }

    public static boolean isFunctionalStorageDrawerBlock(Block block) {
        // Matches on the registry namespace, then excludes paths containing fluid or controller
        // and the exact paths ender_drawer and armory_cabinet. Every other block in that namespace
        // counts as storage.
        ResourceLocation id = block.builtInRegistryHolder().key().location();
        if (!FUNCTIONAL_STORAGE_MOD_ID.equals(id.getNamespace())) {
            return false;
        }
        String path = id.getPath();
        if (path.contains("fluid")
                || path.contains("controller")
                || path.equals("ender_drawer")
                || path.equals("armory_cabinet")) {
            return false;
        }
        return true;
    }

    /**
     * Squared distance from a point to the nearest point on a block's full
     * 1×1×1 bounding box.
     */
    public static double distanceSqToBlock(Vec3 point, BlockPos blockPos) {
        // A point inside the block clamps to itself and gives 0. The point (0.5, 0.5, 3.0) against
        // block (0, 0, 0) clamps to (0.5, 0.5, 1.0), which gives 4.
        double nearestX = clamp(point.x, blockPos.getX(), blockPos.getX() + 1.0);
        double nearestY = clamp(point.y, blockPos.getY(), blockPos.getY() + 1.0);
        double nearestZ = clamp(point.z, blockPos.getZ(), blockPos.getZ() + 1.0);
        return point.distanceToSqr(nearestX, nearestY, nearestZ);
    }

    public static boolean canReachBlock(Vec3 entityPos, BlockPos targetPos, BlockState targetState) {
        // Overloads without a storage reach use STORAGE_REACH, the same value getReach gives
        // storage blocks.
        return canReachBlock(entityPos, targetPos, targetState, null, STORAGE_REACH);
    }

    public static boolean canReachBlock(
            Vec3 entityPos,
            BlockPos targetPos,
            BlockState targetState,
            @Nullable BlockState actionState
    ) {
        return canReachBlock(entityPos, targetPos, targetState, actionState, STORAGE_REACH);
    }

    public static boolean canReachBlock(
            Vec3 entityPos,
            BlockPos targetPos,
            BlockState targetState,
            @Nullable BlockState actionState,
            double storageReach
    ) {
        // Tree blocks are checked first and return through the asymmetric test. Storage uses the
        // caller's storageReach in place of STORAGE_REACH, and other blocks use getReach on the
        // same pair of states. The test is squared: with a crop reach of 5, a squared distance of
        // 25 passes and 25.01 fails.
        BlockState state = resolveReachState(targetState, actionState);
        if (isTreeBlock(state)) {
            return canReachTreeBlock(entityPos, targetPos);
        }
        double reach = isStorageModuleBlock(state)
                ? storageReach
                : getReach(targetState, actionState);
        return distanceSqToBlock(entityPos, targetPos) <= reach * reach;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
