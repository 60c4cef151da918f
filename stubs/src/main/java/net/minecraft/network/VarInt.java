// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

// 7 bits per byte, low bits first; the high bit marks that another byte follows.
public final class VarInt {
    private VarInt() {}

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }

    public static int read(ByteBuf buf) {
        int result = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = buf.readByte();
            result |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
    }
}
