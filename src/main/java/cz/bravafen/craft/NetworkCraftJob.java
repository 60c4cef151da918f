/*
 * Records one network craft request: the target network, the recipe id, a one-item result
 * template, the amount still to craft, and game-time stamps for creation and the last success.
 * save writes these fields to NBT and load rebuilds them, returning null when the recipe id fails
 * to parse or the result stack is empty.
 */
package cz.bravafen.craft;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** One saved network craft request with its remaining amount and timing. */
public final class NetworkCraftJob {
    public final UUID jobId;
    public final UUID networkIdentity;
    public final ResourceLocation recipeId;
    public final ItemStack resultTemplate;

    /**
     * Mutable so a running job can count down as crafts succeed; creation and identity fields stay
     * final.
     */
    public int remaining;
    public long lastSuccessGameTime;
    public final long createdGameTime;

    public NetworkCraftJob(UUID jobId, UUID networkIdentity, ResourceLocation recipeId,
            ItemStack resultTemplate, int remaining, long createdGameTime) {
        this.jobId = jobId;
        this.networkIdentity = networkIdentity;
        this.recipeId = recipeId;
        // The count is forced to 1, so the template identifies the item only; the amount lives in
        // remaining.
        this.resultTemplate = resultTemplate.copyWithCount(1);
        this.remaining = remaining;
        this.createdGameTime = createdGameTime;
        // A new job starts with its last success equal to its creation time.
        this.lastSuccessGameTime = createdGameTime;
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("JobId", jobId);
        tag.putUUID("Network", networkIdentity);
        tag.putString("Recipe", recipeId.toString());
        tag.put("Result", resultTemplate.saveOptional(registries));
        tag.putInt("Remaining", remaining);
        tag.putLong("LastSuccess", lastSuccessGameTime);
        tag.putLong("Created", createdGameTime);
        return tag;
    }

    public static NetworkCraftJob load(CompoundTag tag, HolderLookup.Provider registries) {
        ResourceLocation recipe = ResourceLocation.tryParse(tag.getString("Recipe"));
        ItemStack result = ItemStack.parseOptional(registries, tag.getCompound("Result"));
        if (recipe == null || result.isEmpty()) {
            return null;
        }
        NetworkCraftJob job = new NetworkCraftJob(
                tag.getUUID("JobId"), tag.getUUID("Network"), recipe, result,
                tag.getInt("Remaining"), tag.getLong("Created"));
        // Set after construction because the constructor overwrites lastSuccessGameTime with the
        // creation time.
        job.lastSuccessGameTime = tag.getLong("LastSuccess");
        return job;
    }
}
