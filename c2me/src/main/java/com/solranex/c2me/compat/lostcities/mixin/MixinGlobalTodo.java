package com.solranex.c2me.compat.lostcities.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.function.BiConsumer;

import mcjty.lostcities.varia.TodoQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "mcjty.lostcities.worldgen.GlobalTodo", remap = false)
public class MixinGlobalTodo {

    @WrapOperation(method = "executeAndClearTodo",
            at = @At(value = "INVOKE", target = "Lmcjty/lostcities/varia/TodoQueue;forEach(ILjava/util/function/BiConsumer;)I", remap = false),
            remap = false,
            require = 0)
    private int c2me$onlyDrainLoadedChunks(TodoQueue instance, int maxTime, BiConsumer<?, ?> consumer, Operation<Integer> original,
            @Local(argsOnly = true) ServerLevel level,
            @Local ChunkPos cp) {
        // m_7131_ yields null for this position when no LevelChunk is available, which selects the
        // skip branch.
        final LevelChunk levelChunk = level.m_7726_().m_7131_(cp.f_45578_, cp.f_45579_);
        if (levelChunk != null) {
            return original.call(instance, maxTime, consumer);
        } else {
            // The queue is not iterated on this call; 0 stands in for forEach's int result.
            return 0;
        }
    }

}
