// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (only what C2ME-Forge uses).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

public interface Codec<A> {

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);
}
