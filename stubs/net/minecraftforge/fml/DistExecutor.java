// Stand-in for Forge's DistExecutor: runs code only on the given physical side (here always the client).
package net.minecraftforge.fml;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class DistExecutor
{
    private DistExecutor()
    {
    }

    /** The value the code gives on that side, or null on the other. */
    public static <T> T unsafeCallWhenOn(Dist dist, Supplier<Callable<T>> toRun)
    {
        if (dist != FMLEnvironment.dist)
        {
            return null;
        }
        try
        {
            return toRun.get().call();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun)
    {
        if (dist == FMLEnvironment.dist)
        {
            toRun.get().run();
        }
    }
}
