// Stand-in for Mojang brigadier's com.mojang.brigadier.context.CommandContext (only what C2ME-Forge uses).
package com.mojang.brigadier.context;

public class CommandContext<S> {

    private final S source;

    public CommandContext(final S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
