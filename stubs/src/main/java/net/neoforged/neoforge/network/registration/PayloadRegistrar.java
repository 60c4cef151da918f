// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

// Registers handlers into NetworkRegistry; the stream codecs are kept only for their types.
public class PayloadRegistrar {
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version) { this(version, false); }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    public PayloadRegistrar versioned(String version) { return new PayloadRegistrar(version, optional); }
    public PayloadRegistrar optional() { return new PayloadRegistrar(version, true); }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        NetworkRegistry.register(type.id(), handler, null);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> reader, IPayloadHandler<T> handler) {
        // A second direction for one id drops the first handler, as NetworkRegistry.register
        // clears both; NeoForge rejects a repeated id.
        NetworkRegistry.register(type.id(), null, handler);
        return this;
    }
}
