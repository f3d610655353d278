// Stand-in for GeckoLib's GeoBone: a bone of a baked model: its cubes, child bones, pose and whether it is hidden.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.joml.Vector3f;

public class GeoBone
{
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    private final Vector3f rotation = new Vector3f();
    private final Vector3f pivot = new Vector3f();
    private boolean hidden;

    /**
     * The parent, mirror, inflate and reset arguments are dropped here, so a bone has no parent
     * link; GeckoLib's bone keeps them.
     */
    public GeoBone(@Nullable GeoBone parent, String name, Boolean mirror, @Nullable Double inflate, @Nullable Boolean dontRender, @Nullable Boolean reset)
    {
        this.name = name;
        this.hidden = dontRender != null && dontRender;
    }

    public String getName()
    {
        return this.name;
    }

    public boolean isHidden()
    {
        return this.hidden;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public void updateRotation(float xRot, float yRot, float zRot)
    {
        this.rotation.set(xRot, yRot, zRot);
    }

    public void updatePivot(float pivotX, float pivotY, float pivotZ)
    {
        this.pivot.set(pivotX, pivotY, pivotZ);
    }

    public Vector3f getRotationVector()
    {
        return new Vector3f(this.rotation);
    }

    public Vector3f getPivotVector()
    {
        return new Vector3f(this.pivot);
    }

    public List<GeoBone> getChildBones()
    {
        return this.children;
    }

    public List<GeoCube> getCubes()
    {
        return this.cubes;
    }
}
