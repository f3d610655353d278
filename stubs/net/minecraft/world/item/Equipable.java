// Stand-in for Minecraft's Equipable: an item worn in an equipment slot, swapped in by right-click.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable
{
    /** getEquipmentSlot */
    EquipmentSlot m_40402_();

    /** getEquipSound: played by the entity when the item is put on */
    default SoundEvent m_150681_()
    {
        return SoundEvents.f_11678_;
    }

    /** swapWithEquipmentSlot: the held stack goes into the slot; the hand gets what was worn (fail if they are the same) */
    default InteractionResultHolder<ItemStack> m_269277_(Item item, Level level, Player player, InteractionHand hand)
    {
        ItemStack held = player.m_21120_(hand);
        EquipmentSlot slot = m_40402_();
        ItemStack worn = player.getItemBySlot(slot);
        if (ItemStack.m_41728_(held, worn))
        {
            return InteractionResultHolder.m_19100_(held);
        }
        ItemStack forHand = worn.m_41619_() ? held : worn.m_41777_();
        if (!worn.m_41619_())
        {
            worn.m_41764_(0);
        }
        ItemStack equipped = held.m_41777_();
        held.m_41764_(0);
        player.m_8061_(slot, equipped);
        return InteractionResultHolder.m_19092_(forHand, level.f_46443_);
    }

    /** get: the stack's item as an Equipable, or null */
    @Nullable
    static Equipable m_269088_(ItemStack stack)
    {
        return stack.m_41720_() instanceof Equipable equipable ? equipable : null;
    }
}
