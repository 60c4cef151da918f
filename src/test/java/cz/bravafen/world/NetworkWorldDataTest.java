/*
 * Exercises the saved data behind storage networks on a live server: the one-terminal-per-player
 * limit, whether stored items, access grants and recipe unlocks outlast a reload of the world's
 * data storage, and chunk force-loading that follows whether a terminal is active. Each test
 * builds its blocks through the BlockTestSupport helpers and, in a finally block, removes them and
 * undoes the state it changed, so blocks and saved entries do not carry over into other tests.
 */
package cz.bravafen.world;

import static cz.bravafen.block.BlockTestSupport.activeTerminal;
import static cz.bravafen.block.BlockTestSupport.link;
import static cz.bravafen.block.BlockTestSupport.near;
import static cz.bravafen.block.BlockTestSupport.place;
import static cz.bravafen.block.BlockTestSupport.tryPlace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.craft.NetworkRecipeUnlocks;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.storage.NetworkAccess;
import cz.bravafen.storage.PlayerNetworkStorage;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;

/** What the world keeps for a storage network: placements, contents, grants and unlocks, and its force-loaded chunks. */
class NetworkWorldDataTest {
    /**
     * All tests build at this x but on different z rows (0, 20 and 40), which fall in chunks z =
     * 0, 1 and 2, so their blocks and forced chunks stay apart.
     */
    private static final int X = 32_000;

    @Test
    void aPlayerMayOwnOneAccessTerminalPerDimension() {
        BlockPos first = new BlockPos(X, 64, 0);
        // Four blocks east keeps the second terminal in the same dimension as the first, which is
        // the case the limit covers.
        BlockPos second = first.east(4);
        SlavesExample example = near(first);
        ServerLevel level = example.server.overworld();
        place(example, first, ModBlocks.ACCESS_TERMINAL.get());
        try {
            assertEquals(1, AccessTerminalPlacementData.get(level).countFor(example.player.getUUID()));
            List<Component> received = example.player.getReceivedMessages();
            // The message count is taken before the refused placement so that exactly one new
            // message can be asserted afterwards.
            int messages = received.size();
            assertEquals(InteractionResult.FAIL, tryPlace(example, second, new ItemStack(ModBlocks.ACCESS_TERMINAL.get())));
            assertTrue(level.getBlockState(second).isAir());
            assertEquals(messages + 1, example.player.getReceivedMessages().size(), "the player is told of the limit");

            // Removing the first terminal must drop the player's count in the placement data back
            // to 0; otherwise the second placement below would still be refused.
            level.removeBlock(first, false);
            assertEquals(0, AccessTerminalPlacementData.get(level).countFor(example.player.getUUID()));
            assertTrue(tryPlace(example, second, new ItemStack(ModBlocks.ACCESS_TERMINAL.get())).consumesAction());
        } finally {
            level.removeBlock(first, false);
            level.removeBlock(second, false);
        }
    }

    @Test
    void storedItemsGrantsAndUnlocksSurviveARestart() {
        BlockPos terminalPos = new BlockPos(X, 64, 20);
        SlavesExample example = near(terminalPos);
        ServerLevel level = example.server.overworld();
        AccessTerminalBlockEntity terminal = activeTerminal(example, terminalPos);
        // This identity, read from the active terminal, is the key used for the network's storage,
        // its grants and its unlocks alike.
        UUID identity = terminal.getNetworkIdentity();
        UUID friend = UUID.randomUUID();
        ResourceLocation recipe = ResourceLocation.fromNamespaceAndPath("slaves_test", "world_data_recipe");
        ItemStack stars = new ItemStack(Items.NETHER_STAR);
        try {
            // The count is read before depositing so the check holds even if the network already
            // held nether stars; only the increase of 7 is asserted.
            long before = terminal.getStoredCount(stars);
            terminal.deposit(new ItemStack(Items.NETHER_STAR, 7));
            NetworkAccess.grant(level, identity, friend);
            NetworkRecipeUnlocks.unlock(level, identity, recipe);

            // Everything asserted below is read after the world's data storage is reloaded, so
            // each value has to come from the saved data and not only from what was held before
            // the reload.
            level.getDataStorage().reload();

            assertEquals(before + 7, PlayerNetworkStorage.get(level, identity).getStoredCount(stars));
            // The terminal object, obtained before the reload, must report the same count as a
            // fresh lookup of the network storage.
            assertEquals(before + 7, terminal.getStoredCount(stars));
            assertTrue(NetworkAccess.canAccess(level, identity, friend));
            assertTrue(NetworkRecipeUnlocks.isUnlocked(level, identity, recipe));
            assertTrue(AccessTerminalPlacementData.get(level).getTerminalPositions().contains(terminalPos.asLong()));
            assertEquals(1, AccessTerminalPlacementData.get(level).countFor(example.player.getUUID()));
        } finally {
            // Only the 7 deposited stars are withdrawn, leaving whatever the network held before
            // the test.
            terminal.withdraw(stars, 7);
            NetworkAccess.revoke(level, identity, friend);
            level.removeBlock(terminalPos, false);
        }
    }

    @Test
    void anActiveNetworkKeepsTheChunksOfItsTerminalAndModulesLoaded() {
        BlockPos terminalPos = new BlockPos(X, 64, 40);
        BlockPos modulePos = terminalPos.east(20);
        SlavesExample example = near(terminalPos);
        ServerLevel level = example.server.overworld();
        AccessTerminalBlockEntity terminal = activeTerminal(example, terminalPos);
        try {
            example.tick(1);
            place(example, modulePos, ModBlocks.STORAGE_MODULE.get());
            // At 20 blocks east the module lies in chunk x = 32020 / 16 = 2001, while the terminal
            // lies in chunk 2000, so each chunk has to be forced on its own.
            link(example, terminalPos, modulePos);
            assertTrue(forced(level, terminalPos));
            assertTrue(forced(level, modulePos));

            // Taking the card out of slot 0 must deactivate the terminal and release both chunks;
            // the removed stack is kept so that it can be put back below.
            ItemStack card = terminal.removeItem(0, 1);
            example.tick(2);
            assertFalse(terminal.isActive());
            assertFalse(forced(level, terminalPos));
            assertFalse(forced(level, modulePos));

            // Putting the same card back must reactivate the network and force the module's chunk
            // again without the module being linked a second time.
            terminal.setItem(0, card);
            example.tick(2);
            assertTrue(forced(level, terminalPos));
            assertTrue(forced(level, modulePos), "the module is linked again with the same card");

            // Breaking the terminal, with its card still inside, must on its own release the
            // terminal's chunk.
            level.removeBlock(terminalPos, false);
            assertFalse(forced(level, terminalPos), "a broken terminal releases its chunk");
        } finally {
            level.removeBlock(terminalPos, false);
            level.removeBlock(modulePos, false);
        }
    }

    /**
     * Turns the block position into chunk coordinates and asks the mod's chunk controller whether
     * that chunk is forced in this level.
     */
    private static boolean forced(ServerLevel level, BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        return NetworkChunkLoader.CONTROLLER.isChunkForced(level, chunk.x, chunk.z);
    }
}
