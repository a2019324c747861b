// Stand-in for Minecraft 1.20.1's net.minecraft.commands.Commands (only what C2ME-Forge and its host call).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public class Commands {

    private final CommandDispatcher<CommandSourceStack> f_82090_ = new CommandDispatcher<>();

    /** The game's command set; the vanilla commands themselves are not part of this stand-in. */
    public Commands() {
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return this.f_82090_;
    }
}
