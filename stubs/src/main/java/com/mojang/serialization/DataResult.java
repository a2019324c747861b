// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult (only what C2ME-Forge uses).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class DataResult<R> {

    private final R result;
    private final Supplier<String> message;

    private DataResult(final R result, final Supplier<String> message) {
        this.result = result;
        this.message = message;
    }

    public static <R> DataResult<R> success(final R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(final Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return message == null ? Optional.ofNullable(result) : Optional.empty();
    }

    /** The result; an error is handed to {@code onError} and then thrown. */
    public R getOrThrow(final boolean allowPartial, final Consumer<String> onError) {
        if (message == null) {
            return result;
        }
        final String text = message.get();
        onError.accept(text);
        throw new RuntimeException(text);
    }

    @Override
    public String toString() {
        return message == null ? "DataResult.Success[" + result + "]" : "DataResult.Error['" + message.get() + "']";
    }
}
