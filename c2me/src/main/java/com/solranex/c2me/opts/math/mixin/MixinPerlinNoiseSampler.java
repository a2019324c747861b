/*
 * Replaces the Perlin noise sampling of PerlinNoise with versions that read gradients from a flat
 * float table, and adds a bulk path that fills a whole density region. Single-point get() wraps
 * and offsets the coordinates, splits them into a lattice cell and an in-cell fraction, and hands
 * them to sampleAndLerp. That method hashes the eight cell corners through the 256-entry byte
 * permutation and blends their gradient dot products. addToVolume computes the same blend for
 * every cell of a DensityVolume, using a packed short copy of the permutation that is built once
 * per instance and cached in a field, plus per-tile y and z data staged in CachedArrays. It reuses
 * hash and gradient work whenever the lattice cell does not change between neighbouring samples.
 */
package com.solranex.c2me.opts.math.mixin;

import com.solranex.c2me.base.common.util.NoisePacking;
import com.solranex.c2me.opts.math.common.CachedArrays;
import com.solranex.c2me.opts.math.common.ducks.PerlinNoiseSamplerExtension;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.densityfunction.DensityBuffer;
import net.minecraft.world.level.levelgen.densityfunction.DensityVolume;
import net.minecraft.world.level.levelgen.synth.GradientNoise;
import net.minecraft.world.level.levelgen.synth.PerlinNoise;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PerlinNoise.class, priority = 1090)
public abstract class MixinPerlinNoiseSampler extends GradientNoise implements PerlinNoiseSamplerExtension {

    /**
     * Packed short form of perms, null until c2me$initPackedPermutationsForJava first runs; once
     * set it is never rebuilt, so it reflects perms as they were at that first call.
     */
    @Unique private short[] c2me$packedPermutationsForJava;

    protected MixinPerlinNoiseSampler(RandomSource random) {
        super(random);
    }

    @Override
    @Unique
    public short[] c2me$initPackedPermutationsForJava() {
        short[] packedPermutations = this.c2me$packedPermutationsForJava;
        // The packed table is built only on the first call; later calls return the cached array,
        // and callers such as addToVolume get a usable table even if the constructor hook had not
        // run.
        if (packedPermutations == null) {
            this.c2me$packedPermutationsForJava = packedPermutations = NoisePacking.packPermutation512bShort(this.perms);
        }
        return packedPermutations;
    }

    /**
     * Runs when every constructor (the <init>* target) returns, so the packed table is built from
     * perms as it stands at the end of construction rather than on the first addToVolume call.
     */
    @Inject(method = "<init>*", at = @At(value = "RETURN"))
    private void onInit(CallbackInfo ci) {
        c2me$initPackedPermutationsForJava();
    }

    /**
     * @reason use flattened simplex gradient
     */
    @Overwrite
    public float get(double x, double y, double z) {
        // Each axis is passed through wrap and then shifted by this sampler's offset before the
        // lattice split.
        double shiftedX = wrap(x) + offsetX;
        double shiftedY = wrap(y) + offsetY;
        double shiftedZ = wrap(z) + offsetZ;
        // Math.floor, not an int cast, so negative coordinates round down: 2.25 gives cell 2 and
        // fraction 0.25, while -0.75 gives cell -1 and fraction 0.25.
        final double floorX = Math.floor(shiftedX);
        final double floorY = Math.floor(shiftedY);
        final double floorZ = Math.floor(shiftedZ);
        final float relativeX = (float) (shiftedX - floorX);
        final float relativeY = (float) (shiftedY - floorY);
        final float relativeZ = (float) (shiftedZ - floorZ);
        // The y fraction is passed twice, once as the dot-product coordinate and once as the value
        // that drives the y fade.
        return this.sampleAndLerp((int) floorX, (int) floorY, (int) floorZ, relativeX, relativeY, relativeZ, relativeY);
    }

