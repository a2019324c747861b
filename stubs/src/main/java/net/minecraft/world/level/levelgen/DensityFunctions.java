// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.DensityFunctions (only what C2ME-Forge calls).
package net.minecraft.world.level.levelgen;

import java.util.Arrays;

import net.minecraft.core.Holder;
import net.minecraft.util.CubicSpline;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.ToFloatFunction;

/**
 * The records' components are in the order the project reads them by index: SkyProof.get(..., idx, ...)
 * and RecordOrderCheck (field i == component i). Components the project's mixins @Shadow carry those
 * names; the others carry plain names.
 */
public final class DensityFunctions {

    private DensityFunctions() {
    }

    /** constant(double) */
    public static DensityFunction m_208264_(double value) {
        return new Constant(value);
    }

    static DensityFunction add(DensityFunction a, DensityFunction b) {
        return TwoArgumentSimpleFunction.create(TwoArgumentSimpleFunction.Type.ADD, a, b);
    }

    static DensityFunction cacheAllInCell(DensityFunction input) {
        return new Marker(Marker.Type.CacheAllInCell, input);
    }

    private static KeyDispatchDataCodec<? extends DensityFunction> noCodec() {
        // Every codec() routed here throws, while Minecraft's density functions return a
        // KeyDispatchDataCodec, so a function tree built on this stub cannot be encoded or decoded
        // through its codecs.
        throw new UnsupportedOperationException("density function codecs are the host's");
    }

    private static UnsupportedOperationException gameOnly() {
        // Builds the exception that GameComputed records and spline coordinates throw; in
        // Minecraft those sample noise, apply shifts, blend density or evaluate cubic splines.
        return new UnsupportedOperationException("noise, blending and splines are the game's");
    }

    private static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    // ---- interfaces ----

