// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.NoiseRouter (what NoiseChunk and the aquifer read).
package net.minecraft.world.level.levelgen;

public record NoiseRouter(DensityFunction barrierNoise, DensityFunction fluidLevelFloodednessNoise, DensityFunction fluidLevelSpreadNoise,
                          DensityFunction lavaNoise, DensityFunction temperature, DensityFunction vegetation, DensityFunction continents,
                          DensityFunction erosion, DensityFunction depth, DensityFunction ridges, DensityFunction initialDensityWithoutJaggedness,
                          DensityFunction finalDensity, DensityFunction veinToggle, DensityFunction veinRidged, DensityFunction veinGap) {

    public NoiseRouter mapAll(DensityFunction.Visitor visitor) {
        return new NoiseRouter(this.barrierNoise.m_207456_(visitor), this.fluidLevelFloodednessNoise.m_207456_(visitor),
                this.fluidLevelSpreadNoise.m_207456_(visitor), this.lavaNoise.m_207456_(visitor), this.temperature.m_207456_(visitor),
                this.vegetation.m_207456_(visitor), this.continents.m_207456_(visitor), this.erosion.m_207456_(visitor),
                this.depth.m_207456_(visitor), this.ridges.m_207456_(visitor), this.initialDensityWithoutJaggedness.m_207456_(visitor),
                this.finalDensity.m_207456_(visitor), this.veinToggle.m_207456_(visitor), this.veinRidged.m_207456_(visitor),
                this.veinGap.m_207456_(visitor));
    }
}
