// Stand-in for Minecraft's Commands: the server's dispatcher (with the vanilla /weather), node builders, and running a typed command line.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

public class Commands
{
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The vanilla command the mod's jobs need: /weather clear and /weather rain set the weather of every level. */
    public Commands()
    {
        for (String weather : new String[]{"clear", "rain"})
        {
            dispatcher.register(m_82127_("weather").requires(source -> source.m_6761_(2)).then(m_82127_(weather).executes(context ->
            {
                context.getSource().m_81372_().m_7654_().m_129785_().forEach(level -> level.m_8606_(0, 0, weather.equals("rain"), false));
                context.getSource().m_288197_(() -> Component.m_237113_("The weather is " + weather + " now"), true);
                return 1;
            })));
        }
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name)
    {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type)
    {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher()
    {
        return dispatcher;
    }

    /** A line typed in chat: the leading '/' is dropped, then the line is parsed and run. */
    public int performPrefixedCommand(CommandSourceStack source, String command)
    {
        command = command.startsWith("/") ? command.substring(1) : command;
        return performCommand(dispatcher.parse(command, source), command);
    }

    /** Runs a parsed line; errors go to the source as Minecraft shows them (the message, then the line up to the error). */
    public int performCommand(ParseResults<CommandSourceStack> parse, String command)
    {
        CommandSourceStack source = parse.getContext().getSource();
        try
        {
            return dispatcher.execute(parse);
        }
        catch (CommandSyntaxException e)
        {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0)
            {
                int at = Math.min(e.getInput().length(), e.getCursor());
                String context = (at > 10 ? "..." : "") + e.getInput().substring(Math.max(0, at - 10), at)
                    + e.getInput().substring(at) + "<--[HERE]";
                source.m_81352_(Component.m_237113_(context));
            }
            return 0;
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }
}
