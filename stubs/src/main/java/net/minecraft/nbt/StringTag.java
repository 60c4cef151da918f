// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = java.util.Objects.requireNonNull(data); }

    public static StringTag valueOf(String data) { return new StringTag(data); }

    @Override public byte getId() { return TAG_STRING; }
    @Override public StringTag copy() { return this; }
    @Override public String getAsString() { return data; }
    @Override public void write(DataOutput output) throws IOException { output.writeUTF(data); }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && data.equals(s.data); }
    @Override public int hashCode() { return data.hashCode(); }
    @Override public String toString() { return quoteAndEscape(data); }

    /**
     * Always uses double quotes; Minecraft uses single quotes for text whose first quote mark is a
     * double quote.
     */
    public static String quoteAndEscape(String text) { return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
}
