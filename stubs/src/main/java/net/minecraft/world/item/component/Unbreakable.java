// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record Unbreakable(boolean showInTooltip) {
    public static final Codec<Unbreakable> CODEC = Codec.BOOL.optionalFieldOf("show_in_tooltip", true).xmap(Unbreakable::new, Unbreakable::showInTooltip).codec();
    public static final StreamCodec<ByteBuf, Unbreakable> STREAM_CODEC = ByteBufCodecs.BOOL.map(Unbreakable::new, Unbreakable::showInTooltip);
}
