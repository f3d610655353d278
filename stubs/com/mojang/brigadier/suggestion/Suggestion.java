// Stand-in for Brigadier's Suggestion: a text offered for a range of the typed line.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

public class Suggestion
{
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text)
    {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange()
    {
        return range;
    }

    public String getText()
    {
        return text;
    }

    /** The same suggestion widened to a larger range, filled with the line's own text. */
    public Suggestion expand(String command, StringRange range)
    {
        if (range.equals(this.range))
        {
            return this;
        }
        StringBuilder result = new StringBuilder();
        if (range.getStart() < this.range.getStart())
        {
            result.append(command, range.getStart(), this.range.getStart());
        }
        result.append(text);
        if (range.getEnd() > this.range.getEnd())
        {
            result.append(command, this.range.getEnd(), range.getEnd());
        }
        return new Suggestion(range, result.toString());
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Suggestion s && s.range.equals(range) && s.text.equals(text);
    }

    @Override
    public int hashCode()
    {
        return 31 * range.hashCode() + text.hashCode();
    }

    @Override
    public String toString()
    {
        return text;
    }
}
