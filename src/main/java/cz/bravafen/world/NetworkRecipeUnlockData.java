/*
 * Keeps one saved map, shared across the whole server, from a network's UUID to the recipe ids
 * unlocked for it. getGlobal always reads the instance from the overworld's data storage, so
 * callers in any dimension see the same data. unlock, lock and pruneMissing mark the data dirty
 * only when the set actually changes, so the game saves it only after a real change. On disk, each
 * network's UUID string is a key under "Networks", holding a "Recipes" list of id strings. load
 * reads that same layout back.
 */
package cz.bravafen.world;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class NetworkRecipeUnlockData extends SavedData {
    private static final String DATA_ID = "slaves_network_recipe_unlocks";
    private static final String TAG_NETWORKS = "Networks";
    private static final String TAG_RECIPES = "Recipes";

    private final Map<UUID, Set<ResourceLocation>> unlocked = new HashMap<>();

    /**
     * The level passed in only leads to the server; computeIfAbsent either loads the stored data
     * under DATA_ID or builds an empty instance.
     */
    public static NetworkRecipeUnlockData getGlobal(ServerLevel anyLevel) {
        ServerLevel overworld = anyLevel.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        NetworkRecipeUnlockData::new,
                        NetworkRecipeUnlockData::load,
                        null),
                DATA_ID);
    }

    private static NetworkRecipeUnlockData load(CompoundTag tag, HolderLookup.Provider registries) {
        NetworkRecipeUnlockData data = new NetworkRecipeUnlockData();
        CompoundTag networks = tag.getCompound(TAG_NETWORKS);

        // Keys that are not valid UUIDs are skipped silently, and so are entries whose ids fail
        // tryParse. A network left with no readable ids is not added at all.
        for (String key : networks.getAllKeys()) {
            UUID identity;
            try {
                identity = UUID.fromString(key);
            } catch (IllegalArgumentException ignored) {
                continue;
            }

            Set<ResourceLocation> recipes = new HashSet<>();
            // Only string elements are read from the list; a missing "Recipes" entry gives an
            // empty list.
            ListTag list = networks.getCompound(key).getList(TAG_RECIPES, ListTag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
                if (id != null) {
                    recipes.add(id);
                }
            }
            if (!recipes.isEmpty()) {
                data.unlocked.put(identity, recipes);
            }
        }

        return data;
    }

    /**
     * Returns true only when the id was newly added. A repeat unlock returns false and does not
     * mark the data dirty.
     */
    public boolean unlock(UUID networkIdentity, ResourceLocation recipeId) {
        // The new set gets an element straight away, so this never leaves an empty set behind in
        // the map.
        Set<ResourceLocation> recipes = unlocked.computeIfAbsent(networkIdentity, ignored -> new HashSet<>());
        if (recipes.add(recipeId)) {
            setDirty();
            return true;
        }
        return false;
    }

    /**
     * Returns false when the network has no entry or never had this id.
     */
    public boolean lock(UUID networkIdentity, ResourceLocation recipeId) {
        Set<ResourceLocation> recipes = unlocked.get(networkIdentity);
        if (recipes != null && recipes.remove(recipeId)) {
            // Dropping an emptied set keeps the map free of empty entries, so isUnlocked and
            // getUnlocked treat the network exactly like one that was never seen.
            if (recipes.isEmpty()) {
                unlocked.remove(networkIdentity);
            }
            setDirty();
            return true;
        }
        return false;
    }

    public boolean isUnlocked(UUID networkIdentity, ResourceLocation recipeId) {
        Set<ResourceLocation> recipes = unlocked.get(networkIdentity);
        return recipes != null && recipes.contains(recipeId);
    }

    public Set<ResourceLocation> getUnlocked(UUID networkIdentity) {
        Set<ResourceLocation> recipes = unlocked.get(networkIdentity);
        // The result is a read-only view of the live set, so it reflects later unlocks, but
        // callers cannot change it through the view.
        return recipes == null ? Set.of() : Collections.unmodifiableSet(recipes);
    }

    /**
     * Removes every id for this network that validIds does not contain. For example, with {a, b,
     * c} stored and validIds {a, c}, only b is removed, the set stays, and the data is marked
     * dirty.
     */
    public void pruneMissing(UUID networkIdentity, Set<ResourceLocation> validIds) {
        Set<ResourceLocation> recipes = unlocked.get(networkIdentity);
        if (recipes == null || recipes.isEmpty()) {
            return;
        }
        if (recipes.removeIf(id -> !validIds.contains(id))) {
            if (recipes.isEmpty()) {
                unlocked.remove(networkIdentity);
            }
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag networks = new CompoundTag();
        for (Map.Entry<UUID, Set<ResourceLocation>> entry : unlocked.entrySet()) {
            // Skips empty sets, which the methods above already avoid creating, so they never
            // reach the file.
            if (entry.getValue().isEmpty()) {
                continue;
            }
            ListTag list = new ListTag();
            for (ResourceLocation id : entry.getValue()) {
                list.add(StringTag.valueOf(id.toString()));
            }
            CompoundTag networkTag = new CompoundTag();
            networkTag.put(TAG_RECIPES, list);
            networks.put(entry.getKey().toString(), networkTag);
        }
        tag.put(TAG_NETWORKS, networks);
        return tag;
    }
}
