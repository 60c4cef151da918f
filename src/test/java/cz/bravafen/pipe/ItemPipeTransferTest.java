/*
 * Tests an item pipe beside an active access terminal. Each pipe endpoint is set up through the
 * configurator's endpoint menu: ItemPipeConfigPayload actions cycle its mode, switch it on and
 * cycle its filter mode, and a click puts an item into filter slot 0. The server then ticks long
 * enough for items to move, and the tests check the block inventories and the terminal's stored
 * counts. The first test pulls items out of a furnace into storage and pushes them from storage
 * into a feeding trough. The second moves items between two plain chests through the pipe. Each
 * test removes its terminal in a finally block.
 */
package cz.bravafen.pipe;

import static cz.bravafen.block.BlockTestSupport.activeTerminal;
import static cz.bravafen.block.BlockTestSupport.near;
import static cz.bravafen.block.BlockTestSupport.place;
import static cz.bravafen.block.BlockTestSupport.useItemOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.ElectricFurnaceBlockEntity;
import cz.bravafen.block.entity.FeedingTroughBlockEntity;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.menu.ItemPipeEndpointMenu;
import cz.bravafen.network.payload.ItemPipeConfigPayload;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/**
 * A pipe between the access terminal and machines moves items through its endpoints, configured
 * with the configurator's endpoint menu: extract endpoints pull what the filter lets through, insert
 * endpoints push the filter's items out of the network.
 */
class ItemPipeTransferTest {
    /**
     * Both tests share this x and use z 0 and z 10, so their layouts stay apart.
     */
    private static final int X = 24_000;

    @Test
    void extractEndpointsPullWhatTheFilterAllowsAndInsertEndpointsPushTheFilterItems() {
        // Layout: terminal, then the pipe east of it, the furnace east of the pipe and the trough
        // north of the pipe.
        BlockPos terminalPos = new BlockPos(X, 64, 0);
        BlockPos pipe = terminalPos.east();
        BlockPos furnacePos = pipe.east();
        BlockPos troughPos = pipe.north();
        SlavesExample example = near(terminalPos);
        ServerLevel level = example.server.overworld();
        AccessTerminalBlockEntity terminal = activeTerminal(example, terminalPos);
        // The finally block removes the terminal even when an assertion fails.
        try {
            place(example, furnacePos, ModBlocks.ELECTRIC_FURNACE.get());
            place(example, troughPos, ModBlocks.FEEDING_TROUGH.get());
            place(example, pipe, ModBlocks.ITEM_PIPE.get());
            ElectricFurnaceBlockEntity furnace = (ElectricFurnaceBlockEntity) level.getBlockEntity(furnacePos);
            furnace.setItem(ElectricFurnaceBlockEntity.OUTPUT_SLOT_START, new ItemStack(Items.PRISMARINE_SHARD, 3));
            furnace.setItem(ElectricFurnaceBlockEntity.OUTPUT_SLOT_START + 1, new ItemStack(Items.PRISMARINE_CRYSTALS, 2));
            // Later checks compare stored counts to these starting values rather than to zero.
            long shards = terminal.getStoredCount(new ItemStack(Items.PRISMARINE_SHARD));
            long crystals = terminal.getStoredCount(new ItemStack(Items.PRISMARINE_CRYSTALS));

            // East endpoint: extract, on, allow only shards.
            ItemPipeEndpointMenu menu = openEndpoint(example, pipe, Direction.EAST);
            send(pipe, Direction.EAST, ItemPipeConfigPayload.Action.CYCLE_MODE);
            send(pipe, Direction.EAST, ItemPipeConfigPayload.Action.TOGGLE_IO_ENABLED);
            send(pipe, Direction.EAST, ItemPipeConfigPayload.Action.CYCLE_FILTER_MODE);
            setFilter(example, menu, 0, new ItemStack(Items.PRISMARINE_SHARD));
            // One CYCLE_MODE step from the default insert mode gives EXTRACT, and one
            // CYCLE_FILTER_MODE step gives ALLOW.
            assertEquals(PipeEndpointMode.EXTRACT, menu.getMode());
            assertEquals(PipeFilterMode.ALLOW, menu.getFilterMode());
            example.player.closeContainer();
            example.tick(40);
            assertTrue(furnace.getItem(ElectricFurnaceBlockEntity.OUTPUT_SLOT_START).isEmpty());
            // Crystals aren't in the allow filter, so both stay in the second output slot while
            // all three shards move.
            assertEquals(2, furnace.getItem(ElectricFurnaceBlockEntity.OUTPUT_SLOT_START + 1).getCount());
            assertEquals(shards + 3, terminal.getStoredCount(new ItemStack(Items.PRISMARINE_SHARD)));

            // The same filter in BLOCK mode lets everything else through.
            openEndpoint(example, pipe, Direction.EAST);
            // A second filter-mode step turns ALLOW into BLOCK. The shard filter now blocks only
            // shards, so the crystals can move.
            send(pipe, Direction.EAST, ItemPipeConfigPayload.Action.CYCLE_FILTER_MODE);
            example.player.closeContainer();
            example.tick(40);
            assertTrue(furnace.getItem(ElectricFurnaceBlockEntity.OUTPUT_SLOT_START + 1).isEmpty());
            assertEquals(crystals + 2, terminal.getStoredCount(new ItemStack(Items.PRISMARINE_CRYSTALS)));

            // North endpoint: insert (the default mode), on, with slops in its filter.
            terminal.deposit(new ItemStack(ModItems.SLOPS.get(), 10));
            ItemPipeEndpointMenu insert = openEndpoint(example, pipe, Direction.NORTH);
            // The north endpoint stays in its default insert mode, so it only needs switching on.
            send(pipe, Direction.NORTH, ItemPipeConfigPayload.Action.TOGGLE_IO_ENABLED);
            setFilter(example, insert, 0, new ItemStack(ModItems.SLOPS.get()));
            example.player.closeContainer();
            example.tick(40);
            FeedingTroughBlockEntity trough = (FeedingTroughBlockEntity) level.getBlockEntity(troughPos);
            // The test only knows it deposited ten slops, so it checks for at least ten.
            assertTrue(trough.getTotalItemCount() >= 10, "got " + trough.getTotalItemCount());
            assertEquals(ModItems.SLOPS.get(), trough.getItem(0).getItem());
        } finally {
            level.removeBlock(terminalPos, false);
        }
    }

