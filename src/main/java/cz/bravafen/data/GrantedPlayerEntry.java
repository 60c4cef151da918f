/*
 * Pairs a player's UUID with a display name. Both the persistent and the network codec carry the
 * UUID as its string form rather than as raw bits.
 */
package cz.bravafen.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record GrantedPlayerEntry(UUID playerUuid, String displayName) {
    public static final Codec<GrantedPlayerEntry> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            Codec.STRING.xmap(UUID::fromString, UUID::toString).fieldOf("player_uuid").forGetter(GrantedPlayerEntry::playerUuid),
            Codec.STRING.fieldOf("display_name").forGetter(GrantedPlayerEntry::displayName)
        ).apply(instance, GrantedPlayerEntry::new)
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, GrantedPlayerEntry> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8.map(UUID::fromString, UUID::toString), GrantedPlayerEntry::playerUuid,
        ByteBufCodecs.STRING_UTF8, GrantedPlayerEntry::displayName,
        GrantedPlayerEntry::new
    );
}
