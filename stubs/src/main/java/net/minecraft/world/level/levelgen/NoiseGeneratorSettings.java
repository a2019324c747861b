// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.NoiseGeneratorSettings (only what C2ME-Forge and NoiseChunk read; no surface rule or spawn target).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

/** Components: noiseSettings, defaultBlock, defaultFluid, noiseRouter, seaLevel, aquifersEnabled, oreVeinsEnabled, useLegacyRandomSource. */
public record NoiseGeneratorSettings(NoiseSettings noiseSettings, BlockState f_64440_, BlockState defaultFluid, NoiseRouter noiseRouter, int seaLevel,
                                     boolean aquifersEnabled, boolean oreVeinsEnabled, boolean useLegacyRandomSource) {
    public boolean isAquiferEnabled() {
        return this.aquifersEnabled;
    }
}
