// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ThreadedLevelLightEngine (only what C2ME-Forge calls).
package net.minecraft.server.level;

public class ThreadedLevelLightEngine {
    /** tryScheduleUpdate() */
    public void m_9409_() {
        throw new UnsupportedOperationException("lighting is the host's");
    }
}
