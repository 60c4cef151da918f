// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.network.syncher;

import net.minecraft.network.codec.ByteBufCodecs;

public final class EntityDataSerializers {
    /**
     * Unlike Minecraft, these serializers are not registered with serializer ids here.
     */
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.forValueType(ByteBufCodecs.STRING_UTF8);

    private EntityDataSerializers() {}
}
