// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.FluidState (only what C2ME-Forge calls).
package net.minecraft.world.level.material;

public class FluidState {
    private final boolean empty;

    public FluidState(boolean empty) {
        this.empty = empty;
    }

    /** isEmpty() */
    public boolean m_76178_() {
        return this.empty;
    }
}
