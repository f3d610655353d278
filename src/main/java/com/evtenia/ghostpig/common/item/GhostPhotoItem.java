/*
 * Defines the photo print item, stackable to 16, whose NBT fields decide how it opens and what its
 * tooltip shows. create writes the id, day, time of day and photographer name, and idOf and clock
 * read and format those fields. Right-clicking a stack with status "developing" only shows a
 * message. Otherwise, on the client, stacks with a GhostpigPhotoDay tag open PhotoScreen by id,
 * day and time, and other stacks go to GhostCameraClientState.openPhoto.
 */
package com.evtenia.ghostpig.common.item;

import com.evtenia.ghostpig.client.GhostCameraClientState;
import com.evtenia.ghostpig.client.PhotoScreen;
import com.evtenia.ghostpig.common.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public class GhostPhotoItem extends Item
{
    public GhostPhotoItem()
    {
        super(new Properties().m_41487_(16));
    }

    /** A developed print of the photo with that id, taken on that day at that time of day by that player. */
    public static ItemStack create(String id, int day, int time, String name)
    {
        ItemStack stack = new ItemStack(ModItems.GHOST_PHOTO.get());
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_("GhostpigPhotoId", id);
        tag.m_128405_("GhostpigPhotoDay", day);
        tag.m_128405_("GhostpigPhotoTime", time);
        tag.m_128359_("GhostpigPhotoBy", name);
        return stack;
    }

    /** The photo id of a print, or "" when it has none. */
    public static String idOf(ItemStack stack)
    {
        return stack.m_41782_() ? stack.m_41783_().m_128461_("GhostpigPhotoId") : "";
    }

    /** The time of day as a camera stamps it: tick 0 is "AM 6:00", 1000 ticks an hour, 18000 is "AM 12:00". */
    public static String clock(int time)
    {
        // Shifts by 6000 so that tick 0 lands on minute 360 (hour 6), wraps with floorMod so
        // negative or large ticks fall within one day, then scales 1000 ticks to 60 minutes.
        // Example: 13500 becomes 19500, which is 1170 minutes, hour 19, minute 30, printed as "PM
        // 7:30"; -1000 wraps to 5000 and prints "AM 5:00".
        int minutes = (int) (Math.floorMod(time + 6000, 24000) * 60L / 1000);
        int hour = minutes / 60;
        // Hours 0 and 12 both print as 12, and minutes under 10 get a leading zero: 6000 gives
        // hour 12 and prints "PM 12:00".
        return (hour < 12 ? "AM " : "PM ") + (hour % 12 == 0 ? 12 : hour % 12) + (minutes % 60 < 10 ? ":0" : ":") + minutes % 60;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.m_21120_(hand);
        // A developing print blocks inspection on both sides, yet it returns the same result form
        // as a normal inspect.
        if (stack.m_41782_() && "developing".equals(stack.m_41783_().m_128461_("GhostpigPhotoStatus")))
        {
            player.m_5661_(Component.m_237113_("The paper is still developing.").m_130940_(ChatFormatting.DARK_GRAY), true);
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        // Screens are opened only when f_46443_ is set, and both open paths go through
        // DistExecutor for Dist.CLIENT.
        if (level.f_46443_ && stack.m_41782_() && stack.m_41783_().m_128441_("GhostpigPhotoDay"))
        {
            // A print of the shutter (create) is kept by PhotoCache, which PhotoScreen shows
            CompoundTag tag = stack.m_41783_();
            // The tag is captured now, and the lambda reads day and time from it when it runs.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PhotoScreen.open(idOf(stack), tag.m_128451_("GhostpigPhotoDay"),
                tag.m_128451_("GhostpigPhotoTime")));
        }
        else if (level.f_46443_)
        {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GhostCameraClientState.openPhoto(stack));
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag)
    {
        // Scene text, when present, is shown even for developing or failed prints.
        if (stack.m_41782_() && stack.m_41783_().m_128441_("GhostpigPhotoScene"))
        {
            tooltip.add(Component.m_237113_(stack.m_41783_().m_128461_("GhostpigPhotoScene")).m_130940_(ChatFormatting.DARK_GRAY));
        }
        if (stack.m_41782_())
        {
            if (stack.m_41783_().m_128441_("GhostpigPhotoZoom"))
            {
                tooltip.add(Component.m_237113_("Zoom x" + stack.m_41783_().m_128451_("GhostpigPhotoZoom")).m_130940_(ChatFormatting.GRAY));
            }
            if ("developing".equals(stack.m_41783_().m_128461_("GhostpigPhotoStatus")))
            {
                tooltip.add(Component.m_237113_("Developing...").m_130940_(ChatFormatting.DARK_PURPLE));
                // Returning early means a developing print shows neither a failure line nor the
                // inspect hint.
                return;
            }
            // A failed print still falls through to the inspect hint below.
            if ("failed".equals(stack.m_41783_().m_128461_("GhostpigPhotoStatus")))
            {
                tooltip.add(Component.m_237113_("No valid anomaly in frame").m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
        tooltip.add(Component.m_237113_("Right click to inspect").m_130940_(ChatFormatting.GRAY));
    }
}
