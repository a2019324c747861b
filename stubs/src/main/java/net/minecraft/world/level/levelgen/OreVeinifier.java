// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.OreVeinifier (only what C2ME-Forge and NoiseChunk reach).
package net.minecraft.world.level.levelgen;

public final class OreVeinifier {
    private OreVeinifier() {
    }

    /** create(DensityFunction, DensityFunction, DensityFunction, PositionalRandomFactory) */
    static NoiseChunk.BlockStateFiller m_209667_(DensityFunction veinToggle, DensityFunction veinRidged, DensityFunction veinGap, PositionalRandomFactory random) {
        // Throws here, unlike the game's filler.
        throw new UnsupportedOperationException("ore veins place the game's ore blocks; not run here");
    }
}
