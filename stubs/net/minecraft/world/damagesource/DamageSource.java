// Stand-in for Minecraft's DamageSource: what kind of damage, the entity that dealt it and the entity behind it.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class DamageSource
{
    private final String msgId;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity)
    {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** getMsgId: the damage type's message id ("mob", "player", "generic", ...) */
    public String m_19385_()
    {
        return msgId;
    }

    /** getEntity: the attacker ultimately responsible */
    @Nullable
    public Entity m_7639_()
    {
        return causingEntity;
    }

    /** getDirectEntity: the entity that struck (the arrow, or the attacker itself) */
    @Nullable
    public Entity m_7640_()
    {
        return directEntity;
    }

    @Override
    public String toString()
    {
        return "DamageSource (" + msgId + ")";
    }
}
