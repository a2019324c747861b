/*
 * Gives CubicSpline's Multipoint a cached purity answer, an identity-preserving mapAll and a
 * cached hash code. Purity requires the coordinate to be a DensityFunctions.Spline.Coordinate
 * whose holder value is pure, and requires every value spline in f_184321_ to pass
 * PureMap.isPureSpline. When PureMapModule.PUREMAP is on, mapAll is fully replaced. If anything
 * changes, it rebuilds the node through CubicSplineMultipointInvoker.c2me$create. The hash is
 * stored on return and offered back through PureMap.cachedHash.
 */
package com.solranex.c2me.opts.worldgen.puremap.mixin;

import com.solranex.c2me.opts.worldgen.puremap.IPurity;
import com.solranex.c2me.opts.worldgen.puremap.PureMap;
import com.solranex.c2me.opts.worldgen.puremap.PureMapModule;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.CubicSpline;
import net.minecraft.util.ToFloatFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.util.CubicSpline$Multipoint")
public abstract class MixinCubicSplineMultipoint implements IPurity {

    @Shadow @Final private ToFloatFunction<?> f_184319_;
    @Shadow @Final private float[] f_184320_;
    @Shadow @Final private List<CubicSpline<?, ?>> f_184321_;
    @Shadow @Final private float[] f_184322_;

    @Unique private byte c2me$purity;

    @Override
    public boolean c2me$isPure() {
        byte p = this.c2me$purity;
        if (p == 0) {
            // Any other coordinate type makes the spline impure. The checks short-circuit, so the
            // value list is scanned only when the coordinate's holder value is pure.
            p = (f_184319_ instanceof DensityFunctions.Spline.Coordinate coordinate
                    && PureMap.isPure(coordinate.f_224122_().m_203334_())
                    && c2me$allPure(f_184321_)) ? (byte) 1 : (byte) 2;
            this.c2me$purity = p;
        }
        return p == 1;
    }

    @Unique
    private static boolean c2me$allPure(List<CubicSpline<?, ?>> values) {
        // This stops at the first impure value. An empty list counts as all pure.
        for (CubicSpline<?, ?> v : values) if (!PureMap.isPureSpline(v)) return false;
        return true;
    }

    /**
     * Identity short-circuit for a Multipoint spline: maps the coordinate and every value spline, and returns this
     * node unchanged when all of them come back identical.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Inject(method = "mapAll", at = @At("HEAD"), cancellable = true)
    private void c2me$mapAllIdentity(CubicSpline.CoordinateVisitor visitor, CallbackInfoReturnable<CubicSpline<?, ?>> cir) {
        // With PUREMAP off, the injection sets no return value, and the target's own mapAll runs.
        if (!PureMapModule.PUREMAP) return;
        final Object mappedCoordinate = visitor.m_216122_((ToFloatFunction) this.f_184319_);
        final List<CubicSpline<?, ?>> src = this.f_184321_;
        final int n = src.size();
        final List<CubicSpline<?, ?>> mapped = new ArrayList<>(n);
        // Sameness is tested by reference, so a visitor that returns an equal but new object still
        // forces a rebuild.
        boolean same = (mappedCoordinate == this.f_184319_);
        for (int i = 0; i < n; i++) {
            final CubicSpline<?, ?> v = src.get(i);
            final CubicSpline<?, ?> m = v.m_211396_(visitor);
            // Every value is still mapped after a mismatch, because the mapped list is needed for
            // the rebuilt node. For example, with three values where only the second maps to a new
            // object, same becomes false and the new node reuses the first and third.
            if (m != v) same = false;
            mapped.add(m);
        }
        if (same) {
            if (PureMapModule.STATS) PureMapModule.SPLINE_IDENTITY.increment();
            cir.setReturnValue((CubicSpline) (Object) this);
        } else {
            // The rebuilt node shares the f_184320_ and f_184322_ arrays with this node rather
            // than copying them. List.copyOf gives it an unmodifiable snapshot of the mapped
            // values.
            cir.setReturnValue(CubicSplineMultipointInvoker.c2me$create((ToFloatFunction) mappedCoordinate, this.f_184320_, List.copyOf(mapped), this.f_184322_));
        }
    }

    @Unique private int c2me$hash;
    /**
     * Needed because c2me$hash is 0 both when unset and when the real hash is 0.
     */
    @Unique private boolean c2me$hashIsZero;

    @Inject(method = "hashCode", at = @At("HEAD"), cancellable = true)
    private void c2me$hashHead(CallbackInfoReturnable<Integer> cir) {
        PureMap.cachedHash(this.c2me$hash, this.c2me$hashIsZero, cir);
    }

    @Inject(method = "hashCode", at = @At("RETURN"))
    private void c2me$hashTail(CallbackInfoReturnable<Integer> cir) {
        if (PureMap.shouldCacheHash(this.c2me$hash, this.c2me$hashIsZero)) {
            final int h = cir.getReturnValue();
            if (h == 0) this.c2me$hashIsZero = true;
            else this.c2me$hash = h;
        }
    }
}
