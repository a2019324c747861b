/*
 * Replaces the smeared Perlin sampler's single-point and bulk volume sampling with versions that
 * compute lattice gradient noise in float arithmetic. get wraps and offsets one point, subtracts a
 * y fudge computed from the unwrapped y, and hands the cell and fractions to sampleAndLerp.
 * addToVolume walks a region in tiles of up to 64 y samples and 32 z samples. For each tile it
 * caches per-axis cell indices, fractions and fade weights in CachedArrays, then loops over x, y
 * and z and adds each scaled sample into the buffer. It hashes corners through a 256-entry packed
 * permutation table and reuses hashes and gradients while a coordinate stays in the same cell or
 * steps into the next one.
 */
package com.solranex.c2me.opts.math.mixin;

import com.solranex.c2me.base.common.util.NoisePacking;
import com.solranex.c2me.opts.math.common.CachedArrays;
import com.solranex.c2me.opts.math.common.ducks.PerlinNoiseSamplerExtension;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.densityfunction.DensityBuffer;
import net.minecraft.world.level.levelgen.densityfunction.DensityVolume;
import net.minecraft.world.level.levelgen.synth.PerlinNoise;
import net.minecraft.world.level.levelgen.synth.SmearedPerlinNoise;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Applied to SmearedPerlinNoise; extending PerlinNoise lets the body use wrap and the axis offsets
 * directly, and the extension interface supplies the packed permutation table.
 */
@Mixin(value = SmearedPerlinNoise.class, priority = 1090)
public abstract class MixinLegacyPerlinNoiseSampler extends PerlinNoise implements PerlinNoiseSamplerExtension {

    /**
     * Step the y fudge is quantised to: addToVolume rounds the fudge source down to a multiple of
     * it.
     */
    @Shadow @Final private double fudgeYScale;

    /**
     * Shadowed so get can use the target's own fudge computation; addToVolume computes its fudge
     * inline instead.
     */
    @Shadow protected abstract double computeFudgeY(double y, double relativeY);

    /**
     * Exists only because extending PerlinNoise requires a constructor; it forwards the random
     * source to super.
     */
    public MixinLegacyPerlinNoiseSampler(RandomSource random) {
        super(random);
    }

    @Overwrite
    public float get(double x, double y, double z) {
        // The wrapped y goes into yy so the raw y stays available for the fudge below.
        x = this.wrap(x) + this.offsetX;
        double yy = this.wrap(y) + this.offsetY;
        z = this.wrap(z) + this.offsetZ;
        double floorX = Math.floor(x);
        double floorY = Math.floor(yy);
        double floorZ = Math.floor(z);
        // The x and z fractions are narrowed to float at once; relativeY stays double until the
        // fudge has been subtracted.
        float relativeX = (float) (x - floorX);
        double relativeY = yy - floorY;
        float relativeZ = (float) (z - floorZ);
        // the fudge is computed from the unwrapped input y
        float fudgedRelativeY = (float) (relativeY - this.computeFudgeY(y, relativeY));
        // Both the fudged and the unfudged relative y are passed, so sampleAndLerp receives each
        // of them.
        return this.sampleAndLerp((int) floorX, (int) floorY, (int) floorZ, relativeX, fudgedRelativeY, relativeZ, (float) relativeY);
    }

