/*
 * Declares a Mixin invoker that exposes the static create method of CubicSpline's Multipoint
 * class, so other code can build new Multipoint splines.
 */
package com.solranex.c2me.opts.worldgen.puremap.mixin;

import java.util.List;

import net.minecraft.util.CubicSpline;
import net.minecraft.util.ToFloatFunction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(targets = "net.minecraft.util.CubicSpline$Multipoint")
public interface CubicSplineMultipointInvoker {

    @Invoker("create")
    public static CubicSpline.Multipoint c2me$create(ToFloatFunction coordinate, float[] locations, List values, float[] derivatives) {
        // Mixin replaces this body when it applies the invoker, so the AssertionError is reached
        // only if the invoker was not applied.
        throw new AssertionError();
    }

}
