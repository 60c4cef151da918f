/*
 * Builds small networks in the overworld of a loaded server to exercise the processing interface.
 * The first test registers a temporary smelting recipe and links an interface, a powered electric
 * furnace and a storage module to a terminal. It lists coal as a product, deposits logs and sends
 * a craft request. After 400 ticks it checks the terminal's counts and the counts an open storage
 * menu receives. The second test checks that a double-click gather leaves the product list
 * untouched. The third checks how the recipe bridge pulls a finished output from an orb-like block
 * entity and what happens to the surplus.
 */
package cz.bravafen.processing;

import static cz.bravafen.block.BlockTestSupport.activeTerminal;
import static cz.bravafen.block.BlockTestSupport.link;
import static cz.bravafen.block.BlockTestSupport.near;
import static cz.bravafen.block.BlockTestSupport.place;
import static cz.bravafen.block.BlockTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.craft.ModRecipeBridge;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.item.EnergyOrbItem;
import cz.bravafen.menu.ProcessingInterfaceMenu;
import cz.bravafen.menu.StorageMenu;
import cz.bravafen.network.payload.StorageCraftRequestPayload;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;
import cz.bravafen.storage.StorageEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The processing interface runs requested products through the machine beside it, from and back into network storage. */
class ProcessingInterfaceTest {
    /**
     * The storage tests build at x 22_000 and 23_000, and the tests here step z by 40, so each
     * test gets its own ground.
     */
    private static final int X = 31_000;

    @Test
    void aRequestedProductIsSmeltedByTheAdjacentFurnaceAndStoredInSightOfTheOpenScreen() {
        BlockPos terminalPos = new BlockPos(X, 64, 0);
        // The interface sits three blocks east of the terminal and the furnace directly east of
        // the interface. The storage module sits three blocks west of the terminal.
        BlockPos interfacePos = terminalPos.east(3);
        BlockPos furnacePos = interfacePos.east();
        BlockPos modulePos = terminalPos.west(3);
        SlavesExample example = near(terminalPos);
        ServerLevel level = example.server.overworld();
        RecipeManager recipes = level.getRecipeManager();
        // A copy of the recipe list is taken so the finally block can restore it and the added
        // recipe does not reach other tests.
        List<RecipeHolder<?>> before = new ArrayList<>(recipes.getRecipes());
        List<RecipeHolder<?>> with = new ArrayList<>(before);
        ResourceLocation smelting = ResourceLocation.fromNamespaceAndPath("slaves_test", "processing_log_smelting");
        // The added recipe turns one oak log into one coal with a cook time of 200 ticks.
        with.add(new RecipeHolder<>(smelting, new SmeltingRecipe("", CookingBookCategory.MISC, Ingredient.of(Items.OAK_LOG), new ItemStack(Items.COAL), 0.0F, 200)));
        recipes.replaceRecipes(with);
        AccessTerminalBlockEntity terminal = activeTerminal(example, terminalPos);
        try {
            place(example, furnacePos, ModBlocks.ELECTRIC_FURNACE.get());
            // A filled energy orb goes beside the furnace, giving the electric furnace a source of
            // energy.
            place(example, furnacePos.north(), EnergyOrbItem.createFilledStack(ModItems.ENERGY_ORB.get()));
            place(example, interfacePos, ModBlocks.PROCESSING_INTERFACE.get());
            // The link must succeed, or the interface cannot draw from or return to network
            // storage.
            assertEquals(InteractionResult.SUCCESS, link(example, terminalPos, interfacePos));
            place(example, modulePos, ModBlocks.STORAGE_MODULE.get());
            link(example, terminalPos, modulePos);

            use(example, interfacePos);
            ProcessingInterfaceMenu menu = assertInstanceOf(ProcessingInterfaceMenu.class, example.player.containerMenu);
            // Clicking menu slot 0 while carrying coal lists coal as product 0. Clearing the
            // cursor afterwards leaves nothing carried when the container closes.
            menu.setCarried(new ItemStack(Items.COAL));
            menu.clicked(0, 0, ClickType.PICKUP, example.player);
            menu.setCarried(ItemStack.EMPTY);
            example.player.closeContainer();

            // The baseline counts are taken first because network storage may already hold coal or
            // logs, so the asserts compare differences.
            long coal = terminal.getStoredCount(new ItemStack(Items.COAL));
            long logs = terminal.getStoredCount(new ItemStack(Items.OAK_LOG));
            // Two logs are deposited, which is the input for two coal.
            terminal.deposit(new ItemStack(Items.OAK_LOG, 2));
            use(example, modulePos);
            StorageMenu storage = assertInstanceOf(StorageMenu.class, example.player.containerMenu);
            // The client's player has the same menu open, so its screen shows what the server syncs.
            LocalPlayer client = new LocalPlayer(level, example.player.getGameProfile());
            client.containerMenu = storage;
            Minecraft.getInstance().player = client;
            // The request goes through the network API as if the client sent it. It names the
            // menu, an amount of 2, the recipe id and coal as the wanted output.
            PacketDistributor.sendToServer(new StorageCraftRequestPayload(storage.containerId, 2, true, smelting, new ItemStack(Items.COAL)));
            // 400 ticks covers two smelts of 200 ticks each.
            example.tick(400);

            // Two more coal and log count back at its baseline means both deposited logs were
            // smelted and their products stored.
            assertEquals(coal + 2, terminal.getStoredCount(new ItemStack(Items.COAL)));
            assertEquals(logs, terminal.getStoredCount(new ItemStack(Items.OAK_LOG)));
            // Only non-request coal entries are summed. A total equal to the server count shows
            // the open screen received the synced result.
            assertEquals(coal + 2, storage.getClientEntries().stream().filter(entry -> !entry.craftRequest() && entry.stack().is(Items.COAL)).mapToLong(StorageEntry::count).sum());
        } finally {
            // Clearing the client player, removing the terminal and restoring the recipe list undo
            // the test's global changes even when an assert fails.
            Minecraft.getInstance().player = null;
            level.removeBlock(terminalPos, false);
            recipes.replaceRecipes(before);
        }
    }

