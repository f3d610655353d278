// Stand-in for Minecraft's DamageSource: what kind of damage, the entity that dealt it and the entity behind it.
package net.minecraft.world.damagesource;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource
{
    private final String msgId;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;
    /** The data-driven damage type's key, for sources made from one (vanilla sources here carry only their message id). */
    @Nullable
    private final ResourceKey<DamageType> typeKey;

    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity)
    {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.typeKey = null;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity)
    {
        this.msgId = type.m_203334_().msgId();
        this.directEntity = entity;
        this.causingEntity = entity;
        this.typeKey = type instanceof Holder.Reference<DamageType> reference ? reference.m_205785_() : null;
    }

    /** is(ResourceKey): whether it is of that damage type */
    public boolean m_276093_(ResourceKey<DamageType> type)
    {
        return type.equals(typeKey);
    }

    /** is(TagKey): whether its damage type is in the tag (vanilla types by the id their message id names) */
    public boolean m_269533_(TagKey<DamageType> tag)
    {
        return tag.contains(typeKey != null ? typeKey.m_135782_() : new ResourceLocation(msgId.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT)));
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

    @Override
    public String toString()
    {
        return "DamageSource (" + msgId + ")";
    }

    public Entity getEntity() { return m_7639_(); }
    public boolean is(ResourceKey<DamageType> type) { return m_276093_(type); }
}
