// Stand-in for Minecraft's GameRenderer: one frame: the camera's angles, field of view and fog, the level and the held items, the HUD, then the open screen.
package net.minecraft.client.renderer;

import java.io.IOException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

public class GameRenderer
{
    private static final double DEFAULT_FOV = 70.0;
    /** The view distance in blocks (12 chunks): where the fog is thickest. */
    private static final float VIEW_DISTANCE = 192.0F;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private double fov = DEFAULT_FOV;
    private final float[] viewAngles = new float[3];
    private final float[] fog = new float[5];
    private String hand;
    private PostChain postEffect;

    public GameRenderer(Minecraft minecraft)
    {
        this.minecraft = minecraft;
    }

    // currentEffect
    public PostChain m_109149_()
    {
        return this.postEffect;
    }

    // shutdownEffect
    public void m_109086_()
    {
        this.postEffect = null;
    }

    // loadEffect (private, as in Minecraft): the chain replaces the current one; one that fails to load leaves none, logged
    private void m_109128_(ResourceLocation location)
    {
        try
        {
            this.postEffect = new PostChain(this.minecraft.m_91097_(), this.minecraft.m_91098_(), this.minecraft.m_91385_(), location);
        }
        catch (IOException e)
        {
            LogUtils.getLogger().warn("Failed to load shader: {}", location, e);
            this.postEffect = null;
        }
    }

    /** The field of view of the last frame, after Forge's ComputeFov. */
    public double fov()
    {
        return this.fov;
    }

    /** The camera's yaw, pitch and roll of the last frame, after Forge's ComputeCameraAngles. */
    public float[] viewAngles()
    {
        return this.viewAngles;
    }

    /** The fog of the last frame, after Forge's ComputeFogColor and RenderFog: near and far plane, red, green and blue. */
    public float[] fog()
    {
        return this.fog;
    }

    /** Whether the main hand was drawn on the last frame ("drawn", "hidden"), or null when the view was not the player's own in first person. */
    public String hand()
    {
        return this.hand;
    }

    // render: the world (when there is one), the HUD unless hidden (F1), then the open screen
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel)
    {
        Minecraft mc = this.minecraft;
        if (renderLevel && mc.f_91073_ != null && mc.m_91288_() != null)
        {
            this.mainCamera.m_90575_(mc.m_91288_(), partialTick);
            ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(this, this.mainCamera, partialTick,
                mc.m_91288_().m_146908_(), mc.m_91288_().m_146909_(), 0.0F);
            MinecraftForge.EVENT_BUS.post(angles);
            this.viewAngles[0] = angles.getYaw();
            this.viewAngles[1] = angles.getPitch();
            this.viewAngles[2] = angles.getRoll();
            this.fov = this.m_109141_(this.mainCamera, partialTick, true);
            this.setupFog(partialTick);
            PoseStack poseStack = new PoseStack();
            mc.f_91060_.renderLevel(poseStack, partialTick, this.mainCamera, new Frustum());
            this.renderItemInHand(poseStack, partialTick);
            if (!mc.f_91066_.f_92062_ || mc.f_91080_ != null)
            {
                mc.f_91065_.m_280421_(new GuiGraphics(mc), partialTick);
            }
        }
        if (mc.f_91080_ != null)
        {
            mc.f_91080_.m_88315_(new GuiGraphics(mc), -1, -1, partialTick);
        }
    }

    // getFov: the configured field of view, as Forge's ComputeFov leaves it
    public double m_109141_(Camera camera, float partialTick, boolean useFovSetting)
    {
        ViewportEvent.ComputeFov event = new ViewportEvent.ComputeFov(this, camera, partialTick, DEFAULT_FOV, useFovSetting);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getFOV();
    }

    /**
     * The fog: its colour by daylight (a pale sky blue at noon, dimmed as the sky darkens) after Forge's ComputeFogColor, then its
     * planes, thickening over the last quarter of the view distance, after Forge's RenderFog (cancelled: its changed planes are used).
     */
    private void setupFog(float partialTick)
    {
        float daylight = 1.0F - this.minecraft.f_91073_.m_7445_() / 15.0F;
        ViewportEvent.ComputeFogColor color = new ViewportEvent.ComputeFogColor(this.mainCamera, partialTick, 0.7F * daylight, 0.8F * daylight,
            daylight);
        MinecraftForge.EVENT_BUS.post(color);
        ViewportEvent.RenderFog planes = new ViewportEvent.RenderFog(this, this.mainCamera, partialTick, VIEW_DISTANCE * 0.75F, VIEW_DISTANCE);
        boolean changed = MinecraftForge.EVENT_BUS.post(planes);
        this.fog[0] = changed ? planes.getNearPlaneDistance() : VIEW_DISTANCE * 0.75F;
        this.fog[1] = changed ? planes.getFarPlaneDistance() : VIEW_DISTANCE;
        this.fog[2] = color.getRed();
        this.fog[3] = color.getGreen();
        this.fog[4] = color.getBlue();
    }

    /** The player's own view in first person: each hand after Forge's RenderHandEvent (cancelled: not drawn), its item through the item renderer (custom item renderers run). */
    private void renderItemInHand(PoseStack poseStack, float partialTick)
    {
        var player = this.minecraft.f_91074_;
        this.hand = null;
        if (player == null || this.minecraft.m_91288_() != player || !this.minecraft.f_91066_.m_92176_().m_90612_())
        {
            return;
        }
        int light = LightTexture.m_109885_(15, 15);
        MultiBufferSource buffers = this.minecraft.m_91269_().m_110104_();
        for (InteractionHand hand : InteractionHand.values())
        {
            ItemStack stack = player.m_21120_(hand);
            boolean drawn = !MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffers, light, partialTick, player.m_146909_(), 0.0F,
                1.0F, stack));
            if (hand == InteractionHand.MAIN_HAND)
            {
                this.hand = drawn ? "drawn" : "hidden";
            }
            if (drawn)
            {
                ItemDisplayContext context = hand == InteractionHand.MAIN_HAND ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
                this.minecraft.m_91291_().m_269491_(player, stack, context, hand == InteractionHand.OFF_HAND, poseStack, buffers, this.minecraft.f_91073_,
                    light, OverlayTexture.f_118083_, player.m_19879_());
            }
        }
    }
}
