// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/** Boolean and integer rules with their defaults; values can be changed per level. */
public class GameRules {
    public static final Key<BooleanValue> RULE_DOFIRETICK = bool("doFireTick", true);
    public static final Key<BooleanValue> RULE_MOBGRIEFING = bool("mobGriefing", true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = bool("keepInventory", false);
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = bool("doMobSpawning", true);
    public static final Key<BooleanValue> RULE_DOMOBLOOT = bool("doMobLoot", true);
    public static final Key<BooleanValue> RULE_DOBLOCKDROPS = bool("doTileDrops", true);
    public static final Key<BooleanValue> RULE_DOENTITYDROPS = bool("doEntityDrops", true);
    public static final Key<BooleanValue> RULE_DAYLIGHT = bool("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_SHOWDEATHMESSAGES = bool("showDeathMessages", true);
    public static final Key<IntegerValue> RULE_RANDOMTICKING = integer("randomTickSpeed", 3);

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    private static Key<BooleanValue> bool(String id, boolean defaultValue) { return new Key<>(id, () -> new BooleanValue(defaultValue)); }
    private static Key<IntegerValue> integer(String id, int defaultValue) { return new Key<>(id, () -> new IntegerValue(defaultValue)); }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) { return (T) rules.computeIfAbsent(key, k -> k.factory.get()); }
    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }
    public int getInt(Key<IntegerValue> key) { return getRule(key).get(); }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final java.util.function.Supplier<Value<?>> factory;

        Key(String id, java.util.function.Supplier<Value<?>> factory) { this.id = id; this.factory = factory; }

        public String getId() { return id; }
        @Override public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract String serialize();
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) { this.value = value; }

        public boolean get() { return value; }
        /**
         * The server argument is ignored; the game passes it to the rule's change callback, which
         * this stub never runs.
         */
        public void set(boolean value, @javax.annotation.Nullable net.minecraft.server.MinecraftServer server) { this.value = value; }
        @Override public String serialize() { return Boolean.toString(value); }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) { this.value = value; }

        public int get() { return value; }
        /**
         * As with BooleanValue, the server is ignored and no change callback runs.
         */
        public void set(int value, @javax.annotation.Nullable net.minecraft.server.MinecraftServer server) { this.value = value; }
        @Override public String serialize() { return Integer.toString(value); }
    }
}
