/*
 * Tests the payloads the storage screen sends while a storage menu is open, each against a freshly
 * built network. StorageActionPayload moves items between storage and the cursor. The
 * recipe-transfer payload fills the crafting grid. A sync request fills the client entry list. A
 * craft request queues fabricator work limited by stock. For checks on the client side, the tests
 * set a LocalPlayer holding the same menu as Minecraft's current player, so replies land in the
 * menu that getClientEntries reads. Cleanup restores the recipes, drops that client player,
 * removes placed blocks and clears the inventory.
 */
package cz.bravafen.network;

import static cz.bravafen.block.BlockTestSupport.link;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.FabricatorBlockEntity;
import cz.bravafen.craft.NetworkRecipeUnlocks;
import cz.bravafen.menu.StorageMenu;
import cz.bravafen.menu.StorageNetworkFixture;
import cz.bravafen.network.payload.StorageActionPayload;
import cz.bravafen.network.payload.StorageActionPayload.Interaction;
import cz.bravafen.network.payload.StorageCraftRequestPayload;
import cz.bravafen.network.payload.StorageCraftingRecipeTransferPayload;
import cz.bravafen.network.payload.StorageRequestSyncPayload;
import cz.bravafen.registry.ModItems;
import cz.bravafen.storage.StorageEntry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Payloads the storage screen sends while the storage menu is open. */
class StoragePayloadsTest {
    private static final ServerPlayer PLAYER = StorageNetworkFixture.EXAMPLE.player;
    private final RecipeManager recipes = StorageNetworkFixture.EXAMPLE.server.getRecipeManager();
    private final List<RecipeHolder<?>> before = new ArrayList<>(recipes.getRecipes());

    @AfterEach
    void cleanUp() {
        recipes.replaceRecipes(before);
        // Some tests install a LocalPlayer here; clearing it stops a later test's replies from
        // reaching an old menu.
        Minecraft.getInstance().player = null;
        StorageNetworkFixture.removePlaced();
        PLAYER.getInventory().clearContent();
    }

    private static long stored(AccessTerminalBlockEntity terminal, net.minecraft.world.item.Item item) {
        return terminal.getStoredCount(new ItemStack(item));
    }

    /** The count the client's storage screen shows for item. */
    private static long shown(StorageMenu menu, net.minecraft.world.item.Item item) {
        // Sums the counts of all plain entries for the item and skips craft-request entries, so
        // craftable-only rows never add to the count.
        return menu.getClientEntries().stream().filter(entry -> !entry.craftRequest() && entry.stack().is(item)).mapToLong(StorageEntry::count).sum();
    }

    @Test
    void storageActionsTakeAStackOrHalfOntoTheCursorAndPutItBackWholeOrOneByOne() {
        StorageNetworkFixture net = StorageNetworkFixture.build(new BlockPos(39000, 64, 39000));
        // 100 carrots go in as 64 and 36.
        net.terminal().deposit(new ItemStack(Items.CARROT, 64));
        net.terminal().deposit(new ItemStack(Items.CARROT, 36));
        StorageMenu menu = net.openMenu();

        // A wrong container id must be ignored, so nothing reaches the cursor.
        PacketDistributor.sendToServer(new StorageActionPayload(menu.containerId + 1, Interaction.PICKUP_OR_SET_DOWN, new ItemStack(Items.CARROT)));
        assertTrue(menu.getCarried().isEmpty());
        // The request asks for 99, but a pickup takes at most one 64-carrot stack, leaving 36
        // stored.
        PacketDistributor.sendToServer(new StorageActionPayload(menu.containerId, Interaction.PICKUP_OR_SET_DOWN, new ItemStack(Items.CARROT, 99)));
        assertEquals(64, menu.getCarried().getCount());
        assertEquals(36, stored(net.terminal(), Items.CARROT));
        // With an empty stack argument and carrots on the cursor, one carrot goes back, 64 to 63.
        PacketDistributor.sendToServer(new StorageActionPayload(menu.containerId, Interaction.SPLIT_OR_PLACE_SINGLE, ItemStack.EMPTY));
        assertEquals(63, menu.getCarried().getCount());
        // With an empty stack argument, the whole carried stack returns, so all 100 are stored
        // again.
        PacketDistributor.sendToServer(new StorageActionPayload(menu.containerId, Interaction.PICKUP_OR_SET_DOWN, ItemStack.EMPTY));
        assertTrue(menu.getCarried().isEmpty());
        assertEquals(100, stored(net.terminal(), Items.CARROT));

        // With an empty cursor, a split takes half a stack: 64 / 2 = 32, leaving 100 - 32 = 68
        // stored.
        PacketDistributor.sendToServer(new StorageActionPayload(menu.containerId, Interaction.SPLIT_OR_PLACE_SINGLE, new ItemStack(Items.CARROT)));
        assertEquals(32, menu.getCarried().getCount());
        assertEquals(68, stored(net.terminal(), Items.CARROT));
    }

