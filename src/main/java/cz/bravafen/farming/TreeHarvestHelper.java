package cz.bravafen.farming;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** What a lumberjack chops: logs, leaves and pamhc2trees fruit blocks. */
public final class TreeHarvestHelper {
    private TreeHarvestHelper() {}

    public static boolean isLeaves(BlockState state) {
        return state.is(BlockTags.LEAVES);
    }

    public static boolean isChoppableForLumberjack(BlockState state) {
        return state.is(BlockTags.LOGS) || isLeaves(state) || PamHc2TreesFruitDropHelper.isPamFruitBlock(state);
    }

    /**
     * Fruit blocks yield their mapped item. Logs and leaves yield their drops as if broken with no
     * tool, computed while the block still exists; the block is removed without dropping items.
     */
    public static List<ItemStack> chopForLumberjack(ServerLevel level, BlockPos pos, BlockState state) {
        if (PamHc2TreesFruitDropHelper.isPamFruitBlock(state)) {
            return PamHc2TreesFruitDropHelper.chop(level, pos, state);
        }
        List<ItemStack> drops = new ArrayList<>(Block.getDrops(state, level, pos, level.getBlockEntity(pos), null, ItemStack.EMPTY));
        level.destroyBlock(pos, false);
        drops.removeIf(ItemStack::isEmpty);
        return drops;
    }
}
