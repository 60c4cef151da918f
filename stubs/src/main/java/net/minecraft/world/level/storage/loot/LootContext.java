// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/**
 * Unlike Minecraft's Builder, this one cannot set a random, so create uses the level's; its
 * Optional argument only becomes the queried table id.
 */
public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private final ResourceLocation queriedLootTableId;

    public LootContext(LootParams params, RandomSource random, @Nullable ResourceLocation queriedLootTableId) {
        this.params = params;
        this.random = random;
        this.queriedLootTableId = queriedLootTableId != null ? queriedLootTableId : ResourceLocation.withDefaultNamespace("empty");
    }

    public ServerLevel getLevel() { return params.getLevel(); }
    public RandomSource getRandom() { return random; }
    public float getLuck() { return params.getLuck(); }
    public ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }
    public boolean hasParam(LootContextParam<?> param) { return params.hasParam(param); }
    @Nullable public <T> T getParamOrNull(LootContextParam<T> param) { return params.getOptionalParameter(param); }

    public static class Builder {
        private final LootParams params;
        @Nullable private RandomSource random;

        public Builder(LootParams params) { this.params = params; }

        public ServerLevel getLevel() { return params.getLevel(); }
        public LootContext create(Optional<ResourceLocation> tableId) { return new LootContext(params, random != null ? random : params.getLevel().getRandom(), tableId.orElse(null)); }
    }
}
