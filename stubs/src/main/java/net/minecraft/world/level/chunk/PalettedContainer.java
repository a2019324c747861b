// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.PalettedContainer (only what C2ME-Forge calls).
package net.minecraft.world.level.chunk;

public class PalettedContainer<T> {
    private PalettedContainer() {
    }
}
