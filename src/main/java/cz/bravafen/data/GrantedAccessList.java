/*
 * Holds the list of player entries granted access. The persistent codec stores them under the key
 * entries, and the network codec sends them as a length-prefixed list built from each entry's own
 * codec.
 */
package cz.bravafen.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record GrantedAccessList(List<GrantedPlayerEntry> entries) {
    public static final Codec<GrantedAccessList> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            GrantedPlayerEntry.CODEC.listOf().fieldOf("entries").forGetter(GrantedAccessList::entries)
        ).apply(instance, GrantedAccessList::new)
    );

    /**
     * ByteBufCodecs.list() turns the single-entry codec into one that writes the element count
     * first and then each entry in order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GrantedAccessList> STREAM_CODEC = StreamCodec.composite(
        GrantedPlayerEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), GrantedAccessList::entries,
        GrantedAccessList::new
    );
}
