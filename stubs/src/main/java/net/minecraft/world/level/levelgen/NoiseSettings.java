// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.NoiseSettings (what NoiseChunk reads).
package net.minecraft.world.level.levelgen;

public record NoiseSettings(int minY, int height, int noiseSizeHorizontal, int noiseSizeVertical) {
    public int getCellHeight() {
        return this.noiseSizeVertical << 2;
    }

    public int getCellWidth() {
        return this.noiseSizeHorizontal << 2;
    }
}
