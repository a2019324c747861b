/*
 * Targets three Twilight Forest structure components by name, so they are never referenced as
 * classes here. In each of them, every call to TFMaze.copyToStructure made from m_213694_,
 * postProcess or decorateReappearingMaze is routed through one wrapper. The wrapper takes the
 * monitor of the maze's own rand before running the real call.
 */
package com.solranex.c2me.compat.twilightforest.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

import twilightforest.world.components.structures.TFMaze;
import twilightforest.world.components.structures.TFStructureComponentOld;

/**
 * Holds the lock on the maze's shared {@code rand} while
 * {@code TFMaze.copyToStructure} runs, so that chunks generated in parallel by
 * C2ME copy the same maze one at a time. {@code require = 0} keeps it a no-op
 * if the target call isn't found.
 */
@Pseudo
@Mixin(targets = {
        "twilightforest.world.components.structures.minotaurmaze.MinotaurMazeComponent",
        "twilightforest.world.components.structures.HedgeMazeComponent",
        "twilightforest.world.components.structures.darktower.DarkTowerMainComponent"
}, remap = false)
public class MixinTFMazeUsers {

    // Several method names are listed so the injector matches whichever of them each target class
    // declares. The wrapper's parameters mirror copyToStructure's argument list after the
    // receiver, with the Operation last, as WrapOperation requires.
    @WrapOperation(
            method = {"m_213694_", "postProcess", "decorateReappearingMaze"},
            at = @At(
                    value = "INVOKE",
                    target = "Ltwilightforest/world/components/structures/TFMaze;copyToStructure(Lnet/minecraft/world/level/WorldGenLevel;Lnet/minecraft/world/level/StructureManager;Lnet/minecraft/world/level/chunk/ChunkGenerator;IIILtwilightforest/world/components/structures/TFStructureComponentOld;Lnet/minecraft/world/level/levelgen/structure/BoundingBox;)V",
                    remap = false
            ),
            remap = false,
            require = 0
    )
    private void c2me$oneChunkAtATimePerMazeRandom(TFMaze instance, WorldGenLevel worldGenLevel, StructureManager structureManager, ChunkGenerator chunkGenerator, int dx, int dy, int dz, TFStructureComponentOld component, BoundingBox box, Operation<Void> original) {
        // The lock is per maze object: two threads copying the same TFMaze take turns, while
        // different mazes still run in parallel. The monitor is released even if the call throws,
        // and a null rand would throw NullPointerException here.
        synchronized (instance.rand) {
            original.call(instance, worldGenLevel, structureManager, chunkGenerator, dx, dy, dz, component, box);
        }
    }

}
