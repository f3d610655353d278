// Stand-in for Minecraft's Options: only what the ghostpig mod calls.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options
{
    // hideGui (F1)
    public boolean f_92062_;
    // keyUse: the right mouse button
    public final KeyMapping f_92095_ = new KeyMapping("key.use", GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    // keyAttack: the left mouse button
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    // keySprint, keyInventory
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement");
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    private final OptionInstance<Boolean> bobView = new OptionInstance<>(true);
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>(1.0);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    // getCameraType
    public CameraType m_92176_()
    {
        return this.cameraType;
    }

    // setCameraType
    public void m_92157_(CameraType cameraType)
    {
        this.cameraType = cameraType;
    }

    // bobView
    public OptionInstance<Boolean> m_231830_()
    {
        return this.bobView;
    }

    // fovEffectScale
    public OptionInstance<Double> m_231925_()
    {
        return this.fovEffectScale;
    }
}
