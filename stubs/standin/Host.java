// Stand-in host's shared state: the run folder, the two sides' task queues and the running server.
package standin;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Queue;

public final class Host
{
    /** The run folder: config, saves, screenshots. */
    public static Path runDir = Paths.get("run");
    /** Work handed to the server side's thread (NetworkEvent.Context#enqueueWork, server.execute). */
    public static final Queue<Runnable> SERVER_TASKS = new ArrayDeque<>();
    /** Work handed to the client side's thread (Minecraft#execute, client packets' enqueueWork). */
    public static final Queue<Runnable> CLIENT_TASKS = new ArrayDeque<>();
    /** The integrated server while a world is open, else null. */
    public static net.minecraft.server.MinecraftServer server;
    /** The host's own player (the one client) while a world is open, else null. */
    public static net.minecraft.server.level.ServerPlayer player;
    /** The game's clock in milliseconds (Util.getMillis): one frame per tick, 50 ms each. */
    public static long millis;

    private Host()
    {
    }

    public static void runTasks(Queue<Runnable> tasks)
    {
        Runnable task;
        while ((task = tasks.poll()) != null)
        {
            task.run();
        }
    }
}