    public interface BeardifierOrMarker extends DensityFunction.SimpleFunction {
        /**
         * The game's default returns a unit codec that always decodes to the beardifier marker;
         * here it throws through noCodec.
         */
        @Override
        default KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return noCodec();
        }
    }

    public interface MarkerOrMarked extends DensityFunction {
        /**
         * The game's markers return the codec of their marker type; this default throws through
         * noCodec instead.
         */
        @Override
        default KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return noCodec();
        }
    }

    interface PureTransformer extends DensityFunction {
        DensityFunction input();

        double transform(double value);

        @Override
        default double m_207386_(DensityFunction.FunctionContext context) {
            return this.transform(this.input().m_207386_(context));
        }

        @Override
        default void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            this.input().m_207362_(array, contextProvider);
            for (int i = 0; i < array.length; ++i) {
                array[i] = this.transform(array[i]);
            }
        }
    }

    /** The records whose values only the game's noise, blending and splines compute. */
    interface GameComputed extends DensityFunction {
        /**
         * Throws for each record below, and fillArray does too, where the game's noise,
         * shifted-noise, shift, weird-scaled, blend-density and spline functions return sampled
         * values for the block or array.
         */
        @Override
        default double m_207386_(DensityFunction.FunctionContext context) {
            throw gameOnly();
        }

        @Override
        default void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            throw gameOnly();
        }

        /**
         * The game rebuilds these records with the visitor applied to their inputs; here mapAll
         * throws, so visiting any tree that holds one of them fails, because Ap2, Mapped, Clamp
         * and the rest recurse into their children first.
         */
        @Override
        default DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            throw gameOnly();
        }

        /**
         * The game reports a range for each of these records; here the bounds throw, so
         * TwoArgumentSimpleFunction.create and Mapped.create over such an input throw too, because
         * both read the inputs' bounds first.
         */
        @Override
        default double m_207402_() {
            throw gameOnly();
        }

        @Override
        default double m_207401_() {
            throw gameOnly();
        }

        @Override
        default KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return noCodec();
        }
    }

    interface TwoArgumentSimpleFunction extends DensityFunction {
        @Override
        default KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return noCodec();
        }

        static TwoArgumentSimpleFunction create(Type type, DensityFunction a, DensityFunction b) {
            double aMin = a.m_207402_();
            double bMin = b.m_207402_();
            double aMax = a.m_207401_();
            double bMax = b.m_207401_();
            double min;
            double max;
            switch (type) {
                case ADD -> {
                    min = aMin + bMin;
                    max = aMax + bMax;
                }
                case MAX -> {
                    min = Math.max(aMin, bMin);
                    max = Math.max(aMax, bMax);
                }
                case MIN -> {
                    min = Math.min(aMin, bMin);
                    max = Math.min(aMax, bMax);
                }
                default -> {
                    min = aMin > 0.0D && bMin > 0.0D ? aMin * bMin : aMax < 0.0D && bMax < 0.0D ? aMax * bMax : Math.min(aMin * bMax, aMax * bMin);
                    max = aMin > 0.0D && bMin > 0.0D ? aMax * bMax : aMax < 0.0D && bMax < 0.0D ? aMin * bMin : Math.max(aMin * bMin, aMax * bMax);
                }
            }
            if (type == Type.MUL || type == Type.ADD) {
                MulOrAdd.Type specific = type == Type.ADD ? MulOrAdd.Type.ADD : MulOrAdd.Type.MUL;
                if (a instanceof Constant constant) {
                    return new MulOrAdd(specific, b, min, max, constant.value);
                }
                if (b instanceof Constant constant) {
                    return new MulOrAdd(specific, a, min, max, constant.value);
                }
            }
            return new Ap2(type, a, b, min, max);
        }

        enum Type {
            ADD, MUL, MIN, MAX
        }
    }

    // ---- records (component order: see the class comment) ----

    /** Components: value. */
    record Constant(double value) implements DensityFunction.SimpleFunction {
        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            return this.value;
        }

        @Override
        public void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            Arrays.fill(array, this.value);
        }

        @Override
        public double m_207402_() {
            return this.value;
        }

        @Override
        public double m_207401_() {
            return this.value;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return noCodec();
        }
    }

    /** Components: function. */
    record HolderHolder(Holder<DensityFunction> f_208636_) implements DensityFunction {
        public Holder<DensityFunction> function() {
            return this.f_208636_;
        }

        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            return this.f_208636_.m_203334_().m_207386_(context);
        }

        @Override
        public void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            this.f_208636_.m_203334_().m_207362_(array, contextProvider);
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return visitor.m_214017_(new HolderHolder(new Holder.Direct<>(this.f_208636_.m_203334_().m_207456_(visitor))));
        }

        @Override
        public double m_207402_() {
            return this.f_208636_.m_203334_().m_207402_();
        }

        @Override
        public double m_207401_() {
            return this.f_208636_.m_203334_().m_207401_();
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return noCodec();
        }
    }

    /** Components: type, argument1, argument2, minValue, maxValue. */
    record Ap2(TwoArgumentSimpleFunction.Type type, DensityFunction f_208398_, DensityFunction f_208399_, double minValue, double maxValue)
            implements TwoArgumentSimpleFunction {
        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            double a = this.f_208398_.m_207386_(context);
            return switch (this.type) {
                case ADD -> a + this.f_208399_.m_207386_(context);
                case MUL -> a == 0.0D ? 0.0D : a * this.f_208399_.m_207386_(context);
                case MIN -> a < this.f_208399_.m_207402_() ? a : Math.min(a, this.f_208399_.m_207386_(context));
                case MAX -> a > this.f_208399_.m_207401_() ? a : Math.max(a, this.f_208399_.m_207386_(context));
            };
        }

        @Override
        public void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            this.f_208398_.m_207362_(array, contextProvider);
            switch (this.type) {
                case ADD -> {
                    double[] second = new double[array.length];
                    this.f_208399_.m_207362_(second, contextProvider);
                    for (int i = 0; i < array.length; ++i) {
                        array[i] += second[i];
                    }
                }
                case MUL -> {
                    for (int i = 0; i < array.length; ++i) {
                        double a = array[i];
                        array[i] = a == 0.0D ? 0.0D : a * this.f_208399_.m_207386_(contextProvider.m_207263_(i));
                    }
                }
                case MIN -> {
                    double bMin = this.f_208399_.m_207402_();
                    for (int i = 0; i < array.length; ++i) {
                        double a = array[i];
                        array[i] = a < bMin ? a : Math.min(a, this.f_208399_.m_207386_(contextProvider.m_207263_(i)));
                    }
                }
                case MAX -> {
                    double bMax = this.f_208399_.m_207401_();
                    for (int i = 0; i < array.length; ++i) {
                        double a = array[i];
                        array[i] = a > bMax ? a : Math.max(a, this.f_208399_.m_207386_(contextProvider.m_207263_(i)));
                    }
                }
            }
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return visitor.m_214017_(TwoArgumentSimpleFunction.create(this.type, this.f_208398_.m_207456_(visitor), this.f_208399_.m_207456_(visitor)));
        }

        @Override
        public double m_207402_() {
            return this.minValue;
        }

        @Override
        public double m_207401_() {
            return this.maxValue;
        }
    }

    /** Components: type, input, minValue, maxValue. */
    record Mapped(Type type, DensityFunction f_208655_, double minValue, double maxValue) implements PureTransformer {
        static Mapped create(Type type, DensityFunction input) {
            double inMin = input.m_207402_();
            double min = transform(type, inMin);
            double max = transform(type, input.m_207401_());
            return type != Type.ABS && type != Type.SQUARE ? new Mapped(type, input, min, max) : new Mapped(type, input, Math.max(0.0D, inMin), Math.max(min, max));
        }

        private static double transform(Type type, double value) {
            return switch (type) {
                case ABS -> Math.abs(value);
                case SQUARE -> value * value;
                case CUBE -> value * value * value;
                case HALF_NEGATIVE -> value > 0.0D ? value : value * 0.5D;
                case QUARTER_NEGATIVE -> value > 0.0D ? value : value * 0.25D;
                case SQUEEZE -> {
                    double c = clamp(value, -1.0D, 1.0D);
                    yield c / 2.0D - c * c * c / 24.0D;
                }
            };
        }

        @Override
        public DensityFunction input() {
            return this.f_208655_;
        }

        @Override
        public double transform(double value) {
            return transform(this.type, value);
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return create(this.type, this.f_208655_.m_207456_(visitor));
        }

        @Override
        public double m_207402_() {
            return this.minValue;
        }

        @Override
        public double m_207401_() {
            return this.maxValue;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return noCodec();
        }

        enum Type {
            ABS, SQUARE, CUBE, HALF_NEGATIVE, QUARTER_NEGATIVE, SQUEEZE
        }
    }

    /** Components: specificType, input, minValue, maxValue, argument. */
    record MulOrAdd(Type specificType, DensityFunction f_208747_, double minValue, double maxValue, double argument)
            implements PureTransformer, TwoArgumentSimpleFunction {
        @Override
        public DensityFunction input() {
            return this.f_208747_;
        }

        @Override
        public double transform(double value) {
            return switch (this.specificType) {
                case MUL -> value * this.argument;
                case ADD -> value + this.argument;
            };
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            DensityFunction input = this.f_208747_.m_207456_(visitor);
            double inMin = input.m_207402_();
            double inMax = input.m_207401_();
            double min;
            double max;
            if (this.specificType == Type.ADD) {
                min = inMin + this.argument;
                max = inMax + this.argument;
            } else if (this.argument >= 0.0D) {
                min = inMin * this.argument;
                max = inMax * this.argument;
            } else {
                min = inMax * this.argument;
                max = inMin * this.argument;
            }
            return new MulOrAdd(this.specificType, input, min, max, this.argument);
        }

        @Override
        public double m_207402_() {
            return this.minValue;
        }

        @Override
        public double m_207401_() {
            return this.maxValue;
        }

        enum Type {
            MUL, ADD
        }
    }

    /** Components: input, minValue, maxValue. */
    record Clamp(DensityFunction f_208584_, double minValue, double maxValue) implements PureTransformer {
        @Override
        public DensityFunction input() {
            return this.f_208584_;
        }

        @Override
        public double transform(double value) {
            return clamp(value, this.minValue, this.maxValue);
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return new Clamp(this.f_208584_.m_207456_(visitor), this.minValue, this.maxValue);
        }

        @Override
        public double m_207402_() {
            return this.minValue;
        }

        @Override
        public double m_207401_() {
            return this.maxValue;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return noCodec();
        }
    }

    /** Components: input, minInclusive, maxExclusive, whenInRange, whenOutOfRange. */
    record RangeChoice(DensityFunction f_208823_, double minInclusive, double maxExclusive, DensityFunction f_208826_, DensityFunction f_208827_)
            implements DensityFunction {
        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            double value = this.f_208823_.m_207386_(context);
            return value >= this.minInclusive && value < this.maxExclusive ? this.f_208826_.m_207386_(context) : this.f_208827_.m_207386_(context);
        }

        @Override
        public void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            this.f_208823_.m_207362_(array, contextProvider);
            for (int i = 0; i < array.length; ++i) {
                double value = array[i];
                if (value >= this.minInclusive && value < this.maxExclusive) {
                    array[i] = this.f_208826_.m_207386_(contextProvider.m_207263_(i));
                } else {
                    array[i] = this.f_208827_.m_207386_(contextProvider.m_207263_(i));
                }
            }
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return visitor.m_214017_(new RangeChoice(this.f_208823_.m_207456_(visitor), this.minInclusive, this.maxExclusive,
                    this.f_208826_.m_207456_(visitor), this.f_208827_.m_207456_(visitor)));
        }

        @Override
        public double m_207402_() {
            return Math.min(this.f_208826_.m_207402_(), this.f_208827_.m_207402_());
        }

        @Override
        public double m_207401_() {
            return Math.max(this.f_208826_.m_207401_(), this.f_208827_.m_207401_());
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return noCodec();
        }
    }

    /** Components: fromY, toY, fromValue, toValue. */
    record YClampedGradient(int fromY, int toY, double fromValue, double toValue) implements DensityFunction.SimpleFunction {
        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            // clampedMap(blockY, fromY, toY, fromValue, toValue)
            double t = ((double) context.m_207114_() - (double) this.fromY) / ((double) this.toY - (double) this.fromY);
            if (t < 0.0D) {
                return this.fromValue;
            }
            return t > 1.0D ? this.toValue : this.fromValue + t * (this.toValue - this.fromValue);
        }

        @Override
        public double m_207402_() {
            return Math.min(this.fromValue, this.toValue);
        }

        @Override
        public double m_207401_() {
            return Math.max(this.fromValue, this.toValue);
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return noCodec();
        }
    }

    /** Components: noise, xzScale, yScale. */
    record Noise(DensityFunction.NoiseHolder noise, double xzScale, double yScale) implements GameComputed {
    }

    /** Components: shiftX, shiftY, shiftZ, xzScale, yScale, noise. */
    record ShiftedNoise(DensityFunction f_208924_, DensityFunction f_208925_, DensityFunction f_208926_, double xzScale, double yScale,
                        DensityFunction.NoiseHolder noise) implements GameComputed {
    }

    /** Components: offsetNoise. */
    record Shift(DensityFunction.NoiseHolder offsetNoise) implements GameComputed {
    }

    /** Components: offsetNoise. */
    record ShiftA(DensityFunction.NoiseHolder offsetNoise) implements GameComputed {
    }

    /** Components: offsetNoise. */
    record ShiftB(DensityFunction.NoiseHolder offsetNoise) implements GameComputed {
    }

    /** Components: input, noise, rarityValueMapper. */
    record WeirdScaledSampler(DensityFunction f_208425_, DensityFunction.NoiseHolder noise, RarityValueMapper rarityValueMapper)
            implements GameComputed {
        enum RarityValueMapper {
            TYPE1, TYPE2
        }
    }

    /** Components: input. */
    record BlendDensity(DensityFunction f_208546_) implements GameComputed {
    }

    /** Components: type, wrapped. */
    record Marker(Type type, DensityFunction wrapped) implements MarkerOrMarked {
        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            return this.wrapped.m_207386_(context);
        }

        @Override
        public void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            this.wrapped.m_207362_(array, contextProvider);
        }

        @Override
        public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
            return visitor.m_214017_(new Marker(this.type, this.wrapped.m_207456_(visitor)));
        }

        @Override
        public double m_207402_() {
            return this.wrapped.m_207402_();
        }

        @Override
        public double m_207401_() {
            return this.wrapped.m_207401_();
        }

        enum Type {
            Interpolated, FlatCache, Cache2D, CacheOnce, CacheAllInCell
        }
    }

    enum BlendAlpha implements DensityFunction.SimpleFunction {
        INSTANCE;

        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            return 1.0D;
        }

        @Override
        public void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            Arrays.fill(array, 1.0D);
        }

        @Override
        public double m_207402_() {
            return 1.0D;
        }

        @Override
        public double m_207401_() {
            return 1.0D;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return noCodec();
        }
    }

    enum BlendOffset implements DensityFunction.SimpleFunction {
        INSTANCE;

        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            return 0.0D;
        }

        @Override
        public void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            Arrays.fill(array, 0.0D);
        }

        @Override
        public double m_207402_() {
            return 0.0D;
        }

        @Override
        public double m_207401_() {
            return 0.0D;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return noCodec();
        }
    }

    enum BeardifierMarker implements BeardifierOrMarker {
        INSTANCE;

        @Override
        public double m_207386_(DensityFunction.FunctionContext context) {
            return 0.0D;
        }

        @Override
        public void m_207362_(double[] array, DensityFunction.ContextProvider contextProvider) {
            Arrays.fill(array, 0.0D);
        }

        @Override
        public double m_207402_() {
            return 0.0D;
        }

        @Override
        public double m_207401_() {
            return 0.0D;
        }
    }

    /** Components: spline. */
    public record Spline(CubicSpline<Point, Coordinate> f_211702_) implements GameComputed {
        /** Components: context. */
        public record Point(DensityFunction.FunctionContext context) {
        }

        /** Components: function. */
        public record Coordinate(Holder<DensityFunction> f_224122_) implements ToFloatFunction<Point> {
            /**
             * Throws here; in the game a coordinate evaluates its held density function at the
             * point's context and narrows the result to float.
             */
            @Override
            public float apply(Point point) {
                throw gameOnly();
            }

            @Override
            public float minValue() {
                throw gameOnly();
            }

            @Override
            public float maxValue() {
                throw gameOnly();
            }

            /** mapAll(Visitor) */
            public Coordinate mapAll(DensityFunction.Visitor visitor) {
                throw gameOnly();
            }
        }
    }
}
