/*
 * Wraps the block position of an access terminal. The persistent codec stores it as a map with the
 * single key access_terminal, and the network codec writes only the encoded position.
 */
package cz.bravafen.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record AccessTerminalLinkTarget(BlockPos accessTerminalPos) {
    /**
     * Previously saved data is found under the field name access_terminal, so renaming it stops
     * old data from loading.
     */
    public static final Codec<AccessTerminalLinkTarget> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            BlockPos.CODEC.fieldOf("access_terminal").forGetter(AccessTerminalLinkTarget::accessTerminalPos)
        ).apply(instance, AccessTerminalLinkTarget::new)
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, AccessTerminalLinkTarget> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC, AccessTerminalLinkTarget::accessTerminalPos,
        AccessTerminalLinkTarget::new
    );
}
