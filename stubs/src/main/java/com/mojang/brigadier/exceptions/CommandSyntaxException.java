// Stand-in for Brigadier: only what this mod calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import javax.annotation.Nullable;

public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;

    private final CommandExceptionType type;
    private final Message message;
    @Nullable private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) { this(type, message, null, -1); }

    public CommandSyntaxException(CommandExceptionType type, Message message, @Nullable String input, int cursor) {
        // Stack traces are never filled in here, whereas Brigadier records them unless its
        // ENABLE_STACK_TRACES switch is off.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString() : message.getString() + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() { return message; }

    // The input up to the error (at most CONTEXT_AMOUNT characters) followed by "<--[HERE]", or null without input.
    @Nullable
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int end = Math.min(input.length(), cursor);
        return (end > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, end - CONTEXT_AMOUNT), end) + "<--[HERE]";
    }

    public CommandExceptionType getType() { return type; }

    @Nullable
    public String getInput() { return input; }

    public int getCursor() { return cursor; }
}
