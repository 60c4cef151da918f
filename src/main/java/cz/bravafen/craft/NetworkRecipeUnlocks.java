/*
 * Forwards per-network recipe unlock queries and changes to the level's global
 * NetworkRecipeUnlockData. Each call fetches that data anew and passes the network UUID, so
 * callers never hold the saved data themselves.
 */
package cz.bravafen.craft;

import cz.bravafen.world.NetworkRecipeUnlockData;

import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public final class NetworkRecipeUnlocks {
    private NetworkRecipeUnlocks() {
    }

    public static boolean unlock(ServerLevel level, UUID networkIdentity, ResourceLocation recipeId) {
        return NetworkRecipeUnlockData.getGlobal(level).unlock(networkIdentity, recipeId);
    }

    public static boolean isUnlocked(ServerLevel level, UUID networkIdentity, ResourceLocation recipeId) {
        return NetworkRecipeUnlockData.getGlobal(level).isUnlocked(networkIdentity, recipeId);
    }

    public static Set<ResourceLocation> getUnlocked(ServerLevel level, UUID networkIdentity) {
        return NetworkRecipeUnlockData.getGlobal(level).getUnlocked(networkIdentity);
    }

    /**
     * Passes the set of still-valid ids on to the store, which prunes this network's unlocks
     * against it.
     */
    public static void pruneMissing(ServerLevel level, UUID networkIdentity, Set<ResourceLocation> validIds) {
        NetworkRecipeUnlockData.getGlobal(level).pruneMissing(networkIdentity, validIds);
    }
}
