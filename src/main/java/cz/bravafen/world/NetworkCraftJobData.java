/*
 * Keeps the list of open auto-craft jobs for all networks in the overworld's data storage, saved
 * as NBT under "Jobs". Requests enter through enqueue or enqueuePlan, and a request for a network
 * and recipe that already has an open job adds to that job's count instead of creating another.
 * Each successful craft goes through onCraftSuccess, which counts the job down and drops it at
 * zero, while tickIdleCancels removes jobs that have gone too long without success. Every change
 * calls setDirty so the list is saved.
 */
package cz.bravafen.world;

import cz.bravafen.craft.CraftPlanner;
import cz.bravafen.craft.NetworkCraftJob;
import cz.bravafen.craft.NetworkCrafting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-side state for network auto-craft jobs, stored in overworld data storage. Jobs cancel
 * after {@link #IDLE_CANCEL_TICKS} without a successful craft.
 */
public class NetworkCraftJobData extends SavedData {
    private static final String DATA_ID = "slaves_network_craft_jobs";
    /** 60 seconds of no successful step. */
    private static final long IDLE_CANCEL_TICKS = 1200L;

    private final List<NetworkCraftJob> jobs = new ArrayList<>();

    /**
     * Always uses the overworld, so all dimensions share one job list.
     */
    public static NetworkCraftJobData getGlobal(ServerLevel anyLevel) {
        ServerLevel overworld = anyLevel.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        NetworkCraftJobData::new,
                        NetworkCraftJobData::load,
                        null
                ),
                DATA_ID
        );
    }

    private static NetworkCraftJobData load(CompoundTag tag, HolderLookup.Provider registries) {
        NetworkCraftJobData data = new NetworkCraftJobData();
        net.minecraft.nbt.ListTag list = tag.getList("Jobs", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            NetworkCraftJob job = NetworkCraftJob.load(list.getCompound(i), registries);
            // Jobs that fail to load or have nothing left to craft are dropped on load.
            if (job != null && job.remaining > 0) {
                data.jobs.add(job);
            }
        }
        return data;
    }

    public NetworkCraftJob enqueue(UUID networkIdentity, ResourceLocation recipeId, ItemStack resultTemplate, int amount, long gameTime) {
        // A non-positive amount creates nothing and returns null, so callers must handle null.
        if (amount <= 0) {
            return null;
        }
        NetworkCraftJob existing = findOpenJob(networkIdentity, recipeId);
        if (existing != null) {
            // Merging also resets the idle timer, so adding to an old job gives it a fresh idle
            // window.
            existing.remaining += amount;
            existing.lastSuccessGameTime = gameTime;
            setDirty();
            return existing;
        }
        NetworkCraftJob job = new NetworkCraftJob(
                UUID.randomUUID(),
                networkIdentity,
                recipeId,
                resultTemplate,
                amount,
                gameTime
        );
        jobs.add(job);
        setDirty();
        return job;
    }

    public void enqueuePlan(UUID networkIdentity, CraftPlanner.CraftPlan plan, ServerLevel level, long gameTime) {
        for (var entry : plan.craftsByRecipe().entrySet()) {
            ItemStack result = NetworkCrafting.getResult(level, entry.getKey());
            // Recipes with no result or a non-positive craft count are skipped, and the others go
            // through enqueue so they merge with open jobs.
            if (result == null || result.isEmpty() || entry.getValue() <= 0) {
                continue;
            }
            enqueue(networkIdentity, entry.getKey(), result, entry.getValue(), gameTime);
        }
    }

    @Nullable
    public NetworkCraftJob findOpenJob(UUID networkIdentity, ResourceLocation recipeId) {
        // Linear scan returning the first match; a job with nothing remaining is not counted as
        // open.
        for (NetworkCraftJob job : jobs) {
            if (job.networkIdentity.equals(networkIdentity)
                    && job.recipeId.equals(recipeId)
                    && job.remaining > 0) {
                return job;
            }
        }
        return null;
    }

    public void onCraftSuccess(NetworkCraftJob job, long gameTime) {
        // Each call counts as one craft, and the job is removed when its count reaches zero.
        job.remaining--;
        job.lastSuccessGameTime = gameTime;
        if (job.remaining <= 0) {
            jobs.remove(job);
        }
        setDirty();
    }

    public void cancel(NetworkCraftJob job) {
        if (jobs.remove(job)) {
            setDirty();
        }
    }

    public void cancelByRecipe(UUID networkIdentity, ResourceLocation recipeId) {
        boolean changed = false;
        Iterator<NetworkCraftJob> it = jobs.iterator();
        while (it.hasNext()) {
            NetworkCraftJob job = it.next();
            // Removes every job for that network and recipe, whatever its remaining count.
            if (job.networkIdentity.equals(networkIdentity) && job.recipeId.equals(recipeId)) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            setDirty();
        }
    }

    public void tickIdleCancels(long gameTime) {
        boolean changed = false;
        Iterator<NetworkCraftJob> it = jobs.iterator();
        while (it.hasNext()) {
            NetworkCraftJob job = it.next();
            // The gap is measured from the last success or enqueue: a job last advanced at tick
            // 1000 is removed at tick 2200, when the gap reaches 1200.
            if (gameTime - job.lastSuccessGameTime >= IDLE_CANCEL_TICKS) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            setDirty();
        }
    }

    public List<NetworkCraftJob> getJobs() {
        // The list is a copy, but its jobs are the same objects, so changing a job's fields
        // changes the stored job.
        return List.copyOf(jobs);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (NetworkCraftJob job : jobs) {
            list.add(job.save(registries));
        }
        tag.put("Jobs", list);
        return tag;
    }
}
