// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.NoiseChunk (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.material.MaterialRuleList;

import org.jetbrains.annotations.Nullable;

/**
 * Samples a chunk's density functions cell by cell: Interpolated markers become NoiseInterpolators over
 * two x-slices of cell corners, CacheAllInCell markers are filled once per cell, and the final density
 * (plus the beardifier) decides the block state through the aquifer and the ore veins.
 */
public class NoiseChunk implements DensityFunction.ContextProvider, DensityFunction.FunctionContext {
    private final NoiseSettings noiseSettings;
    final int cellCountXZ;
    final int cellCountY;
    final int cellNoiseMinY;
    private final int firstCellX;
    private final int firstCellZ;
    final int firstNoiseX;
    final int firstNoiseZ;
    /** interpolators */
    final List<NoiseInterpolator> f_188725_;
    final List<CacheAllInCell> cellCaches;
    private final Map<DensityFunction, DensityFunction> wrapped = new HashMap<>();
    private final Aquifer aquifer;
    private final DensityFunction initialDensityNoJaggedness;
    private final BlockStateFiller blockStateRule;
    private final Blender blender;
    private final FlatCache blendAlpha;
    private final FlatCache blendOffset;
    private final DensityFunctions.BeardifierOrMarker beardifier;
    final int noiseSizeXZ;
    final int cellWidth;
    final int cellHeight;
    boolean interpolating;
    boolean fillingCell;
    /** cellStartBlockX */
    private int f_209150_;
    /** cellStartBlockY */
    int f_209151_;
    /** cellStartBlockZ */
    private int f_209152_;
    /** inCellX */
    int f_209153_;
    /** inCellY */
    int f_209154_;
    /** inCellZ */
    int f_209155_;
    /** interpolationCounter */
    long f_209156_;
    long arrayInterpolationCounter;
    int arrayIndex;
    private final DensityFunction.ContextProvider sliceFillingContextProvider = new DensityFunction.ContextProvider() {
        @Override
        public DensityFunction.FunctionContext m_207263_(int index) {
            NoiseChunk.this.f_209151_ = (index + NoiseChunk.this.cellNoiseMinY) * NoiseChunk.this.cellHeight;
            ++NoiseChunk.this.f_209156_;
            NoiseChunk.this.f_209154_ = 0;
            NoiseChunk.this.arrayIndex = index;
            return NoiseChunk.this;
        }

        @Override
        public void m_207207_(double[] array, DensityFunction function) {
            for (int i = 0; i < NoiseChunk.this.cellCountY + 1; ++i) {
                NoiseChunk.this.f_209151_ = (i + NoiseChunk.this.cellNoiseMinY) * NoiseChunk.this.cellHeight;
                ++NoiseChunk.this.f_209156_;
                NoiseChunk.this.f_209154_ = 0;
                NoiseChunk.this.arrayIndex = i;
                array[i] = function.m_207386_(NoiseChunk.this);
            }
        }
    };

