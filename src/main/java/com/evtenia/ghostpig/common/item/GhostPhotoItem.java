package com.evtenia.ghostpig.common.item;

import com.evtenia.ghostpig.client.GhostCameraClientState;

import java.util.List;

import net.minecraft.ChatFormatting;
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

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41782_() && "developing".equals(stack.m_41783_().m_128461_("GhostpigPhotoStatus")))
        {
            player.m_5661_(Component.m_237113_("The paper is still developing.").m_130940_(ChatFormatting.DARK_GRAY), true);
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        if (level.f_46443_)
        {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GhostCameraClientState.openPhoto(stack));
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag)
    {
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
                return;
            }
            if ("failed".equals(stack.m_41783_().m_128461_("GhostpigPhotoStatus")))
            {
                tooltip.add(Component.m_237113_("No valid anomaly in frame").m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
        tooltip.add(Component.m_237113_("Right click to inspect").m_130940_(ChatFormatting.GRAY));
    }
}
