// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarLong {
    private VarLong() {}

    public static ByteBuf write(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return buf;
    }

    public static long read(ByteBuf buf) {
        long result = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new RuntimeException("VarLong too big");
            byte b = buf.readByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
    }
}
