// Stand-in for GeckoLib's AnimationController: a named controller whose state handler picks the animation played.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable>
{
    protected final T animatable;
    protected final String name;
    protected final int transitionLength;
    protected final AnimationStateHandler<T> stateHandler;
    protected RawAnimation currentRawAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler)
    {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName()
    {
        return this.name;
    }

    public RawAnimation getCurrentRawAnimation()
    {
        return this.currentRawAnimation;
    }

    public void setAnimation(RawAnimation animation)
    {
        this.currentRawAnimation = animation;
    }

    /** What GeckoLib does for each controller on each rendered frame: the handler picks the animation, or stops it. */
    public PlayState process(AnimationState<T> state)
    {
        state.controller = this;
        PlayState playState = this.stateHandler.handle(state);
        if (playState == PlayState.STOP)
        {
            this.currentRawAnimation = null;
        }
        return playState;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable>
    {
        PlayState handle(AnimationState<A> state);
    }
}
