/*
 * Recognises Immersive Engineering hemp by its registry id and harvests it as one two-block plant.
 * Any part of the plant is first mapped to its lower half, which decides whether the plant is
 * mature. harvest gathers all drops of the lower half but only the fiber from the upper half. It
 * then removes the upper half, replants the lower half at age 0, and returns the merged drops
 * without empty stacks.
 */
package cz.bravafen.farming;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class IeHempHarvestHelper {
    private static final ResourceLocation HEMP_BLOCK_ID =
            ResourceLocation.fromNamespaceAndPath("immersiveengineering", "hemp");
    private static final ResourceLocation HEMP_FIBER_ID =
            ResourceLocation.fromNamespaceAndPath("immersiveengineering", "hemp_fiber");

    private IeHempHarvestHelper() {
    }

    public static boolean isHemp(Block block) {
        // Matches by registry id, so no class of the other mod is referenced.
        return HEMP_BLOCK_ID.equals(BuiltInRegistries.BLOCK.getKey(block));
    }

    public static boolean isHemp(BlockState state) {
        return isHemp(state.getBlock());
    }

    public static BlockPos getLowerPos(BlockGetter level, BlockPos pos, BlockState state) {
        // Only a state explicitly marked UPPER moves down one block; states without the half
        // property are taken as lower.
        if (isUpperHalf(state)) {
            return pos.below();
        }
        return pos;
    }

    public static boolean isHarvestable(BlockGetter level, BlockPos pos, BlockState state) {
        if (!isHemp(state)) {
            return false;
        }

        BlockPos lower = getLowerPos(level, pos, state);
        BlockState lowerState = level.getBlockState(lower);
        // The resolved position must also hold hemp in its lower half, so an upper half with
        // something else below it is rejected.
        if (!isHemp(lowerState) || !isLowerHalf(lowerState)) {
            return false;
        }
        return CropUtils.isMature(lowerState);
    }

    public static List<ItemStack> harvest(ServerLevel level, BlockPos pos, BlockState state) {
        if (!isHarvestable(level, pos, state)) {
            return List.of();
        }

        BlockPos lower = getLowerPos(level, pos, state);
        BlockState lowerState = level.getBlockState(lower);
        // Drops are computed before any block changes, with no entity and an empty tool, while the
        // lower half still has its grown state.
        List<ItemStack> drops = new ArrayList<>(
                Block.getDrops(lowerState, level, lower, level.getBlockEntity(lower), null, ItemStack.EMPTY));

        // Only the fiber drops of the upper half are kept.
        BlockPos upper = lower.above();
        BlockState upperState = level.getBlockState(upper);
        // From the upper half only fiber is kept. The block is then cleared with UPDATE_ALL, which
        // sends a block update and syncs to clients.
        if (isUpperHalf(upperState) && isHemp(upperState)) {
            appendUpperFiberDrops(drops, level, upper, upperState);
            level.setBlock(upper, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }

        // Runs after the upper half is cleared. The replanted state is age 0 for crop blocks and
        // is forced to the lower half.
        level.setBlockAndUpdate(lower, getReplantedState(lowerState));
        // Removes any empty stacks, so every returned stack holds items.
        drops.removeIf(ItemStack::isEmpty);
        return drops;
    }

    private static void appendUpperFiberDrops(
            List<ItemStack> drops, ServerLevel level, BlockPos upper, BlockState upperState) {
        Item fiberItem = BuiltInRegistries.ITEM.get(HEMP_FIBER_ID);
        // Nothing is appended when the registry gives null for the fiber id.
        if (fiberItem == null) {
            return;
        }

        for (ItemStack stack : Block.getDrops(upperState, level, upper, level.getBlockEntity(upper), null,
                ItemStack.EMPTY)) {
            if (stack.is(fiberItem)) {
                mergeStack(drops, stack);
            }
        }
    }

    private static BlockState getReplantedState(BlockState lowerState) {
        Block block = lowerState.getBlock();
        BlockState replanted = block.defaultBlockState();
        if (block instanceof CropBlock crop) {
            replanted = crop.getStateForAge(0);
        }
        if (replanted.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            replanted = replanted.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER);
        }
        return replanted;
    }

    private static boolean isLowerHalf(BlockState state) {
        // A state without the half property counts as lower, so single-block hemp states pass the
        // check in isHarvestable.
        return !state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                || state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER;
    }

    private static boolean isUpperHalf(BlockState state) {
        return state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER;
    }

    private static void mergeStack(List<ItemStack> drops, ItemStack toAdd) {
        for (ItemStack existing : drops) {
            // Fiber is added to the first drop with the same item and components. Otherwise a copy
            // is appended, so the list does not share the stack returned by getDrops.
            if (ItemStack.isSameItemSameComponents(existing, toAdd)) {
                existing.grow(toAdd.getCount());
                return;
            }
        }
        drops.add(toAdd.copy());
    }
}
