// Stand-in for Forge's LivingEntityUseItemEvent: a living entity using an item (eating, drinking, drawing a bow ...).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class LivingEntityUseItemEvent extends LivingEvent
{
    private final ItemStack item;
    private int duration;

    protected LivingEntityUseItemEvent(LivingEntity entity, ItemStack item, int duration)
    {
        super(entity);
        this.item = item;
        this.duration = duration;
    }

    public ItemStack getItem()
    {
        return item;
    }

    public int getDuration()
    {
        return duration;
    }

    /** The use is over and the item did its work (food eaten ...); the result can be changed. */
    public static class Finish extends LivingEntityUseItemEvent
    {
        private ItemStack result;

        public Finish(LivingEntity entity, ItemStack item, int duration, ItemStack result)
        {
            super(entity, item, duration);
            this.result = result;
        }
    }
}
