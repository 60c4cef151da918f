/*
 * A two-block storage module that links to one access terminal and opens that terminal's storage
 * to players through a StorageMenu, while keeping its own crafting matrix. linkTo stores the
 * terminal position and registers with it. clearLink also unregisters from the terminal, while
 * clearLinkFromAccessTerminal only drops the local link, chunk forcing and appearance.
 * refreshOperationalState derives two effects from isOperational: the LINKED property on both
 * halves, and chunk forcing through NetworkChunkLoader. On load it restores the upper half, chunk
 * loading and its terminal registration, and drops the link if the terminal is gone. The link
 * position and a non-empty matrix are saved and also sent to clients in update packets.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.StorageModuleBlock;
import cz.bravafen.menu.StorageMenu;
import cz.bravafen.menu.crafting.RecipeMatrix;
import cz.bravafen.menu.crafting.RecipeMatrixContainer;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.storage.IStorageProvider;
import cz.bravafen.storage.NetworkOwnership;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.world.NetworkChunkLoader;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public class StorageModuleBlockEntity extends BlockEntity implements MenuProvider {
    private static final String TAG_CRAFTING_MATRIX = "CraftingMatrix";

    /**
     * Every matrix edit calls markCraftingMatrixChanged. The level is read lazily through
     * getLevel, because it is not yet set at construction.
     */
    private final RecipeMatrix<CraftingRecipe, CraftingInput> craftingRecipe = RecipeMatrix.crafting(this::markCraftingMatrixChanged, this::getLevel);
    @Nullable
    private BlockPos linkedAccessTerminalPos;

    public StorageModuleBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STORAGE_MODULE.get(), pos, state);
    }

    public RecipeMatrix<CraftingRecipe, CraftingInput> getCraftingRecipe() {
        return this.craftingRecipe;
    }

    public RecipeMatrixContainer getCraftingMatrix() {
        return this.craftingRecipe.getMatrix();
    }

    /**
     * Persists the change, then on the server broadcasts the matrix so open menus see the edit.
     */
    private void markCraftingMatrixChanged() {
        this.setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            StorageMenu.broadcastCraftingMatrixSync(this.level, this.worldPosition);
        }
    }

    public boolean isLinked() {
        return this.linkedAccessTerminalPos != null;
    }

    /**
     * True only when linked and the stored position holds an active AccessTerminalBlockEntity. A
     * missing or inactive terminal gives false while the link is kept.
     */
    public boolean isOperational() {
        if (!this.isLinked()) {
            return false;
        }

        AccessTerminalBlockEntity controller = this.getLinkedAccessTerminal();
        return controller != null && controller.isActive();
    }

    public void refreshOperationalState() {
        // The appearance is updated first, then chunk forcing, both from the same operational
        // state.
        this.updateOperationalAppearance();
        this.updateChunkLoading();
    }

    @Nullable
    public BlockPos getLinkedAccessTerminalPos() {
        return this.linkedAccessTerminalPos;
    }

    @Nullable
    public AccessTerminalBlockEntity getLinkedAccessTerminal() {
        if (!this.isLinked() || this.level == null) {
            return null;
        }

        BlockEntity blockEntity = this.level.getBlockEntity(this.linkedAccessTerminalPos);
        // Any other block entity, or none, at the stored position yields null without clearing the
        // link.
        return blockEntity instanceof AccessTerminalBlockEntity controller ? controller : null;
    }

    @Nullable
    public IStorageProvider getStorageProvider() {
        return this.getLinkedAccessTerminal();
    }

    public boolean linkTo(AccessTerminalBlockEntity controller) {
        // Refuses when already linked, so relinking needs clearLink first. It also fails when
        // there is no level.
        if (this.isLinked() || this.level == null) {
            return false;
        }

        // An immutable copy, so a mutable position from the terminal cannot change the stored link
        // later.
        this.linkedAccessTerminalPos = controller.getBlockPos().immutable();
        controller.registerLinkedStorage(this.worldPosition);
        this.setChanged();
        this.refreshOperationalState();
        return true;
    }

    public void clearLink() {
        if (!this.isLinked()) {
            return;
        }

        // A terminal that is no longer loaded is skipped, and local cleanup still runs.
        AccessTerminalBlockEntity controller = this.getLinkedAccessTerminal();
        if (controller != null) {
            controller.unregisterLinkedStorage(this.worldPosition);
        }

        this.clearLinkFromAccessTerminal();
    }

    public void clearLinkFromAccessTerminal() {
        if (!this.isLinked()) {
            return;
        }

        // Unforce must happen while the link is still set, because updateChunkLoading only
        // unforces linked modules and could not release the chunk afterwards.
        if (this.level instanceof ServerLevel serverLevel) {
            NetworkChunkLoader.unforce(serverLevel, this.worldPosition);
        }

        this.linkedAccessTerminalPos = null;
        this.setChanged();
        // With the link gone, isOperational is false, so LINKED is set to false.
        this.updateOperationalAppearance();
    }

    private void updateOperationalAppearance() {
        this.updateLinkedAppearance(this.isOperational());
    }

    /**
     * Three cases: operational forces the chunk, linked but not operational unforces it, and
     * unlinked does nothing because clearLinkFromAccessTerminal already unforced it.
     */
    private void updateChunkLoading() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        if (this.isOperational()) {
            NetworkChunkLoader.force(serverLevel, this.worldPosition);
        } else if (this.isLinked()) {
            NetworkChunkLoader.unforce(serverLevel, this.worldPosition);
        }
    }

    private void updateLinkedAppearance(boolean linked) {
        if (this.level == null || this.level.isClientSide() || this.isRemoved()) {
            return;
        }

        BlockState state = this.level.getBlockState(this.worldPosition);
        // Only the lower half drives the appearance. Calls on any other state are ignored.
        if (!state.is(ModBlocks.STORAGE_MODULE.get()) || state.getValue(StorageModuleBlock.HALF) != DoubleBlockHalf.LOWER) {
            return;
        }

        // Returns early when the property already matches, avoiding a redundant block update.
        if (state.getValue(StorageModuleBlock.LINKED) == linked) {
            return;
        }

        BlockState linkedState = state.setValue(StorageModuleBlock.LINKED, linked);
        this.level.setBlock(this.worldPosition, linkedState, Block.UPDATE_ALL);

        BlockPos above = this.worldPosition.above();
        BlockState upperState = this.level.getBlockState(above);
        // The upper half is mirrored only if it really is the upper half of a module.
        if (upperState.is(ModBlocks.STORAGE_MODULE.get()) && upperState.getValue(StorageModuleBlock.HALF) == DoubleBlockHalf.UPPER) {
            this.level.setBlock(above, upperState.setValue(StorageModuleBlock.LINKED, linked), Block.UPDATE_ALL);
        }
    }

    public void syncLinkedAppearanceFromSavedState() {
        this.refreshOperationalState();
    }

    /**
     * Checks run in order: linked, terminal present, terminal active, network identity set, and
     * player allowed. The first failure sends a red message and stops. A missing terminal also
     * clears the stale link.
     */
    public void openMenu(ServerPlayer player) {
        if (!this.isLinked()) {
            player.sendSystemMessage(SlaveMessages.text("block.slaves.storage_module.not_linked")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        AccessTerminalBlockEntity controller = this.getLinkedAccessTerminal();
        if (controller == null) {
            this.clearLink();
            player.sendSystemMessage(SlaveMessages.text("block.slaves.storage_module.access_terminal_missing")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        if (!controller.isActive()) {
            player.sendSystemMessage(SlaveMessages.text("block.slaves.storage_module.access_terminal_offline")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        if (controller.getNetworkIdentity() == null) {
            player.sendSystemMessage(SlaveMessages.text("block.slaves.storage_module.no_access_card")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        UUID identity = controller.getNetworkIdentity();
        if (this.level instanceof ServerLevel serverLevel
                && !NetworkOwnership.canPlayerAccessIdentity(serverLevel, player, identity)) {
            player.sendSystemMessage(SlaveMessages.text("block.slaves.storage_module.access_denied")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // The menu's extra data is the module position followed by the terminal position, in that
        // order.
        player.openMenu(this, buffer -> {
            buffer.writeBlockPos(this.worldPosition);
            buffer.writeBlockPos(controller.getBlockPos());
        });
    }

    @Override
    public Component getDisplayName() {
        return SlaveMessages.text("block.slaves.storage_module");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Throws when unlinked or the terminal is gone. openMenu checks both before a menu is
        // requested.
        IStorageProvider provider = this.getStorageProvider();
        if (provider == null) {
            throw new IllegalStateException("Storage block is not linked to a storage controller");
        }
        return new StorageMenu(containerId, playerInventory, provider, this);
    }

    /**
     * Drops each non-empty slot at the given position, then empties the matrix and recomputes the
     * result so no craft output remains.
     */
    public void dropCraftingMatrixContents(Level level, BlockPos pos) {
        RecipeMatrixContainer matrix = this.craftingRecipe.getMatrix();
        for (int i = 0; i < matrix.getContainerSize(); i++) {
            ItemStack stack = matrix.getItem(i);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
            }
        }
        matrix.clearContent();
        this.craftingRecipe.updateResult(level);
        this.setChanged();
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        // Recomputes the result once a level exists, because a matrix read from NBT before this
        // point could not look up recipes.
        this.craftingRecipe.updateResult(level);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Only X is checked, since saveAdditional writes X, Y and Z together.
        if (tag.contains("LinkedAccessTerminalX")) {
            this.linkedAccessTerminalPos = new BlockPos(
                    tag.getInt("LinkedAccessTerminalX"),
                    tag.getInt("LinkedAccessTerminalY"),
                    tag.getInt("LinkedAccessTerminalZ"));
        } else {
            this.linkedAccessTerminalPos = null;
        }

        // An absent matrix tag means it was empty when saved, so the current contents are cleared.
        if (tag.contains(TAG_CRAFTING_MATRIX, Tag.TAG_COMPOUND)) {
            this.craftingRecipe.readFromTag(tag.getCompound(TAG_CRAFTING_MATRIX), registries);
        } else {
            this.craftingRecipe.getMatrix().clearContent();
            // Without a level the recompute is left to setLevel.
            if (this.level != null) {
                this.craftingRecipe.updateResult(this.level);
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (this.linkedAccessTerminalPos != null) {
            tag.putInt("LinkedAccessTerminalX", this.linkedAccessTerminalPos.getX());
            tag.putInt("LinkedAccessTerminalY", this.linkedAccessTerminalPos.getY());
            tag.putInt("LinkedAccessTerminalZ", this.linkedAccessTerminalPos.getZ());
        }

        // The crafting matrix is only saved when it holds items.
        CompoundTag matrixTag = this.craftingRecipe.writeToTag(registries);
        // writeToTag's Items list decides this. An empty list means no tag, which loadAdditional
        // reads as an empty matrix.
        if (!matrixTag.getList("Items", Tag.TAG_COMPOUND).isEmpty()) {
            tag.put(TAG_CRAFTING_MATRIX, matrixTag);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Order: restore the upper half, restore chunk forcing, confirm the terminal registration
        // or drop a dead link, then sync the appearance.
        this.ensureUpperHalf();
        this.onLoadRestoreChunkLoading();
        if (this.isLinked() && this.level != null && !this.level.isClientSide()) {
            AccessTerminalBlockEntity controller = this.getLinkedAccessTerminal();
            if (controller != null) {
                // Re-registers with the terminal on every load, so the terminal's list of linked
                // storage is rebuilt after chunk reloads.
                controller.registerLinkedStorage(this.worldPosition);
            } else {
                // When the terminal is gone, this also unforces the chunk that
                // onLoadRestoreChunkLoading may have just forced.
                this.clearLinkFromAccessTerminal();
            }
        }
        // This reruns refreshOperationalState, so chunk forcing and LINKED reflect the link state
        // after the checks above.
        this.syncLinkedAppearanceFromSavedState();
    }

    public void onLoadRestoreChunkLoading() {
        this.updateChunkLoading();
    }

    private void ensureUpperHalf() {
        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        BlockPos above = this.worldPosition.above();
        BlockState aboveState = this.level.getBlockState(above);

        if (aboveState.is(ModBlocks.STORAGE_MODULE.get()) && aboveState.getValue(StorageModuleBlock.HALF) == DoubleBlockHalf.UPPER) {
            return;
        }

        // A solid block above leaves the module without an upper half rather than overwriting it.
        if (!aboveState.canBeReplaced()) {
            return;
        }

        BlockState lowerState = this.getBlockState();
        // The upper half copies the lower state, including LINKED and any other properties, with
        // only HALF changed.
        this.level.setBlock(above, lowerState.setValue(StorageModuleBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved data is sent, so clients receive the link position and the crafting
        // matrix contents.
        return this.saveWithoutMetadata(registries);
    }

}
