package com.solranex.c2me.opts.worldgen.cellproof.mixin;

import com.solranex.c2me.base.mixin.access.IAquiferSamplerFluidLevel;
import com.solranex.c2me.opts.worldgen.cellproof.IAquiferCellProof;
import com.solranex.c2me.opts.worldgen.general.common.random_instances.RandomUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Provable-air test for the vanilla NoiseBasedAquifer: a cell is provably air when every block's
// FluidPicker level lies below that block's y - 5, and every nearby barrier-grid fluid level is at
// or below the cell's bottom y - 5.
@Mixin(Aquifer.NoiseBasedAquifer.class)
public abstract class MixinNoiseBasedAquiferCellProof implements IAquiferCellProof {

    @Shadow @Final private int f_158002_; // minGridX
    @Shadow @Final private int f_158003_; // minGridY
    @Shadow @Final private int f_158004_; // minGridZ
    @Shadow @Final private int f_158005_; // gridSizeX
    @Shadow @Final private int f_158006_; // gridSizeZ
    @Shadow @Final private long[] f_157999_; // aquiferLocationCache
    @Shadow @Final private Aquifer.FluidStatus[] f_157998_; // aquiferCache
    @Shadow @Final private PositionalRandomFactory f_188410_;
    @Shadow @Final private Aquifer.FluidPicker f_188411_;

    @Shadow protected abstract Aquifer.FluidStatus m_188447_(int x, int y, int z); // computeFluid

    @Unique private static final int C2ME$HIGH_AIR_MARGIN = 5; // margin a fluid level must stay below a block's y

    // Fluid level y, read through the base module's accessor.
    @Unique
    private static int c2me$y(Aquifer.FluidStatus s) {
        return ((IAquiferSamplerFluidLevel) (Object) s).getY();
    }

    // Scratch random reused for deriving barrier-grid positions.
    @Unique private RandomSource c2me$cellProofRandom;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void c2me$cellProofInit(CallbackInfo info) {
        c2me$cellProofRandom = RandomUtils.getRandom(this.f_188410_);
    }

    @Override
    public boolean c2me$isCellProvablyAir(int x0, int y0, int z0, int w, int h) {
        // Example: a cell whose bottom is at y 64 allows barrier levels up to 59.
        final int lim = y0 - C2ME$HIGH_AIR_MARGIN; // highest barrier fluid level allowed for the cell's bottom
        final Aquifer.FluidPicker picker = this.f_188411_;

        // Every block's FluidPicker level must lie below its own y - margin.
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                for (int z = z0; z < z0 + w; z++) {
                    // Strict check: a picker level of exactly y - 5 still passes for that block.
                    if (y - C2ME$HIGH_AIR_MARGIN < c2me$y(picker.m_183538_(x, y, z))) {
                        return false;
                    }
                }
            }
        }

        // Barrier-grid fluid levels around the cell must stay at or below the limit.
        final int gx0 = Math.floorDiv(x0 - C2ME$HIGH_AIR_MARGIN, 16);
        // The grid x range is taken over the cell's x extent shifted down by the margin, then
        // widened by one cell on the high side by the loop bound.
        final int gx1 = Math.floorDiv((x0 + w) - 1 - C2ME$HIGH_AIR_MARGIN, 16);
        // Grid rows are 12 blocks tall. Example: y0 = 23 gives gy0 = 1, and y0 + h = 31 gives gy1
        // = 2.
        final int gy0 = Math.floorDiv(y0 + 1, 12) - 1;
        final int gy1 = Math.floorDiv(y0 + h, 12);
        final int gz0 = Math.floorDiv(z0 - C2ME$HIGH_AIR_MARGIN, 16);
        final int gz1 = Math.floorDiv((z0 + w) - 1 - C2ME$HIGH_AIR_MARGIN, 16);
        for (int gridY = gy0; gridY <= gy1 + 1; gridY++) {
            for (int gridZ = gz0; gridZ <= gz1 + 1; gridZ++) {
                for (int gridX = gx0; gridX <= gx1 + 1; gridX++) {
                    // Row-major index over y, then z, then x, relative to the grid minimum. It
                    // assumes the scanned grid points fall inside the cached grid.
                    if (c2me$fluidYAt(gridX, gridY, gridZ, ((gridY - this.f_158003_) * this.f_158006_ + gridZ - this.f_158004_) * this.f_158005_ + gridX - this.f_158002_) > lim) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // y of the barrier-grid fluid status at one grid point, filling the aquifer caches on a miss.
    @Unique
    private int c2me$fluidYAt(int gx, int gy, int gz, int posIdx) {
        Aquifer.FluidStatus status = this.f_157998_[posIdx];
        if (status == null) {
            long position = this.f_157999_[posIdx];
            // Long.MAX_VALUE marks a location that is not yet computed. It is filled here so later
            // reads use the same position.
            if (position == Long.MAX_VALUE) {
                RandomSource random = this.c2me$cellProofRandom;
                // Reseeding the shared scratch random per grid point makes the offsets depend only
                // on the grid point, not on call order.
                RandomUtils.derive(this.f_188410_, random, gx, gy, gz);
                int offsetX = random.m_188503_(10);
                int offsetY = random.m_188503_(9);
                int offsetZ = random.m_188503_(10);
                // Offsets keep the point inside its grid cell: x and z within 0..9 of 16, y within
                // 0..8 of 12.
                position = BlockPos.m_121882_(gx * 16 + offsetX, gy * 12 + offsetY, gz * 16 + offsetZ);
                this.f_157999_[posIdx] = position;
            }
            status = this.m_188447_(BlockPos.m_121983_(position), BlockPos.m_122008_(position), BlockPos.m_122015_(position));
            this.f_157998_[posIdx] = status;
        }
        return c2me$y(status);
    }
}
