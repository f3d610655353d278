/*
 * Renders a mimic with a vanilla player model held in a rest pose. It chooses the wide or slim
 * model and the skin from the player UUID the mimic carries. info() looks that UUID up through the
 * client connection; on a hit, the listed skin and model type are used. Otherwise both fall back
 * to defaults derived from the UUID, or to one fixed default when the mimic has no face. Rendering
 * resets every part, tilts the head by pitch, draws, then passes the face name to m_7649_ when it
 * is non-empty.
 */
package com.evtenia.ghostpig.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evtenia.ghostpig.common.entity.MimicEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * The mimic drawn with the vanilla {@link PlayerModel}, wearing the skin of the player whose face it copies.
 */
public class MimicRenderer extends EntityRenderer<MimicEntity> {

    /**
     * Both models are baked once and reused for every mimic, so render must reset every part it
     * draws.
     */
    private final PlayerModel<LivingEntity> wide;
    private final PlayerModel<LivingEntity> slim;

    public MimicRenderer(EntityRendererProvider.Context context) {
        super(context);
        wide = new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false);
        slim = new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true);
        f_114477_ = 0.5F;
    }

    /** The player info for the copied face, if the client knows it. */
    @Nullable
    private static PlayerInfo info(MimicEntity mimic) {
        // A null connection or an empty face both yield null, which sends callers to the
        // UUID-based fallbacks.
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        UUID player = mimic.face().orElse(null);
        return connection == null || player == null ? null : connection.m_104949_(player);
    }

    @Override
    public ResourceLocation m_5478_(MimicEntity mimic) {
        var info = info(mimic);
        if (info != null) return info.m_105337_();
        // With a face, the fallback skin is picked from its UUID, so the same player always gets
        // the same default. Without a face, one fixed default is used.
        return mimic.face().map(DefaultPlayerSkin::m_118627_).orElse(DefaultPlayerSkin.m_118626_());
    }

    private boolean slim(MimicEntity mimic) {
        var info = info(mimic);
        // Only the exact string "slim" selects the slim model; any other value, null included,
        // gives the wide one.
        if (info != null) return "slim".equals(info.m_105336_());
        // The fallback also decides from the UUID, and a mimic with no face always uses the wide
        // model.
        return mimic.face().map(id -> "slim".equals(DefaultPlayerSkin.m_118629_(id))).orElse(false);
    }

    /** Returns a part to rest pose. */
    private static void still(ModelPart part) {
        part.f_104203_ = 0.0F;
        part.f_104204_ = 0.0F;
        part.f_104205_ = 0.0F;
    }

    @Override
    public void m_7392_(MimicEntity mimic, float entityYaw, float partialTick, PoseStack poses,
                        MultiBufferSource buffers, int light) {
        var model = slim(mimic) ? slim : wide;
        // Yaw turns the whole body through the pose stack below, while pitch only tilts the head
        // part.
        float yaw = Mth.m_14189_(partialTick, mimic.f_19859_, mimic.m_146908_());
        float pitch = Mth.m_14179_(partialTick, mimic.f_19860_, mimic.m_146909_());

        poses.m_85836_();
        poses.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        // The model is flipped at full size, unlike the 0.9375 used by Hollows. The -1.501 offset
        // that follows is flipped with it.
        poses.m_85841_(-1.0F, -1.0F, 1.0F);
        poses.m_252880_(0.0F, -1.501F, 0.0F);

        // Because the models are shared between mimics, every flag and every part is returned to
        // rest each frame before the head pitch is applied.
        model.f_102610_ = false;
        model.f_102817_ = false;
        model.f_102609_ = false;
        model.f_102608_ = 0.0F;
        model.m_8009_(true);
        still(model.f_102808_);
        still(model.f_102810_);
        still(model.f_102811_);
        still(model.f_102812_);
        still(model.f_102813_);
        still(model.f_102814_);
        // Only the head follows pitch. Its yaw stays 0 because the body has already been turned by
        // yaw.
        model.f_102808_.f_104203_ = pitch * (float) (Math.PI / 180.0);
        // These are the same opposing 0.04 radian tilts that Hollows applies.
        model.f_102811_.f_104205_ = 0.04F;
        model.f_102812_.f_104205_ = -0.04F;

        // These calls come after all the angle writes above, so each one receives its part's final
        // angles for this frame.
        model.f_102809_.m_104315_(model.f_102808_);
        model.f_103378_.m_104315_(model.f_102810_);
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103377_.m_104315_(model.f_102813_);
        model.f_103376_.m_104315_(model.f_102814_);

        // The texture comes from m_5478_, so the skin and the slim/wide choice rest on the same
        // lookup; colour and alpha are fixed at 1.
        model.m_7695_(poses, buffers.m_6299_(RenderType.m_110473_(m_5478_(mimic))), light,
                OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poses.m_85849_();

        // This runs after the pose has been popped, so the flip and offset above do not affect the
        // name call.
        if (!mimic.faceName().isEmpty()) m_7649_(mimic, Component.m_237113_(mimic.faceName()), poses, buffers, light);
        super.m_7392_(mimic, entityYaw, partialTick, poses, buffers, light);
    }
}
