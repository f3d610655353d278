// Stand-in for GeckoLib's entry class: only what the ghostpig mod calls.
package software.bernie.geckolib;

public final class GeckoLib
{
    public static volatile boolean hasInitialized;

    private GeckoLib()
    {
    }

    public static synchronized void initialize()
    {
        hasInitialized = true;
    }
}
