// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;

/**
 * The codec is null here; Minecraft's encodes and decodes elements.
 */
public abstract class StructurePoolElement {
    /** CODEC: the game's registry-dispatched codec; there is no element registry here. */
    public static final Codec<StructurePoolElement> f_210468_ = null;
}
