// Stand-in for Forge's DistExecutor: runs code only on the given physical side (here always the client).
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class DistExecutor
{
    private DistExecutor()
    {
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun)
    {
        if (dist == FMLEnvironment.dist)
        {
            toRun.get().run();
        }
    }
}
