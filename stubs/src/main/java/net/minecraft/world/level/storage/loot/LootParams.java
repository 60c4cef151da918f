// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    public LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck) { this.level = level; this.params = params; this.luck = luck; }

    public ServerLevel getLevel() { return level; }
    public float getLuck() { return luck; }
    public boolean hasParam(LootContextParam<?> param) { return params.containsKey(param); }

    @SuppressWarnings("unchecked")
    public <T> T getParameter(LootContextParam<T> param) {
        T value = (T) params.get(param);
        if (value == null) throw new NoSuchElementException(param.getName().toString());
        return value;
    }

    @SuppressWarnings("unchecked") @Nullable public <T> T getOptionalParameter(LootContextParam<T> param) { return (T) params.get(param); }
    @Nullable public <T> T getParamOrNull(LootContextParam<T> param) { return getOptionalParameter(param); }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new IdentityHashMap<>();
        /**
         * No setter exists here, so luck stays 0, unlike Minecraft's withLuck.
         */
        private float luck;

        public Builder(ServerLevel level) { this.level = level; }

        public ServerLevel getLevel() { return level; }
        public <T> Builder withParameter(LootContextParam<T> param, T value) { params.put(param, value); return this; }
        public <T> Builder withOptionalParameter(LootContextParam<T> param, @Nullable T value) { if (value == null) params.remove(param); else params.put(param, value); return this; }

        @SuppressWarnings("unchecked")
        public <T> T getParameter(LootContextParam<T> param) {
            T value = (T) params.get(param);
            if (value == null) throw new NoSuchElementException(param.getName().toString());
            return value;
        }

        @SuppressWarnings("unchecked") @Nullable public <T> T getOptionalParameter(LootContextParam<T> param) { return (T) params.get(param); }
        /**
         * paramSet is ignored here, so no required or disallowed parameter is checked; Minecraft
         * throws when a required one is missing.
         */
        public LootParams create(Object paramSet) { return new LootParams(level, params, luck); }
        public LootParams create() { return new LootParams(level, params, luck); }
    }
}
