/*
 * Implements a camera item that the player holds in use and that takes a shot when use is
 * released. m_7203_, m_6225_ and m_6880_ all start using the item in the given hand, m_8105_
 * returns AIM_DURATION, and m_5551_ then calls capture. In capture, the client passes the zoom to
 * GhostCameraClientState.captureRealPhoto. The server plays the shutter, asks GhostPigExtraEvents
 * and then GhostPigRitualEvents to accept the photo, queues a failed photo when neither does, and
 * reports the result. A 35-tick cooldown gates it all.
 */
package com.evtenia.ghostpig.common.item;

import com.evtenia.ghostpig.client.GhostCameraClientState;
import com.evtenia.ghostpig.common.event.GhostCameraPhotoStore;
import com.evtenia.ghostpig.common.event.GhostPigExtraEvents;
import com.evtenia.ghostpig.common.event.GhostPigRitualEvents;
import com.evtenia.ghostpig.common.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public class GhostCameraItem extends Item
{
    /**
     * Upper bound for the zoom stored under GhostpigZoom; getZoom clamps values into 1..MAX_ZOOM.
     */
    public static final int MAX_ZOOM = 4;
    private static final int AIM_DURATION = 72_000;

    public GhostCameraItem()
    {
        super(new Properties().m_41487_(1));
    }

    public static int getZoom(ItemStack stack)
    {
        // A stored 0 maps to 1, then the value is clamped: 7 becomes 4, -2 becomes 1 and 3 stays
        // 3.
        return Math.max(1, Math.min(MAX_ZOOM, stack.m_41784_().m_128451_("GhostpigZoom") == 0 ? 1 : stack.m_41784_().m_128451_("GhostpigZoom")));
    }

    public static boolean isMaxZoom(ItemStack stack)
    {
        return getZoom(stack) >= MAX_ZOOM;
    }

    /** Whether the player is holding a ghost camera up to the eye (using it). */
    public static boolean raisedBy(Player player)
    {
        // True only while m_6117_ holds and the item in use is a GhostCameraItem, so merely
        // carrying one is not enough.
        return player.m_6117_() && player.m_21211_().m_41720_() instanceof GhostCameraItem;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.m_21120_(hand);
        // During the cooldown the use is refused, so no new aim begins; otherwise use starts and
        // the stack comes back with a consume result.
        if (player.m_36335_().m_41519_(this))
        {
            return InteractionResultHolder.m_19100_(stack);
        }

        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Player player = context.m_43723_();
        // Without a player there is no one to start using the item, so the block interaction
        // passes.
        if (player == null)
        {
            return InteractionResult.PASS;
        }
        // Clicking a block or an entity starts the same aim as an air click. No cooldown is
        // checked here, so the shot is still taken on release.
        player.m_6672_(context.m_43724_());
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand)
    {
        player.m_6672_(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int m_8105_(ItemStack stack)
    {
        return AIM_DURATION;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack)
    {
        return UseAnim.NONE;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft)
    {
        // Only players capture; other living users release without effect.
        if (entity instanceof Player player)
        {
            this.capture(level, player, stack);
        }
    }

    private void capture(Level level, Player player, ItemStack stack)
    {
        // The cooldown is checked again on release because m_6225_ and m_6880_ start use without
        // checking it.
        if (player.m_36335_().m_41519_(this))
        {
            return;
        }

        if (level.f_46443_)
        {
            // The zoom is read before the lambda, so the client hook gets a plain int rather than
            // the stack.
            int zoom = getZoom(stack);
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GhostCameraClientState.captureRealPhoto(zoom));
        }

        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer)
        {
            // The pitch is 0.92 plus up to 0.14 of random spread, so roughly 0.92 to 1.06.
            level.m_6263_(null, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), (SoundEvent) ModSounds.CAMERA_SHUTTER.get(), SoundSource.PLAYERS, 0.75F, 0.92F + level.f_46441_.m_188501_() * 0.14F);
            boolean success = GhostPigExtraEvents.handleCameraPhoto(serverPlayer, stack);
            // Short-circuit OR: the ritual handler is asked only when the extra-events handler
            // returned false, so one photo is never handled by both.
            success = success || GhostPigRitualEvents.handleCameraPhoto(serverPlayer, stack);
            if (!success)
            {
                GhostCameraPhotoStore.queueFailedPhoto(serverPlayer);
            }
            serverPlayer.m_5661_(Component.m_237113_(success ? "EVIDENCE SAVED" : "FAILED EXPOSURE SAVED")
                    .m_130940_(success ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_GRAY), true);
        }

        // The cooldown is applied after both side branches, so client and server both refuse
        // another capture within 35 ticks.
        player.m_36335_().m_41524_(this, 35);
    }
}
