// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.DensityFunction (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

import org.jetbrains.annotations.Nullable;

public interface DensityFunction {
    /** compute(FunctionContext) */
    double m_207386_(FunctionContext context);

    /** fillArray(double[], ContextProvider) */
    void m_207362_(double[] array, ContextProvider contextProvider);

    /** mapAll(Visitor) */
    DensityFunction m_207456_(Visitor visitor);

    /** minValue() */
    double m_207402_();

    /** maxValue() */
    double m_207401_();

    /** codec() */
    KeyDispatchDataCodec<? extends DensityFunction> m_214023_();

    interface FunctionContext {
        /** blockX() */
        int m_207115_();

        /** blockY() */
        int m_207114_();

        /** blockZ() */
        int m_207113_();
    }

    interface ContextProvider {
        /** forIndex(int) */
        FunctionContext m_207263_(int index);

        /** fillAllDirectly(double[], DensityFunction) */
        void m_207207_(double[] array, DensityFunction function);
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
        @Override
        public int m_207115_() {
            return this.blockX;
        }

        @Override
        public int m_207114_() {
            return this.blockY;
        }

        @Override
        public int m_207113_() {
            return this.blockZ;
        }
    }

    interface SimpleFunction extends DensityFunction {
        @Override
        default void m_207362_(double[] array, ContextProvider contextProvider) {
            contextProvider.m_207207_(array, this);
        }

        @Override
        default DensityFunction m_207456_(Visitor visitor) {
            return visitor.m_214017_(this);
        }
    }

    /**
     * The game's Visitor also has visitNoise, through which mapping binds each NoiseHolder; this
     * one has no such step.
     */
    interface Visitor {
        /** apply(DensityFunction) */
        DensityFunction m_214017_(DensityFunction function);
    }

    /** Components: noiseData, noise (null until the world's seed binds it). */
    record NoiseHolder(Holder<NormalNoise.NoiseParameters> noiseData, @Nullable NormalNoise noise) {
        public NoiseHolder(Holder<NormalNoise.NoiseParameters> noiseData) {
            this(noiseData, null);
        }
    }
}
