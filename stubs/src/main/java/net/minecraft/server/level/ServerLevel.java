// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;


import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A level of the server: its saved data, its force-loaded chunks (kept as a set; everything is loaded here). */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.registryAccess());
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public RecipeManager getRecipeManager() { return server.getRecipeManager(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    /**
     * A fixed 0 in this stub, while Minecraft returns the world's seed.
     */
    public long getSeed() { return 0L; }
    @Override public List<ServerPlayer> players() { return getAllEntities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList(); }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : getAllEntities()) if (entity.getUUID().equals(uuid)) return entity;
        return null;
    }

    public <T extends Entity> List<? extends T> getEntities(EntityType<T> type, java.util.function.Predicate<? super T> predicate) {
        return getAllEntities().stream().filter(entity -> entity.getType() == type).map(entity -> {
            @SuppressWarnings("unchecked") T cast = (T) entity;
            return cast;
        }).filter(predicate).toList();
    }

    /**
     * All three arguments are ignored and only the saved data is written, even when skip is set,
     * which in Minecraft skips the save; Minecraft also saves the level data and chunks here.
     */
    public void save(@Nullable Object progress, boolean flush, boolean skip) { dataStorage.save(); }
}
