// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps (a type C2ME-Forge only passes on).
package com.mojang.serialization;

public interface DynamicOps<T> {
}
