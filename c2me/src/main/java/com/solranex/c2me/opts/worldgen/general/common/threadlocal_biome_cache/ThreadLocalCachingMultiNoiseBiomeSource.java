/*
 * Multi-noise biome source whose m_203407_ lookup is always handed to a
 * BiomeSourceCachingDelegate, which is built from the superclass's own m_203407_.
 */
package com.solranex.c2me.opts.worldgen.general.common.threadlocal_biome_cache;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

public class ThreadLocalCachingMultiNoiseBiomeSource extends MultiNoiseBiomeSource {

    private final BiomeSourceCachingDelegate biomeSourceCachingDelegate;

    public ThreadLocalCachingMultiNoiseBiomeSource(Climate.ParameterList<Holder<Biome>> parameterList) {
        super(parameterList);
        // super::m_203407_ binds to MultiNoiseBiomeSource's implementation, not the override
        // below, so the delegate calling it does not recurse back into itself.
        this.biomeSourceCachingDelegate = new BiomeSourceCachingDelegate(super::m_203407_);
    }

    public ThreadLocalCachingMultiNoiseBiomeSource(Climate.ParameterList<Holder<Biome>> parameterList, Optional<MultiNoiseBiomeSource.PresetInstance> preset) {
        super(parameterList, preset);
        // Both constructors must set the delegate, since the override dereferences it on every
        // call.
        this.biomeSourceCachingDelegate = new BiomeSourceCachingDelegate(super::m_203407_);
    }

    @Override
    public Holder<Biome> m_203407_(int biomeX, int biomeY, int biomeZ, Climate.Sampler sampler) {
        return this.biomeSourceCachingDelegate.m_203407_(biomeX, biomeY, biomeZ, sampler);
    }
}
