/*
 * Records a bound villager's name, skin id and optional saved state, with a persistent codec and a
 * network codec. Both codecs send the skin id through SlaveSkins.normalize on decode. Both map the
 * nullable state to an Optional, because codec fields cannot carry null.
 */
package cz.bravafen.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import cz.bravafen.util.SlaveSkins;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record BoundSlaveData(String villagerName, String skinId, @Nullable CompoundTag slaveState) {

    public static final Codec<BoundSlaveData> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            Codec.STRING.fieldOf("villager_name").forGetter(BoundSlaveData::villagerName),
            Codec.STRING.optionalFieldOf("skin_id", "male/m_slave1").forGetter(BoundSlaveData::skinId),
            CompoundTag.CODEC.optionalFieldOf("slave_state").forGetter(data -> Optional.ofNullable(data.slaveState()))
        ).apply(instance, (name, skinId, state) ->
            new BoundSlaveData(name, SlaveSkins.normalize(skinId), state.orElse(null))
        )
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, BoundSlaveData> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, BoundSlaveData::villagerName,
        ByteBufCodecs.STRING_UTF8, BoundSlaveData::skinId,
        ByteBufCodecs.optional(ByteBufCodecs.COMPOUND_TAG), data -> Optional.ofNullable(data.slaveState()),
        (name, skinId, state) -> new BoundSlaveData(name, SlaveSkins.normalize(skinId), state.orElse(null))
    );

    /**
     * Leaves the state null. Like the canonical constructor, it stores skinId as given; only the
     * two codecs normalize it.
     */
    public BoundSlaveData(String villagerName, String skinId) {
        this(villagerName, skinId, null);
    }
}