    public NoiseChunk(int cellCountXZ, RandomState random, int firstNoiseX, int firstNoiseZ, NoiseSettings noiseSettings,
                      DensityFunctions.BeardifierOrMarker beardifier, NoiseGeneratorSettings settings, Aquifer.FluidPicker fluidPicker, Blender blender) {
        this.noiseSettings = noiseSettings;
        this.cellWidth = noiseSettings.getCellWidth();
        this.cellHeight = noiseSettings.getCellHeight();
        this.cellCountXZ = cellCountXZ;
        this.cellCountY = Math.floorDiv(noiseSettings.height(), this.cellHeight);
        this.cellNoiseMinY = Math.floorDiv(noiseSettings.minY(), this.cellHeight);
        this.firstCellX = Math.floorDiv(firstNoiseX, this.cellWidth);
        this.firstCellZ = Math.floorDiv(firstNoiseZ, this.cellWidth);
        this.f_188725_ = new ArrayList<>();
        this.cellCaches = new ArrayList<>();
        this.firstNoiseX = firstNoiseX >> 2;
        this.firstNoiseZ = firstNoiseZ >> 2;
        this.noiseSizeXZ = cellCountXZ * this.cellWidth >> 2;
        this.blender = blender;
        this.beardifier = beardifier;
        this.blendAlpha = new FlatCache(new BlendAlpha(), false);
        this.blendOffset = new FlatCache(new BlendOffset(), false);
        for (int i = 0; i <= this.noiseSizeXZ; ++i) {
            int blockX = this.firstNoiseX + i << 2;
            for (int j = 0; j <= this.noiseSizeXZ; ++j) {
                int blockZ = this.firstNoiseZ + j << 2;
                Blender.BlendingOutput output = blender.blendOffsetAndFactor(blockX, blockZ);
                this.blendAlpha.values[i][j] = output.alpha();
                this.blendOffset.values[i][j] = output.blendingOffset();
            }
        }
        NoiseRouter router = random.router().mapAll(this::wrap);
        if (!settings.isAquiferEnabled()) {
            this.aquifer = Aquifer.createDisabled(fluidPicker);
        } else {
            ChunkPos chunkPos = new ChunkPos(firstNoiseX >> 4, firstNoiseZ >> 4);
            this.aquifer = Aquifer.create(this, chunkPos, router, random.aquiferRandom(), noiseSettings.minY(), noiseSettings.height(), fluidPicker);
        }
        ImmutableList.Builder<BlockStateFiller> builder = ImmutableList.builder();
        DensityFunction finalDensity = DensityFunctions.cacheAllInCell(DensityFunctions.add(router.finalDensity(), DensityFunctions.BeardifierMarker.INSTANCE))
                .m_207456_(this::wrap);
        builder.add(context -> this.aquifer.m_207104_(context, finalDensity.m_207386_(context)));
        if (settings.oreVeinsEnabled()) {
            builder.add(OreVeinifier.m_209667_(router.veinToggle(), router.veinRidged(), router.veinGap(), random.oreRandom()));
        }
        this.blockStateRule = new MaterialRuleList(builder.build());
        this.initialDensityNoJaggedness = router.initialDensityWithoutJaggedness();
    }

    /** getInterpolatedState() */
    @Nullable
    protected BlockState m_209247_() {
        return this.blockStateRule.calculate(this);
    }

    @Override
    public int m_207115_() {
        return this.f_209150_ + this.f_209153_;
    }

    @Override
    public int m_207114_() {
        return this.f_209151_ + this.f_209154_;
    }

    @Override
    public int m_207113_() {
        return this.f_209152_ + this.f_209155_;
    }

    private void fillSlice(boolean slice0, int cellX) {
        this.f_209150_ = cellX * this.cellWidth;
        this.f_209153_ = 0;
        for (int i = 0; i < this.cellCountXZ + 1; ++i) {
            int cellZ = this.firstCellZ + i;
            this.f_209152_ = cellZ * this.cellWidth;
            this.f_209155_ = 0;
            ++this.arrayInterpolationCounter;
            for (NoiseInterpolator interpolator : this.f_188725_) {
                double[] column = (slice0 ? interpolator.slice0 : interpolator.slice1)[i];
                interpolator.m_207362_(column, this.sliceFillingContextProvider);
            }
        }
        ++this.arrayInterpolationCounter;
    }

    /** initializeForFirstCellX() */
    public void m_188791_() {
        if (this.interpolating) {
            throw new IllegalStateException("Staring interpolation twice");
        }
        this.interpolating = true;
        this.f_209156_ = 0L;
        this.fillSlice(true, this.firstCellX);
    }

    /** advanceCellX(int) */
    public void m_188749_(int increment) {
        this.fillSlice(false, this.firstCellX + increment + 1);
        this.f_209150_ = (this.firstCellX + increment) * this.cellWidth;
    }

