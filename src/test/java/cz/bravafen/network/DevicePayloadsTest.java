/*
 * Tests that device payloads sent from the client are handled by the server and checked before
 * they act. An energy orb ignores a side-config payload from a player out of reach. A fabricator
 * accepts a recipe selection only once that recipe is unlocked for the player. A research terminal
 * refuses an unknown variant index or a recipe that is already unlocked. Devices are placed and
 * linked through StorageNetworkFixture. Each assertion reads block-entity state right after
 * PacketDistributor.sendToServer. Cleanup restores the recipe snapshot, removes the placed blocks
 * and clears the player's inventory, so tests don't affect one another.
 */
package cz.bravafen.network;

import static cz.bravafen.block.BlockTestSupport.link;
import static cz.bravafen.block.BlockTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import cz.bravafen.block.entity.EnergyOrbBlockEntity;
import cz.bravafen.block.entity.FabricatorBlockEntity;
import cz.bravafen.block.entity.ResearchTerminalBlockEntity;
import cz.bravafen.craft.NetworkRecipeUnlocks;
import cz.bravafen.energy.EnergyOrbRelativeSide;
import cz.bravafen.energy.EnergyOrbSideMode;
import cz.bravafen.menu.FabricatorMenu;
import cz.bravafen.menu.ResearchTerminalMenu;
import cz.bravafen.menu.StorageNetworkFixture;
import cz.bravafen.network.payload.EnergyOrbSideConfigPayload;
import cz.bravafen.network.payload.FabricatorSelectRecipePayload;
import cz.bravafen.network.payload.ResearchUnlockPayload;
import cz.bravafen.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import org.junit.jupiter.api.Test;

/** Payloads the screens of network devices send. */
class DevicePayloadsTest {
    private static final ServerPlayer PLAYER = StorageNetworkFixture.EXAMPLE.player;
    /**
     * Id of the wheat-to-sugar test recipe; the same id is unlocked and selected in the tests
     * below.
     */
    private static final ResourceLocation SUGAR = ResourceLocation.fromNamespaceAndPath("test", "device_sugar");
    private final ServerLevel level = StorageNetworkFixture.level();
    private final RecipeManager recipes = StorageNetworkFixture.EXAMPLE.server.getRecipeManager();
    /**
     * Taken per test instance before any recipe is added, and put back in cleanUp.
     */
    private final List<RecipeHolder<?>> before = new ArrayList<>(recipes.getRecipes());

    @AfterEach
    void cleanUp() {
        recipes.replaceRecipes(before);
        StorageNetworkFixture.removePlaced();
        PLAYER.getInventory().clearContent();
    }

