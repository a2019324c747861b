// Stand-in for Minecraft 1.20.1's net.minecraft.util.profiling.jfr.JfrProfiler (only what C2ME-Forge calls).
package net.minecraft.util.profiling.jfr;

public class JfrProfiler implements JvmProfiler {
    JfrProfiler() {
    }
}
