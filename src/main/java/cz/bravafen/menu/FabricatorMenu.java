/*
 * Holds the fabricator screen's state: the unlocked craftable recipes of the fabricator's network
 * and an 88-entry array of selected recipe ids, where null marks a free slot. The server fills
 * both from NetworkCrafting and the block entity and sends them in a FabricatorSyncPayload on the
 * first broadcastChanges call, on every tenth call after that, and right after a selection change.
 * The client replaces its copy through updateClientState. Selection changes go through
 * addSelectedRecipe and clearSelectedSlot, which check permission with the block entity before
 * changing it. The menu adds no item slots.
 */
package cz.bravafen.menu;

import cz.bravafen.block.entity.FabricatorBlockEntity;
import cz.bravafen.craft.NetworkCrafting;
import cz.bravafen.craft.NetworkRecipeUnlocks;
import cz.bravafen.craft.UnlockedRecipeEntry;
import cz.bravafen.network.payload.FabricatorSyncPayload;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModMenus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class FabricatorMenu extends AbstractContainerMenu {
    public static final int GUI_WIDTH = 220;
    public static final int GUI_HEIGHT = 320;
    public static final int TEXTURE_WIDTH = 256;
    public static final int TEXTURE_HEIGHT = 320;
    public static final int LIST_LEFT = 11;
    public static final int LIST_TOP = 20;
    public static final int LIST_COLUMNS = 11;
    public static final int LIST_ROWS = 3;
    public static final int LIST_SLOT_SIZE = 18;

    public static final int PREVIEW_RESULT_X = 16;
    public static final int PREVIEW_RESULT_Y = 100;
    public static final int PREVIEW_GRID_X = 70;
    public static final int PREVIEW_GRID_Y = 85;

    public static final int CONFIRM_BUTTON_X = 140;
    public static final int CONFIRM_BUTTON_Y = 130;

    public static final int SELECTED_SLOTS_LEFT = 11;
    public static final int SELECTED_SLOTS_TOP = 158;
    public static final int SELECTED_SLOT_SIZE = 18;
    public static final int SELECTED_COLUMNS = 11;
    public static final int SELECTED_ROWS = 8;
    /**
     * 88 = 11 columns by 8 rows; selectedSlotX and selectedSlotY map an index onto this grid.
     */
    public static final int SELECTED_SLOT_COUNT = 88;

    private final FabricatorBlockEntity fabricator;
    private final ContainerLevelAccess access;
    private final List<UnlockedRecipeEntry> unlocked = new ArrayList<>();
    /**
     * Mirrors the block entity's selection: the server recopies it on each sync, and on the client
     * updateClientState rewrites it.
     */
    private final ResourceLocation[] selectedSlots = new ResourceLocation[SELECTED_SLOT_COUNT];
    /**
     * Counts server-side broadcastChanges calls to space out syncs.
     */
    private int syncTicker;

    public FabricatorMenu(int containerId, Inventory playerInv, FabricatorBlockEntity fabricator, BlockPos accessPos) {
        super(ModMenus.FABRICATOR_MENU.get(), containerId);
        this.fabricator = fabricator;
        this.access = ContainerLevelAccess.create(fabricator.getLevel(), accessPos);
        // The block entity's array must hold at least SELECTED_SLOT_COUNT entries or arraycopy
        // throws; extra entries are ignored. Copying keeps this menu's array separate from the
        // block entity's.
        System.arraycopy(fabricator.getSelectedRecipes(), 0, selectedSlots, 0, selectedSlots.length);
    }

    public FabricatorBlockEntity getFabricator() {
        return fabricator;
    }

    public List<UnlockedRecipeEntry> getUnlocked() {
        return unlocked;
    }

    public ResourceLocation[] getSelectedSlots() {
        return selectedSlots;
    }

    /**
     * An out-of-range index returns null, the same as a free slot.
     */
    public @Nullable ResourceLocation getSelectedSlot(int index) {
        if (index < 0 || index >= selectedSlots.length) {
            return null;
        }
        return selectedSlots[index];
    }

    /**
     * recipeId must not be null; free null slots simply compare unequal.
     */
    public boolean isRecipeQueued(ResourceLocation recipeId) {
        for (ResourceLocation id : selectedSlots) {
            if (recipeId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first null index, or -1 when all 88 slots hold a recipe.
     */
    public int findFreeSelectedSlot() {
        for (int i = 0; i < selectedSlots.length; i++) {
            if (selectedSlots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the whole unlocked list and resets every slot to null before copying, so empty
     * Optionals and a short list leave free slots, and entries beyond 88 are dropped.
     */
    public void updateClientState(List<UnlockedRecipeEntry> entries, List<Optional<ResourceLocation>> selected) {
        unlocked.clear();
        unlocked.addAll(entries);
        Arrays.fill(selectedSlots, null);
        for (int i = 0; i < selectedSlots.length && i < selected.size(); i++) {
            selectedSlots[i] = selected.get(i).orElse(null);
        }
    }

    /**
     * Wraps each entry, keeping nulls as empty Optionals so positions match the array one to one.
     */
    public static List<Optional<ResourceLocation>> selectedAsOptionals(ResourceLocation[] slots) {
        List<Optional<ResourceLocation>> list = new ArrayList<>(slots.length);
        for (ResourceLocation id : slots) {
            list.add(Optional.ofNullable(id));
        }
        return list;
    }

    /**
     * Computes the unlocked list once and sends it to each player in this level whose open menu is
     * a FabricatorMenu for the same block entity instance; with no network identity nothing is
     * sent. It does not refresh those menus' server-side copies.
     */
    public static void broadcastSync(ServerLevel level, FabricatorBlockEntity fabricator) {
        UUID identity = fabricator.getNetworkIdentity();
        if (identity == null) {
            return;
        }
        List<UnlockedRecipeEntry> entries = NetworkCrafting.listUnlockedCraftable(level, identity);
        List<Optional<ResourceLocation>> selected = selectedAsOptionals(fabricator.getSelectedRecipes());
        for (ServerPlayer player : level.players()) {
            if (player.containerMenu instanceof FabricatorMenu menu && menu.fabricator == fabricator) {
                PacketDistributor.sendToPlayer(player, new FabricatorSyncPayload(menu.containerId, entries, selected));
            }
        }
    }

    /**
     * Syncs on call 1 and then on calls 10, 20, 30 and so on, so the first sync is immediate and
     * later ones are spaced out; on a client-side level it returns after the base broadcast.
     */
    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        if (!(fabricator.getLevel() instanceof ServerLevel level)) {
            return;
        }
        syncTicker++;
        if (syncTicker != 1 && syncTicker % 10 != 0) {
            return;
        }
        syncToOpenPlayers(level);
    }

    /**
     * Refreshes this menu's server-side list and selection before sending, and only players whose
     * open menu is this exact instance receive them. List.copyOf puts an unmodifiable snapshot in
     * the payload.
     */
    private void syncToOpenPlayers(ServerLevel level) {
        UUID identity = fabricator.getNetworkIdentity();
        if (identity == null) {
            return;
        }
        List<UnlockedRecipeEntry> entries = NetworkCrafting.listUnlockedCraftable(level, identity);
        unlocked.clear();
        unlocked.addAll(entries);
        System.arraycopy(fabricator.getSelectedRecipes(), 0, selectedSlots, 0, selectedSlots.length);
        List<Optional<ResourceLocation>> selected = selectedAsOptionals(selectedSlots);
        for (ServerPlayer player : level.players()) {
            if (player.containerMenu == this) {
                PacketDistributor.sendToPlayer(player, new FabricatorSyncPayload(containerId, List.copyOf(entries), selected));
            }
        }
    }

    /**
     * Checks run in order: permission first, then the network identity and this recipe's unlock,
     * then the block entity's own add, which may refuse. A sync is sent only after a successful
     * add, and any refusal returns false.
     */
    public boolean addSelectedRecipe(ServerPlayer player, ResourceLocation recipeId) {
        if (!fabricator.ensureCanUse(player)) {
            return false;
        }
        UUID identity = fabricator.getNetworkIdentity();
        if (identity == null || !(player.level() instanceof ServerLevel serverLevel)
                || !NetworkRecipeUnlocks.isUnlocked(serverLevel, identity, recipeId)) {
            return false;
        }
        if (!fabricator.addSelectedRecipe(recipeId)) {
            return false;
        }
        syncToOpenPlayers((ServerLevel) player.level());
        return true;
    }

    /**
     * Only the permission check can make this return false; the index is passed to the block
     * entity unchanged before viewers are synced.
     */
    public boolean clearSelectedSlot(ServerPlayer player, int slotIndex) {
        if (!fabricator.ensureCanUse(player)) {
            return false;
        }
        fabricator.clearSelectedSlot(slotIndex);
        if (player.level() instanceof ServerLevel serverLevel) {
            syncToOpenPlayers(serverLevel);
        }
        return true;
    }

    /**
     * With no slots, shift-click never moves anything.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /**
     * Only the block and distance check applies here.
     */
    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.FABRICATOR.get());
    }

    /**
     * Example: index 25 is column 25 % 11 = 3, giving x 11 + 54 = 65, and row 25 / 11 = 2, giving
     * y 158 + 36 = 194.
     */
    public static int selectedSlotX(int index) {
        int col = index % SELECTED_COLUMNS;
        return SELECTED_SLOTS_LEFT + col * SELECTED_SLOT_SIZE;
    }

    public static int selectedSlotY(int index) {
        int row = index / SELECTED_COLUMNS;
        return SELECTED_SLOTS_TOP + row * SELECTED_SLOT_SIZE;
    }

}
