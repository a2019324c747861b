/*
 * Empty mixin on ServerChunkCache that adds no fields, methods or injections.
 */
package com.solranex.c2me.opts.chunk_access.mixin.asm;

import net.minecraft.server.level.ServerChunkCache;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ServerChunkCache.class)
public class ASMTargets {
}
