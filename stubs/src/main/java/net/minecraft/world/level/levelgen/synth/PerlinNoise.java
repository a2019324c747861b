// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.synth.PerlinNoise (what NormalNoise samples).
package net.minecraft.world.level.levelgen.synth;

import it.unimi.dsi.fastutil.doubles.DoubleList;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;

/** A sum of ImprovedNoise octaves, each seeded from the positional random's "octave_N" hash. */
public class PerlinNoise {
    private static final int ROUND_OFF = 33554432;
    private final ImprovedNoise[] noiseLevels;
    private final int firstOctave;
    private final DoubleList amplitudes;
    private final double lowestFreqValueFactor;
    private final double lowestFreqInputFactor;
    private final double maxValue;

    public static PerlinNoise create(RandomSource random, int firstOctave, DoubleList amplitudes) {
        return new PerlinNoise(random, firstOctave, amplitudes);
    }

    private PerlinNoise(RandomSource random, int firstOctave, DoubleList amplitudes) {
        this.firstOctave = firstOctave;
        this.amplitudes = amplitudes;
        int count = amplitudes.size();
        int lowest = -firstOctave;
        this.noiseLevels = new ImprovedNoise[count];
        PositionalRandomFactory factory = random.m_188582_();
        for (int i = 0; i < count; ++i) {
            if (amplitudes.getDouble(i) != 0.0D) {
                this.noiseLevels[i] = new ImprovedNoise(factory.m_214111_("octave_" + (firstOctave + i)));
            }
        }
        this.lowestFreqInputFactor = Math.pow(2.0D, (double) (-lowest));
        this.lowestFreqValueFactor = Math.pow(2.0D, (double) (count - 1)) / (Math.pow(2.0D, (double) count) - 1.0D);
        this.maxValue = this.edgeValue(2.0D);
    }

    public double maxValue() {
        return this.maxValue;
    }

    public double getValue(double x, double y, double z) {
        double sum = 0.0D;
        double inputFactor = this.lowestFreqInputFactor;
        double valueFactor = this.lowestFreqValueFactor;
        for (int i = 0; i < this.noiseLevels.length; ++i) {
            ImprovedNoise noise = this.noiseLevels[i];
            if (noise != null) {
                double value = noise.noise(wrap(x * inputFactor), wrap(y * inputFactor), wrap(z * inputFactor), 0.0D, 0.0D);
                sum += this.amplitudes.getDouble(i) * value * valueFactor;
            }
            inputFactor *= 2.0D;
            valueFactor /= 2.0D;
        }
        return sum;
    }

    private double edgeValue(double value) {
        double sum = 0.0D;
        double valueFactor = this.lowestFreqValueFactor;
        for (int i = 0; i < this.noiseLevels.length; ++i) {
            if (this.noiseLevels[i] != null) {
                sum += this.amplitudes.getDouble(i) * value * valueFactor;
            }
            valueFactor /= 2.0D;
        }
        return sum;
    }

    private static double wrap(double value) {
        return value - (double) lfloor(value / (double) ROUND_OFF + 0.5D) * (double) ROUND_OFF;
    }

    private static long lfloor(double value) {
        long l = (long) value;
        return value < (double) l ? l - 1L : l;
    }
}
