/*
 * Base for block entities that link to an access terminal and follow its state. Linking stores the
 * terminal's position and calls the subclass hook onRegistered. refreshOperationalState then sets
 * a subclass-chosen boolean block property to whether that terminal exists and is active, and
 * forces or releases the chunk through NetworkChunkLoader to match. Only the link position is
 * saved and sent to clients, and the terminal is looked up again at each use. ensureCanUse gates
 * player use through a chain of link, terminal and access checks.
 */
package cz.bravafen.block.entity;

import cz.bravafen.storage.NetworkOwnership;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.world.NetworkChunkLoader;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class LinkedNetworkDeviceBlockEntity extends BlockEntity {

    /**
     * Null when unlinked; may point at a position that no longer holds a terminal.
     */
    @Nullable
    private BlockPos linkedAccessTerminalPos;

    protected LinkedNetworkDeviceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
    }

    protected abstract BooleanProperty linkedProperty();

    protected abstract void onRegistered(AccessTerminalBlockEntity controller);

    protected abstract void onUnregistered(AccessTerminalBlockEntity controller);

    public boolean isLinked() {
        return linkedAccessTerminalPos != null;
    }

    @Nullable
    public BlockPos getLinkedAccessTerminalPos() {
        return linkedAccessTerminalPos;
    }

    @Nullable
    public AccessTerminalBlockEntity getLinkedAccessTerminal() {
        if (!isLinked() || level == null) {
            return null;
        }
        return level.getBlockEntity(linkedAccessTerminalPos) instanceof AccessTerminalBlockEntity controller ? controller : null;
    }

    /**
     * True only while the linked terminal exists and reports isActive; this drives both the block
     * property and chunk forcing.
     */
    public boolean isOperational() {
        AccessTerminalBlockEntity controller = getLinkedAccessTerminal();
        return controller != null && controller.isActive();
    }

    /**
     * Refuses a second link; after the position is stored, onRegistered runs and the appearance
     * and chunk loading are refreshed.
     */
    public boolean linkTo(AccessTerminalBlockEntity controller) {
        if (isLinked() || level == null) {
            return false;
        }

        this.linkedAccessTerminalPos = controller.getBlockPos().immutable();
        onRegistered(controller);
        setChanged();
        refreshOperationalState();
        return true;
    }

    public void clearLink() {
        if (!isLinked()) {
            return;
        }

        // Calls onUnregistered only on a terminal that still exists, then clears the local state.
        AccessTerminalBlockEntity controller = getLinkedAccessTerminal();
        if (controller != null) {
            onUnregistered(controller);
        }

        clearLinkFromAccessTerminal();
    }

    /**
     * Local teardown only: skips onUnregistered and switches the property off. The chunk is
     * released here because updateChunkLoading unforces only while linked.
     */
    public void clearLinkFromAccessTerminal() {
        if (!isLinked()) {
            return;
        }

        if (level instanceof ServerLevel serverLevel) {
            NetworkChunkLoader.unforce(serverLevel, worldPosition);
        }

        linkedAccessTerminalPos = null;
        setChanged();
        updateLinkedAppearance(false);
    }

    public void refreshOperationalState() {
        updateLinkedAppearance(isOperational());
        updateChunkLoading();
    }

    public boolean shouldForceLoadChunk() {
        return isOperational();
    }

    protected void updateChunkLoading() {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Forces the chunk while operational, or releases it while linked but inactive; an
        // unlinked device is left alone.
        if (shouldForceLoadChunk()) {
            NetworkChunkLoader.force(serverLevel, worldPosition);
        } else if (isLinked()) {
            NetworkChunkLoader.unforce(serverLevel, worldPosition);
        }
    }

    protected void updateLinkedAppearance(boolean active) {
        if (level == null || level.isClientSide() || isRemoved()) {
            return;
        }

        BlockState state = level.getBlockState(worldPosition);
        BooleanProperty linkedProperty = linkedProperty();
        // Skips when the block was replaced by another, lacks the subclass property, or already
        // shows the wanted value; UPDATE_ALL notifies neighbours as well as clients.
        if (!state.is(getBlockState().getBlock()) || !state.hasProperty(linkedProperty) || state.getValue(linkedProperty) == active) {
            return;
        }

        level.setBlock(worldPosition, state.setValue(linkedProperty, active), Block.UPDATE_ALL);
    }

    /**
     * Checks run in order and stop at the first failure, each sending a red message: not linked,
     * terminal missing (also clears the link), terminal inactive, no network identity, then
     * NetworkOwnership access. Returns true only if all of them pass.
     */
    public boolean ensureCanUse(ServerPlayer player) {
        if (!isLinked()) {
            player.sendSystemMessage(SlaveMessages.text("block.slaves.network_device.not_linked").withStyle(ChatFormatting.RED));
            return false;
        }

        AccessTerminalBlockEntity controller = getLinkedAccessTerminal();
        if (controller == null) {
            clearLink();
            player.sendSystemMessage(SlaveMessages.text("block.slaves.network_device.access_terminal_missing").withStyle(ChatFormatting.RED));
            return false;
        }

        if (!controller.isActive()) {
            player.sendSystemMessage(SlaveMessages.text("block.slaves.network_device.access_terminal_offline").withStyle(ChatFormatting.RED));
            return false;
        }

        UUID networkIdentity = controller.getNetworkIdentity();
        if (networkIdentity == null) {
            player.sendSystemMessage(SlaveMessages.text("block.slaves.network_device.no_access_card").withStyle(ChatFormatting.RED));
            return false;
        }

        // The ownership check applies only in a ServerLevel and is skipped elsewhere.
        if (level instanceof ServerLevel serverLevel
                && !NetworkOwnership.canPlayerAccessIdentity(serverLevel, player, networkIdentity)) {
            player.sendSystemMessage(SlaveMessages.text("block.slaves.network_device.access_denied").withStyle(ChatFormatting.RED));
            return false;
        }

        return true;
    }

    @Nullable
    public UUID getNetworkIdentity() {
        AccessTerminalBlockEntity controller = getLinkedAccessTerminal();
        return controller == null ? null : controller.getNetworkIdentity();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The X key alone decides whether a link is loaded; its absence clears any previous link.
        if (tag.contains("LinkedAccessTerminalX")) {
            this.linkedAccessTerminalPos = new BlockPos(
                    tag.getInt("LinkedAccessTerminalX"),
                    tag.getInt("LinkedAccessTerminalY"),
                    tag.getInt("LinkedAccessTerminalZ")
            );
        } else {
            this.linkedAccessTerminalPos = null;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (linkedAccessTerminalPos != null) {
            tag.putInt("LinkedAccessTerminalX", linkedAccessTerminalPos.getX());
            tag.putInt("LinkedAccessTerminalY", linkedAccessTerminalPos.getY());
            tag.putInt("LinkedAccessTerminalZ", linkedAccessTerminalPos.getZ());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive only the link coordinates, not the full saved tag.
        CompoundTag tag = new CompoundTag();
        if (linkedAccessTerminalPos != null) {
            tag.putInt("LinkedAccessTerminalX", linkedAccessTerminalPos.getX());
            tag.putInt("LinkedAccessTerminalY", linkedAccessTerminalPos.getY());
            tag.putInt("LinkedAccessTerminalZ", linkedAccessTerminalPos.getZ());
        }
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // On server load the terminal is re-registered if present. The link is kept even when it
        // is absent, and refreshOperationalState then shows the device as inactive and releases
        // its chunk.
        if (isLinked() && level != null && !level.isClientSide()) {
            AccessTerminalBlockEntity controller = getLinkedAccessTerminal();
            if (controller != null) {
                onRegistered(controller);
            }
            refreshOperationalState();
        }
    }
}
