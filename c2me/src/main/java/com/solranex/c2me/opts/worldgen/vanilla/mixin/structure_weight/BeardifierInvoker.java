/*
 * Mixin invoker interface exposing Beardifier's static getBuryContribution and
 * getBeardContribution. The AssertionError bodies are placeholders that run only if Mixin hasn't
 * replaced them.
 */
package com.solranex.c2me.opts.worldgen.vanilla.mixin.structure_weight;

import net.minecraft.world.level.levelgen.Beardifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Beardifier.class)
public interface BeardifierInvoker {

    @Invoker("getBuryContribution")
    static double invokeGetBuryContribution(int x, int y, int z) {
        throw new AssertionError();
    }

    @Invoker("getBeardContribution")
    static double invokeGetBeardContribution(int x, int y, int z, int dyGround) {
        throw new AssertionError();
    }
}
