// Stand-in for Minecraft's DamageSources: the factory of damage sources a level hands out (damageSources()).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources
{
    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob)
    {
        return new DamageSource("mob", mob, mob);
    }

    /** playerAttack */
    public DamageSource m_269075_(Player player)
    {
        return new DamageSource("player", player, player);
    }

    /** inFire */
    public DamageSource m_269387_()
    {
        return new DamageSource("inFire", null, null);
    }

    /** onFire: burning */
    public DamageSource m_269549_()
    {
        return new DamageSource("onFire", null, null);
    }

    /** fall */
    public DamageSource m_268989_()
    {
        return new DamageSource("fall", null, null);
    }

    /** genericKill: what /kill and Entity#kill deal */
    public DamageSource m_287172_()
    {
        return new DamageSource("genericKill", null, null);
    }

    public DamageSource mobAttack(LivingEntity mob) { return m_269333_(mob); }
}