    @Test
    void aPipeMovesItemsOutOfOneChestIntoAnother() {
        BlockPos terminalPos = new BlockPos(X, 64, 10);
        BlockPos pipe = terminalPos.east();
        SlavesExample example = near(terminalPos);
        ServerLevel level = example.server.overworld();
        activeTerminal(example, terminalPos);
        try {
            // Plain chests, placed directly, show that the pipe works with ordinary block
            // inventories as well as the mod's machines.
            level.setBlockAndUpdate(pipe.east(), Blocks.CHEST.defaultBlockState());
            level.setBlockAndUpdate(pipe.north(), Blocks.CHEST.defaultBlockState());
            place(example, pipe, ModBlocks.ITEM_PIPE.get());
            ChestBlockEntity from = (ChestBlockEntity) level.getBlockEntity(pipe.east());
            ChestBlockEntity to = (ChestBlockEntity) level.getBlockEntity(pipe.north());
            from.setItem(4, new ItemStack(Items.SHULKER_SHELL, 5));

            openEndpoint(example, pipe, Direction.EAST);
            // The same steps as the furnace endpoint: the east side becomes an extract endpoint
            // and is switched on.
            send(pipe, Direction.EAST, ItemPipeConfigPayload.Action.CYCLE_MODE);
            send(pipe, Direction.EAST, ItemPipeConfigPayload.Action.TOGGLE_IO_ENABLED);
            ItemPipeEndpointMenu insert = openEndpoint(example, pipe, Direction.NORTH);
            send(pipe, Direction.NORTH, ItemPipeConfigPayload.Action.TOGGLE_IO_ENABLED);
            // The insert endpoint's filter holds shulker shells, so the shells pulled from the
            // east chest are pushed north.
            setFilter(example, insert, 0, new ItemStack(Items.SHULKER_SHELL));
            example.player.closeContainer();
            example.tick(40);
            assertTrue(from.isEmpty());
            // All five shells moved from slot 4 of one chest and ended up together in slot 0 of
            // the other.
            assertEquals(5, to.getItem(0).getCount());
            assertTrue(to.getItem(0).is(Items.SHULKER_SHELL));
        } finally {
            level.removeBlock(terminalPos, false);
        }
    }

    private static ItemPipeEndpointMenu openEndpoint(SlavesExample example, BlockPos pipe, Direction side) {
        // Aims 0.4 blocks from the pipe's centre toward the side, so the configurator hits that
        // side's arm. For EAST that is the centre plus (0.4, 0, 0).
        Vec3 arm = Vec3.atCenterOf(pipe).add(side.getStepX() * 0.4, side.getStepY() * 0.4, side.getStepZ() * 0.4);
        useItemOn(example, pipe, new ItemStack(ModItems.CONFIGURATOR.get()), arm, side);
        return assertInstanceOf(ItemPipeEndpointMenu.class, example.player.containerMenu);
    }

    private static void send(BlockPos pipe, Direction side, ItemPipeConfigPayload.Action action) {
        PacketDistributor.sendToServer(new ItemPipeConfigPayload(pipe, side, action));
    }

    /**
     * Puts item on the cursor and pickup-clicks the given filter slot, then empties the cursor so
     * nothing stays carried when the menu closes.
     */
    private static void setFilter(SlavesExample example, ItemPipeEndpointMenu menu, int slot, ItemStack item) {
        menu.setCarried(item);
        menu.clicked(slot, 0, ClickType.PICKUP, example.player);
        menu.setCarried(ItemStack.EMPTY);
    }
}