    @Test
    void collectingAStackByDoubleClickLeavesTheProductListAlone() {
        BlockPos terminalPos = new BlockPos(X, 64, 40);
        BlockPos interfacePos = terminalPos.east(3);
        SlavesExample example = near(terminalPos);
        ServerLevel level = example.server.overworld();
        activeTerminal(example, terminalPos);
        try {
            place(example, interfacePos, ModBlocks.PROCESSING_INTERFACE.get());
            assertEquals(InteractionResult.SUCCESS, link(example, terminalPos, interfacePos));
            use(example, interfacePos);
            ProcessingInterfaceMenu menu = assertInstanceOf(ProcessingInterfaceMenu.class, example.player.containerMenu);
            // The ten coal in hotbar slot 0 and the five in slot 1 make 15 for the gather to
            // collect.
            example.player.getInventory().setItem(0, new ItemStack(Items.COAL, 10));
            example.player.getInventory().setItem(1, new ItemStack(Items.COAL, 5));

            // Menu slot 54 is hotbar slot 0: pick the stack up, list it as product 0, then
            // double-click to gather the rest of the coal.
            menu.clicked(54, 0, ClickType.PICKUP, example.player);
            menu.clicked(0, 0, ClickType.PICKUP, example.player);
            menu.clicked(54, 0, ClickType.PICKUP_ALL, example.player);
            // Product 0 is still coal after PICKUP_ALL, so the gather took nothing from the
            // product list.
            assertTrue(menu.getProcessing().getProducts().get(0).is(Items.COAL));
            // 15 = 10 picked up first + 5 gathered from hotbar slot 1.
            assertEquals(15, menu.getCarried().getCount());
            example.player.closeContainer();
        } finally {
            level.removeBlock(terminalPos, false);
        }
    }

    @Test
    void aPowahOrbOutputPulledByClickKeepsWhatIsOverTheRequestedAmount() {
        BlockPos orbPos = new BlockPos(X, 64, 80);
        SlavesExample example = near(orbPos);
        ServerLevel level = example.server.overworld();
        // Stands in for Powah's orb block: an empty-hand click hands its finished output to the clicker.
        Block orbBlock = new Block(BlockBehaviour.Properties.of()) {
            @Override
            protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level at, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
                // Each use hands four coal to the player's inventory, the same four the orb's
                // output slot reports.
                player.getInventory().add(new ItemStack(Items.COAL, 4));
                return ItemInteractionResult.SUCCESS;
            }
        };
        level.setBlock(orbPos, orbBlock.defaultBlockState(), 3);
        try {
            EnergizingOrbStandIn orb = new EnergizingOrbStandIn(orbPos, orbBlock.defaultBlockState());
            // Only one item is requested from the four on offer.
            ItemStack pulled = ModRecipeBridge.tryPullPowahFinishedOutput(level, orb, 1);

            assertEquals(1, pulled.getCount());
            int dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(orbPos).inflate(1)).stream()
                    .mapToInt(item -> item.getItem().getCount()).sum();
            // 4 offered − 1 pulled = 3, which must lie as item entities within a block of the orb
            // and not be lost.
            assertEquals(3, dropped);
        } finally {
            // Discarding the dropped items keeps them from being counted by later tests in the
            // same area.
            level.getEntitiesOfClass(ItemEntity.class, new AABB(orbPos).inflate(1)).forEach(ItemEntity::discard);
            level.removeBlock(orbPos, false);
        }
    }

    /** Powah's energizing orb as the bridge reads it: a finished output in slot 0 and no recipe running. */
    private static final class EnergizingOrbStandIn extends BlockEntity {
        /**
         * The type is built with no valid blocks and no data fixer, and the test uses it only to
         * construct the entity.
         */
        private static final BlockEntityType<EnergizingOrbStandIn> TYPE = new BlockEntityType<>(EnergizingOrbStandIn::new, Set.of(), null);
        private final Output inventory = new Output();

        private EnergizingOrbStandIn(BlockPos pos, BlockState state) {
            super(TYPE, pos, state);
        }

        public Output getInventory() {
            return inventory;
        }

        /**
         * Always false, so the bridge sees no recipe running and treats the slot content as a
         * finished output.
         */
        public boolean containRecipe() {
            return false;
        }
    }

    /**
     * A single slot that reports a fresh stack of four coal on every read, so what the bridge
     * reads never changes.
     */
    private static final class Output {
        public int getSlots() {
            return 1;
        }

        public ItemStack getStackInSlot(int slot) {
            return new ItemStack(Items.COAL, 4);
        }
    }
}
