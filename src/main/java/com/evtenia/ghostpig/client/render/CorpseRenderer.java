/*
 * Renders a player corpse as a posed player model laid flat, choosing the wide or slim model by
 * the owner's skin type. Over the skin it layers a blood smear, flesh stumps and an opened torso,
 * according to which of six part indices isGone reports. Skin and model type come from the owner's
 * PlayerInfo when the client has it, and otherwise from the defaults for the owner's UUID. The two
 * models are shared by every corpse, so each frame sprawl sets their poses again and show sets
 * their visibility again before drawing. The stump and torso steps put back the scale fields they
 * change.
 */
package com.evtenia.ghostpig.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.entity.CorpseEntity;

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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Renders a player's corpse lying flat, using the owner's skin. Missing limbs
 * are hidden through the model parts' visible flags and drawn as flesh stumps.
 */
public class CorpseRenderer extends EntityRenderer<CorpseEntity> {
    private static final ResourceLocation FLESH =
            GhostPigMod.id("textures/entity/corpse_flesh.png");

    private static final ResourceLocation SMEAR =
            GhostPigMod.id("textures/entity/corpse_blood.png");

    /** The opened torso, shown once the torso part is gone. */
    private static final ResourceLocation OPENED =
            GhostPigMod.id("textures/entity/corpse_opened.png");

    /**
     * Built once per renderer and reused for every corpse, so all per-corpse state must be set
     * again each frame.
     */
    private final PlayerModel<LivingEntity> wide;
    private final PlayerModel<LivingEntity> slim;