    /**
     * Installs the snapshot plus one shapeless recipe, one wheat to one sugar, under the SUGAR id.
     */
    private void addSugarRecipe() {
        List<RecipeHolder<?>> with = new ArrayList<>(before);
        with.add(new RecipeHolder<>(SUGAR, new ShapelessRecipe("", CraftingBookCategory.MISC, new ItemStack(Items.SUGAR),
                NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.WHEAT)))));
        recipes.replaceRecipes(with);
    }

    /** Places a device west of a fresh network's terminal and links it with the configurator. */
    private <T> T linkedDevice(BlockPos origin, ItemLike device) {
        // The fixture puts its storage module two blocks east of origin, so the device goes two
        // blocks west to keep both positions free.
        StorageNetworkFixture.build(origin);
        StorageNetworkFixture.place(device, origin.west(2));
        link(StorageNetworkFixture.EXAMPLE, origin, origin.west(2));
        // The cast is unchecked because of erasure, so a device of the wrong type only fails with
        // ClassCastException where the caller stores the result.
        @SuppressWarnings("unchecked")
        T entity = (T) level.getBlockEntity(origin.west(2));
        return entity;
    }

    @Test
    void energyOrbSidePayloadIsIgnoredOutOfReach() {
        BlockPos pos = new BlockPos(40000, 64, 40000);
        StorageNetworkFixture.playerAt(pos);
        StorageNetworkFixture.place(ModItems.ENERGY_ORB.get(), pos);
        EnergyOrbBlockEntity orb = (EnergyOrbBlockEntity) level.getBlockEntity(pos);
        // The mode before any payload is kept, so the test works whatever the default side mode
        // is.
        EnergyOrbSideMode first = orb.getSideMode(EnergyOrbRelativeSide.TOP);

        // Thirty blocks east is out of interaction reach, so the payload must leave the TOP side
        // unchanged.
        PLAYER.teleportTo(level, pos.getX() + 30.5, 64, pos.getZ(), 0, 0);
        PacketDistributor.sendToServer(new EnergyOrbSideConfigPayload(pos, EnergyOrbRelativeSide.TOP));
        assertEquals(first, orb.getSideMode(EnergyOrbRelativeSide.TOP));
        // Back to the same offset playerAt uses, half a block east and one and a half south of the
        // block, which is within reach.
        PLAYER.teleportTo(level, pos.getX() + 0.5, 64, pos.getZ() - 1.5, 0, 0);
        PacketDistributor.sendToServer(new EnergyOrbSideConfigPayload(pos, EnergyOrbRelativeSide.TOP));
        // One accepted payload moves the side exactly one step, as next() on the starting mode
        // gives.
        assertEquals(first.next(), orb.getSideMode(EnergyOrbRelativeSide.TOP));
    }

    @Test
    void fabricatorSelectPayloadAddsUnlockedRecipesAndClearsSlots() {
        addSugarRecipe();
        FabricatorBlockEntity fabricator = linkedDevice(new BlockPos(40100, 64, 40000), ModItems.FABRICATOR.get());
        use(StorageNetworkFixture.EXAMPLE, fabricator.getBlockPos());
        FabricatorMenu menu = assertInstanceOf(FabricatorMenu.class, PLAYER.containerMenu);
        // An id with no recipe behind it and never unlocked, so the selection must be refused.
        ResourceLocation locked = ResourceLocation.fromNamespaceAndPath("test", "never_unlocked");

        // The last argument is -1 when a recipe is added; the refusal leaves the selection list
        // empty.
        PacketDistributor.sendToServer(new FabricatorSelectRecipePayload(menu.containerId, Optional.of(locked), -1));
        assertTrue(fabricator.getFilledSelectedRecipes().isEmpty());
        // Unlocks are stored per player UUID, so only after this does the same kind of payload
        // with SUGAR succeed.
        NetworkRecipeUnlocks.unlock(level, PLAYER.getUUID(), SUGAR);
        PacketDistributor.sendToServer(new FabricatorSelectRecipePayload(menu.containerId, Optional.of(SUGAR), -1));
        assertEquals(List.of(SUGAR), fabricator.getFilledSelectedRecipes());
        // An empty recipe with index 0 clears the only filled selection, so the list is empty
        // again.
        PacketDistributor.sendToServer(new FabricatorSelectRecipePayload(menu.containerId, Optional.empty(), 0));
        assertTrue(fabricator.getFilledSelectedRecipes().isEmpty());
    }

    @Test
    void researchUnlockPayloadRefusesUnknownVariantsAndRecipesAlreadyUnlocked() {
        addSugarRecipe();
        ResearchTerminalBlockEntity research = linkedDevice(new BlockPos(40200, 64, 40000), ModItems.RESEARCH_TERMINAL.get());
        use(StorageNetworkFixture.EXAMPLE, research.getBlockPos());
        ResearchTerminalMenu menu = assertInstanceOf(ResearchTerminalMenu.class, PLAYER.containerMenu);
        menu.getSlot(0).set(new ItemStack(Items.SUGAR));
        // The variants are read only after broadcastChanges has run on the menu with sugar in slot
        // 0. The first variant must be the test recipe.
        menu.broadcastChanges();
        assertEquals(SUGAR, menu.getVariants().getFirst().recipeId());

        // Index 1 is treated as an unknown variant, so no scan starts even though the recipe is
        // still locked.
        PacketDistributor.sendToServer(new ResearchUnlockPayload(menu.containerId, 1));
        assertFalse(research.isScanning());
        NetworkRecipeUnlocks.unlock(level, PLAYER.getUUID(), SUGAR);
        // Index 0 names a real variant, but its recipe is now unlocked. The request is refused
        // with a message, and the sugar stays in the slot.
        PacketDistributor.sendToServer(new ResearchUnlockPayload(menu.containerId, 0));
        assertFalse(research.isScanning());
        assertTrue(research.getItem(0).is(Items.SUGAR));
        assertEquals("This recipe is already unlocked.", PLAYER.getReceivedMessages().getLast().getString());
    }
}
