// Stand-in for Minecraft 1.20.1's net.minecraft.core.Holder (only what C2ME-Forge calls).
package net.minecraft.core;

public interface Holder<T> {
    /** value() */
    T m_203334_();

    /** direct(T) */
    static <T> Holder<T> m_205709_(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public T m_203334_() {
            return this.value;
        }
    }
}
