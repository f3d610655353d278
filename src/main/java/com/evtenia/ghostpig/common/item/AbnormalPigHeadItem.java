/*
 * Defines the abnormal pig head as a single-count item worn in the head slot and drawn by a
 * GeckoLib AbnormalPigHeadRenderer. Stacks come in two kinds. createFor marks a stack authentic
 * and records the receiving player's UUID. createVisual sets only a GhostpigVisualHead flag, so
 * isAuthentic rejects those stacks. Right-click use goes through the Equipable default m_269277_.
 */
package com.evtenia.ghostpig.common.item;

import com.evtenia.ghostpig.client.AbnormalPigHeadRenderer;
import com.evtenia.ghostpig.common.registry.ModItems;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AbnormalPigHeadItem extends Item implements Equipable, GeoItem
{
    /**
     * A true value under this NBT key marks a stack as authentic; isAuthentic checks only this key
     * and the item type.
     */
    private static final String AUTH_TAG = "GhostpigAbnormalPigHead";
    /**
     * Holds the owner's UUID; createFor writes it, but nothing in this class reads it back.
     */
    private static final String OWNER_TAG = "GhostpigAbnormalPigHeadOwner";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public AbnormalPigHeadItem()
    {
        super(new Properties().m_41487_(1).m_41497_(Rarity.RARE).m_41486_());
    }

    public static ItemStack createVisual()
    {
        ItemStack stack = new ItemStack((ItemLike) ModItems.ABNORMAL_PIG_HEAD.get());
        // Sets only the visual flag and not AUTH_TAG, so a stack made here fails isAuthentic.
        stack.m_41784_().m_128379_("GhostpigVisualHead", true);
        return stack;
    }

    public static ItemStack createFor(ServerPlayer player)
    {
        ItemStack stack = new ItemStack((ItemLike) ModItems.ABNORMAL_PIG_HEAD.get());
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(AUTH_TAG, true);
        tag.m_128362_(OWNER_TAG, player.m_20148_());
        return stack;
    }

    public static boolean isAuthentic(ItemStack stack)
    {
        // The m_41782_ check comes before m_41783_, so a stack without a tag returns false before
        // any tag read.
        return stack.m_150930_((Item) ModItems.ABNORMAL_PIG_HEAD.get()) && stack.m_41782_() && stack.m_41783_().m_128471_(AUTH_TAG);
    }

    @Override
    public EquipmentSlot m_40402_()
    {
        return EquipmentSlot.HEAD;
    }

    @Override
    public SoundEvent m_150681_()
    {
        return SoundEvents.f_11678_;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        // Delegates right-click use to the Equipable default m_269277_, passing this item as the
        // equipable.
        return this.m_269277_(this, level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
        tooltip.add(Component.m_237113_("A head that remembers your face.").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Left empty, so the item registers no animation controllers.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers)
    {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache()
    {
        return this.cache;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer)
    {
        consumer.accept(new IClientItemExtensions()
        {
            // Built once per extension object and returned by every getCustomRenderer call.
            private final BlockEntityWithoutLevelRenderer itemRenderer = new AbnormalPigHeadRenderer();

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer()
            {
                return this.itemRenderer;
            }
        });
    }
}
