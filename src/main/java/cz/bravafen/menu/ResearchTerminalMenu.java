/*
 * Backs the research terminal screen on both sides, with one terminal-owned scan slot at index 0,
 * then 27 player inventory slots and 9 hotbar slots. On the server, broadcastChanges watches the
 * scan slot and, when its stack changes, rebuilds the recipe variants that output that item and
 * works out which of them the terminal's network has unlocked. It sends both to every player
 * viewing this menu, and while a scan runs it also pushes scan progress. On the client, the update
 * methods store those payloads for the screen. startScan checks a chosen variant index and asks
 * the terminal to begin scanning, which locks the scan slot until the scan ends.
 */
package cz.bravafen.menu;

import cz.bravafen.block.entity.ResearchTerminalBlockEntity;
import cz.bravafen.craft.NetworkRecipeUnlocks;
import cz.bravafen.craft.RecipeLookup;
import cz.bravafen.craft.RecipeVariantPreview;
import cz.bravafen.network.payload.ResearchRecipeSyncPayload;
import cz.bravafen.network.payload.ResearchScanSyncPayload;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModMenus;
import cz.bravafen.util.SlaveMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class ResearchTerminalMenu extends AbstractContainerMenu {
    /**
     * Pixel size of the screen and slot origins; the slot loops below step 18 pixels per row and
     * column.
     */
    public static final int GUI_WIDTH = 178;
    public static final int GUI_HEIGHT = 224;

    public static final int SCAN_SLOT_X = 8;
    public static final int SCAN_SLOT_Y = 20;

    public static final int PLAYER_INV_X = 9;
    public static final int PLAYER_INV_Y = 141;
    public static final int HOTBAR_Y = 199;

    private final ResearchTerminalBlockEntity terminal;
    private final ContainerLevelAccess access;
    /**
     * The server rebuilds this from the scan item, and the client replaces it wholesale from sync
     * payloads; startScan indexes straight into it.
     */
    private final List<RecipeVariantPreview> variants = new ArrayList<>();
    private final Set<ResourceLocation> clientUnlockedRecipeIds = new HashSet<>();
    /**
     * Copy of the scan slot as last synced. Because both start empty, an empty slot at open
     * triggers no first sync, while an item already present does.
     */
    private ItemStack lastScanStack = ItemStack.EMPTY;
    /**
     * These client fields are written only by updateClientScanState; the server never reads them.
     */
    private @Nullable ResourceLocation clientScanningRecipeId;
    private int clientSecondsRemaining;
    private int clientSecondsTotal;

    public ResearchTerminalMenu(int containerId, Inventory playerInventory, ResearchTerminalBlockEntity terminal, BlockPos accessPos) {
        super(ModMenus.RESEARCH_TERMINAL_MENU.get(), containerId);
        this.terminal = terminal;
        // stillValid uses this to check the player's distance and that the block at accessPos is
        // still a research terminal.
        this.access = ContainerLevelAccess.create(terminal.getLevel(), accessPos);

        // The scan slot takes menu index 0, so player inventory slots are 1 to 27 and the hotbar
        // is 28 to 36.
        this.addSlot(new ScanSlot(terminal, 0, SCAN_SLOT_X, SCAN_SLOT_Y));
        this.addPlayerInventory(playerInventory);
        this.addPlayerHotbar(playerInventory);
    }

    public ResearchTerminalBlockEntity getTerminal() {
        return terminal;
    }

    public List<RecipeVariantPreview> getVariants() {
        return variants;
    }

    public void updateClientVariants(List<RecipeVariantPreview> next) {
        this.variants.clear();
        this.variants.addAll(next);
    }

    public void updateClientUnlockedRecipeIds(Set<ResourceLocation> unlocked) {
        this.clientUnlockedRecipeIds.clear();
        this.clientUnlockedRecipeIds.addAll(unlocked);
    }

    public boolean isClientRecipeUnlocked(ResourceLocation recipeId) {
        return this.clientUnlockedRecipeIds.contains(recipeId);
    }

    /**
     * Also forwards the state to the terminal so its client-side copy matches what the screen
     * shows.
     */
    public void updateClientScanState(@Nullable ResourceLocation recipeId, int secondsRemaining, int secondsTotal) {
        this.clientScanningRecipeId = recipeId;
        this.clientSecondsRemaining = secondsRemaining;
        this.clientSecondsTotal = secondsTotal;
        this.terminal.applyClientScanState(recipeId, secondsRemaining, secondsTotal);
    }

    public boolean isClientScanning() {
        // A recipe id that is still set with zero seconds left counts as idle.
        return this.clientScanningRecipeId != null && this.clientSecondsRemaining > 0;
    }

    public int getClientSecondsRemaining() {
        return this.clientSecondsRemaining;
    }

    public int getClientSecondsTotal() {
        return this.clientSecondsTotal;
    }

    /**
     * Sends to each player in the level whose open menu shows this same terminal instance, using
     * that player's own containerId.
     */
    public static void broadcastScanState(ServerLevel level, ResearchTerminalBlockEntity terminal) {
        for (ServerPlayer player : level.players()) {
            if (player.containerMenu instanceof ResearchTerminalMenu menu && menu.terminal == terminal) {
                // Example of the seconds rounding: 250 ticks give (250 + 19) / 20 = 13 seconds,
                // and 240 ticks give exactly 12.
                PacketDistributor.sendToPlayer(player, new ResearchScanSyncPayload(
                        menu.containerId,
                        Optional.ofNullable(terminal.getScanningRecipeId()),
                        terminal.getScanSecondsRemaining(),
                        // total ticks rounded up to whole seconds
                        (terminal.getScanTicksTotal() + 19) / 20
                ));
            }
        }
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Client-side menus stop here, because only the server looks up recipes and sends
        // payloads.
        if (!(terminal.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        ItemStack scan = terminal.getItem(0);
        // The count is compared separately because isSameItemSameComponents ignores stack size.
        // The snapshot is a copy so that later changes to the live stack cannot alter it.
        if (!ItemStack.isSameItemSameComponents(scan, lastScanStack) || scan.getCount() != lastScanStack.getCount()) {
            lastScanStack = scan.copy();
            refreshAndSyncVariants(serverLevel);
        }
        if (terminal.isScanning()) {
            broadcastScanState(serverLevel, terminal);
        }
    }

    /**
     * Lets other code force the variant list and unlock set to be recomputed and resent without
     * any change to the scan slot.
     */
    public void syncVariantsToOpenPlayers(ServerLevel serverLevel) {
        refreshAndSyncVariants(serverLevel);
    }

    private void refreshAndSyncVariants(ServerLevel serverLevel) {
        // Clearing first means an emptied scan slot sends an empty list, so the client drops old
        // variants.
        this.variants.clear();
        ItemStack scan = terminal.getItem(0);
        if (!scan.isEmpty()) {
            this.variants.addAll(RecipeLookup.findByOutput(serverLevel, scan));
        }
        // Computed once and shared by every recipient.
        List<ResourceLocation> unlockedAmongVariants = collectUnlockedAmongVariants(serverLevel);
        for (ServerPlayer player : serverLevel.players()) {
            if (player.containerMenu == this) {
                // List.copyOf gives the payload a snapshot detached from the mutable variants
                // list.
                PacketDistributor.sendToPlayer(player, new ResearchRecipeSyncPayload(this.containerId, List.copyOf(this.variants), unlockedAmongVariants));
            }
        }
    }

    private List<ResourceLocation> collectUnlockedAmongVariants(ServerLevel serverLevel) {
        // Without a network identity nothing counts as unlocked, so an empty list is sent.
        var identity = terminal.getNetworkIdentity();
        if (identity == null || this.variants.isEmpty()) {
            return List.of();
        }
        List<ResourceLocation> unlocked = new ArrayList<>();
        for (RecipeVariantPreview variant : this.variants) {
            if (NetworkRecipeUnlocks.isUnlocked(serverLevel, identity, variant.recipeId())) {
                unlocked.add(variant.recipeId());
            }
        }
        return unlocked;
    }

    /**
     * Checks run in this order, so a busy terminal reports busy even for a stale index. A bad
     * index, failed use check or missing identity returns false without a message here.
     */
    public boolean startScan(ServerPlayer player, int index) {
        if (terminal.isScanning()) {
            player.sendSystemMessage(SlaveMessages.text("gui.slaves.research_terminal.scan_busy").withStyle(ChatFormatting.RED));
            return false;
        }
        if (index < 0 || index >= this.variants.size()) {
            return false;
        }
        if (!terminal.ensureCanUse(player)) {
            return false;
        }
        var identity = terminal.getNetworkIdentity();
        if (identity == null || !(player.level() instanceof ServerLevel serverLevel)) {
            return false;
        }
        var variant = this.variants.get(index);
        if (NetworkRecipeUnlocks.isUnlocked(serverLevel, identity, variant.recipeId())) {
            player.sendSystemMessage(SlaveMessages.text("gui.slaves.research_terminal.already_unlocked").withStyle(ChatFormatting.YELLOW));
            return false;
        }
        // If the id no longer resolves, the variant list is stale, so it is rebuilt and resent
        // before failing.
        var recipe = serverLevel.getRecipeManager().byKey(variant.recipeId());
        if (recipe.isEmpty()) {
            refreshAndSyncVariants(serverLevel);
            return false;
        }
        if (!terminal.startScan(variant)) {
            player.sendSystemMessage(SlaveMessages.text("gui.slaves.research_terminal.scan_failed").withStyle(ChatFormatting.RED));
            return false;
        }
        // The snapshot is taken after terminal.startScan, so anything it did to slot 0 is not seen
        // later as a fresh change; the resync is done right here instead.
        lastScanStack = terminal.getItem(0).copy();
        refreshAndSyncVariants(serverLevel);
        broadcastScanState(serverLevel, terminal);
        player.sendSystemMessage(SlaveMessages.text(
                "gui.slaves.research_terminal.scan_started",
                terminal.getScanSecondsRemaining()
        ).withStyle(ChatFormatting.AQUA));
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // While scanning, shift-clicking the scan slot does nothing. Shift-clicks toward slot 0
        // are already refused by ScanSlot.mayPlace.
        if (terminal.isScanning() && index == 0) {
            return ItemStack.EMPTY;
        }
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return result;
        }
        ItemStack stack = slot.getItem();
        result = stack.copy();
        // From slot 0 the stack goes to indices 1 to 36 in reverse, so hotbar slots fill first.
        // Any other slot moves only into slot 0, which holds one item.
        if (index == 0) {
            if (!moveItemStackTo(stack, 1, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        // A fully moved stack clears the source slot; a partial move only marks it changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        return AbstractContainerMenu.stillValid(access, player, ModBlocks.RESEARCH_TERMINAL.get());
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices run from 9 to 35; for example, row 2, column 8 gives
                // index 35 at x 153, y 177.
                this.addSlot(new Slot(inventory, col + row * 9 + 9, PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory inventory) {
        for (int col = 0; col < 9; col++) {
            // Hotbar inventory indices 0 to 8 sit in one row at HOTBAR_Y.
            this.addSlot(new Slot(inventory, col, PLAYER_INV_X + col * 18, HOTBAR_Y));
        }
    }

    /**
     * Holds at most one item and refuses both insertion and removal while the terminal is
     * scanning.
     */
    private static final class ScanSlot extends Slot {
        private final ResearchTerminalBlockEntity terminal;

        private ScanSlot(ResearchTerminalBlockEntity terminal, int slot, int x, int y) {
            super(terminal, slot, x, y);
            this.terminal = terminal;
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public boolean mayPlace(net.minecraft.world.item.ItemStack stack) {
            return !terminal.isScanning();
        }

        @Override
        public boolean mayPickup(Player player) {
            return !terminal.isScanning();
        }
    }
}
