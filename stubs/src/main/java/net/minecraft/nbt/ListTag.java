// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

// All elements share one tag type (set by the first element); getters give a neutral value for a wrong type or index.
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() { this(new ArrayList<>(), TAG_END); }

    ListTag(List<Tag> list, byte type) { this.list = list; this.type = type; }

    public byte getElementType() { return type; }

    private boolean accept(Tag tag) {
        if (tag.getId() == TAG_END) return false;
        if (type == TAG_END || list.isEmpty()) { type = tag.getId(); return true; }
        return type == tag.getId();
    }

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public Tag set(int index, Tag tag) {
        // Minecraft throws on any type mismatch once the list has a type; this stub lets set
        // retype a list of at most one element.
        if (tag.getId() == TAG_END || (type != TAG_END && type != tag.getId() && size() > 1)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        type = tag.getId();
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        if (!accept(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) { return list.remove(index); }

    @Override
    public int size() { return list.size(); }

    public CompoundTag getCompound(int index) { return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag getList(int index) { return index >= 0 && index < size() && get(index) instanceof ListTag l ? l : new ListTag(); }

    public String getString(int index) {
        if (index < 0 || index >= size()) return "";
        Tag tag = get(index);
        return tag instanceof StringTag ? tag.getAsString() : tag.toString();
    }

    public int getInt(int index) { return index >= 0 && index < size() && get(index) instanceof IntTag t ? t.getAsInt() : 0; }

    public short getShort(int index) { return index >= 0 && index < size() && get(index) instanceof ShortTag t ? t.getAsShort() : 0; }

    public float getFloat(int index) { return index >= 0 && index < size() && get(index) instanceof FloatTag t ? t.getAsFloat() : 0.0F; }

    public double getDouble(int index) { return index >= 0 && index < size() && get(index) instanceof DoubleTag t ? t.getAsDouble() : 0.0; }

    public int[] getIntArray(int index) { return index >= 0 && index < size() && get(index) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0]; }

    public long[] getLongArray(int index) { return index >= 0 && index < size() && get(index) instanceof LongArrayTag t ? t.getAsLongArray() : new long[0]; }

    @Override
    public byte getId() { return TAG_LIST; }

    @Override
    public ListTag copy() {
        List<Tag> copied = new ArrayList<>(list.size());
        for (Tag tag : list) copied.add(tag.copy());
        return new ListTag(copied, type);
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(list.isEmpty() ? TAG_END : type);
        output.writeInt(list.size());
        for (Tag tag : list) tag.write(output);
    }

    @Override
    public boolean equals(Object o) { return o instanceof ListTag l && list.equals(l.list); }

    @Override
    public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() { return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]")); }
}
