// Stand-in for Brigadier's StringReader: a cursor over a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Implements no ImmutableStringReader, unlike Brigadier's, and has no readBoolean, readLong,
 * readFloat, readDouble or expect.
 */
public class StringReader
{
    private final String string;
    private int cursor;

    public StringReader(String string)
    {
        this.string = string;
    }

    public StringReader(StringReader other)
    {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    public String getString()
    {
        return string;
    }

    public int getCursor()
    {
        return cursor;
    }

    public void setCursor(int cursor)
    {
        this.cursor = cursor;
    }

    public String getRemaining()
    {
        return string.substring(cursor);
    }

    public boolean canRead(int length)
    {
        return cursor + length <= string.length();
    }

    public boolean canRead()
    {
        return canRead(1);
    }

    public char peek()
    {
        return string.charAt(cursor);
    }

    public char read()
    {
        return string.charAt(cursor++);
    }

    public void skip()
    {
        cursor++;
    }

    public static boolean isAllowedInUnquotedString(char c)
    {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
            || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public static boolean isQuotedStringStart(char c)
    {
        return c == '"' || c == '\'';
    }

    public String readUnquotedString()
    {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek()))
        {
            skip();
        }
        return string.substring(start, cursor);
    }

    /** A number's characters (digits, '-', '.'), read as an int. */
    public int readInt() throws CommandSyntaxException
    {
        int start = cursor;
        while (canRead() && (peek() >= '0' && peek() <= '9' || peek() == '-' || peek() == '.'))
        {
            skip();
        }
        String number = string.substring(start, cursor);
        if (number.isEmpty())
        {
            throw BuiltInExceptions.READER_EXPECTED_INT.createWithContext(this);
        }
        try
        {
            return Integer.parseInt(number);
        }
        catch (NumberFormatException e)
        {
            cursor = start;
            throw BuiltInExceptions.READER_INVALID_INT.createWithContext(this, number);
        }
    }

    public String readStringUntil(char terminator) throws CommandSyntaxException
    {
        StringBuilder result = new StringBuilder();
        boolean escaped = false;
        while (canRead())
        {
            char c = read();
            if (escaped)
            {
                if (c == terminator || c == '\\')
                {
                    result.append(c);
                    escaped = false;
                }
                else
                {
                    cursor--;
                    throw BuiltInExceptions.READER_INVALID_ESCAPE.createWithContext(this, String.valueOf(c));
                }
            }
            else if (c == '\\')
            {
                escaped = true;
            }
            else if (c == terminator)
            {
                return result.toString();
            }
            else
            {
                result.append(c);
            }
        }
        throw BuiltInExceptions.READER_EXPECTED_END_OF_QUOTE.createWithContext(this);
    }

    public String readString() throws CommandSyntaxException
    {
        if (!canRead())
        {
            return "";
        }
        char next = peek();
        if (isQuotedStringStart(next))
        {
            skip();
            return readStringUntil(next);
        }
        return readUnquotedString();
    }
}