    public CorpseRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        wide = new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false);
        slim = new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171166_), true);

        f_114477_ = 0f;
    }

    @Nullable
    private static PlayerInfo info(CorpseEntity corpse) {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        UUID owner = corpse.owner().orElse(null);
        // Null when there is no connection, no owner, or no entry from m_104949_ for that owner.
        return connection == null || owner == null ? null : connection.m_104949_(owner);
    }

    @Override
    public ResourceLocation m_5478_(CorpseEntity corpse) {
        PlayerInfo info = info(corpse);
        if (info != null) return info.m_105337_();
        // Falls back to the default skin for the owner's UUID, or to m_118626_ when there is no
        // owner.
        return corpse.owner().map(DefaultPlayerSkin::m_118627_).orElse(DefaultPlayerSkin.m_118626_());
    }

    private boolean slim(CorpseEntity corpse) {
        PlayerInfo info = info(corpse);
        if (info != null) return "slim".equals(info.m_105336_());
        // With no owner, the corpse counts as wide.
        return corpse.owner().map(id -> "slim".equals(DefaultPlayerSkin.m_118629_(id))).orElse(false);
    }

    @Override
    public void m_7392_(CorpseEntity corpse, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        PlayerModel<LivingEntity> model = slim(corpse) ? slim : wide;

        poseStack.m_85836_();

        // Raise it a little off the ground.
        poseStack.m_252880_(0f, 0.2f, 0f);

        // The corpse's own m_146908_ turns the body before it is laid flat, setting the direction
        // it lies in.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(90f - corpse.m_146908_()));

        // Lay the model down flat.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(90f));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(270f));
        // Flips the X and Y axes.
        poseStack.m_85841_(-1f, -1f, 1f);

        // Undo the model's built-in 1.5 block offset.
        poseStack.m_252880_(0f, -1.501f, 0f);

        // sprawl sets every part this pass draws, so no pose carries over from the previous
        // corpse.
        sprawl(model);

        // gutted is true when part 0 or part 1 is gone; its only effect is to add 0.1 to the smear
        // alpha.
        boolean gutted = corpse.isGone(0) || corpse.isGone(1);
        // Each index pairs a base part with its layer part: 4 with f_102808_, 5 with f_102810_, 0
        // with f_102812_, 1 with f_102811_, 2 with f_102814_ and 3 with f_102813_. Setting every
        // flag each frame also undoes any hiding left from the previous corpse.
        show(model.f_102808_, model.f_102809_, !corpse.isGone(4));
        show(model.f_102810_, model.f_103378_, !corpse.isGone(5));
        show(model.f_102812_, model.f_103374_, !corpse.isGone(0));
        show(model.f_102811_, model.f_103375_, !corpse.isGone(1));
        show(model.f_102814_, model.f_103376_, !corpse.isGone(2));
        show(model.f_102813_, model.f_103377_, !corpse.isGone(3));

        model.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110473_(m_5478_(corpse))),
                packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);

        // The blood smear, drawn over the skin and coming in as the body is
        // eaten.
        float smear = Math.min(1f, 0.35f + 0.11f * corpse.eatenCount() + (gutted ? 0.1f : 0f));
        // Layer parts are hidden so the smear goes only onto base parts. Base parts that show has
        // hidden stay hidden, so a missing part gets no smear.
        model.f_102809_.f_104207_ = false;
        model.f_103378_.f_104207_ = false;
        model.f_103374_.f_104207_ = false;
        model.f_103375_.f_104207_ = false;
        model.f_103376_.f_104207_ = false;
        model.f_103377_.f_104207_ = false;
        model.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110473_(SMEAR)),
                packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, smear);

        // Raw flesh left behind wherever a limb has been torn off.
        VertexConsumer flesh = buffer.m_6299_(RenderType.m_110458_(FLESH));
        // Stumps come after the smear, so the smear never covers them.
        stump(model.f_102808_, corpse.isGone(4), 0.85f, 0.22f, poseStack, flesh, packedLight);
        stump(model.f_102812_, corpse.isGone(0), 0.8f, 0.3f, poseStack, flesh, packedLight);
        stump(model.f_102811_, corpse.isGone(1), 0.8f, 0.3f, poseStack, flesh, packedLight);
        stump(model.f_102814_, corpse.isGone(2), 0.85f, 0.25f, poseStack, flesh, packedLight);
        stump(model.f_102813_, corpse.isGone(3), 0.85f, 0.25f, poseStack, flesh, packedLight);

        // Draw the opened torso in place of the hidden one.
        if (corpse.isGone(5)) {
            model.f_102810_.f_104207_ = true;
            model.f_102810_.f_233554_ = 1.92f;
            model.f_102810_.m_104301_(poseStack,
                    buffer.m_6299_(RenderType.m_110458_(OPENED)),
                    packedLight, OverlayTexture.f_118083_);
            model.f_102810_.f_233554_ = 1f;
        }

        // Runs after every flag change in this pass; show sets the flags again at the start of the
        // next pass.
        model.m_8009_(true);

        poseStack.m_85849_();
        // super runs after the pop, outside the lying-down transforms.
        super.m_7392_(corpse, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private static void show(ModelPart part, ModelPart layer, boolean there) {
        part.f_104207_ = there;
        layer.f_104207_ = there;
    }

    /**
     * Draws a flesh stump in place of a missing limb, using the limb's own
     * model part scaled down.
     */
    private static void stump(ModelPart part, boolean gone, float taperX, float taperY,
                              PoseStack poseStack, VertexConsumer flesh, int packedLight) {
        // Parts that are still present are left alone, since the skin pass has already drawn them.
        if (!gone) return;
        part.f_104207_ = true;
        part.f_233553_ = taperX;
        part.f_233555_ = taperX;
        part.f_233554_ = taperY;
        // Example: a gone part 0 is drawn at 0.8 on the first and third scale fields and 0.3 on
        // the second.
        part.m_104301_(poseStack, flesh, packedLight, OverlayTexture.f_118083_);
        part.f_233553_ = 1f;
        part.f_233554_ = 1f;
        part.f_233555_ = 1f;
        // All three scales and the visible flag are restored, so the shared model leaves this
        // method unchanged.
        part.f_104207_ = false;
    }

    /** Limb poses for the body lying flat. */
    private void sprawl(PlayerModel<LivingEntity> model) {
        model.f_102808_.m_171327_(0f, 0.55f, 0.12f);
        // Each layer part is given its base part only after that part is set, so these lines must
        // follow the settings they read.
        model.f_102809_.m_104315_(model.f_102808_);

        // The torso stays unrotated.
        model.f_102810_.m_171327_(0f, 0f, 0f);

        // The values are fixed, so every corpse lies in the same sprawl.
        model.f_102811_.m_171327_(-0.1f, 0f, 0.42f);
        model.f_102812_.m_171327_(0.15f, 0f, -0.3f);
        model.f_102813_.m_171327_(0f, 0f, 0.12f);
        model.f_102814_.m_171327_(0.05f, 0f, -0.18f);

        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103377_.m_104315_(model.f_102813_);
        model.f_103376_.m_104315_(model.f_102814_);
        // The torso layer follows the torso, which is set above.
        model.f_103378_.m_104315_(model.f_102810_);
    }
}
