/*
 * These tests check that the fabricator and research terminal menus on the client stay in step
 * with the server's copies. Each test builds a storage network with a device linked to its
 * terminal and has the example's server player open the device by using it. It then builds the
 * client menu from the server's last opening data and shows its screen. Server ticks carry the
 * syncs to that client menu, and payloads sent to the server stand in for the screen's clicks. Two
 * one-wheat recipes are added to the server's recipe manager before each test, and afterwards the
 * original list is put back, the client leaves and placed blocks are removed.
 */
package cz.bravafen.client;

import static cz.bravafen.block.BlockTestSupport.link;
import static cz.bravafen.block.BlockTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.block.entity.FabricatorBlockEntity;
import cz.bravafen.block.entity.ResearchTerminalBlockEntity;
import cz.bravafen.craft.NetworkRecipeUnlocks;
import cz.bravafen.menu.FabricatorMenu;
import cz.bravafen.menu.ResearchTerminalMenu;
import cz.bravafen.menu.StorageNetworkFixture;
import cz.bravafen.network.payload.FabricatorSelectRecipePayload;
import cz.bravafen.network.payload.ResearchUnlockPayload;
import cz.bravafen.registry.ModItems;
import cz.bravafen.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The fabricator and research terminal screens' menus on the client, kept current by the server's syncs. */
class DeviceMenuSyncTest {
    /**
     * Recipe id that the first two tests unlock on their network.
     */
    private static final ResourceLocation SUGAR = ResourceLocation.fromNamespaceAndPath("test", "menu_sync_sugar");
    // Unlocks stay with the player's network, so the scan has a recipe of its own that no test unlocks.
    private static final ResourceLocation SHELL = ResourceLocation.fromNamespaceAndPath("test", "menu_sync_shell");
    private final ServerLevel level = StorageNetworkFixture.level();
    private final RecipeManager recipes = LocalClient.EXAMPLE.server.getRecipeManager();
    /**
     * Snapshot of every recipe, taken when JUnit creates the instance for a test, so before
     * addSugarRecipe runs; cleanUp restores exactly this list.
     */
    private final List<RecipeHolder<?>> before = new ArrayList<>(recipes.getRecipes());

