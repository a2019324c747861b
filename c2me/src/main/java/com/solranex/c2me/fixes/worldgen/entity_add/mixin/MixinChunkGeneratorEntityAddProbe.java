/*
 * Builds one item entity per decoration call from the generating chunk's position, hands it to the
 * level's m_7967_ on the calling thread, then bumps a counter shared by all generation threads
 * that throttles logging.
 */
package com.solranex.c2me.fixes.worldgen.entity_add.mixin;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Test probe: at the start of ChunkGenerator#applyBiomeDecoration, synchronously adds an item
// entity to the server level from the generation thread and logs how many such adds went through.
@Mixin(ChunkGenerator.class)
public abstract class MixinChunkGeneratorEntityAddProbe {

    /**
     * Every generation thread running the injection shares this counter, so increments must be
     * atomic or concurrent decorations could lose counts.
     */
    private static final AtomicInteger c2me$COUNT = new AtomicInteger();

    /**
     * With require = 0 the mixin still applies if the target method isn't found; the probe then
     * simply never runs.
     */
    @Inject(method = "applyBiomeDecoration", at = @At("HEAD"), require = 0)
    private void c2me$addEntityFromWorldgenThread(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager, CallbackInfo ci) {
        ServerLevel serverLevel = level.m_6018_();
        ChunkPos pos = chunk.m_7697_();
        // The entity sits at a fixed y of 200, offset by 0.5 from both coordinates read off the
        // chunk position.
        ItemEntity item = new ItemEntity(
                serverLevel,
                pos.m_151390_() + 0.5,
                200.0D,
                pos.m_151393_() + 0.5,
                new ItemStack(Items.f_41905_)
        );
        serverLevel.m_7967_(item);
        int n = c2me$COUNT.incrementAndGet();
        // Logs on the first add and then every 200th: counts 1, 200 and 400 print, while 2 through
        // 199 stay silent.
        if (n == 1 || n % 200 == 0) {
            LoggerFactory.getLogger("C2ME-Forge entity-add probe").info(
                    "[C2ME-Forge] entity-add probe: {} level adds from worldgen threads survived", n);
        }
    }
}
