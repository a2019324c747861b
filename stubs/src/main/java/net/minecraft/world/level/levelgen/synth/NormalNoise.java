// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.synth.NormalNoise (only what C2ME-Forge calls; sampling noise is the game's).
package net.minecraft.world.level.levelgen.synth;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;
import it.unimi.dsi.fastutil.doubles.DoubleList;

import java.util.List;

public class NormalNoise {

    /** Components: firstOctave, amplitudes. */
    public record NoiseParameters(int firstOctave, DoubleList amplitudes) {
        public NoiseParameters(int firstOctave, List<Double> amplitudes) {
            this(firstOctave, new DoubleArrayList(amplitudes));
        }
    }
}
