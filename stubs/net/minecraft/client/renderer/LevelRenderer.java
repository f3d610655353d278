// Stand-in for Minecraft's LevelRenderer: each frame the entities and block entities near the camera go through their renderers.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

public class LevelRenderer
{
    private final Minecraft minecraft;
    private int renderTick;
    private final Map<RenderLevelStageEvent.Stage, String> drawnAt = new LinkedHashMap<>();

    public LevelRenderer(Minecraft minecraft)
    {
        this.minecraft = minecraft;
    }

    /** renderLevel: entities, then block entities, with Forge's RenderLevelStageEvent at its stages. */
    public void renderLevel(PoseStack poseStack, float partialTick, Camera camera, Frustum frustum)
    {
        this.renderTick++;
        ClientLevel level = this.minecraft.f_91073_;
        Vec3 cam = camera.m_90583_();
        MultiBufferSource buffers = this.minecraft.m_91269_().m_110104_();
        EntityRenderDispatcher entities = this.minecraft.m_91290_();
        entities.newFrame();
        this.minecraft.m_167982_().newFrame();
        // The entity seen through is left out, unless the view is a third-person one (F5).
        boolean firstPerson = this.minecraft.f_91066_.m_92176_().m_90612_();
        for (Entity entity : level.m_104735_())
        {
            if ((!firstPerson || entity != camera.m_90592_() && entity.m_19879_() != camera.m_90592_().m_19879_())
                && entities.m_114397_(entity, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_))
            {
                entities.m_114384_(entity, entity.m_20185_() - cam.f_82479_, entity.m_20186_() - cam.f_82480_, entity.m_20189_() - cam.f_82481_,
                    entity.m_146908_(), partialTick, poseStack, buffers, light(level, entity.m_20183_()));
            }
        }
        this.stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, partialTick, camera, frustum);
        for (BlockEntity blockEntity : level.blockEntities())
        {
            BlockPos pos = blockEntity.m_58899_();
            poseStack.m_85836_();
            poseStack.m_85837_(pos.m_123341_() - cam.f_82479_, pos.m_123342_() - cam.f_82480_, pos.m_123343_() - cam.f_82481_);
            this.minecraft.m_167982_().render(blockEntity, partialTick, poseStack, buffers, light(level, pos), cam);
            poseStack.m_85849_();
        }
        this.stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, poseStack, partialTick, camera, frustum);
        this.stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, poseStack, partialTick, camera, frustum);
        this.stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, partialTick, camera, frustum);
    }

    /** Forge's RenderLevelStageEvent; what its handlers drew is kept by stage (see BufferSource#tally). */
    private void stage(RenderLevelStageEvent.Stage stage, PoseStack poseStack, float partialTick, Camera camera, Frustum frustum)
    {
        MultiBufferSource.BufferSource source = this.minecraft.m_91269_().m_110104_();
        source.mark();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, poseStack, new Matrix4f(), this.renderTick, partialTick, camera, frustum));
        this.drawnAt.put(stage, source.tally());
    }

    /** What the handlers of each stage drew on the last frame, for `hud` (stages that drew nothing are left out). */
    public Map<RenderLevelStageEvent.Stage, String> drawnAt()
    {
        this.drawnAt.values().removeIf(String::isEmpty);
        return this.drawnAt;
    }

    // getLightColor: packed light at a block, as entities and effects there are lit
    public static int m_109541_(Level level, BlockPos pos)
    {
        return LightTexture.m_109885_(level.getBlockLight(pos), level.m_45527_(pos) ? 15 : 0);
    }

    /** Packed light at a block: its block light, and full sky light where the sky is seen. */
    private static int light(ClientLevel level, BlockPos pos)
    {
        return LightTexture.m_109885_(level.getBlockLight(pos), level.m_45527_(pos) ? 15 : 0);
    }
}
