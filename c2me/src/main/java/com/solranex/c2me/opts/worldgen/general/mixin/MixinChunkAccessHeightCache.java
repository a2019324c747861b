/*
 * Stores two height values of a ChunkAccess when it is built and answers later calls from those
 * fields. The injection copies m_141937_ and m_141928_ from the LevelHeightAccessor passed to the
 * constructor. The two overwritten methods then return those copies, so a later change in that
 * accessor is not seen by this chunk.
 */
package com.solranex.c2me.opts.worldgen.general.mixin;

import net.minecraft.core.Registry;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.blending.BlendingData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ChunkAccess.class, priority = 900)
public abstract class MixinChunkAccessHeightCache {

    @Unique private int c2me$minBuildHeight;
    @Unique private int c2me$height;

    /**
     * Runs at each constructor return; until then both fields hold 0.
     */
    @Inject(
            method = "<init>",
            at = @At("RETURN")
    )
    private void c2me$cacheHeightLimits(ChunkPos pos, UpgradeData upgradeData, LevelHeightAccessor heightAccessor,
                                        Registry<Biome> biomeRegistry, long inhabitedTime, LevelChunkSection[] sections,
                                        BlendingData blendingData, CallbackInfo ci) {
        this.c2me$minBuildHeight = heightAccessor.m_141937_();
        this.c2me$height = heightAccessor.m_141928_();
    }

    /**
     * Returns the copy taken at construction and never asks the accessor again.
     */
    @Overwrite
    public int m_141937_() {
        return this.c2me$minBuildHeight;
    }

    @Overwrite
    public int m_141928_() {
        return this.c2me$height;
    }

}
