package cz.bravafen.pipe;

import cz.bravafen.menu.ItemPipeEndpointMenu;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.Level;

/**
 * Common host contract for block entities and camouflage wrappers that can
 * provide item pipe endpoint configuration.
 */
public interface ItemPipeHost {

    /**
     * @return host's level, or {@code null} if none is attached
     */
    @Nullable
    Level getLevel();

    /**
     * @return host block position
     */
    BlockPos getBlockPos();

    /**
     * Reads the endpoint configuration for the given side.
     */
    PipeEndpointConfig getEndpointConfig(Direction side);

    /**
     * Marks the backing block entity as changed.
     */
    void setChanged();

    /**
     * Refreshes the host's visual state.
     */
    void refreshVisualState();

    /**
     * Opens the configuration menu for one side. Hosts include camouflage blocks holding a pipe,
     * so callers cannot assume the host is an ItemPipeBlockEntity.
     */
    void openEndpointMenu(ServerPlayer player, Direction side);

    /**
     * Creates the endpoint configuration menu for the given side.
     */
    ItemPipeEndpointMenu createEndpointMenu(int containerId, Inventory playerInventory, Direction side);

    /**
     * @return display title for endpoint configuration UI
     */
    Component getDisplayName();
}
