// Stand-in for Forge's RenderLevelStageEvent: fired at each stage of drawing the world in a frame.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraftforge.eventbus.api.Event;

import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event
{
    private final Stage stage;
    private final PoseStack poseStack;
    private final float partialTick;
    private final Camera camera;

    /**
     * Here levelRenderer, projectionMatrix, renderTick and frustum are dropped; Forge's event
     * keeps them for getLevelRenderer(), getProjectionMatrix(), getRenderTick() and getFrustum().
     */
    public RenderLevelStageEvent(Stage stage, LevelRenderer levelRenderer, PoseStack poseStack, Matrix4f projectionMatrix, int renderTick,
        float partialTick, Camera camera, Frustum frustum)
    {
        this.stage = stage;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    public Stage getStage()
    {
        return this.stage;
    }

    public PoseStack getPoseStack()
    {
        return this.poseStack;
    }

    public float getPartialTick()
    {
        return this.partialTick;
    }

    public Camera getCamera()
    {
        return this.camera;
    }

    public static class Stage
    {
        public static final Stage AFTER_ENTITIES = new Stage("after_entities");
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("after_translucent_blocks");
        public static final Stage AFTER_WEATHER = new Stage("after_weather");
        public static final Stage AFTER_LEVEL = new Stage("after_level");

        private final String name;

        private Stage(String name)
        {
            this.name = name;
        }

        @Override
        public String toString()
        {
            return this.name;
        }
    }
}
