// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer (only what C2ME-Forge calls).
package net.minecraft.server;

import java.util.concurrent.Executor;

public abstract class MinecraftServer implements Executor {

    private final Thread serverThread;

    protected MinecraftServer(Thread serverThread) {
        this.serverThread = serverThread;
    }

    /** isSameThread: whether the caller runs on the server thread. */
    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs {@code task} on the server thread (inline when already there). */
    @Override
    public abstract void execute(Runnable task);
}
