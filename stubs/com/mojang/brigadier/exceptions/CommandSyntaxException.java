// Stand-in for Brigadier's CommandSyntaxException: a command error with the line and the cursor where it happened.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception
{
    public static final int CONTEXT_AMOUNT = 10;

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message)
    {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor)
    {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage()
    {
        String context = getContext();
        return context == null ? message.getString() : message.getString() + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage()
    {
        return message;
    }

    /** Up to ten characters before the cursor, then the marker: {@code ...ig_events foo<--[HERE]}. */
    public String getContext()
    {
        if (input == null || cursor < 0)
        {
            return null;
        }
        int at = Math.min(input.length(), cursor);
        return (at > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, at - CONTEXT_AMOUNT), at) + "<--[HERE]";
    }

    public String getInput()
    {
        return input;
    }

    public int getCursor()
    {
        return cursor;
    }
}
