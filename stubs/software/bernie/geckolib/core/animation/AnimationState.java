// Stand-in for GeckoLib's AnimationState: what a controller's state handler sees for one animatable.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationState<T extends GeoAnimatable>
{
    private final T animatable;
    private final boolean isMoving;
    AnimationController<T> controller;

    public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving)
    {
        this.animatable = animatable;
        this.isMoving = isMoving;
    }

    /** Whether the animatable is moving (its limbs swing) this frame. */
    public boolean isMoving()
    {
        return this.isMoving;
    }

    public void setAnimation(RawAnimation animation)
    {
        this.controller.setAnimation(animation);
    }

    public PlayState setAndContinue(RawAnimation animation)
    {
        this.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
