/*
 * Item that plays one sound when use starts in m_7203_ and another from m_5551_, reports the
 * SPYGLASS use animation, and returns a fixed 72000 from m_8105_. After playing its sound, m_7203_
 * passes the rest of the use handling to ItemUtils.m_150959_.
 */
package com.evtenia.ghostpig.common.item;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class BinocularsItem extends Item {
    public BinocularsItem() {
        super(new Item.Properties().m_41487_(1));
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        // The 0.8F and 0.75F values are the same as in m_5551_, so both sounds share the same
        // settings in the PLAYERS source.
        world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_144231_, SoundSource.PLAYERS, 0.8F, 0.75F);
        return ItemUtils.m_150959_(world, player, hand);
    }

    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPYGLASS;
    }

    public void m_5551_(ItemStack stack, Level world, LivingEntity entity, int count) {
        world.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_144232_, SoundSource.PLAYERS, 0.8F, 0.75F);
    }
}
