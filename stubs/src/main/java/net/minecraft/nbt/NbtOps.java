// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NbtOps (only what C2ME-Forge calls).
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public class NbtOps implements DynamicOps<Tag> {
    /** INSTANCE */
    public static final NbtOps f_128958_ = new NbtOps();

    protected NbtOps() {
    }
}
