// Stand-in for DataFixerUpper's com.mojang.datafixers.util.Either (only what C2ME-Forge uses).
package com.mojang.datafixers.util;

import java.util.Optional;

/**
 * Only right values can be made; DataFixerUpper's Either also builds left ones.
 */
public abstract class Either<L, R> {

    private Either() {
    }

    public static <L, R> Either<L, R> right(final R value) {
        return new Right<>(value);
    }

    public abstract Optional<L> left();

    private static final class Right<L, R> extends Either<L, R> {
        private final R value;

        private Right(final R value) {
            this.value = value;
        }

        @Override
        public Optional<L> left() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return "Right[" + value + "]";
        }
    }
}
