package com.solranex.c2me.opts.chunk_access.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.solranex.c2me.opts.chunk_access.common.CurrentWorldGenState;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Sets {@link CurrentWorldGenState} to the region the features and structures of a chunk are
 * placed in (applyBiomeDecoration), putting the outer value back afterwards, also on a throw.
 */
@Mixin(ChunkGenerator.class)
public abstract class MixinChunkGeneratorCurrentRegion {

    @WrapMethod(method = "m_213609_", remap = false)
    private void c2me$trackRegion(final WorldGenLevel level, final ChunkAccess chunk, final StructureManager structures, final Operation<Void> original) {
        // A level that is not a WorldGenRegion sets the current region to null for this call, so
        // code inside never sees a region left over from an enclosing call.
        final WorldGenRegion previous = CurrentWorldGenState.setCurrentRegion(level instanceof WorldGenRegion region ? region : null);
        try {
            original.call(level, chunk, structures);
        } finally {
            // The returned value is restored instead of clearing, so after a nested call the outer
            // region is current again.
            CurrentWorldGenState.setCurrentRegion(previous);
        }
    }
}