    @Override
    public NoiseChunk m_207263_(int index) {
        int z = Math.floorMod(index, this.cellWidth);
        int xy = Math.floorDiv(index, this.cellWidth);
        int x = Math.floorMod(xy, this.cellWidth);
        int y = this.cellHeight - 1 - Math.floorDiv(xy, this.cellWidth);
        this.f_209153_ = x;
        this.f_209154_ = y;
        this.f_209155_ = z;
        this.arrayIndex = index;
        return this;
    }

    @Override
    public void m_207207_(double[] array, DensityFunction function) {
        this.arrayIndex = 0;
        for (int y = this.cellHeight - 1; y >= 0; --y) {
            this.f_209154_ = y;
            for (int x = 0; x < this.cellWidth; ++x) {
                this.f_209153_ = x;
                for (int z = 0; z < this.cellWidth; ++z) {
                    this.f_209155_ = z;
                    array[this.arrayIndex++] = function.m_207386_(this);
                }
            }
        }
    }

    /** selectCellYZ(int, int) */
    public void m_188810_(int cellY, int cellZ) {
        for (NoiseInterpolator interpolator : this.f_188725_) {
            interpolator.selectCellYZ(cellY, cellZ);
        }
        this.fillingCell = true;
        this.f_209151_ = (cellY + this.cellNoiseMinY) * this.cellHeight;
        this.f_209152_ = (this.firstCellZ + cellZ) * this.cellWidth;
        ++this.arrayInterpolationCounter;
        for (CacheAllInCell cache : this.cellCaches) {
            cache.f_209297_.m_207362_(cache.values, this);
        }
        ++this.arrayInterpolationCounter;
        this.fillingCell = false;
    }

    /** updateForY(int, double) */
    public void m_209191_(int blockY, double y) {
        this.f_209154_ = blockY - this.f_209151_;
        for (NoiseInterpolator interpolator : this.f_188725_) {
            interpolator.updateForY(y);
        }
    }

    /** updateForX(int, double) */
    public void m_209230_(int blockX, double x) {
        this.f_209153_ = blockX - this.f_209150_;
        for (NoiseInterpolator interpolator : this.f_188725_) {
            interpolator.updateForX(x);
        }
    }

    /** updateForZ(int, double) */
    public void m_209241_(int blockZ, double z) {
        this.f_209155_ = blockZ - this.f_209152_;
        ++this.f_209156_;
        for (NoiseInterpolator interpolator : this.f_188725_) {
            interpolator.updateForZ(z);
        }
    }

    /** stopInterpolation() */
    public void m_209248_() {
        if (!this.interpolating) {
            throw new IllegalStateException("Staring interpolation twice");
        }
        this.interpolating = false;
    }

    /** swapSlices() */
    public void m_188804_() {
        this.f_188725_.forEach(NoiseInterpolator::swapSlices);
    }

    /** aquifer() */
    public Aquifer m_188817_() {
        return this.aquifer;
    }

    protected int cellWidth() {
        return this.cellWidth;
    }

    protected int cellHeight() {
        return this.cellHeight;
    }

    protected DensityFunction wrap(DensityFunction function) {
        return this.wrapped.computeIfAbsent(function, this::wrapNew);
    }

    private DensityFunction wrapNew(DensityFunction function) {
        if (function instanceof DensityFunctions.Marker marker) {
            return switch (marker.type()) {
                case Interpolated -> new NoiseInterpolator(marker.wrapped());
                case FlatCache -> new FlatCache(marker.wrapped(), true);
                case Cache2D -> new Cache2D(marker.wrapped());
                case CacheOnce -> new CacheOnce(marker.wrapped());
                case CacheAllInCell -> new CacheAllInCell(marker.wrapped());
            };
        }
        if (this.blender != Blender.empty()) {
            if (function == DensityFunctions.BlendAlpha.INSTANCE) {
                return this.blendAlpha;
            }
            if (function == DensityFunctions.BlendOffset.INSTANCE) {
                return this.blendOffset;
            }
        }
        if (function == DensityFunctions.BeardifierMarker.INSTANCE) {
            return this.beardifier;
        }
        return function instanceof DensityFunctions.HolderHolder holder ? holder.function().m_203334_() : function;
    }

