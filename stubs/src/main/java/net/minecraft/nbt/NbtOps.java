// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    @Override public Tag empty() { return EndTag.INSTANCE; }

    @Override public Tag createNumeric(Number value) { return DoubleTag.valueOf(value.doubleValue()); }

    @Override public Tag createByte(byte value) { return ByteTag.valueOf(value); }

    @Override public Tag createShort(short value) { return ShortTag.valueOf(value); }

    @Override public Tag createInt(int value) { return IntTag.valueOf(value); }

    @Override public Tag createLong(long value) { return LongTag.valueOf(value); }

    @Override public Tag createFloat(float value) { return FloatTag.valueOf(value); }

    @Override public Tag createDouble(double value) { return DoubleTag.valueOf(value); }

    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }

    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override
    public Tag createList(Stream<Tag> input) {
        List<Tag> tags = input.toList();
        if (!tags.isEmpty() && tags.stream().allMatch(t -> t instanceof ByteTag)) return new ByteArrayTag(unbox(tags.stream().map(t -> ((ByteTag) t).getAsByte()).toList()));
        if (!tags.isEmpty() && tags.stream().allMatch(t -> t instanceof IntTag)) return new IntArrayTag(tags.stream().mapToInt(t -> ((IntTag) t).getAsInt()).toArray());
        if (!tags.isEmpty() && tags.stream().allMatch(t -> t instanceof LongTag)) return new LongArrayTag(tags.stream().mapToLong(t -> ((LongTag) t).getAsLong()).toArray());
        // Mixed-type elements go into a plain ListTag as given, whereas Minecraft's NbtOps wraps
        // the non-compound ones in compound tags, and getStream here does no matching unwrapping.
        ListTag list = new ListTag();
        list.addAll(tags);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) return DataResult.success(list.stream());
        if (input instanceof ByteArrayTag a) return DataResult.success(Stream.of(box(a.getAsByteArray())).map(ByteTag::valueOf));
        if (input instanceof IntArrayTag a) return DataResult.success(Arrays.stream(a.getAsIntArray()).mapToObj(IntTag::valueOf));
        if (input instanceof LongArrayTag a) return DataResult.success(Arrays.stream(a.getAsLongArray()).mapToObj(LongTag::valueOf));
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(c.getAllKeys().stream().collect(Collectors.toMap(k -> k, c::get, (a, b) -> a, java.util.LinkedHashMap::new)));
    }

    private static byte[] unbox(List<Byte> data) {
        byte[] out = new byte[data.size()];
        for (int i = 0; i < out.length; i++) out[i] = data.get(i);
        return out;
    }

    private static Byte[] box(byte[] data) {
        Byte[] out = new Byte[data.length];
        for (int i = 0; i < data.length; i++) out[i] = data[i];
        return out;
    }

    @Override
    public String toString() { return "NBT"; }
}
