/*
 * Opens a networked item storage view tied to a storage module, with a shared 3x3 crafting grid
 * and the player's inventory. The server sends each viewer the stored entries, plus craft targets
 * when the provider is an access terminal, through StorageSyncPayload. The client keeps them in
 * clientEntries for drawing. Clicks on the grid arrive as StorageActionPayload interactions. Each
 * handler withdraws or deposits through the provider's inventory and calls markStorageUpdated,
 * then sends a fresh sync. The static broadcast methods push matrix and storage changes to every
 * open menu on the same module or terminal, because several players can view one network at once.
 */
package cz.bravafen.menu;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.StorageModuleBlockEntity;
import cz.bravafen.craft.NetworkCraftOffers;
import cz.bravafen.menu.crafting.CraftingGridResultSlot;
import cz.bravafen.menu.crafting.RecipeMatrix;
import cz.bravafen.menu.crafting.RecipeMatrixContainer;
import cz.bravafen.network.ModNetwork;
import cz.bravafen.network.payload.StorageActionPayload;
import cz.bravafen.network.payload.StorageSyncPayload;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModMenus;
import cz.bravafen.storage.IStorageProvider;
import cz.bravafen.storage.NetworkOwnership;
import cz.bravafen.storage.StorageEntry;
import cz.bravafen.storage.StorageGridSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class StorageMenu extends AbstractContainerMenu implements ScreenSizeListener {
        /**
         * Vertical gap from the player inventory's top row up to the first crafting row; with the
         * default layout the inventory starts at y 147, so the grid's top row sits at y 78.
         */
        private static final int Y_OFFSET_BETWEEN_PLAYER_INVENTORY_AND_FIRST_CRAFTING_MATRIX_SLOT = 69;
        private static final int DEFAULT_IMAGE_HEIGHT = 229;
        private static final int INVENTORY_INCLUDING_TITLE_HEIGHT = 99;
        private static final int CRAFTING_MATRIX_SLOT_COUNT = 9;
        /**
         * Slot order is fixed by addCraftingAndPlayerSlots: 0-8 crafting matrix, 9 result, then
         * 10-36 main inventory and 37-45 hotbar.
         */
        private static final int RESULT_SLOT_INDEX = 9;
        private static final int PLAYER_INVENTORY_START = RESULT_SLOT_INDEX + 1;

    private final IStorageProvider provider;
    private final Inventory playerInventory;
    private final BlockPos storageModulePos;
    private final ContainerLevelAccess access;
    private final RecipeMatrix<CraftingRecipe, CraftingInput> craftingRecipe;
        private final List<Slot> craftingMatrixSlots = new ArrayList<>();
    /**
     * Filled only on the client from sync payloads; the server reads the provider directly.
     */
    private List<StorageEntry> clientEntries = Collections.emptyList();

    public StorageMenu(int containerId, Inventory playerInventory, IStorageProvider provider, BlockPos storageModulePos) {
        // Builds a matrix of its own instead of the module block entity's shared one, with a no-op
        // change callback.
        this(containerId, playerInventory, provider, storageModulePos, RecipeMatrix.crafting(() -> {}, () -> playerInventory.player.level()));
    }

    public StorageMenu(int containerId, Inventory playerInventory, IStorageProvider provider, StorageModuleBlockEntity module) {
            // Uses the module's own recipe matrix, so every menu opened on this module edits the
            // same grid.
            this(containerId, playerInventory, provider, module.getBlockPos(), module.getCraftingRecipe());
    }

    private StorageMenu(int containerId, Inventory playerInventory, IStorageProvider provider, BlockPos storageModulePos, RecipeMatrix<CraftingRecipe, CraftingInput> craftingRecipe) {
        super(ModMenus.STORAGE_MENU.get(), containerId);
        this.provider = provider;
        this.playerInventory = playerInventory;
        this.storageModulePos = storageModulePos;
        this.access = ContainerLevelAccess.create(provider.level(), storageModulePos);
        this.craftingRecipe = craftingRecipe;
                // 229 - 99 + 17 = 147, the inventory's top y for the default screen height.
                int defaultPlayerInventoryY = DEFAULT_IMAGE_HEIGHT - INVENTORY_INCLUDING_TITLE_HEIGHT + 17;
        this.resized(defaultPlayerInventoryY, 20, 72);

        if (!playerInventory.player.level().isClientSide && playerInventory.player instanceof ServerPlayer serverPlayer) {
            // Deferred to a later server task because the player's open menu is only set to this
            // instance after construction; the check also skips the sync if the menu was closed or
            // replaced meanwhile.
            serverPlayer.serverLevel().getServer().execute(() -> {
                if (serverPlayer.containerMenu == this) {
                    syncStorageToPlayer(serverPlayer);
                }
            });
        }
    }

    public BlockPos getStorageModulePos() {
        return storageModulePos;
    }

    public IStorageProvider getStorageProvider() {
        return provider;
    }

    public BlockPos getAccessTerminalPos() {
        return provider.getAccessTerminalPos();
    }

    public List<StorageEntry> getClientEntries() {
        return clientEntries;
    }

    public List<StorageEntry> getSortedClientEntries() {
        // Sorts a new list on each call rather than caching, so sort setting changes show up at
        // once.
        return StorageGridSort.sorted(clientEntries);
    }

    public void updateClientEntries(List<StorageEntry> entries) {
        // Stores an unmodifiable copy, so later changes to the passed list do not reach the menu.
        this.clientEntries = List.copyOf(entries);
    }

    public void onSortSettingsChanged() {
    }

    public RecipeMatrixContainer getCraftingMatrix() {
        return craftingRecipe.getMatrix();
    }

    public List<Slot> getCraftingMatrixSlots() {
        return craftingMatrixSlots;
    }

    /**
     * A terminal must report itself active as well as having an inventory; other providers need
     * only the inventory.
     */
    public boolean isActive() {
        if (provider instanceof AccessTerminalBlockEntity terminal) {
            return terminal.isActive() && provider.getInventory() != null;
        }
        return provider.getInventory() != null;
    }

    @Override
    public void resized(int playerInventoryY, int topYStart, int topYEnd) {
        // Every slot is rebuilt from scratch so slot indices stay in the fixed order the
        // quick-move code depends on.
        slots.clear();
        craftingMatrixSlots.clear();

        addCraftingAndPlayerSlots(playerInventoryY);
    }

    private void addCraftingAndPlayerSlots(int playerInventoryY) {
        craftingMatrixSlots.clear();
            for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
            int slotX = 26 + x * 18;
            // Rows are 18 pixels apart; with inventory y 147 the three rows land at 78, 96 and
            // 114.
            int slotY = playerInventoryY - Y_OFFSET_BETWEEN_PLAYER_INVENTORY_AND_FIRST_CRAFTING_MATRIX_SLOT + y * 18;
            craftingMatrixSlots.add(this.addSlot(new Slot(this.craftingRecipe.getMatrix(), x + y * 3, slotX, slotY)));
            }
            }

        // The result slot lines up with the middle crafting row, at x 134.
        this.addSlot(new CraftingGridResultSlot(this.playerInventory.player, this.craftingRecipe, this.provider, 134, playerInventoryY - Y_OFFSET_BETWEEN_PLAYER_INVENTORY_AND_FIRST_CRAFTING_MATRIX_SLOT + 18));
        this.addPlayerInventory(this.playerInventory, 8, playerInventoryY);
    }

    public void clearCraftingMatrix(boolean toPlayerInventory) {
        Player player = playerInventory.player;
        boolean cleared = toPlayerInventory
                ? craftingRecipe.getMatrix().clearToPlayerInventory(player)
                : craftingRecipe.getMatrix().clearIntoStorage(provider, player);

        // Only the server broadcasts, and only when something was actually cleared; other viewers
        // of the same module get the matrix update and this player gets fresh storage counts.
        if (cleared && !player.level().isClientSide()) {
            broadcastCraftingMatrixSync();
            if (player instanceof ServerPlayer serverPlayer) {
                syncStorageToPlayer(serverPlayer);
            }
        }
    }

    public void transferRecipe(List<ItemStack> recipeItems) {
        // Client calls and players who no longer pass stillValid are ignored.
        if (playerInventory.player.level().isClientSide() || !this.stillValid(playerInventory.player)) {
            return;
        }

        ItemStack[] recipe = new ItemStack[CRAFTING_MATRIX_SLOT_COUNT];
        for (int i = 0; i < recipe.length; i++) {
            // Each ingredient is reduced to a single-item template, and indices past the list's
            // end or holding empty stacks become empty cells. A two-item list gives two templates
            // followed by seven empties.
            recipe[i] = i < recipeItems.size() && !recipeItems.get(i).isEmpty() ? recipeItems.get(i).copyWithCount(1) : ItemStack.EMPTY;
        }

        craftingRecipe.getMatrix().transferRecipe(playerInventory.player, provider, recipe);
        broadcastCraftingMatrixSync();
        this.broadcastChanges();
        if (playerInventory.player instanceof ServerPlayer serverPlayer) {
            syncStorageToPlayer(serverPlayer);
        }
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
    }

    public static void broadcastCraftingMatrixSync(Level level, BlockPos storageModulePos) {
        if (level.isClientSide) {
            return;
        }
        // Every player whose open menu is on the same module is refreshed, since they all share
        // one matrix.
        for (Player player : level.players()) {
            if (player.containerMenu instanceof StorageMenu menu && menu.storageModulePos.equals(storageModulePos)) {
                menu.broadcastChanges();
            }
        }
    }

    private void broadcastCraftingMatrixSync() {
        broadcastCraftingMatrixSync(playerInventory.player.level(), storageModulePos);
    }

    public static void broadcastStorageSync(Level level, BlockPos syncPos) {
        if (level.isClientSide) {
            return;
        }

        // A module position is mapped to its linked terminal so that viewers opened through any
        // module on the same network are matched.
        BlockPos accessTerminalPos = resolveAccessTerminalPos(level, syncPos);
        if (accessTerminalPos == null) {
            return;
        }

        for (Player player : level.players()) {
            if (player instanceof ServerPlayer serverPlayer
                    && player.containerMenu instanceof StorageMenu menu
                    && menu.getAccessTerminalPos().equals(accessTerminalPos)) {
                menu.syncStorageToPlayer(serverPlayer);
            }
        }
    }

    private static BlockPos resolveAccessTerminalPos(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof AccessTerminalBlockEntity controller) {
            return controller.getBlockPos();
        }
        if (blockEntity instanceof StorageModuleBlockEntity storage) {
            return storage.getLinkedAccessTerminalPos();
        }
        return null;
    }

    public void syncStorageToPlayer(ServerPlayer player) {
        // Copied into a mutable list so craft targets can be appended after the stored entries.
        List<StorageEntry> entries = new ArrayList<>(provider.getInventory().getSortedEntries());

        if (provider instanceof AccessTerminalBlockEntity terminal
                && player.level() instanceof ServerLevel serverLevel) {
            entries.addAll(NetworkCraftOffers.collectCraftTargets(serverLevel, terminal));
        }

        // The payload carries this menu's container id so the client can apply it to the matching
        // menu.
        ModNetwork.sendStorageSync(player, new StorageSyncPayload(containerId, entries));
    }

    public void handleGridInteraction(StorageActionPayload.Interaction interaction, ItemStack template) {
        if (!this.stillValid(playerInventory.player)) {
            return;
        }

        boolean storageChanged = false;
        switch (interaction) {
            // Templates are cut to a count of 1, so the client-sent stack only names the item and
            // its count is never trusted.
            case PICKUP_OR_SET_DOWN -> storageChanged = handlePickupOrSetDown(normalizeTemplate(template));
            case SPLIT_OR_PLACE_SINGLE -> storageChanged = handleSplitOrPlaceSingle(normalizeTemplate(template));
            case SHIFT_CLICK -> storageChanged = moveStackToPlayer(normalizeTemplate(template));
            case PICKUP_SINGLE -> storageChanged = pickupSingleToCursor(normalizeTemplate(template));
            // Rolling down deposits a single carried item.
            case ROLL_DOWN -> storageChanged = putCarriedIntoStorage(true);
            // The clear actions send their own sync inside clearCraftingMatrix, so storageChanged
            // stays false for them.
            case CLEAR_CRAFTING_TO_INVENTORY -> clearCraftingMatrix(true);
            case CLEAR_CRAFTING_TO_NETWORK -> clearCraftingMatrix(false);
            default -> {
            }
        }

        if (storageChanged && playerInventory.player instanceof ServerPlayer serverPlayer) {
            syncStorageToPlayer(serverPlayer);
        }
    }

    private boolean handlePickupOrSetDown(ItemStack template) {
        ItemStack carried = this.getCarried();
        // Clicking with something on the cursor deposits the whole carried stack instead of taking
        // items out.
        if (!carried.isEmpty()) {
            return putCarriedIntoStorage(false);
        }

        if (template.isEmpty()) {
            return false;
        }

        long stored = provider.getInventory().getStoredCount(template);
        if (stored <= 0) {
            return false;
        }

        // At most one full stack is taken; with 10 stored and a stack size of 64, 10 are taken.
        int amount = (int) Math.min(stored, template.getMaxStackSize());
        ItemStack withdrawn = provider.getInventory().withdraw(template, amount);
        if (withdrawn.isEmpty()) {
            return false;
        }

        provider.markStorageUpdated();
        this.setCarried(withdrawn);
        return true;
    }

    private boolean handleSplitOrPlaceSingle(ItemStack template) {
        ItemStack carried = this.getCarried();
        if (!carried.isEmpty()) {
            return putCarriedIntoStorage(true);
        }

        if (template.isEmpty()) {
            return false;
        }

        long stored = provider.getInventory().getStoredCount(template);
        if (stored <= 0) {
            return false;
        }

        int maxExtract = (int) Math.min(stored, template.getMaxStackSize());
        // Takes half, rounded up, of what one stack could hold: 64 gives 32, 5 gives 3, and 1
        // gives 1.
        int amount = Math.max(1, (maxExtract + 1) >> 1);
        ItemStack withdrawn = provider.getInventory().withdraw(template, amount);
        if (withdrawn.isEmpty()) {
            return false;
        }

        provider.markStorageUpdated();
        this.setCarried(withdrawn);
        return true;
    }

    private boolean moveStackToPlayer(ItemStack template) {
        if (template.isEmpty()) {
            return false;
        }

        long stored = provider.getInventory().getStoredCount(template);
        if (stored <= 0) {
            return false;
        }

        int amount = (int) Math.min(stored, template.getMaxStackSize());
        ItemStack withdrawn = provider.getInventory().withdraw(template, amount);
        if (withdrawn.isEmpty()) {
            return false;
        }

        Player player = playerInventory.player;
        // If the inventory takes nothing, the withdrawn stack goes back into storage and nothing
        // counts as changed.
        if (!player.getInventory().add(withdrawn)) {
            provider.getInventory().deposit(withdrawn);
            return false;
        }
        if (!withdrawn.isEmpty()) {
            // Only part of the stack fit into the player inventory
            provider.getInventory().deposit(withdrawn);
        }

        provider.markStorageUpdated();
        return true;
    }

    private boolean pickupSingleToCursor(ItemStack template) {
        if (template.isEmpty()) {
            return false;
        }

        ItemStack carried = this.getCarried();
        if (!carried.isEmpty()) {
            // Extra items can only join a cursor stack of the same item and components that still
            // has room.
            if (!ItemStack.isSameItemSameComponents(carried, template)) {
                return false;
            }
            if (carried.getCount() >= carried.getMaxStackSize()) {
                return false;
            }
        }

        ItemStack withdrawn = provider.getInventory().withdraw(template, 1);
        if (withdrawn.isEmpty()) {
            return false;
        }

        provider.markStorageUpdated();
        if (carried.isEmpty()) {
            this.setCarried(withdrawn);
        } else {
            carried.grow(1);
            this.setCarried(carried);
        }
        return true;
    }

    private boolean putCarriedIntoStorage(boolean singleItem) {
        ItemStack carried = this.getCarried();
        if (carried.isEmpty()) {
            return false;
        }

        int amount = singleItem ? 1 : carried.getCount();
        ItemStack toDeposit = carried.copyWithCount(amount);
        // The deposit returns what storage would not take. Carrying 40 with room for 25 leaves 15,
        // so 25 count as deposited and the cursor shrinks to 15.
        ItemStack remaining = provider.getInventory().deposit(toDeposit);
        int deposited = amount - remaining.getCount();
        if (deposited <= 0) {
            return false;
        }

        provider.markStorageUpdated();
        carried.shrink(deposited);
        if (carried.isEmpty()) {
            this.setCarried(ItemStack.EMPTY);
        } else {
            this.setCarried(carried);
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        if (slotIndex < 0 || slotIndex >= this.slots.size()) {
            return ItemStack.EMPTY;
        }

        Slot slot = this.slots.get(slotIndex);

        // Shift-clicking the result crafts on the server; the output goes to the player, then the
        // network, then the ground, and EMPTY is returned so the caller does not repeat the craft.
        if (!player.level().isClientSide() && slot instanceof CraftingGridResultSlot resultSlot && resultSlot.hasItem()) {
            ItemStack craftedStack = resultSlot.onQuickCraft(player);
            acceptQuickCraft(player, craftedStack);
            broadcastCraftingMatrixSync();
            if (player instanceof ServerPlayer serverPlayer) {
                syncStorageToPlayer(serverPlayer);
            }
            return ItemStack.EMPTY;
        }

        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack working = original.copy();

        // Matrix slots 0-8 empty into storage, and other viewers of the grid are refreshed as
        // well.
        if (slotIndex < CRAFTING_MATRIX_SLOT_COUNT) {
            ItemStack remaining = provider.getInventory().deposit(working.copy());
            // If storage took nothing, EMPTY reports that no move happened; otherwise the slot
            // keeps only what was refused.
            if (ItemStack.matches(remaining, original)) {
                return ItemStack.EMPTY;
            }
            slot.setByPlayer(remaining);
            provider.markStorageUpdated();
            broadcastCraftingMatrixSync();
            if (player instanceof ServerPlayer serverPlayer) {
                syncStorageToPlayer(serverPlayer);
            }
            return original;
        }

        // Player inventory slots, 10 and up, also deposit into storage; the result slot's own
        // index, 9, falls through to EMPTY.
        if (slotIndex >= PLAYER_INVENTORY_START) {
            ItemStack remaining = provider.getInventory().deposit(working.copy());
            if (ItemStack.matches(remaining, original)) {
                return ItemStack.EMPTY;
            }
            slot.setByPlayer(remaining);
            provider.markStorageUpdated();
            if (player instanceof ServerPlayer serverPlayer) {
                syncStorageToPlayer(serverPlayer);
            }
            return original;
        }

        return ItemStack.EMPTY;
    }

    private void acceptQuickCraft(Player player, ItemStack craftedStack) {
        if (craftedStack.isEmpty()) {
            return;
        }

        ItemStack remaining = craftedStack.copy();
        // The copy shrinks as the inventory fills, so what does not fit is passed on to storage.
        if (player.getInventory().add(remaining) && remaining.isEmpty()) {
            return;
        }

        ItemStack networkRemaining = provider.getInventory().deposit(remaining);
        if (!networkRemaining.isEmpty()) {
            // Anything neither the inventory nor the network can take is dropped at the player
            // rather than lost.
            player.drop(networkRemaining, false);
        } else {
            provider.markStorageUpdated();
        }
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Keeps double-click collecting from pulling crafted output out of the result slot.
        return !(slot instanceof CraftingGridResultSlot) && super.canTakeItemForPickAll(stack, slot);
    }

    @Override
    public void removed(Player player) {
        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // A last storage sync is sent before the menu is torn down.
            syncStorageToPlayer(serverPlayer);
        }
        super.removed(player);
    }

    @Override
    public boolean stillValid(Player player) {
        // The vanilla check requires the storage module block to still stand at the stored
        // position, with the player within reach.
        if (!stillValid(this.access, player, ModBlocks.STORAGE_MODULE.get())) {
            return false;
        }

        // On the server the linked terminal must still exist, have a network identity and grant
        // this player access; if the terminal is gone the menu closes.
        if (!player.level().isClientSide && player.level() instanceof ServerLevel serverLevel) {
            BlockEntity blockEntity = serverLevel.getBlockEntity(provider.getAccessTerminalPos());
            if (blockEntity instanceof AccessTerminalBlockEntity controller) {
                UUID identity = controller.getNetworkIdentity();
                if (identity == null) {
                    return false;
                }
                return NetworkOwnership.canPlayerAccessIdentity(serverLevel, player, identity);
            }
            return false;
        }

        return true;
    }

    private static ItemStack normalizeTemplate(ItemStack template) {
        if (template.isEmpty()) {
            return ItemStack.EMPTY;
        }
        return template.copyWithCount(1);
    }

    private void addPlayerInventory(Inventory inventory, int inventoryX, int inventoryY) {
            // Main inventory rows use inventory indices 9-35, starting at the given top-left
            // corner.
            int id = 9;
            for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(inventory, id, inventoryX + column * 18, inventoryY + row * 18));
            id++;
            }
            }

            id = 0;
            for (int column = 0; column < 9; column++) {
            // The hotbar, indices 0-8, sits 4 pixels below the third row: with y 147 that is 147 +
            // 4 + 54 = 205.
            this.addSlot(new Slot(inventory, id, inventoryX + column * 18, inventoryY + 4 + 3 * 18));
            id++;
            }
    }
}
