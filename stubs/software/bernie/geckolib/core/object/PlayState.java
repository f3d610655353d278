// Stand-in for GeckoLib's PlayState: what a controller's state handler answers.
package software.bernie.geckolib.core.object;

public enum PlayState
{
    CONTINUE,
    STOP
}
