/*
 * Wraps each feature placement made during biome decoration so that features whose registry
 * namespace FeatureLanes marks as needing a lane are placed between enterLane and exitLane, while
 * all others call straight through. The decision for each feature is computed once and cached in a
 * static concurrent map shared by every caller.
 */
package com.solranex.c2me.threading.worldgen.mixin.lanes;

import com.solranex.c2me.threading.worldgen.common.FeatureLanes;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ChunkGenerator.class)
public abstract class MixinChunkGeneratorFeatureLanes {

    /**
     * Entries are never removed; two threads meeting an uncached feature may both compute and put,
     * and the later put stands.
     */
    private static final ConcurrentHashMap<PlacedFeature, Boolean> C2ME$LANE_CACHE = new ConcurrentHashMap<>();

    @WrapOperation(method = "applyBiomeDecoration", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/levelgen/placement/PlacedFeature;placeWithBiomeCheck(Lnet/minecraft/world/level/WorldGenLevel;Lnet/minecraft/world/level/chunk/ChunkGenerator;Lnet/minecraft/util/RandomSource;Lnet/minecraft/core/BlockPos;)Z"))
    private boolean c2me$lanedPlace(PlacedFeature feature, WorldGenLevel level, ChunkGenerator generator,
                                 RandomSource random, BlockPos origin, Operation<Boolean> original) {
        Boolean needsLane = C2ME$LANE_CACHE.get(feature);
        if (needsLane == null) {
            // Stays empty if the lookup throws or yields a null key.
            String ns = "";
            try {
                net.minecraft.resources.ResourceLocation key = level.m_9598_()
                    .m_175515_(net.minecraft.core.registries.Registries.f_256988_)
                    .m_7981_(feature);
                if (key != null) {
                    ns = key.m_135827_();
                }
            } catch (Throwable t) {
                // unresolvable features fall back to the empty namespace
            }
            needsLane = FeatureLanes.needsLane(ns);
            C2ME$LANE_CACHE.put(feature, needsLane);
        }
        // Unmarked features skip the lane calls entirely.
        if (!needsLane) {
            return original.call(feature, level, generator, random, origin);
        }
        // The finally block runs exitLane even when placement throws, so every enterLane here is
        // matched.
        FeatureLanes.enterLane(feature);
        try {
            return original.call(feature, level, generator, random, origin);
        } finally {
            FeatureLanes.exitLane();
        }
    }
}
