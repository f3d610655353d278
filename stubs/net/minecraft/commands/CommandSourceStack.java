// Stand-in for Minecraft's CommandSourceStack: who runs a command (entity, level, permission) and where its replies go.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import standin.Out;

import java.util.function.Supplier;

import javax.annotation.Nullable;

public class CommandSourceStack
{
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
        new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    @Nullable
    private final Entity entity;
    private final ServerLevel level;
    private final int permissionLevel;

    /** The host's player runs commands with level 4 (singleplayer with cheats): {@code new CommandSourceStack(player, level, 4)}. */
    public CommandSourceStack(@Nullable Entity entity, ServerLevel level, int permissionLevel)
    {
        this.entity = entity;
        this.level = level;
        this.permissionLevel = permissionLevel;
    }

    // hasPermission
    public boolean m_6761_(int level)
    {
        return permissionLevel >= level;
    }

    // getLevel
    public ServerLevel m_81372_()
    {
        return level;
    }

    // getEntity
    @Nullable
    public Entity m_81373_()
    {
        return entity;
    }

    // getPlayerOrException
    public ServerPlayer m_81375_() throws CommandSyntaxException
    {
        if (entity instanceof ServerPlayer player)
        {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    // sendSuccess: feedback shown to the player running the command (other sources' feedback goes to the server log)
    public void m_288197_(Supplier<Component> message, boolean allowLogging)
    {
        if (entity instanceof ServerPlayer)
        {
            Out.println("[chat] " + message.get().getString());
        }
    }

    // sendFailure
    public void m_81352_(Component message)
    {
        if (entity instanceof ServerPlayer)
        {
            Out.println("[error] " + message.getString());
        }
    }
}
