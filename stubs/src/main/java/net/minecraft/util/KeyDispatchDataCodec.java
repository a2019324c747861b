// Stand-in for Minecraft 1.20.1's net.minecraft.util.KeyDispatchDataCodec (only what C2ME-Forge calls).
package net.minecraft.util;

import com.mojang.serialization.Codec;

public record KeyDispatchDataCodec<A>(Codec<A> codec) {
}
