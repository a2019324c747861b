// Stand-in for Minecraft 1.20.1's net.minecraft.util.CubicSpline (only what C2ME-Forge and the stand-ins call).
package net.minecraft.util;

import java.util.List;
import java.util.Locale;

public interface CubicSpline<C, I extends ToFloatFunction<C>> extends ToFloatFunction<C> {

    String parityString();

    /** mapAll(CoordinateVisitor) */
    CubicSpline<C, I> m_211396_(CoordinateVisitor<I> visitor);

    static <C, I extends ToFloatFunction<C>> CubicSpline<C, I> constant(float value) {
        return new Constant<>(value);
    }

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
        public String parityString() {
            return String.format(Locale.ROOT, "k=%.3f", this.value);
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
        public Multipoint {
            validateSizes(f_184320_, f_184321_, f_184322_);
        }

        public static <C, I extends ToFloatFunction<C>> Multipoint<C, I> create(I coordinate, float[] locations, List<CubicSpline<C, I>> values, float[] derivatives) {
            validateSizes(locations, values, derivatives);
            int last = locations.length - 1;
            float min = Float.POSITIVE_INFINITY;
            float max = Float.NEGATIVE_INFINITY;
            float coordMin = coordinate.minValue();
            float coordMax = coordinate.maxValue();
            if (coordMin < locations[0]) {
                float a = linearExtend(coordMin, locations, values.get(0).minValue(), derivatives, 0);
                float b = linearExtend(coordMin, locations, values.get(0).maxValue(), derivatives, 0);
                min = Math.min(min, Math.min(a, b));
                max = Math.max(max, Math.max(a, b));
            }
            if (coordMax > locations[last]) {
                float a = linearExtend(coordMax, locations, values.get(last).minValue(), derivatives, last);
                float b = linearExtend(coordMax, locations, values.get(last).maxValue(), derivatives, last);
                min = Math.min(min, Math.min(a, b));
                max = Math.max(max, Math.max(a, b));
            }
            for (CubicSpline<C, I> value : values) {
                min = Math.min(min, value.minValue());
                max = Math.max(max, value.maxValue());
            }
            for (int i = 0; i < last; ++i) {
                float span = locations[i + 1] - locations[i];
                CubicSpline<C, I> lo = values.get(i);
                CubicSpline<C, I> hi = values.get(i + 1);
                float loMin = lo.minValue(), loMax = lo.maxValue(), hiMin = hi.minValue(), hiMax = hi.maxValue();
                float d0 = derivatives[i], d1 = derivatives[i + 1];
                if (d0 != 0.0F || d1 != 0.0F) {
                    float s0 = d0 * span;
                    float s1 = d1 * span;
                    float lowest = Math.min(loMin, hiMin);
                    float highest = Math.max(loMax, hiMax);
                    float a = s0 - hiMax + loMin;
                    float b = s0 - hiMin + loMax;
                    float c = -s1 + hiMin - loMax;
                    float d = -s1 + hiMax - loMin;
                    min = Math.min(min, lowest + 0.25F * Math.min(a, c));
                    max = Math.max(max, highest + 0.25F * Math.max(b, d));
                }
            }
            return new Multipoint<>(coordinate, locations, values, derivatives, min, max);
        }

        private static float linearExtend(float point, float[] locations, float value, float[] derivatives, int index) {
            float derivative = derivatives[index];
            return derivative == 0.0F ? value : value + derivative * (point - locations[index]);
        }

        private static <C, I extends ToFloatFunction<C>> void validateSizes(float[] locations, List<CubicSpline<C, I>> values, float[] derivatives) {
            if (locations.length != values.size() || locations.length != derivatives.length) {
                throw new IllegalArgumentException("All lengths must be equal, got: " + locations.length + " " + values.size() + " " + derivatives.length);
            } else if (locations.length == 0) {
                throw new IllegalArgumentException("Cannot create a multipoint spline with no points");
            }
        }

        @Override
        public float apply(C input) {
            float point = this.f_184319_.apply(input);
            int start = findIntervalStart(this.f_184320_, point);
            int last = this.f_184320_.length - 1;
            if (start < 0) {
                return linearExtend(point, this.f_184320_, this.f_184321_.get(0).apply(input), this.f_184322_, 0);
            } else if (start == last) {
                return linearExtend(point, this.f_184320_, this.f_184321_.get(last).apply(input), this.f_184322_, last);
            } else {
                float x0 = this.f_184320_[start];
                float x1 = this.f_184320_[start + 1];
                float t = (point - x0) / (x1 - x0);
                float y0 = this.f_184321_.get(start).apply(input);
                float y1 = this.f_184321_.get(start + 1).apply(input);
                float a = this.f_184322_[start] * (x1 - x0) - (y1 - y0);
                float b = -this.f_184322_[start + 1] * (x1 - x0) + (y1 - y0);
                return lerp(t, y0, y1) + t * (1.0F - t) * lerp(t, a, b);
            }
        }

        private static int findIntervalStart(float[] locations, float point) {
            // binary search for the first location above the point, minus one
            int min = 0;
            int count = locations.length;
            while (count > 0) {
                int half = count / 2;
                int mid = min + half;
                if (point < locations[mid]) {
                    count = half;
                } else {
                    min = mid + 1;
                    count -= half + 1;
                }
            }
            return min - 1;
        }

        private static float lerp(float delta, float start, float end) {
            return start + delta * (end - start);
        }

        @Override
        public String parityString() {
            return "Spline{coordinate=" + this.f_184319_ + ", locations=" + toString(this.f_184320_) + ", derivatives=" + toString(this.f_184322_)
                    + ", values=" + this.f_184321_.stream().map(CubicSpline::parityString).toList() + "}";
        }

        private static String toString(float[] values) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < values.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(String.format(Locale.ROOT, "%.3f", values[i]));
            }
            return sb.append(']').toString();
        }

        @Override
        public CubicSpline<C, I> m_211396_(CoordinateVisitor<I> visitor) {
            return create(visitor.m_216122_(this.f_184319_), this.f_184320_, this.f_184321_.stream().map(v -> v.m_211396_(visitor)).toList(), this.f_184322_);
        }
    }
}
