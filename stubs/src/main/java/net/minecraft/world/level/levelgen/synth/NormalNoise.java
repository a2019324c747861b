// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.synth.NormalNoise (only what C2ME-Forge and the stand-ins call).
package net.minecraft.world.level.levelgen.synth;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;
import it.unimi.dsi.fastutil.doubles.DoubleList;

import java.util.List;

import net.minecraft.util.RandomSource;

/** Two octave sums of gradient noise, the second sampled at a slightly larger scale, added and normalised. */
public class NormalNoise {
    private static final double INPUT_FACTOR = 1.0181268882175227D;
    private static final double TARGET_DEVIATION = 0.3333333333333333D;
    private final double valueFactor;
    private final PerlinNoise first;
    private final PerlinNoise second;
    private final double maxValue;
    private final NoiseParameters parameters;

    public static NormalNoise create(RandomSource random, NoiseParameters parameters) {
        return new NormalNoise(random, parameters);
    }

    private NormalNoise(RandomSource random, NoiseParameters parameters) {
        int firstOctave = parameters.firstOctave();
        DoubleList amplitudes = parameters.amplitudes();
        this.parameters = parameters;
        this.first = PerlinNoise.create(random, firstOctave, amplitudes);
        this.second = PerlinNoise.create(random, firstOctave, amplitudes);
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        for (int i = 0; i < amplitudes.size(); i++) {
            if (amplitudes.getDouble(i) != 0.0D) {
                lowest = Math.min(lowest, i);
                highest = Math.max(highest, i);
            }
        }
        this.valueFactor = 0.16666666666666666D / expectedDeviation(highest - lowest);
        this.maxValue = (this.first.maxValue() + this.second.maxValue()) * this.valueFactor;
    }

    private static double expectedDeviation(int octaveSpan) {
        return 0.1D * (1.0D + 1.0D / (double) (octaveSpan + 1));
    }

    public double maxValue() {
        return this.maxValue;
    }

    public double getValue(double x, double y, double z) {
        double x2 = x * INPUT_FACTOR;
        double y2 = y * INPUT_FACTOR;
        double z2 = z * INPUT_FACTOR;
        return (this.first.getValue(x, y, z) + this.second.getValue(x2, y2, z2)) * this.valueFactor;
    }

    public NoiseParameters parameters() {
        return this.parameters;
    }

    /** Components: firstOctave, amplitudes. */
    public record NoiseParameters(int firstOctave, DoubleList amplitudes) {
        public NoiseParameters(int firstOctave, List<Double> amplitudes) {
            this(firstOctave, new DoubleArrayList(amplitudes));
        }

        public NoiseParameters(int firstOctave, double firstAmplitude, double... amplitudes) {
            this(firstOctave, prepend(firstAmplitude, amplitudes));
        }

        private static DoubleList prepend(double first, double[] rest) {
            DoubleArrayList list = new DoubleArrayList(rest.length + 1);
            list.add(first);
            list.addElements(1, rest);
            return list;
        }
    }
}
