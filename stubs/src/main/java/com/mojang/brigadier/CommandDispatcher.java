// Stand-in for Mojang brigadier's com.mojang.brigadier.CommandDispatcher (literal commands only, as C2ME-Forge uses).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {

    private static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private static final CommandExceptionType UNKNOWN_COMMAND = new CommandExceptionType() { };
    private static final CommandExceptionType UNKNOWN_ARGUMENT = new CommandExceptionType() { };

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the literal's tree under the root; a literal already there is merged with it. */
    public LiteralCommandNode<S> register(final LiteralArgumentBuilder<S> command) {
        final LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Walks the words of {@code input} down the literal nodes the source may use and runs the last node's command. */
    public int execute(final String input, final S source) throws CommandSyntaxException {
        // Unlike brigadier's dispatcher, this one has no parse step, no argument nodes and no
        // redirects; each word must name a literal child.
        CommandNode<S> node = root;
        int cursor = 0;
        while (cursor < input.length()) {
            int end = input.indexOf(ARGUMENT_SEPARATOR_CHAR, cursor);
            if (end < 0) end = input.length();
            final CommandNode<S> child = node.getChild(input.substring(cursor, end));
            if (child == null || !child.canUse(source)) {
                if (node == root) {
                    throw new CommandSyntaxException(UNKNOWN_COMMAND, () -> "Unknown command", input, cursor);
                }
                throw new CommandSyntaxException(UNKNOWN_ARGUMENT, () -> "Incorrect argument for command", input, cursor);
            }
            node = child;
            cursor = end < input.length() ? end + 1 : end;
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND, () -> "Unknown command", input, cursor);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
