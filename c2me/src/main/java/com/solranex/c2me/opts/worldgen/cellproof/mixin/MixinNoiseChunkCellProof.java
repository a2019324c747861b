package com.solranex.c2me.opts.worldgen.cellproof.mixin;

import com.solranex.c2me.opts.worldgen.cellproof.CellProof;
import com.solranex.c2me.opts.worldgen.cellproof.IAquiferCellProof;
import com.solranex.c2me.opts.worldgen.cellproof.INoiseChunkCellProof;
import com.solranex.c2me.opts.worldgen.cellproof.SkyProof;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

// The NoiseChunk side of the cell proofs: captures the final density's cell cache and the vein
// toggle when the chunk is built, and, while armed (only inside doFill), proves each selected cell
// sky before its final density cache is filled, skipping that fill for a proven cell.
@Mixin(NoiseChunk.class)
public abstract class MixinNoiseChunkCellProof implements INoiseChunkCellProof {

    @Shadow private int f_209150_; // cellStartBlockX
    @Shadow private int f_209151_; // cellStartBlockY
    @Shadow private int f_209152_; // cellStartBlockZ

    @Unique private double[] c2me$finalValues; // the final density's CacheAllInCell values, refilled by every selectCellYZ
    @Unique private DensityFunction c2me$veinToggle;
    @Unique private boolean c2me$veinsEnabled;
    @Unique private boolean c2me$stage2Armed;
    @Unique private boolean c2me$provenSky;
    /**
     * Remembers that compiling was tried, so a null plan is also kept and SkyProof.compile runs at
     * most once per chunk.
     */
    @Unique private boolean c2me$planTried;
    @Unique private SkyProof.Plan c2me$plan;

    // The constructor's only DensityFunction.mapAll builds the final density's cell cache:
    // cacheAllInCell(add(finalDensity, beardifier marker)).mapAll(this::wrap).
    @ModifyExpressionValue(method = "<init>", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/levelgen/DensityFunction;m_207456_(Lnet/minecraft/world/level/levelgen/DensityFunction$Visitor;)Lnet/minecraft/world/level/levelgen/DensityFunction;"))
    private DensityFunction c2me$captureFinalDensity(final DensityFunction finalDensity) {
        // Without this capture the values stay null, so c2me$finalDensityCellValues returns null
        // and the fill loop takes no fast path at all.
        if (finalDensity instanceof ICacheAllInCellValues cache) {
            this.c2me$finalValues = cache.c2me$values();
        }
        return finalDensity;
    }

    // Called only when the settings enable ore veins; its first argument is the wrapped vein toggle.
    @ModifyArg(method = "<init>", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/levelgen/OreVeinifier;m_209667_(Lnet/minecraft/world/level/levelgen/DensityFunction;Lnet/minecraft/world/level/levelgen/DensityFunction;Lnet/minecraft/world/level/levelgen/DensityFunction;Lnet/minecraft/world/level/levelgen/PositionalRandomFactory;)Lnet/minecraft/world/level/levelgen/NoiseChunk$BlockStateFiller;"), index = 0)
    private DensityFunction c2me$captureVeinToggle(final DensityFunction veinToggle) {
        this.c2me$veinToggle = veinToggle;
        // Stays false when the constructor never builds a vein filler, which tells the SOLID path
        // that no vein can form.
        this.c2me$veinsEnabled = true;
        return veinToggle;
    }

    // selectCellYZ fills every cell cache after the interpolators have selected the cell, so the
    // corners the sky plan reads are the cell's. A proven cell skips the final density's fill; in
    // verify mode the fill still runs, since the replay reads the cache.
    @WrapOperation(method = "m_188810_", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/levelgen/DensityFunction;m_207362_([DLnet/minecraft/world/level/levelgen/DensityFunction$ContextProvider;)V"))
    private void c2me$stage2(final DensityFunction filler, final double[] values, final DensityFunction.ContextProvider provider, final Operation<Void> original) {
        // Only the final density's cache array is identified by reference; every other cell cache
        // of the chunk fills as usual.
        if (values == this.c2me$finalValues) {
            // Recomputed on every final-density fill, so a proof never carries over from the
            // previous cell; while unarmed it is always false.
            this.c2me$provenSky = this.c2me$stage2Armed && c2me$proveSky(filler);
            // In verify mode a proven cell is still filled, because the verify pass compares the
            // interpolated states against the captured values.
            if (this.c2me$provenSky && !CellProof.VERIFY) {
                if (CellProof.CENSUS) CellProof.STAGE2_SKIPPED.increment();
                return;
            }
        }
        original.call(filler, values, provider);
    }

    @Unique
    private boolean c2me$proveSky(final DensityFunction filler) {
        if (!this.c2me$planTried) {
            // compiled once per chunk, from the filler the cache really runs (compiled or not)
            this.c2me$planTried = true;
            this.c2me$plan = SkyProof.compile(filler);
        }
        final SkyProof.Plan plan = this.c2me$plan;
        // With no plan, or an aquifer without the cell proof, no cell is ever proven sky.
        if (plan == null || !(((NoiseChunk) (Object) this).m_188817_() instanceof IAquiferCellProof aquifer)) return false;
        final NoiseChunkInvoker self = (NoiseChunkInvoker) this;
        final int x0 = this.f_209150_, y0 = this.f_209151_, z0 = this.f_209152_;
        final int w = self.c2me$cellWidth(), h = self.c2me$cellHeight();
        // Both the density plan and the aquifer must hold for the same cell bounds; if either
        // fails, the cell is filled normally.
        return plan.holds(x0, y0, z0, w, h) && aquifer.c2me$isCellProvablyAir(x0, y0, z0, w, h);
    }

    @Override
    public double[] c2me$finalDensityCellValues() {
        return this.c2me$finalValues;
    }

    @Override
    public DensityFunction c2me$veinToggle() {
        return this.c2me$veinToggle;
    }

    @Override
    public boolean c2me$veinsEnabled() {
        return this.c2me$veinsEnabled;
    }

    @Override
    public void c2me$armStage2(final boolean stage2) {
        // Arming also needs the global STAGE2 switch. Clearing provenSky on both arm and disarm
        // means selectCellYZ calls outside doFill never report a proven cell.
        this.c2me$stage2Armed = stage2 && CellProof.STAGE2;
        this.c2me$provenSky = false;
    }

    @Override
    public boolean c2me$cellProvenSky() {
        return this.c2me$provenSky;
    }
}
