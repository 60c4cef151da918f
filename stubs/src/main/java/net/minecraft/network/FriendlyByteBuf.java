// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.WrappedByteBuf;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

// Reads and writes through to the wrapped buffer (shared content and indices).
public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public FriendlyByteBuf writeVarInt(int value) { VarInt.write(this, value); return this; }

    public int readVarInt() { return VarInt.read(this); }

    public FriendlyByteBuf writeVarLong(long value) { VarLong.write(this, value); return this; }

    public long readVarLong() { return VarLong.read(this); }

    public FriendlyByteBuf writeUtf(String text) { return writeUtf(text, MAX_STRING_LENGTH); }

    public FriendlyByteBuf writeUtf(String text, int maxLength) { Utf8String.write(this, text, maxLength); return this; }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }

    public String readUtf(int maxLength) { return Utf8String.read(this, maxLength); }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    public <T extends Enum<T>> T readEnum(Class<T> enumClass) { return enumClass.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeLong(pos.asLong()); return this; }

    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }

    public FriendlyByteBuf writeNbt(@Nullable Tag tag) { writeNbt(this, tag); return this; }

    @Nullable
    public CompoundTag readNbt() { return readNbt(this); }

    /**
     * Wraps IOException in UncheckedIOException, where Minecraft throws netty's EncoderException.
     */
    public static void writeNbt(ByteBuf buf, @Nullable Tag tag) {
        try {
            NbtIo.writeAnyTag(tag == null ? EndTag.INSTANCE : tag, new ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Throws IllegalStateException for a non-compound tag and UncheckedIOException on read errors,
     * where Minecraft throws netty's DecoderException and EncoderException. It also reads without
     * Minecraft's 2 MiB NBT quota.
     */
    @Nullable
    public static CompoundTag readNbt(ByteBuf buf) {
        try {
            Tag tag = NbtIo.readAnyTag(new ByteBufInputStream(buf));
            if (tag instanceof CompoundTag c) return c;
            if (tag == EndTag.INSTANCE) return null;
            throw new IllegalStateException("Not a compound tag: " + tag);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