    @BeforeEach
    void addSugarRecipe() {
        // The new list starts from the snapshot, so replaceRecipes adds the two test recipes
        // alongside the existing ones rather than replacing them all.
        List<RecipeHolder<?>> with = new ArrayList<>(before);
        // NonNullList.of takes a default element first, so each recipe's ingredient list holds
        // only the one wheat ingredient.
        with.add(new RecipeHolder<>(SUGAR, new ShapelessRecipe("", CraftingBookCategory.MISC, new ItemStack(Items.SUGAR),
                NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.WHEAT)))));
        with.add(new RecipeHolder<>(SHELL, new ShapelessRecipe("", CraftingBookCategory.MISC, new ItemStack(Items.NAUTILUS_SHELL),
                NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.WHEAT)))));
        recipes.replaceRecipes(with);
    }

    @AfterEach
    void cleanUp() {
        // Runs before the recipes are restored: it closes the client screen, clears
        // Minecraft.player and closes the server player's container.
        LocalClient.leave();
        recipes.replaceRecipes(before);
        StorageNetworkFixture.removePlaced();
    }

    /** A device west of a fresh network's terminal, linked, whose menu the player opens by using it. */
    private <T> T openedDevice(BlockPos origin, ItemLike device) {
        // The device sits two blocks west of the origin, and link joins it to the terminal there
        // before use opens its menu on the server.
        StorageNetworkFixture.build(origin);
        StorageNetworkFixture.place(device, origin.west(2));
        link(LocalClient.EXAMPLE, origin, origin.west(2));
        use(LocalClient.EXAMPLE, origin.west(2));
        // The caller's declared type decides T, so a device of another class fails with a
        // ClassCastException at the caller's assignment, not here.
        @SuppressWarnings("unchecked")
        T entity = (T) level.getBlockEntity(origin.west(2));
        return entity;
    }

    /** The client's side of the menu the server just opened, with its screen, made from the server's opening data. */
    private static <T extends AbstractContainerMenu> T openOnClient(MenuType<T> type) {
        // Takes the container id of the server's open menu, so payloads carrying
        // client.containerId address that menu; join installs a fresh LocalPlayer whose inventory
        // the menu uses.
        T menu = type.create(LocalClient.EXAMPLE.player.containerMenu.containerId, LocalClient.join().getInventory(),
                LocalClient.EXAMPLE.player.getLastMenuData());
        MenuScreens.openScreen(type, menu, Minecraft.getInstance(), Component.empty());
        return menu;
    }

    @Test
    void fabricatorScreenReceivesTheUnlockedRecipesAndTheSelection() {
        FabricatorBlockEntity fabricator = openedDevice(new BlockPos(45000, 64, 45000), ModItems.FABRICATOR.get());
        // The unlock happens after the menu is open, so only a later sync can bring it to the
        // client.
        NetworkRecipeUnlocks.unlock(level, fabricator.getNetworkIdentity(), SUGAR);
        FabricatorMenu client = openOnClient(ModMenus.FABRICATOR_MENU.get());

        // One server tick delivers the unlocked list to the client menu.
        LocalClient.EXAMPLE.tick(1);
        assertTrue(client.getUnlocked().stream().anyMatch(entry -> entry.recipeId().equals(SUGAR)));
        // The check follows the send with no tick, so the selection is already on the client menu
        // as soon as the send returns.
        PacketDistributor.sendToServer(new FabricatorSelectRecipePayload(client.containerId, Optional.of(SUGAR), -1));
        assertEquals(SUGAR, client.getSelectedSlot(0));
    }

    @Test
    void researchScreenReceivesTheScannedItemsRecipesAndWhichAreUnlocked() {
        ResearchTerminalBlockEntity research = openedDevice(new BlockPos(45100, 64, 45000), ModItems.RESEARCH_TERMINAL.get());
        NetworkRecipeUnlocks.unlock(level, research.getNetworkIdentity(), SUGAR);
        // Using the device left its server-side menu as the player's open container.
        ResearchTerminalMenu server = (ResearchTerminalMenu) LocalClient.EXAMPLE.player.containerMenu;
        ResearchTerminalMenu client = openOnClient(ModMenus.RESEARCH_TERMINAL_MENU.get());

        // Sugar placed in the server menu's slot 0 is scanned there; after one tick the client's
        // variants must match the server's, and SUGAR shows as unlocked because it was unlocked on
        // this network.
        server.getSlot(0).set(new ItemStack(Items.SUGAR));
        LocalClient.EXAMPLE.tick(1);
        assertFalse(client.getVariants().isEmpty());
        assertEquals(server.getVariants(), client.getVariants());
        assertTrue(client.isClientRecipeUnlocked(SUGAR));
    }

    @Test
    void researchScreenFollowsTheScanUntilItEnds() {
        openedDevice(new BlockPos(45200, 64, 45000), ModItems.RESEARCH_TERMINAL.get());
        ResearchTerminalMenu server = (ResearchTerminalMenu) LocalClient.EXAMPLE.player.containerMenu;
        ResearchTerminalMenu client = openOnClient(ModMenus.RESEARCH_TERMINAL_MENU.get());
        server.getSlot(0).set(new ItemStack(Items.NAUTILUS_SHELL));
        LocalClient.EXAMPLE.tick(1);
        // Position of the shell recipe among the server's variants, which is the index the unlock
        // payload expects.
        int index = server.getVariants().stream().map(variant -> variant.recipeId()).toList().indexOf(SHELL);

        PacketDistributor.sendToServer(new ResearchUnlockPayload(client.containerId, index));
        // The shell recipe has one ingredient, so the expected total is just this constant.
        int seconds = ResearchTerminalBlockEntity.SECONDS_PER_INGREDIENT;
        // The scan state is checked right after the send, with no tick in between.
        assertTrue(client.isClientScanning());
        assertEquals(seconds, client.getClientSecondsTotal());
        // Twenty ticks make one game second, so one second of the scan has passed.
        LocalClient.EXAMPLE.tick(20);
        assertEquals(seconds - 1, client.getClientSecondsRemaining());
        // A further seconds × 20 ticks covers the remaining seconds − 1 with a second to spare, so
        // the scan must have ended.
        LocalClient.EXAMPLE.tick(seconds * 20);
        assertFalse(client.isClientScanning());
    }
}
