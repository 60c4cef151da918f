// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

// Values live in memory: each starts at its default, set() stores a corrected value (numbers are
// clamped into their range, a wrong type or invalid list element falls back), save() only counts.
public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private int saveCount;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) { this.values = Collections.unmodifiableMap(values); }

    @Override public boolean isEmpty() { return values.isEmpty(); }
    /**
     * Always true in this stub, unlike NeoForge, where a spec counts as loaded only once its
     * config file has been read.
     */
    public boolean isLoaded() { return true; }
    public void save() { saveCount++; }
    public Map<String, ConfigValue<?>> getValues() { return values; }
    public void resetToDefaults() { values.values().forEach(ConfigValue::reset); }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<ConfigValue<?>> pending = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder comment(String... lines) { this.comment = lines; return this; }

        public Builder push(String path) { currentPath.addAll(split(path)); comment = new String[0]; return this; }
        public Builder push(List<String> path) { currentPath.addAll(path); comment = new String[0]; return this; }
        public Builder pop() { return pop(1); }
        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + currentPath.size() + " exist");
            for (int i = 0; i < count; i++) currentPath.removeLast();
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) { return define(path, defaultValue, v -> v != null && defaultValue.getClass().isInstance(v)); }
        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(path), () -> defaultValue, v -> validator.test(v) ? v : defaultValue));
        }
        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }
        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(path), defaultValue, min, max));
        }
        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }
        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(fullPath(path), defaultValue));
        }
        @SuppressWarnings("unchecked")
        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, V... acceptable) {
            List<V> allowed = Arrays.asList(acceptable);
            return add(new EnumValue<>(fullPath(path), defaultValue, allowed::contains));
        }
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, () -> defaultValue, elementValidator);
        }
        public <T> ConfigValue<List<? extends T>> defineList(String path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            Function<Object, Object> correct = v -> v instanceof List<?> list ? list.stream().filter(e -> e != null && elementValidator.test(e)).toList() : defaultSupplier.get();
            return add(new ConfigValue<>(fullPath(path), defaultSupplier, correct));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(new LinkedHashMap<>(values));
            pending.forEach(v -> v.spec = spec);
            pending.clear();
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.containsKey(value.key())) throw new IllegalArgumentException("Duplicate config value: " + value.key());
            values.put(value.key(), value);
            pending.add(value);
            ((ConfigValue<?>) value).comment = comment;
            comment = new String[0];
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private static List<String> split(String path) { return Arrays.asList(path.split("\\.")); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Function<Object, Object> corrector;
        private String[] comment = new String[0];
        private ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Function<Object, Object> corrector) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.corrector = corrector;
            this.value = defaultSupplier.get();
        }

        public List<String> getPath() { return path; }
        public T getDefault() { return defaultSupplier.get(); }
        /**
         * Returns the held value at once, even with no file ever read, where NeoForge throws
         * IllegalStateException on a get before its config is loaded.
         */
        @Override public T get() { return value; }
        public ModConfigSpec getSpec() { return spec; }
        @SuppressWarnings("unchecked")
        public void set(T value) { this.value = (T) corrector.apply(value); }
        public void save() { if (spec != null) spec.save(); }

        void reset() { this.value = defaultSupplier.get(); }
        String key() { return String.join(".", path); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, boolean defaultValue) { super(path, () -> defaultValue, v -> v instanceof Boolean ? v : defaultValue); }
        @Override public boolean getAsBoolean() { return get(); }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, () -> defaultValue, v -> v instanceof Number n ? (Object) (int) Math.max(min, Math.min(max, n.longValue())) : defaultValue);
        }
        @Override public int getAsInt() { return get(); }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        LongValue(List<String> path, long defaultValue, long min, long max) {
            super(path, () -> defaultValue, v -> v instanceof Number n ? (Object) Math.max(min, Math.min(max, n.longValue())) : defaultValue);
        }
        @Override public long getAsLong() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, () -> defaultValue, v -> v instanceof Number n && !Double.isNaN(n.doubleValue()) ? (Object) Math.max(min, Math.min(max, n.doubleValue())) : defaultValue);
        }
        @Override public double getAsDouble() { return get(); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, T defaultValue) { this(path, defaultValue, v -> true); }
        EnumValue(List<String> path, T defaultValue, Predicate<Object> allowed) {
            super(path, () -> defaultValue, v -> defaultValue.getDeclaringClass().isInstance(v) && allowed.test(v) ? v : defaultValue);
        }
    }
}
