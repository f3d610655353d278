// Stand-in for Minecraft's SharedSuggestionProvider: suggesting from a list of names.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider
{
    /** True when the typed text starts the candidate, or starts one of its parts after an '_'. */
    static boolean matchesSubStr(String input, String candidate)
    {
        for (int i = 0; !candidate.startsWith(input, i); i++)
        {
            i = candidate.indexOf('_', i);
            if (i < 0)
            {
                return false;
            }
        }
        return true;
    }

    static CompletableFuture<Suggestions> m_82970_(Iterable<String> strings, SuggestionsBuilder builder)
    {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : strings)
        {
            if (matchesSubStr(remaining, candidate.toLowerCase(Locale.ROOT)))
            {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }
}
