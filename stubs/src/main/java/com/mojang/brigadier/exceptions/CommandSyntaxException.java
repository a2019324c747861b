// Stand-in for Mojang brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (only what C2ME-Forge uses).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {

    private static final int CONTEXT_AMOUNT = 10;

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(final CommandExceptionType type, final Message message, final String input, final int cursor) {
        // Stack trace never recorded; brigadier records one by default.
        super(message.getString(), null, true, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        // Always adds context; brigadier omits it for null input or negative cursor.
        return message.getString() + " at position " + cursor + ": " + getContext();
    }

    /** Up to ten characters of input before the cursor, then {@code <--[HERE]}. */
    private String getContext() {
        final int end = Math.min(input.length(), cursor);
        final StringBuilder builder = new StringBuilder();
        if (end > CONTEXT_AMOUNT) {
            builder.append("...");
        }
        builder.append(input, Math.max(0, end - CONTEXT_AMOUNT), end);
        builder.append("<--[HERE]");
        return builder.toString();
    }
}
