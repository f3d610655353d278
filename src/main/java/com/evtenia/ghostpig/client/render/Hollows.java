/*
 * Draws a player-shaped figure from one shared PlayerModel, lazily built, with the hollow skin and
 * a caller-given alpha. model() builds the model on first use, and reset() drops it so the next
 * draw builds a fresh one. draw() overwrites the model's flags and part angles on every call
 * before it poses and renders, so nothing from an earlier hollow carries over. The only state kept
 * between calls is the cached model.
 */
package com.evtenia.ghostpig.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evtenia.ghostpig.GhostPigMod;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws hollows with the vanilla player model and the hollow skin.
 */
public final class Hollows {

    private static final ResourceLocation SKIN = GhostPigMod.id("textures/entity/hollow.png");

    /**
     * Shared by every draw. It is null until model() first runs and again after reset().
     */
    @Nullable
    private static PlayerModel<LivingEntity> model;

    private Hollows() {}

    private static PlayerModel<LivingEntity> model() {
        // Built on the first call rather than at class load, from the same layer and with the same
        // false argument that MimicRenderer uses for its wide model.
        if (model == null) model = new PlayerModel<>(
                Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171162_), false);
        return model;
    }

    /**
     * Drops the cached model so it is baked again on next use.
     */
    public static void reset() {
        model = null;
    }

    /**
     * Draws one hollow into the caller's buffers.
     */
    public static void draw(PoseStack poses, MultiBufferSource buffers, double x, double y, double z, float yaw,
                            float headYaw, float headPitch, float alpha, int light, boolean glowing) {
        // One instance serves every hollow, so each field written below must be set on every call,
        // or the previous hollow's value would leak into this one.
        var model = model();
        model.f_102610_ = false;
        model.f_102817_ = false;
        model.f_102609_ = false;
        model.m_8009_(true);

        // Converts degrees to radians, so a head pitch of 90 becomes about 1.571.
        model.f_102808_.f_104203_ = headPitch * (float) (Math.PI / 180.0);
        model.f_102808_.f_104204_ = headYaw * (float) (Math.PI / 180.0);
        model.f_102809_.m_104315_(model.f_102808_);

        model.f_102811_.f_104203_ = 0.0F;
        model.f_102812_.f_104203_ = 0.0F;
        // These two parts get opposite side tilts of 0.04 radians, about 2.3 degrees, with their
        // other angles zeroed just above.
        model.f_102811_.f_104205_ = 0.04F;
        model.f_102812_.f_104205_ = -0.04F;
        model.f_102813_.f_104203_ = 0.0F;
        model.f_102814_.f_104203_ = 0.0F;
        // These lines run after every angle write above, so each call receives its part's final
        // angles for this draw.
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103377_.m_104315_(model.f_102813_);
        model.f_103376_.m_104315_(model.f_102814_);
        model.f_103378_.m_104315_(model.f_102810_);

        poses.m_85836_();
        poses.m_85837_(x, y, z);
        poses.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        // The figure is scaled to 15/16, and the negated x and y flip it. Because the translate
        // comes after the scale, its -1.501 is scaled too: -1.501 × -0.9375 ≈ +1.407 in the
        // unflipped frame.
        poses.m_85841_(-0.9375F, -0.9375F, 0.9375F);
        poses.m_252880_(0.0F, -1.501F, 0.0F);

        // glowing only switches the render type; both types use the same skin.
        var type = glowing ? RenderType.m_234338_(SKIN) : RenderType.m_110473_(SKIN);
        // The colour stays white, and only alpha varies between hollows.
        model.m_7695_(poses, buffers.m_6299_(type), light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, alpha);
        poses.m_85849_();
    }
}
