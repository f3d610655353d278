// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each living entity type (vanilla ones here, the mod's put by the launcher from EntityAttributeCreationEvent).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes
{
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    /**
     * Only three vanilla types are filled in, while Minecraft's table covers every vanilla living
     * entity, so here any other vanilla type throws below.
     */
    static
    {
        SUPPLIERS.put(EntityType.f_20510_, Pig.m_29503_().m_22265_());
        SUPPLIERS.put(EntityType.f_20520_, Sheep.createAttributes().m_22265_());
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().m_22265_());
    }

    private DefaultAttributes()
    {
    }

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier)
    {
        SUPPLIERS.put(type, supplier);
    }

    /** getSupplier */
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type)
    {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null)
        {
            throw new IllegalStateException("Entity " + type + " has no attributes (no EntityAttributeCreationEvent entry)");
        }
        return supplier;
    }
}
