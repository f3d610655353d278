// Stand-in for Brigadier's CommandContext: a parsed line handed to the command (source, arguments, nodes).
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.List;
import java.util.Map;

public class CommandContext<S>
{
    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final Command<S> command;
    private final List<ParsedCommandNode<S>> nodes;
    private final StringRange range;

    public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command,
        List<ParsedCommandNode<S>> nodes, StringRange range)
    {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
        this.nodes = nodes;
        this.range = range;
    }

    public S getSource()
    {
        return source;
    }

    public <V> V getArgument(String name, Class<V> clazz)
    {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null)
        {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object result = argument.getResult();
        // A primitive class such as int.class never matches here and throws, unlike Brigadier,
        // which maps a primitive to its wrapper first and accepts the value.
        if (!clazz.isInstance(result))
        {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName()
                + ", not " + clazz);
        }
        return clazz.cast(result);
    }

    public Command<S> getCommand()
    {
        return command;
    }

    public String getInput()
    {
        return input;
    }

    public StringRange getRange()
    {
        return range;
    }
}
