// Stand-in for Minecraft 1.20.1's net.minecraft.Util (only what C2ME-Forge names).
package net.minecraft;

public class Util {
    /** logAndPauseIfInIde(String): logging, and pausing in an IDE, is the host's. */
    public static void m_143785_(String message) {
        // This always throws, whereas Minecraft's logs the message instead.
        throw new UnsupportedOperationException("the host's");
    }
}
