// Stand-in for Minecraft's ItemEntity: an item stack lying in the world; falls, is picked up by players, despawns after 5 minutes.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity
{
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level)
    {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack)
    {
        this(EntityType.ITEM, level);
        this.m_6034_(x, y, z);
        this.m_146922_(this.f_19796_.m_188501_() * 360.0F);
        this.m_20334_(this.f_19796_.m_188500_() * 0.2D - 0.1D, 0.2D, this.f_19796_.m_188500_() * 0.2D - 0.1D);
        this.item = stack;
    }

    /** With its motion given (as thrown). */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz)
    {
        this(level, x, y, z, stack);
        this.m_20334_(dx, dy, dz);
    }

    /** setUnlimitedLifetime: the item never despawns. */
    public void m_149678_()
    {
        this.age = -32768;
    }

    /** getItem */
    public ItemStack m_32055_()
    {
        return this.item;
    }

    public void setItem(ItemStack stack)
    {
        this.item = stack;
    }

    public void setPickUpDelay(int ticks)
    {
        this.pickupDelay = ticks;
    }

    @Override
    protected void m_8097_()
    {
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        if (this.item.m_41619_())
        {
            this.m_146870_();
            return;
        }
        if (this.pickupDelay > 0)
        {
            // Minecraft never counts down a delay of 32767, which marks an item no one may pick
            // up; this stub counts it down.
            this.pickupDelay--;
        }
        if (!this.isNoGravity())
        {
            this.m_20256_(this.m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
        }
        this.m_6478_(MoverType.SELF, this.m_20184_());
        // Minecraft takes ground friction from the block below; this stub always uses 0.6.
        float friction = this.m_20096_() ? 0.6F * 0.98F : 0.98F;
        Vec3 motion = this.m_20184_();
        this.m_20334_(motion.f_82479_ * friction, motion.f_82480_ * 0.98D, motion.f_82481_ * friction);
        if (this.age != -32768 && ++this.age >= 6000)
        {
            this.m_146870_();
        }
    }

    /** A player touching the item picks up what fits in its inventory once the pickup delay is over. */
    public void playerTouch(Player player)
    {
        if (this.m_9236_().f_46443_ || this.pickupDelay > 0 || this.m_213877_())
        {
            return;
        }
        player.m_150109_().m_36054_(this.item);
        if (this.item.m_41619_())
        {
            this.m_146870_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag)
    {
        // Unlike Minecraft, the stack is not saved, so a reloaded item has the empty default and
        // removes itself on its next tick.
        tag.m_128405_("Age", this.age);
        tag.m_128405_("PickupDelay", this.pickupDelay);
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        this.age = tag.m_128451_("Age");
        this.pickupDelay = tag.m_128451_("PickupDelay");
    }
}
