// Stand-in for Minecraft 1.20.1's net.minecraft.util.ToFloatFunction (only what C2ME-Forge and the stand-ins call).
package net.minecraft.util;

public interface ToFloatFunction<C> {
    float apply(C input);

    float minValue();

    float maxValue();
}
