// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

// In the stand-in both sides live in one process: enqueued work runs at once on the calling thread.
public interface IPayloadContext {
    Player player();

    boolean isClientbound();

    void reply(CustomPacketPayload payload);

    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }

    default <T> CompletableFuture<T> enqueueWork(Supplier<T> task) { return CompletableFuture.completedFuture(task.get()); }

    default void disconnect(net.minecraft.network.chat.Component reason) {}
}
