// Stand-in for Minecraft 1.20.1's net.minecraft.util.CubicSpline (only what C2ME-Forge and the stand-ins call; evaluating splines is the game's).
package net.minecraft.util;

import java.util.List;

public interface CubicSpline<C, I extends ToFloatFunction<C>> extends ToFloatFunction<C> {

    /** mapAll(CoordinateVisitor) */
    CubicSpline<C, I> m_211396_(CoordinateVisitor<I> visitor);

    interface CoordinateVisitor<I> {
        /** visit(I) */
        I m_216122_(I input);
    }

    record Constant<C, I extends ToFloatFunction<C>>(float value) implements CubicSpline<C, I> {
        @Override
        public float apply(C input) {
            return this.value;
        }

        @Override
        public float minValue() {
            return this.value;
        }

        @Override
        public float maxValue() {
            return this.value;
        }

        @Override
        public CubicSpline<C, I> m_211396_(CoordinateVisitor<I> visitor) {
            return this;
        }
    }

    /** Components: coordinate, locations, values, derivatives, minValue, maxValue. */
    record Multipoint<C, I extends ToFloatFunction<C>>(I f_184319_, float[] f_184320_, List<CubicSpline<C, I>> f_184321_,
                                                        float[] f_184322_, float minValue, float maxValue) implements CubicSpline<C, I> {
        /**
         * Throws here, where Minecraft builds the spline and works out its minimum and maximum.
         */
        public static <C, I extends ToFloatFunction<C>> Multipoint<C, I> create(I coordinate, float[] locations, List<CubicSpline<C, I>> values, float[] derivatives) {
            throw new UnsupportedOperationException("splines are the game's");
        }

        @Override
        public float apply(C input) {
            // Throws here; the game interpolates between the values at the given locations.
            throw new UnsupportedOperationException("splines are the game's");
        }

        @Override
        public CubicSpline<C, I> m_211396_(CoordinateVisitor<I> visitor) {
            throw new UnsupportedOperationException("splines are the game's");
        }
    }
}
