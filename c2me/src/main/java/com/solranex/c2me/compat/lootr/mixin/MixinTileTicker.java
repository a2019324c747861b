/*
 * Redirects one m_7702_ block-entity lookup in the target's static serverTick so it first gets the
 * chunk through m_6522_, with false as the last argument, and reads the block entity from that
 * chunk.
 */
package com.solranex.c2me.compat.lootr.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "noobanidus.mods.lootr.block.entities.TileTicker", remap = false)
public class MixinTileTicker {

    // Fetches the chunk without forcing it to load, so the tick never waits on chunk loading.
    @Redirect(method = "serverTick(Lnet/minecraftforge/event/TickEvent$ServerTickEvent;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;m_7702_(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/entity/BlockEntity;"))
    private static BlockEntity c2me$nonBlockingGetBlockEntity(ServerLevel level, BlockPos pos) {
        // Shifting each coordinate right by 4 groups 16 per chunk with floor rounding: 37 gives 2,
        // and -17 gives -2 rather than the -1 that division would give.
        ChunkAccess chunk = level.m_6522_(pos.m_123341_() >> 4, pos.m_123343_() >> 4, ChunkStatus.f_62326_, false);
        // When m_6522_ returns no chunk, the redirected call now returns null instead of a block
        // entity.
        return chunk != null ? chunk.m_7702_(pos) : null;
    }

}
