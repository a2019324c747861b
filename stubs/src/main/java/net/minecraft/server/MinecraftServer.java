// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer (only what C2ME-Forge calls; the server is the game's).
package net.minecraft.server;

import java.util.concurrent.Executor;

public abstract class MinecraftServer implements Executor {

    /** isSameThread: whether the caller runs on the server thread. */
    public boolean m_18695_() {
        throw new UnsupportedOperationException("the server is the game's");
    }

    /** Runs {@code task} on the server thread (inline when already there). */
    @Override
    public abstract void execute(Runnable task);
}
