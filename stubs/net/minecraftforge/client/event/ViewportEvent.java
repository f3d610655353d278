// Stand-in for Forge's ViewportEvent: the camera's view set up for a frame (angles, field of view, fog), changeable by handlers.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Holds the renderer, camera and partial tick that every viewport event shares, while each
 * subclass keeps its own values in plain fields that handlers read and overwrite.
 */
public abstract class ViewportEvent extends Event
{
    private final GameRenderer renderer;
    private final Camera camera;
    private final double partialTick;

    public ViewportEvent(GameRenderer renderer, Camera camera, double partialTick)
    {
        this.renderer = renderer;
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public GameRenderer getRenderer()
    {
        return this.renderer;
    }

    public Camera getCamera()
    {
        return this.camera;
    }

    public double getPartialTick()
    {
        return this.partialTick;
    }

    /** Fog distances; cancel it for the changed distances to be used (the stand-in leaves out the fog mode, type and shape). */
    @Cancelable
    public static class RenderFog extends ViewportEvent
    {
        private float nearPlaneDistance;
        private float farPlaneDistance;

        /**
         * This constructor takes the renderer, while Forge's RenderFog fetches the game renderer
         * itself; this stub also lacks Forge's scaleNearPlaneDistance and scaleFarPlaneDistance.
         */
        public RenderFog(GameRenderer renderer, Camera camera, float partialTick, float nearPlaneDistance, float farPlaneDistance)
        {
            super(renderer, camera, partialTick);
            this.nearPlaneDistance = nearPlaneDistance;
            this.farPlaneDistance = farPlaneDistance;
        }

        public float getNearPlaneDistance()
        {
            return this.nearPlaneDistance;
        }

        public void setNearPlaneDistance(float distance)
        {
            this.nearPlaneDistance = distance;
        }

        public float getFarPlaneDistance()
        {
            return this.farPlaneDistance;
        }

        public void setFarPlaneDistance(float distance)
        {
            this.farPlaneDistance = distance;
        }
    }

    public static class ComputeFogColor extends ViewportEvent
    {
        private float red;
        private float green;
        private float blue;

        public ComputeFogColor(Camera camera, float partialTick, float red, float green, float blue)
        {
            super(net.minecraft.client.Minecraft.m_91087_().f_91063_, camera, partialTick);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed()
        {
            return this.red;
        }

        public void setRed(float red)
        {
            this.red = red;
        }

        public float getGreen()
        {
            return this.green;
        }

        public void setGreen(float green)
        {
            this.green = green;
        }

        public float getBlue()
        {
            return this.blue;
        }

        public void setBlue(float blue)
        {
            this.blue = blue;
        }
    }

    public static class ComputeCameraAngles extends ViewportEvent
    {
        private float yaw;
        private float pitch;
        private float roll;

        public ComputeCameraAngles(GameRenderer renderer, Camera camera, double partialTick, float yaw, float pitch, float roll)
        {
            super(renderer, camera, partialTick);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw()
        {
            return this.yaw;
        }

        public void setYaw(float yaw)
        {
            this.yaw = yaw;
        }

        public float getPitch()
        {
            return this.pitch;
        }

        public void setPitch(float pitch)
        {
            this.pitch = pitch;
        }

        public float getRoll()
        {
            return this.roll;
        }

        public void setRoll(float roll)
        {
            this.roll = roll;
        }
    }

    public static class ComputeFov extends ViewportEvent
    {
        private final boolean usedConfiguredFov;
        private double fov;

        public ComputeFov(GameRenderer renderer, Camera camera, double partialTick, double fov, boolean usedConfiguredFov)
        {
            super(renderer, camera, partialTick);
            this.fov = fov;
            this.usedConfiguredFov = usedConfiguredFov;
        }

        public double getFOV()
        {
            return this.fov;
        }

        public void setFOV(double fov)
        {
            this.fov = fov;
        }

        public boolean usedConfiguredFov()
        {
            return this.usedConfiguredFov;
        }
    }
}
