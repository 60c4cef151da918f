/*
 * Identifies an owner by UUID plus a display name that may be empty. The persistent codec
 * tolerates a missing name key, while the network codec always writes both fields.
 */
package cz.bravafen.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record OwnerIdentity(UUID ownerUuid, String displayName) {
    /**
     * Uses an empty display name, which matches the default the persistent codec uses when
     * display_name is absent.
     */
    public OwnerIdentity(UUID ownerUuid) {
        this(ownerUuid, "");
    }

    public static final Codec<OwnerIdentity> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            Codec.STRING.xmap(UUID::fromString, UUID::toString).fieldOf("owner_uuid").forGetter(OwnerIdentity::ownerUuid),
            Codec.STRING.optionalFieldOf("display_name", "").forGetter(OwnerIdentity::displayName)
        ).apply(instance, OwnerIdentity::new)
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, OwnerIdentity> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8.map(UUID::fromString, UUID::toString), OwnerIdentity::ownerUuid,
        ByteBufCodecs.STRING_UTF8, OwnerIdentity::displayName,
        OwnerIdentity::new
    );
}
