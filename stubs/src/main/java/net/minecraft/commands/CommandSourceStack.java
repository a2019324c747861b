// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack (only what C2ME-Forge calls).
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {

    private final int permissionLevel;
    private final Consumer<Component> output;

    /** A source with the given permission level whose feedback goes to {@code output} (e.g. the server console). */
    public CommandSourceStack(int permissionLevel, Consumer<Component> output) {
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return this.permissionLevel >= level;
    }

    /** sendSuccess; {@code allowLogging} would also inform the operators, of whom there are none here. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        this.output.accept(message.get());
    }
}
