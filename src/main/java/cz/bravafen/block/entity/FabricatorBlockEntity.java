/*
 * Holds up to 88 selected recipe ids and, on the server tick, crafts items for open network craft
 * jobs that match those recipes. serverTick does the work on every second eligible tick. For each
 * selected recipe it looks up an open job for the device's network identity and crafts once per
 * job found, up to 16 crafts per cycle across all recipes. Any success marks the entity dirty and
 * syncs both the fabricator and storage menus. refreshActivelyCrafting keeps the activelyCrafting
 * flag and the block's WORKING property equal to whether any open job exists, and that flag picks
 * crafting or idle energy draw. Every selection edit compacts the array, so filled slots form a
 * prefix.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.FabricatorBlock;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.craft.NetworkCraftJob;
import cz.bravafen.craft.NetworkCrafting;
import cz.bravafen.menu.FabricatorMenu;
import cz.bravafen.menu.StorageMenu;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.world.NetworkCraftJobData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class FabricatorBlockEntity extends LinkedNetworkDeviceBlockEntity implements MenuProvider {
    public static final int SELECTED_SLOT_COUNT = 88;

    /**
     * Tick count that craftProgress must reach before a crafting cycle runs.
     */
    private static final int CRAFT_INTERVAL_TICKS = 2;

    /**
     * Legacy single-recipe key: loadAdditional reads it only when the list key is absent, and
     * saveAdditional never writes it.
     */
    private static final String TAG_SELECTED_RECIPE = "SelectedRecipe";
    private static final String TAG_SELECTED_RECIPES = "SelectedRecipes";
    private static final String TAG_CRAFT_PROGRESS = "CraftProgress";
    private static final String TAG_ACTIVELY_CRAFTING = "ActivelyCrafting";

    /**
     * Null marks an empty slot. After any edit, compactSelectedRecipes leaves the non-null ids
     * contiguous from index 0. addSelectedRecipe rejects ids that are already present.
     */
    private final ResourceLocation[] selectedRecipes = new ResourceLocation[SELECTED_SLOT_COUNT];
    /**
     * Tick counter toward CRAFT_INTERVAL_TICKS. It resets after each cycle, on any selection
     * change, and while the device is not operational or has nothing selected.
     */
    private int craftProgress;
    /**
     * Cached result of computeHasOpenCraftWork. It is persisted and carried in the update tag, so
     * clients see it as well.
     */
    private boolean activelyCrafting;

    public FabricatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FABRICATOR.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, FabricatorBlockEntity fabricator) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Runs before any early return, so the global idle-cancel check advances on every server
        // tick of every fabricator, even an idle one.
        NetworkCraftJobData.getGlobal(serverLevel).tickIdleCancels(serverLevel.getGameTime());
        // Refreshed before the operational check, so the WORKING state and energy draw follow job
        // availability even when this tick will not craft.
        fabricator.refreshActivelyCrafting(serverLevel);

        // Resetting here makes a device that resumes wait a full interval before its first craft.
        if (!fabricator.isOperational() || !fabricator.hasAnySelected()) {
            fabricator.craftProgress = 0;
            return;
        }

        UUID identity = fabricator.getNetworkIdentity();
        // With no network identity it returns without touching craftProgress, so the counter keeps
        // its value.
        if (identity == null) {
            return;
        }

        // With an interval of 2, progress goes from 0 to 1 and returns. On the next eligible tick
        // it goes from 1 to 2, resets to 0 and crafts, so a cycle runs every second eligible tick.
        fabricator.craftProgress++;
        if (fabricator.craftProgress < CRAFT_INTERVAL_TICKS) {
            return;
        }
        fabricator.craftProgress = 0;

        NetworkCraftJobData jobs = NetworkCraftJobData.getGlobal(serverLevel);
        // Upper bound on crafts performed across all selected recipes in one cycle
        int craftsLeft = 16;
        boolean anySuccess = false;
        // Recipes are visited in slot order, so early slots can spend the whole budget before
        // later slots get a turn.
        for (ResourceLocation recipeId : fabricator.selectedRecipes) {
            if (recipeId == null || craftsLeft <= 0) continue;
            while (craftsLeft > 0) {
                // The job is looked up again on each pass. The loop ends when no open job remains
                // for this recipe, a craft fails, or the budget is spent.
                NetworkCraftJob job = jobs.findOpenJob(identity, recipeId);
                if (job == null) break;
                // A failed craft records nothing against the job and leaves this recipe for the
                // cycle. Later recipes still run.
                if (!NetworkCrafting.tryCraftOnce(serverLevel, identity, recipeId)) {
                    break;
                }
                jobs.onCraftSuccess(job, serverLevel.getGameTime());
                anySuccess = true;
                craftsLeft--;
            }
        }
        // Dirty marking and both menu broadcasts happen at most once per cycle, and only if a
        // craft succeeded.
        if (anySuccess) {
            fabricator.setChanged();
            FabricatorMenu.broadcastSync(serverLevel, fabricator);
            StorageMenu.broadcastStorageSync(serverLevel, fabricator.getLinkedAccessTerminalPos());
        }
        // Checked again because the crafts just done may have finished the last open job.
        fabricator.refreshActivelyCrafting(serverLevel);
    }

    private void refreshActivelyCrafting(ServerLevel level) {
        boolean crafting = computeHasOpenCraftWork(level);
        boolean changed = this.activelyCrafting != crafting;
        // Marks the entity dirty only when the flag actually flips.
        if (changed) {
            this.activelyCrafting = crafting;
            setChanged();
        }

        BlockState state = level.getBlockState(this.worldPosition);
        // The block check guards against a different block now standing at this position. The
        // WORKING property is rewritten only when it differs.
        if (state.is(getBlockState().getBlock()) && state.hasProperty(FabricatorBlock.WORKING)
                && state.getValue(FabricatorBlock.WORKING) != crafting) {
            level.setBlock(this.worldPosition, state.setValue(FabricatorBlock.WORKING, crafting), Block.UPDATE_ALL);
        } else if (changed) {
            level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    private boolean computeHasOpenCraftWork(ServerLevel level) {
        // Tests isLinked rather than isOperational, so the flag can be true while serverTick skips
        // crafting because the device is not operational.
        if (!isLinked() || !hasAnySelected()) {
            return false;
        }
        UUID identity = getNetworkIdentity();
        if (identity == null) {
            return false;
        }
        NetworkCraftJobData jobs = NetworkCraftJobData.getGlobal(level);
        // Returns true on the first selected recipe that has an open job for this network.
        for (ResourceLocation recipeId : selectedRecipes) {
            if (recipeId != null && jobs.findOpenJob(identity, recipeId) != null) {
                return true;
            }
        }
        return false;
    }

    public boolean isActivelyCrafting() {
        return this.activelyCrafting;
    }

    /**
     * Both values come from SlavesConfig, chosen by the cached flag rather than recomputed.
     */
    public int getEnergyConsumptionPerTick() {
        return this.activelyCrafting
                ? SlavesConfig.getFabricatorCraftingEnergyConsumption()
                : SlavesConfig.getFabricatorIdleEnergyConsumption();
    }

    public boolean hasAnySelected() {
        for (ResourceLocation id : selectedRecipes) {
            if (id != null) return true;
        }
        return false;
    }

    public ResourceLocation[] getSelectedRecipes() {
        // Returns a copy, so callers cannot change the selection without going through the methods
        // that compact it and mark it dirty.
        return Arrays.copyOf(selectedRecipes, selectedRecipes.length);
    }

    public List<ResourceLocation> getFilledSelectedRecipes() {
        // Non-null ids in slot order. The list is presized to the full slot count.
        List<ResourceLocation> filled = new ArrayList<>(SELECTED_SLOT_COUNT);
        for (ResourceLocation id : selectedRecipes) {
            if (id != null) {
                filled.add(id);
            }
        }
        return filled;
    }

    public boolean isRecipeSelected(ResourceLocation recipeId) {
        for (ResourceLocation id : selectedRecipes) {
            // Objects.equals lets a null argument match any empty slot.
            if (Objects.equals(id, recipeId)) {
                return true;
            }
        }
        return false;
    }

    public boolean addSelectedRecipe(ResourceLocation recipeId) {
        // Returns false for null, for an id already present, or when all 88 slots are full.
        if (recipeId == null || isRecipeSelected(recipeId)) {
            return false;
        }
        // Compacting first puts the new id right after the last filled slot. For example, [a,
        // null, b] becomes [a, b, null], and c then lands at index 2.
        compactSelectedRecipes();
        for (int i = 0; i < selectedRecipes.length; i++) {
            if (selectedRecipes[i] == null) {
                selectedRecipes[i] = recipeId;
                craftProgress = 0;
                setChanged();
                return true;
            }
        }
        return false;
    }

    public void clearSelectedSlot(int slotIndex) {
        // Out-of-range indexes and empty slots are ignored. Clearing a filled slot shifts every
        // later entry down by one.
        if (slotIndex < 0 || slotIndex >= selectedRecipes.length) {
            return;
        }
        if (selectedRecipes[slotIndex] != null) {
            selectedRecipes[slotIndex] = null;
            compactSelectedRecipes();
            craftProgress = 0;
            setChanged();
        }
    }

    public boolean removeSelectedRecipe(ResourceLocation recipeId) {
        if (recipeId == null) {
            return false;
        }
        boolean changed = false;
        // Clears every slot holding the id, not just the first, then compacts once.
        for (int i = 0; i < selectedRecipes.length; i++) {
            if (recipeId.equals(selectedRecipes[i])) {
                selectedRecipes[i] = null;
                changed = true;
            }
        }
        if (changed) {
            compactSelectedRecipes();
            craftProgress = 0;
            setChanged();
        }
        return changed;
    }

    /**
     * Stable in-place compaction with two indexes. For example, [null, a, null, b]: a moves to 0,
     * b moves to 1, giving [a, b, null, null] with the original order kept.
     */
    private void compactSelectedRecipes() {
        int write = 0;
        for (int read = 0; read < selectedRecipes.length; read++) {
            ResourceLocation id = selectedRecipes[read];
            if (id == null) {
                continue;
            }
            if (write != read) {
                selectedRecipes[write] = id;
                selectedRecipes[read] = null;
            }
            write++;
        }
        // Clears everything from the write index onward, so no stale id remains past the last
        // filled slot.
        for (int i = write; i < selectedRecipes.length; i++) {
            selectedRecipes[i] = null;
        }
    }

    @Nullable
    public ItemStack getResultForRecipe(ServerLevel level, ResourceLocation recipeId) {
        // Returns null when the recipe id is unknown or its result stack is empty. Otherwise it
        // returns a copy the caller may change.
        Optional<RecipeHolder<?>> optional = level.getRecipeManager().byKey(recipeId);
        if (optional.isEmpty()) {
            return null;
        }
        ItemStack result = optional.get().value().getResultItem(level.registryAccess());
        return result.isEmpty() ? null : result.copy();
    }

    public void openMenu(ServerPlayer player) {
        if (!ensureCanUse(player)) {
            return;
        }
        // Writes the block position into the open-menu buffer for the client side of the menu.
        // Players who fail ensureCanUse get nothing.
        player.openMenu(this, buffer -> buffer.writeBlockPos(worldPosition));
    }

    @Override
    protected BooleanProperty linkedProperty() {
        return FabricatorBlock.LINKED;
    }

    @Override
    protected void onRegistered(AccessTerminalBlockEntity controller) {
        // Registers with the access terminal as a craft device, and onUnregistered undoes it at
        // the same position.
        controller.registerLinkedCraftDevice(worldPosition);
    }

    @Override
    protected void onUnregistered(AccessTerminalBlockEntity controller) {
        controller.unregisterLinkedCraftDevice(worldPosition);
    }

    @Override
    public Component getDisplayName() {
        return SlaveMessages.text("block.slaves.fabricator");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new FabricatorMenu(containerId, playerInventory, this, worldPosition);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clears the array first so a reload does not keep old entries. This matters because
        // handleUpdateTag also calls this method.
        Arrays.fill(selectedRecipes, null);
        if (tag.contains(TAG_SELECTED_RECIPES, CompoundTag.TAG_LIST)) {
            ListTag list = tag.getList(TAG_SELECTED_RECIPES, CompoundTag.TAG_STRING);
            int write = 0;
            // Unparseable ids are skipped and valid ones are packed from slot 0. Reading stops
            // once 88 have been stored.
            for (int i = 0; i < list.size() && write < SELECTED_SLOT_COUNT; i++) {
                ResourceLocation id = parseSelectedRecipeId(list.getString(i));
                if (id != null) {
                    selectedRecipes[write++] = id;
                }
            }
        } else if (tag.contains(TAG_SELECTED_RECIPE)) {
            // Legacy single id goes into slot 0. A blank or invalid value leaves the slot null.
            selectedRecipes[0] = parseSelectedRecipeId(tag.getString(TAG_SELECTED_RECIPE));
        }
        compactSelectedRecipes();
        // Absent keys read as 0 and false.
        this.craftProgress = tag.getInt(TAG_CRAFT_PROGRESS);
        this.activelyCrafting = tag.getBoolean(TAG_ACTIVELY_CRAFTING);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (ResourceLocation id : selectedRecipes) {
            // Ids with an empty path are skipped, matching the rule parseSelectedRecipeId applies
            // when loading.
            if (id != null && !id.getPath().isEmpty()) {
                list.add(StringTag.valueOf(id.toString()));
            }
        }
        tag.put(TAG_SELECTED_RECIPES, list);
        tag.putInt(TAG_CRAFT_PROGRESS, this.craftProgress);
        tag.putBoolean(TAG_ACTIVELY_CRAFTING, this.activelyCrafting);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full saved data, so clients receive the selections and the
        // activelyCrafting flag.
        return saveWithoutMetadata(registries);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // Loads straight through loadAdditional, replacing the client's whole selection.
        loadAdditional(tag, registries);
    }

    @Nullable
    private static ResourceLocation parseSelectedRecipeId(@Nullable String raw) {
        // Null, blank, unparseable or empty-path strings all become null, and callers treat null
        // as an empty slot.
        if (raw == null || raw.isBlank()) {
            return null;
        }
        ResourceLocation id = ResourceLocation.tryParse(raw);
        return id == null || id.getPath().isEmpty() ? null : id;
    }
}
