// Stand-in for DataFixerUpper: only what this mod calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R value) { return new Success<>(value); }

    static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message, Optional.empty()); }

    static <R> DataResult<R> error(Supplier<String> message, R partial) { return new Error<>(message, Optional.of(partial)); }

    Optional<R> result();

    Optional<Error<R>> error();

    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

    default <T> DataResult<T> map(Function<? super R, ? extends T> function) { return flatMap(v -> success(function.apply(v))); }

    default boolean isSuccess() { return this instanceof Success; }

    default boolean isError() { return this instanceof Error; }

    default R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Success<R> s) return s.value();
        throw exception.apply(((Error<R>) this).message());
    }

    default Optional<R> resultOrPartial(Consumer<String> onError) {
        if (this instanceof Error<R> e) { onError.accept(e.message()); return e.partialValue(); }
        return result();
    }

    default Optional<R> resultOrPartial() { return this instanceof Error<R> e ? e.partialValue() : result(); }

    default DataResult<R> mapError(Function<String, String> function) {
        return this instanceof Error<R> e ? new Error<>(() -> function.apply(e.message()), e.partialValue()) : this;
    }

    record Success<R>(R value) implements DataResult<R> {
        @Override public Optional<R> result() { return Optional.of(value); }
        @Override public Optional<Error<R>> error() { return Optional.empty(); }
        @Override public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) { return function.apply(value); }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }
        @Override public Optional<R> result() { return Optional.empty(); }
        @Override public Optional<Error<R>> error() { return Optional.of(this); }
        /**
         * Unlike DataFixerUpper, which applies the function to a partial value and keeps the new
         * partial with the joined messages, this drops the partial, so map on a partial error also
         * yields none.
         */
        @Override public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) { return new Error<>(messageSupplier, Optional.empty()); }
        @Override public String toString() { return "DataResult.Error[" + message() + "]"; }
    }
}
