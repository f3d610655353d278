/*
 * Defines a bound machete: a single-count, EPIC, GeckoLib-rendered item tied to one player's UUID.
 * createFor stamps the authenticity flag and the owner UUID. isAuthentic requires both, and
 * isOwnedBy compares the stored UUID with a player's. On each server-side m_6883_ call the stack
 * is emptied if its holder is not the owner, and an owner's stack is clamped back to one.
 * onDroppedByPlayer returns false.
 */
package com.evtenia.ghostpig.common.item;

import com.evtenia.ghostpig.client.TheFaceMacheteRenderer;
import com.evtenia.ghostpig.common.registry.ModItems;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TheFaceMacheteItem extends Item implements GeoItem
{
    private static final String AUTH_TAG = "GhostpigEasterEggMachete";
    private static final String OWNER_TAG = "GhostpigEasterEggOwner";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public TheFaceMacheteItem()
    {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());
    }

    public static ItemStack createFor(ServerPlayer player)
    {
        ItemStack stack = new ItemStack((ItemLike) ModItems.THE_FACE_MACHETE.get());
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(AUTH_TAG, true);
        tag.m_128362_(OWNER_TAG, player.m_20148_());
        return stack;
    }

    public static boolean isAuthentic(ItemStack stack)
    {
        // Unlike the pig head check, this also requires a UUID under OWNER_TAG, so isOwnedBy never
        // reads an absent owner.
        return stack.m_150930_((Item) ModItems.THE_FACE_MACHETE.get()) && stack.m_41782_()
                && stack.m_41783_().m_128471_(AUTH_TAG)
                && stack.m_41783_().m_128403_(OWNER_TAG);
    }

    public static boolean isOwnedBy(ItemStack stack, Player player)
    {
        // isAuthentic runs first, so m_128342_ is reached only when the flag and the UUID both
        // exist.
        return isAuthentic(stack) && stack.m_41783_().m_128342_(OWNER_TAG).equals(player.m_20148_());
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected)
    {
        super.m_6883_(stack, level, entity, slotId, isSelected);
        // Only players on the server side are checked; other entities carrying the stack are left
        // alone.
        if (!level.f_46443_ && entity instanceof Player player)
        {
            // A machete held by anyone but its owner vanishes
            if (!isOwnedBy(stack, player))
            {
                // Shrinking by the full count empties the stack. Any stack missing the flag or the
                // UUID also ends up here, since isOwnedBy fails for it.
                stack.m_41774_(stack.m_41613_());
            }
            else if (stack.m_41613_() > 1)
            {
                // An owner's stack above one, for example 3, is set back to 1, keeping the
                // single-item rule.
                stack.m_41764_(1);
            }
        }
    }

    @Override
    public boolean onDroppedByPlayer(ItemStack stack, Player player)
    {
        // Forge treats false as refusing the drop, so the drop action cannot throw the machete
        // out.
        return false;
    }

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
            private final BlockEntityWithoutLevelRenderer renderer = new TheFaceMacheteRenderer();

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer()
            {
                return this.renderer;
            }
        });
    }
}
