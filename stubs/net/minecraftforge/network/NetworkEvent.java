// Stand-in for Forge's NetworkEvent: only its Context, handed to a SimpleChannel message handler.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

import standin.Host;

public class NetworkEvent extends Event
{
    public static class Context
    {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender)
        {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection()
        {
            return direction;
        }

        /** The player who sent a serverbound packet; null on the client. */
        public ServerPlayer getSender()
        {
            return sender;
        }

        /** Hands work to the receiving side's thread: run after the current tick or input line. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable)
        {
            CompletableFuture<Void> future = new CompletableFuture<>();
            (direction.getReceptionSide() == LogicalSide.SERVER ? Host.SERVER_TASKS : Host.CLIENT_TASKS).add(() ->
            {
                runnable.run();
                future.complete(null);
            });
            return future;
        }

        public void setPacketHandled(boolean handled)
        {
            packetHandled = handled;
        }
    }
}
