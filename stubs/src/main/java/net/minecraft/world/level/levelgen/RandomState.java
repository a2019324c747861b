// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.RandomState (only what C2ME-Forge and NoiseChunk read).
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/**
 * A world's seeded state: the settings' router mapped through the state's own visitor, plus the aquifer
 * and ore randoms. The game's visitor also binds each noise to the seed; sampling noise is the game's.
 */
public final class RandomState {
    private final NoiseRouter router;
    private final PositionalRandomFactory aquiferRandom;
    private final PositionalRandomFactory oreRandom;

    public static RandomState create(NoiseGeneratorSettings settings, long seed) {
        return new RandomState(settings, seed);
    }

    private RandomState(NoiseGeneratorSettings settings, long seed) {
        RandomSource base = settings.useLegacyRandomSource() ? new LegacyRandomSource(seed) : new XoroshiroRandomSource(seed);
        PositionalRandomFactory random = base.m_188582_();
        this.aquiferRandom = random.m_214111_("minecraft:aquifer").m_188582_();
        this.oreRandom = random.m_214111_("minecraft:ore").m_188582_();
        this.router = settings.noiseRouter().mapAll(function -> function);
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
