// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.RandomState (only what C2ME-Forge and NoiseChunk read).
package net.minecraft.world.level.levelgen;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * A world's seeded noise state: the settings' router with every unbound noise bound to a NormalNoise
 * seeded from the world's positional random, plus the aquifer and ore randoms. The game keys each
 * noise by its registry name; this stand-in has no registry and keys it by its parameters.
 */
public final class RandomState {
    private final PositionalRandomFactory random;
    private final NoiseRouter router;
    private final PositionalRandomFactory aquiferRandom;
    private final PositionalRandomFactory oreRandom;

    public static RandomState create(NoiseGeneratorSettings settings, long seed) {
        return new RandomState(settings, seed);
    }

    private RandomState(NoiseGeneratorSettings settings, long seed) {
        RandomSource base = settings.useLegacyRandomSource() ? new LegacyRandomSource(seed) : new XoroshiroRandomSource(seed);
        this.random = base.m_188582_();
        this.aquiferRandom = this.random.m_214111_("minecraft:aquifer").m_188582_();
        this.oreRandom = this.random.m_214111_("minecraft:ore").m_188582_();
        Map<NormalNoise.NoiseParameters, NormalNoise> noises = new HashMap<>();
        this.router = settings.noiseRouter().mapAll(new DensityFunction.Visitor() {
            @Override
            public DensityFunction m_214017_(DensityFunction function) {
                return function;
            }

            @Override
            public DensityFunction.NoiseHolder visitNoise(DensityFunction.NoiseHolder holder) {
                if (holder.noise() != null) {
                    return holder;
                }
                NormalNoise.NoiseParameters parameters = holder.noiseData().m_203334_();
                NormalNoise noise = noises.computeIfAbsent(parameters,
                        p -> NormalNoise.create(RandomState.this.random.m_214111_(p.toString()), p));
                return new DensityFunction.NoiseHolder(holder.noiseData(), noise);
            }
        });
    }

    public NoiseRouter router() {
        return this.router;
    }

    public PositionalRandomFactory aquiferRandom() {
        return this.aquiferRandom;
    }

    public PositionalRandomFactory oreRandom() {
        return this.oreRandom;
    }
}
