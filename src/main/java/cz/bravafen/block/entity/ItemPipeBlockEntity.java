/*
 * Stores a configuration for each face of an item pipe and tells the pipe network registry when a
 * configuration changes or the pipe loads. getEndpointConfig creates configurations lazily, while
 * getEndpointConfigIfPresent reads without creating one. Cycling the endpoint or filter mode marks
 * the entity dirty and notifies the registry, and cycling the filter mode also refreshes the
 * block's connection state. An endpoint menu opens for one face at a time, with the position and
 * face index written to the client buffer. Saving leaves out face configurations that are in the
 * disabled, empty state, so those faces have no entry after reload.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.ItemPipeBlock;
import cz.bravafen.menu.ItemPipeEndpointMenu;
import cz.bravafen.pipe.ItemPipeHost;
import cz.bravafen.pipe.ItemPipeNetworkAccess;
import cz.bravafen.pipe.PipeEndpointConfig;
import cz.bravafen.pipe.PipeEndpointMode;
import cz.bravafen.pipe.PipeFilterMode;
import cz.bravafen.pipe.PipeNetworkRegistry;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.util.SlaveMessages;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ItemPipeBlockEntity extends BlockEntity implements MenuProvider, ItemPipeHost {
    /**
     * Keyed by face. An absent key means the face has no stored configuration.
     */
    private final EnumMap<Direction, PipeEndpointConfig> endpointConfigs = new EnumMap<>(Direction.class);

    public ItemPipeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ITEM_PIPE.get(), pos, state);
    }

    @Override
    public PipeEndpointConfig getEndpointConfig(Direction direction) {
        // Inserts a new config on first access, so even a plain read adds the face to the map.
        return endpointConfigs.computeIfAbsent(direction, ignored -> new PipeEndpointConfig());
    }

    @Nullable
    public PipeEndpointConfig getEndpointConfigIfPresent(Direction direction) {
        return endpointConfigs.get(direction);
    }

    public void cycleEndpointMode(Direction direction) {
        PipeEndpointConfig config = getEndpointConfig(direction);
        // Unlike cycleFilterMode, this does not refresh the block's visual state; it only marks
        // dirty and notifies the registry.
        config.setMode(config.getMode().next());
        setChanged();
        notifyNetworkChanged();
    }

    public void cycleFilterMode(Direction direction) {
        PipeEndpointConfig config = getEndpointConfig(direction);
        config.setFilterMode(config.getFilterMode().next());
        setChanged();
        refreshVisualState();
        notifyNetworkChanged();
    }

    @Override
    public void refreshVisualState() {
        // Server only, and not before the level is set.
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState current = getBlockState();
        // Recomputes connection states from the world. If they are unchanged, it still sends a
        // block update so clients receive the current data.
        BlockState updated = ItemPipeBlock.refreshConnectionStates(level, worldPosition);
        if (updated != current) {
            level.setBlock(worldPosition, updated, Block.UPDATE_ALL);
        } else {
            level.sendBlockUpdated(worldPosition, current, current, Block.UPDATE_ALL);
        }
    }

    @Override
    public void openEndpointMenu(ServerPlayer player, Direction direction) {
        // The permission check applies only on a ServerLevel. A denied player gets a red message
        // and no menu.
        if (level instanceof ServerLevel serverLevel
                && !ItemPipeNetworkAccess.canPlayerManage(serverLevel, player, worldPosition)) {
            player.sendSystemMessage(SlaveMessages.text("block.slaves.item_pipe.access_denied")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // The anonymous provider captures the direction, so the menu edits that face instead of
        // the NORTH default that createMenu uses.
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return ItemPipeBlockEntity.this.getDisplayName();
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player ignored) {
                return ItemPipeBlockEntity.this.createEndpointMenu(containerId, inventory, direction);
            }
        }, buffer -> {
            buffer.writeBlockPos(worldPosition);
            // The face is sent as its 3D data value in a single byte after the position.
            buffer.writeByte(direction.get3DDataValue());
        });
    }

    private void notifyNetworkChanged() {
        if (level instanceof ServerLevel serverLevel) {
            PipeNetworkRegistry.get(serverLevel).onPipeChanged(worldPosition);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registers the pipe with the network registry when it loads on the server, then syncs its
        // connection state.
        if (level instanceof ServerLevel serverLevel && !serverLevel.isClientSide()) {
            PipeNetworkRegistry.get(serverLevel).onPipeAdded(worldPosition);
            refreshVisualState();
        }
    }

    @Override
    public Component getDisplayName() {
        return SlaveMessages.text("block.slaves.item_pipe");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // Default used by the plain MenuProvider path. Faces other than NORTH are reached through
        // openEndpointMenu.
        return createEndpointMenu(containerId, inventory, Direction.NORTH);
    }

    @Override
    public ItemPipeEndpointMenu createEndpointMenu(int containerId, Inventory inventory, Direction direction) {
        return new ItemPipeEndpointMenu(containerId, inventory, this, direction);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clears first, so a tag without Endpoints leaves no configurations and faces fall back to
        // lazy creation.
        endpointConfigs.clear();
        if (!tag.contains("Endpoints", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag endpoints = tag.getCompound("Endpoints");
        for (Direction direction : Direction.values()) {
            String key = direction.getSerializedName();
            // Faces missing from the tag stay absent from the map.
            if (!endpoints.contains(key, net.minecraft.nbt.Tag.TAG_COMPOUND)) {
                continue;
            }
            PipeEndpointConfig config = new PipeEndpointConfig();
            config.load(endpoints.getCompound(key), registries);
            endpointConfigs.put(direction, config);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (endpointConfigs.isEmpty()) {
            return;
        }
        CompoundTag endpoints = new CompoundTag();
        for (Map.Entry<Direction, PipeEndpointConfig> entry : endpointConfigs.entrySet()) {
            PipeEndpointConfig config = entry.getValue();
            // A config with DISABLED mode, I/O off, BLOCK filter mode and an all-empty filter is
            // not written, so after reload that face has no entry.
            if (config.getMode() == PipeEndpointMode.DISABLED
                    && !config.isIoEnabled()
                    && config.getFilterMode() == PipeFilterMode.BLOCK
                    && config.getFilter().stream().allMatch(ItemStack::isEmpty)) {
                continue;
            }
            CompoundTag endpointTag = new CompoundTag();
            config.save(endpointTag, registries);
            endpoints.put(entry.getKey().getSerializedName(), endpointTag);
        }
        // If every face was skipped, no Endpoints key is written, and loadAdditional then returns
        // early.
        if (!endpoints.isEmpty()) {
            tag.put("Endpoints", endpoints);
        }
    }
}
