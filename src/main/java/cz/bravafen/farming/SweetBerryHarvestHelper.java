/*
 * Recognises sweet berry bushes and treats one as ripe at age 2 or 3. Picking a ripe bush on the
 * server sets it back to age 1 and returns one berry stack.
 */
package cz.bravafen.farming;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Sweet berry bushes are picked at stages 2–3 and reset to stage 1. */
public final class SweetBerryHarvestHelper {
    private SweetBerryHarvestHelper() {}

    public static boolean isSweetBerryBush(BlockState state) {
        return state.is(Blocks.SWEET_BERRY_BUSH);
    }

    public static boolean isHarvestable(BlockState state) {
        if (!isSweetBerryBush(state)) return false;
        return state.getValue(BlockStateProperties.AGE_3) >= 2;
    }

    public static List<ItemStack> harvest(ServerLevel level, BlockPos pos, BlockState state) {
        // Non-bush or unripe states return an empty list and leave the world unchanged.
        if (!isHarvestable(state)) return List.of();

        int age = state.getValue(BlockStateProperties.AGE_3);
        // Age 3 gives 2 or 3 berries and age 2 gives 1 or 2, because nextInt(2) adds 0 or 1.
        int count = age >= 3 ? 2 + level.random.nextInt(2) : 1 + level.random.nextInt(2);

        // The bush is set to age 1 rather than removed. setBlockAndUpdate also notifies neighbours
        // and clients.
        level.setBlockAndUpdate(pos, state.setValue(BlockStateProperties.AGE_3, 1));
        return List.of(new ItemStack(Items.SWEET_BERRIES, count));
    }
}
