package cz.bravafen.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Every block that exposes storage implements this interface.
 */
public interface IStorageProvider {

    StorageInventory getInventory();

    BlockPos getAccessTerminalPos();

    Level level();

    void markStorageUpdated();
}