    /**
     * @reason use flattened simplex gradient
     */
    @Overwrite
    protected float sampleAndLerp(int px0, int py0, int pz0, float fx0, float fy0, float fz0, float fadeLocalY) {
        byte[] permutations = this.perms;
        // The & 0xFF masks below index 0..255 and rely on exactly 256 entries, which this check
        // enforces before any lookup.
        if (permutations.length != 256) throw new AssertionError("permutations.length != 256");
        // Hashes are chained: the x hash plus the y cell picks a second entry, and that plus the z
        // cell picks the corner hash. Masking each sum with 0xFF keeps indices in 0..255 even for
        // negative cells or sign-extended byte entries; for example, cell -3 masks to 253.
        int hash0__ = permutations[px0 & 0xFF];
        int hash1__ = permutations[(px0 + 1) & 0xFF];
        int hash00_ = permutations[(hash0__ + py0) & 0xFF];
        int hash01_ = permutations[(hash0__ + py0 + 1) & 0xFF];
        int hash10_ = permutations[(hash1__ + py0) & 0xFF];
        int hash11_ = permutations[(hash1__ + py0 + 1) & 0xFF];
        // Offsets from the far side of the cell on each axis; each corner uses fx0 or fx1
        // depending on whether it sits at x or x + 1, and likewise for y and z.
        float fx1 = fx0 - 1.0F;
        float fy1 = fy0 - 1.0F;
        float fz1 = fz0 - 1.0F;
        // The low four bits of the corner hash pick one of 16 gradients. Each gradient takes four
        // slots in FLAT_SIMPLEX_GRAD_F32, so hash 5 reads slots 20, 21 and 22, and the fourth slot
        // is never read. The sum is that gradient's dot product with the sample's offset from this
        // corner.
        int hash000 = permutations[(hash00_ + pz0) & 0xFF] & 0xF;
        float f000 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash000 << 2) + 0] * fx0
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash000 << 2) + 1] * fy0
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash000 << 2) + 2] * fz0;
        int hash001 = permutations[(hash00_ + pz0 + 1) & 0xFF] & 0xF;
        float f001 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash001 << 2) + 0] * fx0
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash001 << 2) + 1] * fy0
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash001 << 2) + 2] * fz1;
        int hash010 = permutations[(hash01_ + pz0) & 0xFF] & 0xF;
        float f010 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash010 << 2) + 0] * fx0
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash010 << 2) + 1] * fy1
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash010 << 2) + 2] * fz0;
        int hash011 = permutations[(hash01_ + pz0 + 1) & 0xFF] & 0xF;
        float f011 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash011 << 2) + 0] * fx0
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash011 << 2) + 1] * fy1
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash011 << 2) + 2] * fz1;
        int hash100 = permutations[(hash10_ + pz0) & 0xFF] & 0xF;
        float f100 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash100 << 2) + 0] * fx1
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash100 << 2) + 1] * fy0
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash100 << 2) + 2] * fz0;
        int hash101 = permutations[(hash10_ + pz0 + 1) & 0xFF] & 0xF;
        float f101 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash101 << 2) + 0] * fx1
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash101 << 2) + 1] * fy0
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash101 << 2) + 2] * fz1;
        int hash110 = permutations[(hash11_ + pz0) & 0xFF] & 0xF;
        float f110 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash110 << 2) + 0] * fx1
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash110 << 2) + 1] * fy1
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash110 << 2) + 2] * fz0;
        int hash111 = permutations[(hash11_ + pz0 + 1) & 0xFF] & 0xF;
        float f111 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash111 << 2) + 0] * fx1
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash111 << 2) + 1] * fy1
                + NoisePacking.FLAT_SIMPLEX_GRAD_F32[(hash111 << 2) + 2] * fz1;
        // The fade weights are Mth.smoothstep of the fractions; y uses fadeLocalY rather than fy0,
        // so the two can differ when a caller passes another value.
        float dx = Mth.smoothstep(fx0);
        float dy = Mth.smoothstep(fadeLocalY);
        float dz = Mth.smoothstep(fz0);
        // Blends along x first for the four y/z edges, then along y, then along z; corner names
        // read in x, y, z order, so f000 pairs with f100 on the x step.
        float lerpx00 = Mth.lerp(dx, f000, f100);
        float lerpx10 = Mth.lerp(dx, f010, f110);
        float lerpx01 = Mth.lerp(dx, f001, f101);
        float lerpx11 = Mth.lerp(dx, f011, f111);
        float lerpxx0 = Mth.lerp(dy, lerpx00, lerpx10);
        float lerpxx1 = Mth.lerp(dy, lerpx01, lerpx11);
        return Mth.lerp(dz, lerpxx0, lerpxx1);
    }

    /**
     * @reason use flattened simplex gradient, use cached arrays
     */
    @Overwrite
    @SuppressWarnings({"UnnecessaryLocalVariable", "unused", "DuplicatedCode"})
    public void addToVolume(DensityBuffer buf, DensityVolume region, double scaleXz, double scaleY, float outputScale) {
        // The packed permutation is fetched or built first; CachedArrays supplies the scratch
        // storage for the staged y and z values.
        short[] permutations = this.c2me$initPackedPermutationsForJava();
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
        // Same 256-entry requirement as sampleAndLerp, checked here on the packed short table.
        if (permutations.length != 256) throw new AssertionError();
        // The region is processed in y tiles of up to 64 rows and z tiles of up to 32 columns, so
        // only that many staged values are needed at once; with sizeY = 100 the y tiles are 64 and
        // 36 rows long.
        for (int yBase = 0; yBase < sizeY; yBase += 64) {
            final int yCount = Math.min(64, sizeY - yBase);
            cachedArrays.configureYTile(yCount);
            // For each y row in the tile, this precomputes the lattice cell (masked to 0..255 and
            // stored as a byte), the fraction and its smoothstep fade, so the inner loops only
            // read them back.
            for (int offY = 0; offY < yCount; offY++) {
                final int blockY = minBlockY + stepBlockY * (yBase + offY);
                double y = blockY * scaleY;
                double yy = wrap(y) + offsetY;

                double fl = Math.floor(yy);
                double rel = yy - fl;

                cachedArrays.yp(offY, (byte) ((int) fl & 255));
                cachedArrays.relY(offY, (float) rel);
                cachedArrays.fadeY(offY, Mth.smoothstep((float) rel));
            }
            // z staging mirrors the y staging, but scales by scaleXz as x does.
            for (int zBase = 0; zBase < sizeZ; zBase += 32) {
                final int zCount = Math.min(32, sizeZ - zBase);
                cachedArrays.configureZTile(zCount);
                for (int offZ = 0; offZ < zCount; offZ++) {
                    final int blockZ = minBlockZ + stepBlockZ * (zBase + offZ);
                    double z = blockZ * scaleXz;
                    double zz = wrap(z) + offsetZ;

                    double fl = Math.floor(zz);
                    double rel = zz - fl;

                    cachedArrays.zp(offZ, (byte) ((int) fl & 255));
                    cachedArrays.relZ(offZ, (float) rel);
                    cachedArrays.fadeZ(offZ, Mth.smoothstep((float) rel));
                }

                // Integer.MAX_VALUE is a sentinel meaning no cached hash: it never equals a cell
                // in 0..255, and MAX_VALUE + 1 overflows to Integer.MIN_VALUE, so it also never
                // triggers the z shortcut below.
                int px0_prev = Integer.MAX_VALUE;
                int px0_perm = 0;
                int px1_perm = 0;

                int py0_prev = Integer.MAX_VALUE;
                int px0_py0_perm = 0;
                int px1_py0_perm = 0;
                int px0_py1_perm = 0;
                int px1_py1_perm = 0;

                int pz0_prev = Integer.MAX_VALUE;
                // Cached z gradient components and x/y partial dot products for the eight corners
                // of the current cell; they are valid only while pz0_prev matches the current pz0.
                float a000_2 = 0.0F;
                float a100_2 = 0.0F;
                float a010_2 = 0.0F;
                float a110_2 = 0.0F;
                float a001_2 = 0.0F;
                float a101_2 = 0.0F;
                float a011_2 = 0.0F;
                float a111_2 = 0.0F;

                float xy000 = 0.0F;
                float xy100 = 0.0F;
                float xy010 = 0.0F;
                float xy110 = 0.0F;
                float xy001 = 0.0F;
                float xy101 = 0.0F;
                float xy011 = 0.0F;
                float xy111 = 0.0F;

                // x is not tiled; each column recomputes its cell, fraction and fade directly.
                for (int offX = 0; offX < sizeX; offX++) {
                    final int blockX = minBlockX + offX * stepBlockX;
                    double x = blockX * scaleXz;
                    double xx = wrap(x) + offsetX;

                    double floorX = Math.floor(xx);
                    double relX = xx - floorX;

                    final float fx0 = (float) relX;
                    final int px0 = (int) floorX & 255;
                    final float fx1 = fx0 - 1.0F;

                    final float dx = Mth.smoothstep(fx0);

                    // A new x cell invalidates every hash derived from it, so the y and z
                    // sentinels are reset too. The packed entry is read as the hash for px0 in its
                    // low byte and the hash for px0 + 1 from bit 8 up, replacing the two lookups
                    // sampleAndLerp makes.
                    if (px0_prev != px0) {
                        int pxr;
                        px0_perm = pxr = permutations[px0 & 0xFF];
                        px1_perm = pxr >>> 8;
                        px0_prev = px0;
                        py0_prev = Integer.MAX_VALUE;
                        pz0_prev = Integer.MAX_VALUE;
                    }

                    for (int offY = 0; offY < yCount; offY++) {
                        final int py0 = cachedArrays.yp(offY);
                        final float fy0 = cachedArrays.relY(offY);
                        final float fy1 = fy0 - 1.0F;

                        final float dy = cachedArrays.fadeY(offY);

                        // The z cache is cleared for every row even when the y cell is unchanged,
                        // because the cached xy partials depend on fx0 and fy0, which change with
                        // each x column and y row.
                        pz0_prev = Integer.MAX_VALUE;

                        if (py0_prev != py0) {
                            int px0r, px1r;
                            px0_py0_perm = px0r = permutations[(px0_perm + py0) & 0xFF];
                            px1_py0_perm = px1r = permutations[(px1_perm + py0) & 0xFF];
                            px0_py1_perm = px0r >>> 8;
                            px1_py1_perm = px1r >>> 8;
                            py0_prev = py0;
                            pz0_prev = Integer.MAX_VALUE;
                        }

                        // The buffer is laid out y fastest, then x, then z. With sizeX = 4 and
                        // sizeY = 8, zStride is 32, so row 3 of column 2 at z 0 lands at 3 + 2 * 8
                        // = 19, and each z step adds 32.
                        final int zStride = sizeX * sizeY;
                        int idx = (yBase + offY) + offX * sizeY + zBase * zStride;

                        for (int offZ = 0; offZ < zCount; offZ++) {
                            final int pz0 = cachedArrays.zp(offZ);
                            final float fz0 = cachedArrays.relZ(offZ);
                            final float fz1 = fz0 - 1.0F;

                            final float dz = cachedArrays.fadeZ(offZ);

                            // Corner gradients are recomputed only when the z cell changes; within
                            // one cell only fz0, fz1 and dz vary, so the cached xy partials are
                            // reused.
                            if (pz0_prev != pz0) {
                                int px00r, px10r, px01r, px11r;
                                px00r = permutations[(px0_py0_perm + pz0) & 0xFF];
                                px10r = permutations[(px1_py0_perm + pz0) & 0xFF];
                                px01r = permutations[(px0_py1_perm + pz0) & 0xFF];
                                px11r = permutations[(px1_py1_perm + pz0) & 0xFF];

                                // the previous upper z corner becomes the new lower one
                                if (pz0_prev + 1 == pz0) {
                                    // This works because the code reads the high part of the
                                    // packed entry at pz0_prev as the hash for pz0_prev + 1, the
                                    // same hash the new lower corner needs. A wrap from cell 255
                                    // to 0 fails the test and takes the full path.
                                    a000_2 = a001_2;
                                    a100_2 = a101_2;
                                    a010_2 = a011_2;
                                    a110_2 = a111_2;

                                    xy000 = xy001;
                                    xy100 = xy101;
                                    xy010 = xy011;
                                    xy110 = xy111;
                                } else {
                                    // Full path: looks up all four lower-z gradients and forms
                                    // their x/y partial dot products; the z term is added per
                                    // sample further down.
                                    final float a000_0, a000_1;
                                    final int a000 = (((px00r & 15) << 2));
                                    a000_0 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a000];
                                    a000_1 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a000 + 1];
                                    a000_2 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a000 + 2];

                                    final float a100_0, a100_1;
                                    final int a100 = (((px10r & 15) << 2));
                                    a100_0 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a100];
                                    a100_1 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a100 + 1];
                                    a100_2 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a100 + 2];

                                    final float a010_0, a010_1;
                                    final int a010 = (((px01r & 15) << 2));
                                    a010_0 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a010];
                                    a010_1 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a010 + 1];
                                    a010_2 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a010 + 2];

                                    final float a110_0, a110_1;
                                    final int a110 = (((px11r & 15) << 2));
                                    a110_0 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a110];
                                    a110_1 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a110 + 1];
                                    a110_2 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a110 + 2];

                                    xy000 = a000_0 * fx0 + a000_1 * fy0;
                                    xy100 = a100_0 * fx1 + a100_1 * fy0;
                                    xy010 = a010_0 * fx0 + a010_1 * fy1;
                                    xy110 = a110_0 * fx1 + a110_1 * fy1;
                                }

                                // The upper-z corners are recomputed on both paths from bits 8 and
                                // up of the same packed entries, since they belong to the new cell
                                // either way.
                                final float a001_0, a001_1;
                                final int a001 = (((px00r >>> 8 & 15) << 2));
                                a001_0 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a001];
                                a001_1 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a001 + 1];
                                a001_2 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a001 + 2];

                                final float a101_0, a101_1;
                                final int a101 = (((px10r >>> 8 & 15) << 2));
                                a101_0 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a101];
                                a101_1 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a101 + 1];
                                a101_2 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a101 + 2];

                                final float a011_0, a011_1;
                                final int a011 = (((px01r >>> 8 & 15) << 2));
                                a011_0 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a011];
                                a011_1 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a011 + 1];
                                a011_2 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a011 + 2];

                                final float a111_0, a111_1;
                                final int a111 = (((px11r >>> 8 & 15) << 2));
                                a111_0 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a111];
                                a111_1 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a111 + 1];
                                a111_2 = NoisePacking.FLAT_SIMPLEX_GRAD_F32[a111 + 2];

                                xy001 = a001_0 * fx0 + a001_1 * fy0;
                                xy101 = a101_0 * fx1 + a101_1 * fy0;
                                xy011 = a011_0 * fx0 + a011_1 * fy1;
                                xy111 = a111_0 * fx1 + a111_1 * fy1;

                                pz0_prev = pz0;
                            }

                            // Completes each corner dot product with its z term (fz0 for lower
                            // corners, fz1 for upper ones), giving the same f values that
                            // sampleAndLerp computes.
                            final float f000 = xy000 + a000_2 * fz0;
                            final float f100 = xy100 + a100_2 * fz0;
                            final float f010 = xy010 + a010_2 * fz0;
                            final float f110 = xy110 + a110_2 * fz0;
                            final float f001 = xy001 + a001_2 * fz1;
                            final float f101 = xy101 + a101_2 * fz1;
                            final float f011 = xy011 + a011_2 * fz1;
                            final float f111 = xy111 + a111_2 * fz1;

                            float lerpx00 = Mth.lerp(dx, f000, f100);
                            float lerpx10 = Mth.lerp(dx, f010, f110);
                            float lerpx01 = Mth.lerp(dx, f001, f101);
                            float lerpx11 = Mth.lerp(dx, f011, f111);
                            float lerpxx0 = Mth.lerp(dy, lerpx00, lerpx10);
                            float lerpxx1 = Mth.lerp(dy, lerpx01, lerpx11);
                            float lerpxxx = Mth.lerp(dz, lerpxx0, lerpxx1);
                            // Each sample is scaled by outputScale before it goes to buf.addTo;
                            // idx then advances by one z column.
                            buf.addTo(idx, lerpxxx * outputScale);
                            idx += zStride;
                        }
                    }
                }
            }
        }
    }

}
