// Stand-in for Brigadier's CommandDispatcher: the command tree, parsing a line through it, running it, suggesting.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.SuggestionContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S>
{
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot()
    {
        return root;
    }

    /** Adds the built literal under the root; a root of the same name already there is merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command)
    {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public int execute(String input, S source) throws CommandSyntaxException
    {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException
    {
        if (parse.getReader().canRead())
        {
            if (parse.getExceptions().size() == 1)
            {
                throw parse.getExceptions().values().iterator().next();
            }
            if (parse.getContext().getRange().isEmpty())
            {
                throw BuiltInExceptions.DISPATCHER_UNKNOWN_COMMAND.createWithContext(parse.getReader());
            }
            throw BuiltInExceptions.DISPATCHER_UNKNOWN_ARGUMENT.createWithContext(parse.getReader());
        }
        CommandContext<S> context = parse.getContext().build(parse.getReader().getString());
        if (context.getCommand() == null)
        {
            throw BuiltInExceptions.DISPATCHER_UNKNOWN_COMMAND.createWithContext(parse.getReader());
        }
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source)
    {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source)
    {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source, root, command.getCursor());
        return parseNodes(root, command, context);
    }

    /**
     * Reads the line on from the reader's cursor, word by word down the tree: each child of the node the source may use
     * is tried; one that reads its word (up to a space or the end) goes on to its own children. Of the readings, the first
     * that took the whole line wins, else the first without errors, else the first; if no child could read, the errors.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader line, CommandContextBuilder<S> soFar)
    {
        ParseResults<S> best = null;
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        for (CommandNode<S> child : node.getRelevantNodes(line))
        {
            if (!child.canUse(soFar.getSource()))
            {
                continue;
            }
            StringReader reader = new StringReader(line);
            CommandContextBuilder<S> context = soFar.copy();
            try
            {
                readWord(child, reader, context);
            }
            catch (CommandSyntaxException e)
            {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            ParseResults<S> reading;
            if (reader.canRead(2))
            {
                reader.skip();
                reading = parseNodes(child, reader, context);
            }
            else
            {
                reading = new ParseResults<>(context, reader, Collections.emptyMap());
            }
            if (best == null || rank(reading) < rank(best))
            {
                best = reading;
            }
        }
        return best != null ? best : new ParseResults<>(soFar, line, errors);
    }

    /** One node's word: what it fails on, or a word that runs on past it without a space, is a syntax error. */
    private void readWord(CommandNode<S> child, StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException
    {
        try
        {
            child.parse(reader, context);
        }
        catch (RuntimeException e)
        {
            throw BuiltInExceptions.DISPATCHER_PARSE_EXCEPTION.createWithContext(reader, e.getMessage());
        }
        if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR)
        {
            throw BuiltInExceptions.DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR.createWithContext(reader);
        }
    }

    /** 0: read to the end without errors; 1: read to the end with errors; 2 and 3: the same, with the line unfinished. */
    private static int rank(ParseResults<?> reading)
    {
        return (reading.getReader().canRead() ? 2 : 0) + (reading.getExceptions().isEmpty() ? 0 : 1);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse)
    {
        return getCompletionSuggestions(parse, parse.getReader().getString().length());
    }

    /** What could be typed at the cursor: the children of the node before it that the source may use. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor)
    {
        CommandContextBuilder<S> context = parse.getContext();
        SuggestionContext<S> nodeBeforeCursor = context.findSuggestionContext(cursor);
        int start = Math.min(nodeBeforeCursor.startPos, cursor);
        String fullInput = parse.getReader().getString();
        String truncatedInput = fullInput.substring(0, cursor);
        String truncatedLowerCase = truncatedInput.toLowerCase(Locale.ROOT);
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> node : nodeBeforeCursor.parent.getChildren())
        {
            if (!node.canUse(context.getSource()))
            {
                continue;
            }
            try
            {
                all.add(node.listSuggestions(context.build(truncatedInput),
                    new SuggestionsBuilder(truncatedInput, truncatedLowerCase, start)).join());
            }
            catch (CommandSyntaxException ignored)
            {
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(fullInput, all));
    }
}
