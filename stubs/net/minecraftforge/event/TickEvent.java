// Stand-in for Forge's TickEvent: fired at the START and END of each server, level, player and client tick.
package net.minecraftforge.event;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

/**
 * Lacks Forge's type field and Type enum, so handlers can tell the kinds of tick apart only by
 * subclass.
 */
public class TickEvent extends Event
{
    public enum Phase
    {
        START, END
    }

    public final LogicalSide side;
    public final Phase phase;

    public TickEvent(LogicalSide side, Phase phase)
    {
        this.side = side;
        this.phase = phase;
    }

    public static class ServerTickEvent extends TickEvent
    {
        private final MinecraftServer server;

        /**
         * The haveTime supplier is dropped, while Forge keeps it and exposes it through
         * haveTime().
         */
        public ServerTickEvent(Phase phase, BooleanSupplier haveTime, MinecraftServer server)
        {
            super(LogicalSide.SERVER, phase);
            this.server = server;
        }

        public MinecraftServer getServer()
        {
            return server;
        }
    }

    public static class ClientTickEvent extends TickEvent
    {
        public ClientTickEvent(Phase phase)
        {
            super(LogicalSide.CLIENT, phase);
        }
    }

    public static class LevelTickEvent extends TickEvent
    {
        public final Level level;

        /**
         * haveTime is dropped here too, unlike Forge's LevelTickEvent, which exposes it through
         * haveTime().
         */
        public LevelTickEvent(LogicalSide side, Phase phase, Level level, BooleanSupplier haveTime)
        {
            super(side, phase);
            this.level = level;
        }
    }

    public static class RenderTickEvent extends TickEvent
    {
        public final float renderTickTime;

        public RenderTickEvent(Phase phase, float renderTickTime)
        {
            super(LogicalSide.CLIENT, phase);
            this.renderTickTime = renderTickTime;
        }
    }

    public static class PlayerTickEvent extends TickEvent
    {
        public final Player player;

        public PlayerTickEvent(Phase phase, Player player)
        {
            super(player.m_9236_().f_46443_ ? LogicalSide.CLIENT : LogicalSide.SERVER, phase);
            this.player = player;
        }
    }
}
