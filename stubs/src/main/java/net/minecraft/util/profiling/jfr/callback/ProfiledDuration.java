// Stand-in for Minecraft 1.20.1's net.minecraft.util.profiling.jfr.callback.ProfiledDuration (only what C2ME-Forge calls).
package net.minecraft.util.profiling.jfr.callback;

@FunctionalInterface
public interface ProfiledDuration {
    /** finish() */
    void m_185413_();
}
