// Stand-in for Minecraft's Pig: 10 health, speed 0.25, floats, strolls and looks around; squeals when hurt.
package net.minecraft.world.entity.animal;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Pig extends Animal
{
    public Pig(EntityType<? extends Pig> type, Level level)
    {
        super(type, level);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_29503_()
    {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0D).m_22268_(Attributes.f_22279_, 0.25D);
    }

    @Override
    protected void m_8099_()
    {
        // Minecraft's pig also registers panic, breeding, tempting and parent-following goals at
        // priorities 1 to 5; this stub has none of them.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    @Override
    protected SoundEvent m_7515_()
    {
        return SoundEvents.f_12233_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source)
    {
        return SoundEvents.f_12235_;
    }
}