    @Overwrite
    public void addToVolume(DensityBuffer buf, DensityVolume region, double scaleXz, double scaleY, float outputScale) {
        // Packed table from the extension interface; the lookups below use the low byte of an
        // entry and treat its high byte as the entry for the next index.
        final short[] permutations = c2me$initPackedPermutationsForJava();
        // Scratch storage for the per-tile y and z caches; each configure call comes before the
        // writes for its tile.
        final CachedArrays cachedArrays = CachedArrays.INSTANCE.get();
        final int minBlockX = region.minBlockX();
        final int minBlockY = region.minBlockY();
        final int minBlockZ = region.minBlockZ();
        final int stepBlockX = region.stepBlockX();
        final int stepBlockY = region.stepBlockY();
        final int stepBlockZ = region.stepBlockZ();
        final int sizeX = region.sizeX();
        final int sizeY = region.sizeY();
        final int sizeZ = region.sizeZ();

        // Every lookup masks its index with 0xFF, so the table must hold exactly 256 entries; any
        // other length fails here before sampling starts.
        if (permutations.length != 256) {
            throw new AssertionError();
        }

        int yBase = 0;
        while (yBase < sizeY) {
            // Y is split into tiles of at most 64 samples, e.g. sizeY 100 gives tiles of 64 and
            // 36.
            final int yTile = Math.min(64, sizeY - yBase);
            cachedArrays.configureYTile(yTile);
            for (int yt = 0; yt < yTile; yt++) {
                final int y = minBlockY + stepBlockY * (yt + yBase);
                final double yScaled = y * scaleY;
                final double yOffset = this.wrap(yScaled) + this.offsetY;
                final double yFloor = Math.floor(yOffset);
                final double yFract = yOffset - yFloor;
                final double fudgedYFract;
                // The fudge source is the scaled y itself when it lies in [0, yFract), otherwise
                // the cell fraction; e.g. with fudgeYScale 0.5, yFract 0.9 and yScaled 5.3 the
                // test fails, so the fudge is floor(0.9 / 0.5 + 1e-7) * 0.5 = 0.5 and relY becomes
                // 0.4.
                if (yScaled >= 0.0 && yScaled < yFract) {
                    fudgedYFract = yScaled;
                } else {
                    fudgedYFract = yFract;
                }
                // The 1e-7 bias stops a quotient that lands just under a whole number through
                // rounding from being floored one step too low.
                final double yFudge = Math.floor(fudgedYFract / fudgeYScale + 1.0E-7) * fudgeYScale;

                // Only the low eight bits of the cell index are kept, since the masked permutation
                // lookups use nothing more.
                cachedArrays.yp(yt, (byte) (((int) yFloor) & 0xFF));
                cachedArrays.relY(yt, (float) (yFract - yFudge));
                // The fade weight comes from the unfudged fraction, while relY holds the fudged
                // one used in the gradient dot products.
                cachedArrays.fadeY(yt, Mth.smoothstep((float) yFract));
            }
            int zBase = 0;
            while (zBase < sizeZ) {
                // Z tiles hold at most 32 samples and are refilled for every y tile.
                final int zTile = Math.min(32, sizeZ - zBase);
                cachedArrays.configureZTile(zTile);
                for (int zt = 0; zt < zTile; zt++) {
                    final int z = minBlockZ + stepBlockZ * (zt + zBase);
                    final double zScaled = z * scaleXz;
                    final double zOffset = this.wrap(zScaled) + this.offsetZ;
                    final double zFloor = Math.floor(zOffset);
                    final double zFract = zOffset - zFloor;
                    cachedArrays.zp(zt, (byte) (((int) zFloor) & 0xFF));
                    cachedArrays.relZ(zt, (float) zFract);
                    cachedArrays.fadeZ(zt, Mth.smoothstep((float) zFract));
                }

                // Integer.MAX_VALUE marks a cache as empty: no masked cell index equals it, and
                // pz0_prev + 1 overflows to Integer.MIN_VALUE, so the first z cell always takes
                // the full lookup.
                int px0_prev = Integer.MAX_VALUE;
                int px0_perm = 0;
                int px1_perm = 0;
                int py0_prev = Integer.MAX_VALUE;
                int px0_py0_perm = 0;
                int px1_py0_perm = 0;
                int px0_py1_perm = 0;
                int px1_py1_perm = 0;
                int pz0_prev = Integer.MAX_VALUE;
                // Z components of the eight corner gradients for the current z cell; they survive
                // between z samples so the Z1 values can become Z0 values on the next cell.
                float a000_z = 0.0f;
                float a100_z = 0.0f;
                float a010_z = 0.0f;
                float a110_z = 0.0f;
                float a001_z = 0.0f;
                float a101_z = 0.0f;
                float a011_z = 0.0f;
                float a111_z = 0.0f;

                // resolved on XY
                float xy000 = 0.0f;
                float xy100 = 0.0f;
                float xy010 = 0.0f;
                float xy110 = 0.0f;
                float xy001 = 0.0f;
                float xy101 = 0.0f;
                float xy011 = 0.0f;
                float xy111 = 0.0f;

                // Each x sample in the region is visited once per y/z tile pair; its cell,
                // fraction and fade are computed inline rather than cached.
                for (int xt = 0; xt < sizeX; xt++) {
                    final int x = minBlockX + xt * stepBlockX;
                    final double xScaled = x * scaleXz;
                    final double xOffset = this.wrap(xScaled) + this.offsetX;
                    final double xFloor = Math.floor(xOffset);
                    final double xFract = xOffset - xFloor;
                    final float x0 = (float) xFract;
                    final int px0 = ((int) xFloor) & 0xFF;
                    // x1 is the offset from the far x face of the cell.
                    final float x1 = x0 - 1.0f;
                    final float dx = Mth.smoothstep(x0);

                    // A new x cell invalidates the x row hashes and everything derived from them,
                    // so the y and z caches are cleared as well.
                    if (px0_prev != px0) {
                        final int px0_r = permutations[px0 & 0xFF];
                        px0_perm = px0_r;
                        px1_perm = (px0_r >>> 8);
                        px0_prev = px0;

                        py0_prev = Integer.MAX_VALUE;
                        pz0_prev = Integer.MAX_VALUE;
                    }

                    // resolved on X
                    int yt = 0;
                    for (; yt < yTile; yt++) {
                        final int py0 = cachedArrays.yp(yt);
                        final float y0 = cachedArrays.relY(yt);
                        final float y1 = y0 - 1.0f;
                        final float dy = cachedArrays.fadeY(yt);

                        // The z cache is cleared for every y sample because the cached xy sums
                        // depend on x0, x1, y0 and y1, which change here even when the cells
                        // repeat.
                        pz0_prev = Integer.MAX_VALUE; // reset pz

                        // The four x/y column hashes are recomputed only when the y cell changes,
                        // and each one's high byte serves as its y+1 row.
                        if (py0_prev != py0) {
                            // Addition binds tighter than &, so this reads (px0_perm + py0) &
                            // 0xFF; the mask discards the packed high byte and any sign bits.
                            final int px0_py0_r = permutations[px0_perm + py0 & 0xFF]; // X0Y0
                            final int px1_py0_r = permutations[px1_perm + py0 & 0xFF]; // X1Y0
                            px0_py0_perm = px0_py0_r;
                            px1_py0_perm = px1_py0_r;
                            px0_py1_perm = (px0_py0_r >>> 8); // X0Y1
                            px1_py1_perm = (px1_py0_r >>> 8); // X1Y1
                            py0_prev = py0;

                            pz0_prev = Integer.MAX_VALUE;
                        }

                        // resolved on Y
                        final int flatBaseIndex = yBase + yt + xt * sizeY + zBase * sizeY * sizeX;
                        final int flatSliceOffset = sizeY * sizeX;

                        int flatIndex = flatBaseIndex;
                        int zt = 0;
                        for (; zt < zTile; zt++, flatIndex += flatSliceOffset) {
                            final int pz0 = cachedArrays.zp(zt);
                            final float z0 = cachedArrays.relZ(zt);
                            final float z1 = z0 - 1.0f;
                            final float dz = cachedArrays.fadeZ(zt);

                            // Gradients are fetched only when the z cell changes; further samples
                            // in the same cell reuse all eight cached corner terms.
                            if (pz0_prev != pz0) {
                                // When pz0 is exactly one past the previous cell, the previous Z1
                                // corners are this cell's Z0 corners, so the branch below copies
                                // them instead of reading the table again.
                                final int px0_py0_pz0_r = permutations[px0_py0_perm + pz0 & 0xFF]; // X0Y0Z0
                                final int px1_py0_pz0_r = permutations[px1_py0_perm + pz0 & 0xFF]; // X1Y0Z0
                                final int px0_py1_pz0_r = permutations[px0_py1_perm + pz0 & 0xFF]; // X0Y1Z0
                                final int px1_py1_pz0_r = permutations[px1_py1_perm + pz0 & 0xFF]; // X1Y1Z0

                                // NEXT_Z
                                if ((pz0_prev + 1) == pz0) {
                                    // shift z
                                    a000_z = a001_z;
                                    a100_z = a101_z;
                                    a010_z = a011_z;
                                    a110_z = a111_z;
                                    xy000 = xy001;
                                    xy100 = xy101;
                                    xy010 = xy011;
                                    xy110 = xy111;
                                } else {
                                    // full lookup
                                    int a000i = (px0_py0_pz0_r & 0xF) << 2;
                                    int a100i = (px1_py0_pz0_r & 0xF) << 2;
                                    int a010i = (px0_py1_pz0_r & 0xF) << 2;
                                    int a110i = (px1_py1_pz0_r & 0xF) << 2;
                                    float a000_x = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a000i];
                                    float a000_y = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a000i + 1];
                                    a000_z = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a000i + 2];
                                    float a100_x = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a100i];
                                    float a100_y = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a100i + 1];
                                    a100_z = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a100i + 2];
                                    float a010_x = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a010i];
                                    float a010_y = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a010i + 1];
                                    a010_z = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a010i + 2];
                                    float a110_x = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a110i];
                                    float a110_y = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a110i + 1];
                                    a110_z = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a110i + 2];

                                    // 2D addition resolved
                                    xy000 = a000_x * x0 + a000_y * y0;
                                    xy100 = a100_x * x1 + a100_y * y0;
                                    xy010 = a010_x * x0 + a010_y * y1;
                                    xy110 = a110_x * x1 + a110_y * y1;
                                }

                                // The Z1 corners are always fetched fresh, from the low nibble of
                                // each entry's high byte.
                                int a001i = ((px0_py0_pz0_r >>> 8) & 0xF) << 2; // X0Y0Z1
                                int a101i = ((px1_py0_pz0_r >>> 8) & 0xF) << 2; // X1Y0Z1
                                int a011i = ((px0_py1_pz0_r >>> 8) & 0xF) << 2; // X0Y1Z1
                                int a111i = ((px1_py1_pz0_r >>> 8) & 0xF) << 2; // X1Y1Z1

                                float a001_x = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a001i];
                                float a001_y = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a001i + 1];
                                a001_z = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a001i + 2];

                                float a101_x = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a101i];
                                float a101_y = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a101i + 1];
                                a101_z = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a101i + 2];

                                float a011_x = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a011i];
                                float a011_y = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a011i + 1];
                                a011_z = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a011i + 2];

                                float a111_x = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a111i];
                                float a111_y = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a111i + 1];
                                a111_z = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a111i + 2];

                                // 2D addition resolved
                                xy001 = a001_x * x0 + a001_y * y0;
                                xy101 = a101_x * x1 + a101_y * y0;
                                xy011 = a011_x * x0 + a011_y * y1;
                                xy111 = a111_x * x1 + a111_y * y1;

                                // update pz
                                pz0_prev = pz0;
                            }

                            // 3D addition resolved
                            final float f000 = xy000 + a000_z * z0;
                            final float f100 = xy100 + a100_z * z0;
                            final float f010 = xy010 + a010_z * z0;
                            final float f110 = xy110 + a110_z * z0;
                            // Z1 corners are measured from the far z face, using z1 = z0 - 1.
                            final float f001 = xy001 + a001_z * z1;
                            final float f101 = xy101 + a101_z * z1;
                            final float f011 = xy011 + a011_z * z1;
                            final float f111 = xy111 + a111_z * z1;

                            // Lerp resolved
                            final float lerpx00 = Mth.lerp(dx, f000, f100);
                            final float lerpx10 = Mth.lerp(dx, f010, f110);
                            final float lerpx01 = Mth.lerp(dx, f001, f101);
                            final float lerpx11 = Mth.lerp(dx, f011, f111);
                            final float lerpxx0 = Mth.lerp(dy, lerpx00, lerpx10);
                            final float lerpxx1 = Mth.lerp(dy, lerpx01, lerpx11);
                            final float lerpxxx = Mth.lerp(dz, lerpxx0, lerpxx1);

                            // Each sample is multiplied by outputScale before it goes to addTo at
                            // its flat index.
                            buf.addTo(flatIndex, lerpxxx * outputScale);
                        }
                    }

                }

                // The z tile advances by its own size, so the last tile may be shorter than 32.
                zBase += zTile;
            }
            yBase += yTile;
        }
    }

}