    private static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    @FunctionalInterface
    public interface BlockStateFiller {
        @Nullable
        BlockState calculate(DensityFunction.FunctionContext context);
    }

    interface NoiseChunkDensityFunction extends DensityFunction {
        DensityFunction wrapped();

        @Override
        default double m_207402_() {
            return this.wrapped().m_207402_();
        }

        @Override
        default double m_207401_() {
            return this.wrapped().m_207401_();
        }

        @Override
        default KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            throw new UnsupportedOperationException("Calling .codec() on NoiseChunkDensityFunction");
        }
    }

    class BlendAlpha implements NoiseChunkDensityFunction {
        @Override
        public DensityFunction wrapped() {
            return DensityFunctions.BlendAlpha.INSTANCE;
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return this.wrapped().m_207456_(visitor);
        }

        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            return NoiseChunk.this.blender.blendOffsetAndFactor(context.m_207115_(), context.m_207113_()).alpha();
        }

        @Override
        public void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            contextProvider.m_207207_(array, this);
        }

        @Override
        public double m_207402_() {
            return 0.0D;
        }

        @Override
        public double m_207401_() {
            return 1.0D;
        }
    }

    class BlendOffset implements NoiseChunkDensityFunction {
        @Override
        public DensityFunction wrapped() {
            return DensityFunctions.BlendOffset.INSTANCE;
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return this.wrapped().m_207456_(visitor);
        }

        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            return NoiseChunk.this.blender.blendOffsetAndFactor(context.m_207115_(), context.m_207113_()).blendingOffset();
        }

        @Override
        public void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            contextProvider.m_207207_(array, this);
        }

        @Override
        public double m_207402_() {
            return Double.NEGATIVE_INFINITY;
        }

        @Override
        public double m_207401_() {
            return Double.POSITIVE_INFINITY;
        }
    }

    static class Cache2D implements DensityFunctions.MarkerOrMarked, NoiseChunkDensityFunction {
        private final DensityFunction function;
        private long lastPos2D = ChunkPos.m_45589_(1875066, 1875066);
        private double lastValue;

        Cache2D(DensityFunction function) {
            this.function = function;
        }

        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            long pos = ChunkPos.m_45589_(context.m_207115_(), context.m_207113_());
            if (this.lastPos2D == pos) {
                return this.lastValue;
            }
            this.lastPos2D = pos;
            double value = this.function.m_207386_(context);
            this.lastValue = value;
            return value;
        }

        @Override
        public void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            this.function.m_207362_(array, contextProvider);
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return visitor.m_214017_(new Cache2D(this.function.m_207456_(visitor)));
        }

        @Override
        public DensityFunction wrapped() {
            return this.function;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return NoiseChunkDensityFunction.super.m_214023_();
        }
    }

    class CacheAllInCell implements DensityFunctions.MarkerOrMarked, NoiseChunkDensityFunction {
        /** noiseFiller */
        final DensityFunction f_209297_;
        final double[] values;

        CacheAllInCell(DensityFunction noiseFiller) {
            this.f_209297_ = noiseFiller;
            this.values = new double[NoiseChunk.this.cellWidth * NoiseChunk.this.cellWidth * NoiseChunk.this.cellHeight];
            NoiseChunk.this.cellCaches.add(this);
        }

        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            if (context != NoiseChunk.this) {
                return this.f_209297_.m_207386_(context);
            } else if (!NoiseChunk.this.interpolating) {
                throw new IllegalStateException("Trying to sample interpolator outside the interpolation loop");
            }
            int x = NoiseChunk.this.f_209153_;
            int y = NoiseChunk.this.f_209154_;
            int z = NoiseChunk.this.f_209155_;
            return x >= 0 && y >= 0 && z >= 0 && x < NoiseChunk.this.cellWidth && y < NoiseChunk.this.cellHeight && z < NoiseChunk.this.cellWidth
                    ? this.values[((NoiseChunk.this.cellHeight - 1 - y) * NoiseChunk.this.cellWidth + x) * NoiseChunk.this.cellWidth + z]
                    : this.f_209297_.m_207386_(context);
        }

        @Override
        public void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            contextProvider.m_207207_(array, this);
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return visitor.m_214017_(this);
        }

        @Override
        public DensityFunction wrapped() {
            return this.f_209297_;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return NoiseChunkDensityFunction.super.m_214023_();
        }
    }

    class CacheOnce implements DensityFunctions.MarkerOrMarked, NoiseChunkDensityFunction {
        private final DensityFunction function;
        private long lastCounter;
        private long lastArrayCounter;
        private double lastValue;
        @Nullable
        private double[] lastArray;

        CacheOnce(DensityFunction function) {
            this.function = function;
        }

        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            if (context != NoiseChunk.this) {
                return this.function.m_207386_(context);
            } else if (this.lastArray != null && this.lastArrayCounter == NoiseChunk.this.arrayInterpolationCounter) {
                return this.lastArray[NoiseChunk.this.arrayIndex];
            } else if (this.lastCounter == NoiseChunk.this.f_209156_) {
                return this.lastValue;
            }
            this.lastCounter = NoiseChunk.this.f_209156_;
            double value = this.function.m_207386_(context);
            this.lastValue = value;
            return value;
        }

        @Override
        public void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            if (this.lastArray != null && this.lastArrayCounter == NoiseChunk.this.arrayInterpolationCounter) {
                System.arraycopy(this.lastArray, 0, array, 0, array.length);
            } else {
                this.wrapped().m_207362_(array, contextProvider);
                if (this.lastArray != null && this.lastArray.length == array.length) {
                    System.arraycopy(array, 0, this.lastArray, 0, array.length);
                } else {
                    this.lastArray = array.clone();
                }
                this.lastArrayCounter = NoiseChunk.this.arrayInterpolationCounter;
            }
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return visitor.m_214017_(new CacheOnce(this.function.m_207456_(visitor)));
        }

        @Override
        public DensityFunction wrapped() {
            return this.function;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return NoiseChunkDensityFunction.super.m_214023_();
        }
    }

    class FlatCache implements DensityFunctions.MarkerOrMarked, NoiseChunkDensityFunction {
        private final DensityFunction noiseFiller;
        final double[][] values;

        FlatCache(DensityFunction noiseFiller, boolean fill) {
            this.noiseFiller = noiseFiller;
            this.values = new double[NoiseChunk.this.noiseSizeXZ + 1][NoiseChunk.this.noiseSizeXZ + 1];
            if (fill) {
                for (int i = 0; i <= NoiseChunk.this.noiseSizeXZ; ++i) {
                    int blockX = NoiseChunk.this.firstNoiseX + i << 2;
                    for (int j = 0; j <= NoiseChunk.this.noiseSizeXZ; ++j) {
                        int blockZ = NoiseChunk.this.firstNoiseZ + j << 2;
                        this.values[i][j] = noiseFiller.m_207386_(new DensityFunction.SinglePointContext(blockX, 0, blockZ));
                    }
                }
            }
        }

        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            int i = (context.m_207115_() >> 2) - NoiseChunk.this.firstNoiseX;
            int j = (context.m_207113_() >> 2) - NoiseChunk.this.firstNoiseZ;
            int size = this.values.length;
            return i >= 0 && j >= 0 && i < size && j < size ? this.values[i][j] : this.noiseFiller.m_207386_(context);
        }

        @Override
        public void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            contextProvider.m_207207_(array, this);
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return visitor.m_214017_(this);
        }

        @Override
        public DensityFunction wrapped() {
            return this.noiseFiller;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return NoiseChunkDensityFunction.super.m_214023_();
        }
    }

    public class NoiseInterpolator implements DensityFunctions.MarkerOrMarked, NoiseChunkDensityFunction {
        double[][] slice0;
        double[][] slice1;
        /** noiseFiller */
        private final DensityFunction f_188830_;
        private double noise000;
        private double noise001;
        private double noise100;
        private double noise101;
        private double noise010;
        private double noise011;
        private double noise110;
        private double noise111;
        private double valueXZ00;
        private double valueXZ10;
        private double valueXZ01;
        private double valueXZ11;
        private double valueZ0;
        private double valueZ1;
        private double value;

        NoiseInterpolator(DensityFunction noiseFiller) {
            this.f_188830_ = noiseFiller;
            this.slice0 = this.allocateSlice(NoiseChunk.this.cellCountY, NoiseChunk.this.cellCountXZ);
            this.slice1 = this.allocateSlice(NoiseChunk.this.cellCountY, NoiseChunk.this.cellCountXZ);
            NoiseChunk.this.f_188725_.add(this);
        }

        private double[][] allocateSlice(int cellCountY, int cellCountXZ) {
            return new double[cellCountXZ + 1][cellCountY + 1];
        }

        void selectCellYZ(int cellY, int cellZ) {
            this.noise000 = this.slice0[cellZ][cellY];
            this.noise001 = this.slice0[cellZ + 1][cellY];
            this.noise100 = this.slice1[cellZ][cellY];
            this.noise101 = this.slice1[cellZ + 1][cellY];
            this.noise010 = this.slice0[cellZ][cellY + 1];
            this.noise011 = this.slice0[cellZ + 1][cellY + 1];
            this.noise110 = this.slice1[cellZ][cellY + 1];
            this.noise111 = this.slice1[cellZ + 1][cellY + 1];
        }

        void updateForY(double y) {
            this.valueXZ00 = lerp(y, this.noise000, this.noise010);
            this.valueXZ10 = lerp(y, this.noise100, this.noise110);
            this.valueXZ01 = lerp(y, this.noise001, this.noise011);
            this.valueXZ11 = lerp(y, this.noise101, this.noise111);
        }

        void updateForX(double x) {
            this.valueZ0 = lerp(x, this.valueXZ00, this.valueXZ10);
            this.valueZ1 = lerp(x, this.valueXZ01, this.valueXZ11);
        }

        void updateForZ(double z) {
            this.value = lerp(z, this.valueZ0, this.valueZ1);
        }

        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            if (context != NoiseChunk.this) {
                return this.f_188830_.m_207386_(context);
            } else if (!NoiseChunk.this.interpolating) {
                throw new IllegalStateException("Trying to sample interpolator outside the interpolation loop");
            } else if (NoiseChunk.this.fillingCell) {
                double x = (double) NoiseChunk.this.f_209153_ / (double) NoiseChunk.this.cellWidth;
                double y = (double) NoiseChunk.this.f_209154_ / (double) NoiseChunk.this.cellHeight;
                double z = (double) NoiseChunk.this.f_209155_ / (double) NoiseChunk.this.cellWidth;
                return lerp(z,
                        lerp(y, lerp(x, this.noise000, this.noise100), lerp(x, this.noise010, this.noise110)),
                        lerp(y, lerp(x, this.noise001, this.noise101), lerp(x, this.noise011, this.noise111)));
            }
            return this.value;
        }

        @Override
        public void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            if (NoiseChunk.this.fillingCell) {
                contextProvider.m_207207_(array, this);
            } else {
                this.wrapped().m_207362_(array, contextProvider);
            }
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return visitor.m_214017_(this);
        }

        @Override
        public DensityFunction wrapped() {
            return this.f_188830_;
        }

        private void swapSlices() {
            double[][] slice = this.slice0;
            this.slice0 = this.slice1;
            this.slice1 = slice;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return NoiseChunkDensityFunction.super.m_214023_();
        }
    }
}
