// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.blending.Blender (only what C2ME-Forge and NoiseChunk reach).
package net.minecraft.world.level.levelgen.blending;

/** Only the game's empty blender (no old-version chunks nearby): full alpha, no offset. */
public class Blender {
    private static final Blender EMPTY = new Blender();

    protected Blender() {
    }

    public static Blender empty() {
        return EMPTY;
    }

    public BlendingOutput blendOffsetAndFactor(int blockX, int blockZ) {
        // The coordinates are ignored and every blender gives this output; in Minecraft only the
        // empty blender does.
        return new BlendingOutput(1.0D, 0.0D);
    }

    public record BlendingOutput(double alpha, double blendingOffset) {
    }
}
