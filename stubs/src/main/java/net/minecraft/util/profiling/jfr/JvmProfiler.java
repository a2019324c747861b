// Stand-in for Minecraft 1.20.1's net.minecraft.util.profiling.jfr.JvmProfiler (only what C2ME-Forge calls).
package net.minecraft.util.profiling.jfr;

public interface JvmProfiler {
    /** INSTANCE: the game's profiler (the JFR one, as on a JVM with JFR). */
    JvmProfiler f_185340_ = new JfrProfiler();
}
