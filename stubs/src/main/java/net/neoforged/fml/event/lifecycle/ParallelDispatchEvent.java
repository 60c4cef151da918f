// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// Work enqueued by listeners is kept in order; the host runs it with runEnqueuedWork() after posting.
public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            try {
                task.run();
                future.complete(null);
            } catch (RuntimeException e) {
                future.completeExceptionally(e);
                throw e;
            }
        });
        return future;
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
        CompletableFuture<T> future = new CompletableFuture<>();
        work.add(() -> future.complete(task.get()));
        return future;
    }

    /**
     * Not in NeoForge, whose loader runs the queued work on the main thread by itself; with this
     * stub the host must call this method.
     */
    public void runEnqueuedWork() {
        List<Runnable> tasks = new ArrayList<>(work);
        work.clear();
        tasks.forEach(Runnable::run);
    }
}
