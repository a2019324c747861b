// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult (only what C2ME-Forge uses).
package com.mojang.serialization;

import java.util.Optional;

/**
 * Holds only successes; DataFixerUpper's DataResult also carries errors.
 */
public final class DataResult<R> {

    private final R result;

    private DataResult(final R result) {
        this.result = result;
    }

    public static <R> DataResult<R> success(final R result) {
        return new DataResult<>(result);
    }

    public Optional<R> result() {
        return Optional.ofNullable(result);
    }
}