    @Test
    void recipeTransferClearsTheGridThenFillsItFromStorageAndInventory() {
        StorageNetworkFixture net = StorageNetworkFixture.build(new BlockPos(39100, 64, 39000));
        net.terminal().deposit(new ItemStack(Items.COBBLESTONE, 5));
        PLAYER.getInventory().add(new ItemStack(Items.POTATO));
        StorageMenu menu = net.openMenu();
        // Slot 4 is the grid's centre; the transfer must clear it before filling.
        menu.getCraftingMatrix().setItem(4, new ItemStack(Items.CARROT));

        PacketDistributor.sendToServer(new StorageCraftingRecipeTransferPayload(menu.containerId,
                List.of(new ItemStack(Items.COBBLESTONE), new ItemStack(Items.POTATO), new ItemStack(Items.COBBLESTONE))));
        assertTrue(menu.getCraftingMatrix().getItem(0).is(Items.COBBLESTONE));
        assertTrue(menu.getCraftingMatrix().getItem(1).is(Items.POTATO));
        assertTrue(menu.getCraftingMatrix().getItem(2).is(Items.COBBLESTONE));
        assertTrue(menu.getCraftingMatrix().getItem(4).isEmpty());
        assertEquals(3, stored(net.terminal(), Items.COBBLESTONE));
        assertEquals(1, stored(net.terminal(), Items.CARROT));
        assertEquals(0, PLAYER.getInventory().countItem(Items.POTATO));
    }

    @Test
    void requestSyncSendsTheStoredEntriesBackToTheClientMenu() {
        StorageNetworkFixture net = StorageNetworkFixture.build(new BlockPos(39200, 64, 39000));
        StorageMenu menu = net.openMenu();
        // Deposited after the menu is open, so the client list only shows wheat if the sync below
        // sends it.
        net.terminal().getInventory().deposit(new ItemStack(Items.WHEAT, 7));
        // The client's player has the same menu open.
        LocalPlayer client = new LocalPlayer(StorageNetworkFixture.level(), new GameProfile(PLAYER.getUUID(), "Player"));
        client.containerMenu = menu;
        // Handlers on the client side look up the menu through Minecraft's current player, so this
        // points the reply at the test's menu.
        Minecraft.getInstance().player = client;

        PacketDistributor.sendToServer(new StorageRequestSyncPayload(menu.containerId));
        List<StorageEntry> entries = menu.getClientEntries();
        assertEquals(1, entries.size());
        assertTrue(entries.getFirst().stack().is(Items.WHEAT));
        assertEquals(7, entries.getFirst().count());
    }

    @Test
    void craftRequestQueuesWhatStockAllowsAndTheLinkedFabricatorCraftsItIntoTheOpenScreen() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("test", "sugar_from_wheat");
        List<RecipeHolder<?>> with = new ArrayList<>(before);
        // Two wheat make two sugar.
        with.add(new RecipeHolder<>(id, new ShapelessRecipe("", CraftingBookCategory.MISC, new ItemStack(Items.SUGAR, 2),
                NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.WHEAT), Ingredient.of(Items.WHEAT)))));
        recipes.replaceRecipes(with);
        BlockPos origin = new BlockPos(39300, 64, 39000);
        StorageNetworkFixture net = StorageNetworkFixture.build(origin);
        StorageNetworkFixture.place(ModItems.FABRICATOR.get(), origin.west(2));
        link(StorageNetworkFixture.EXAMPLE, origin, origin.west(2));
        NetworkRecipeUnlocks.unlock(StorageNetworkFixture.level(), PLAYER.getUUID(), id);
        ((FabricatorBlockEntity) StorageNetworkFixture.level().getBlockEntity(origin.west(2))).addSelectedRecipe(id);
        StorageMenu menu = net.openMenu();
        // The client's player has the same menu open, so its screen shows what the server syncs.
        LocalPlayer client = new LocalPlayer(StorageNetworkFixture.level(), new GameProfile(PLAYER.getUUID(), "Player"));
        client.containerMenu = menu;
        Minecraft.getInstance().player = client;

        // Storage holds no wheat, so a request for 10 crafts is refused outright.
        PacketDistributor.sendToServer(StorageCraftRequestPayload.fabricator(menu.containerId, id, 10));
        assertEquals("Not enough materials.", PLAYER.getReceivedMessages().getLast().getString());

        net.terminal().deposit(new ItemStack(Items.WHEAT, 5));
        // Five wheat allow 5 / 2 = 2 crafts of two, so the queue is 2 crafts rather than 10, with
        // one wheat to spare.
        PacketDistributor.sendToServer(StorageCraftRequestPayload.fabricator(menu.containerId, id, 10));
        assertTrue(PLAYER.getReceivedMessages().getLast().getString().startsWith("Queued: 2x "), PLAYER.getReceivedMessages().getLast().getString());
        // Twenty ticks let the fabricator run both queued crafts: 2 x 2 = 4 sugar stored and 1
        // wheat left.
        StorageNetworkFixture.EXAMPLE.tick(20);
        assertEquals(4, stored(net.terminal(), Items.SUGAR));
        assertEquals(1, stored(net.terminal(), Items.WHEAT));
        // The client entries show the same 4 and 1, so the fabricator's output reached the open
        // screen without a sync request.
        assertEquals(List.of(4L, 1L), List.of(shown(menu, Items.SUGAR), shown(menu, Items.WHEAT)));
    }
}
