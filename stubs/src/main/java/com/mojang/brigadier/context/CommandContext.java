// Stand-in for Mojang brigadier's com.mojang.brigadier.context.CommandContext (only what C2ME-Forge uses).
package com.mojang.brigadier.context;

public class CommandContext<S> {

    private final S source;
    private final String input;

    public CommandContext(final S source, final String input) {
        this.source = source;
        this.input = input;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }
}
