// Stand-in for GeckoLib's RawAnimation: a chain of animation names, each played once or looped.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation
{
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation()
    {
    }

    public static RawAnimation begin()
    {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName)
    {
        this.stages.add(new Stage(animationName, "play_once"));
        return this;
    }

    public RawAnimation thenLoop(String animationName)
    {
        this.stages.add(new Stage(animationName, "loop"));
        return this;
    }

    public List<Stage> getAnimationStages()
    {
        return this.stages;
    }

    @Override
    public String toString()
    {
        return "RawAnimation" + this.stages;
    }

    /**
     * The loop type is a plain string here; GeckoLib's stage holds a LoopType value and a tick
     * count instead.
     */
    public record Stage(String animationName, String loopType)
    {
        @Override
        public String toString()
        {
            return this.animationName + " (" + this.loopType + ")";
        }
    }
}
