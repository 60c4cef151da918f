// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import javax.annotation.Nullable;

// Getters give 0 / "" / false / an empty (unattached) tag when the key is missing or holds another type.
public class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(CompoundTag input, DynamicOps<T> ops, T prefix) { return DataResult.success(NbtOps.INSTANCE.convertTo(ops, input)); }

        @Override
        public <T> DataResult<Pair<CompoundTag, T>> decode(DynamicOps<T> ops, T input) {
            Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
            return tag instanceof CompoundTag c ? DataResult.success(Pair.of(c == input ? c.copy() : c, ops.empty())) : DataResult.error(() -> "Not a compound tag: " + tag);
        }
    };

    private final Map<String, Tag> tags;

    public CompoundTag() { this(new HashMap<>()); }

    protected CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    @Nullable
    public Tag put(String key, Tag value) { return tags.put(key, java.util.Objects.requireNonNull(value, "Null value for " + key)); }

    public void putByte(String key, byte value) { tags.put(key, ByteTag.valueOf(value)); }

    public void putShort(String key, short value) { tags.put(key, ShortTag.valueOf(value)); }

    public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }

    public void putLong(String key, long value) { tags.put(key, LongTag.valueOf(value)); }

    public void putFloat(String key, float value) { tags.put(key, FloatTag.valueOf(value)); }

    public void putDouble(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }

    public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }

    public void putBoolean(String key, boolean value) { tags.put(key, ByteTag.valueOf(value)); }

    public void putIntArray(String key, int[] value) { tags.put(key, new IntArrayTag(value)); }

    public void putUUID(String key, UUID value) { tags.put(key, NbtUtils.createUUID(value)); }

    @Nullable
    public Tag get(String key) { return tags.get(key); }

    public byte getTagType(String key) { Tag tag = tags.get(key); return tag == null ? TAG_END : tag.getId(); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean contains(String key, int type) {
        byte actual = getTagType(key);
        return actual == type || (type == TAG_ANY_NUMERIC && actual >= TAG_BYTE && actual <= TAG_DOUBLE);
    }

    /**
     * The integer getters narrow through Number, truncating a float or double toward zero, whereas
     * Minecraft's float and double tags floor: getInt on -1.5d gives -1 here and -2 in Minecraft.
     */
    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : 0; }

    public byte getByte(String key) { return number(key).byteValue(); }

    public short getShort(String key) { return number(key).shortValue(); }

    public int getInt(String key) { return number(key).intValue(); }

    public long getLong(String key) { return number(key).longValue(); }

    public float getFloat(String key) { return number(key).floatValue(); }

    public double getDouble(String key) { return number(key).doubleValue(); }

    public boolean getBoolean(String key) { return getByte(key) != 0; }

    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }

    public int[] getIntArray(String key) { return tags.get(key) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0]; }

    public long[] getLongArray(String key) { return tags.get(key) instanceof LongArrayTag t ? t.getAsLongArray() : new long[0]; }

    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    // The stored list when its elements have this type (or it is empty), else a new empty list.
    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }

    public boolean hasUUID(String key) { return tags.get(key) instanceof IntArrayTag t && t.size() == 4; }

    public UUID getUUID(String key) { return NbtUtils.loadUUID(tags.get(key)); }

    public void remove(String key) { tags.remove(key); }

    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(e.getKey(), e.getValue().copy());
        }
        return this;
    }

    @Override
    public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copied = new HashMap<>();
        tags.forEach((k, v) -> copied.put(k, v.copy()));
        return new CompoundTag(copied);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            output.writeByte(e.getValue().getId());
            output.writeUTF(e.getKey());
            e.getValue().write(output);
        }
        output.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        return tags.keySet().stream().sorted().map(k -> (k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quoteAndEscape(k)) + ":" + tags.get(k))
                .collect(Collectors.joining(",", "{", "}"));
    }
}
