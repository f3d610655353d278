// Stand-in for Minecraft's SoundEvents: the vanilla sounds the ghostpig mod plays, registered under minecraft: ids.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class SoundEvents
{
    /** ARMOR_EQUIP_GENERIC */
    public static final SoundEvent f_11678_ = register("item.armor.equip_generic");
    /** PIG_AMBIENT */
    public static final SoundEvent f_12233_ = register("entity.pig.ambient");
    /** PIG_HURT */
    public static final SoundEvent f_12235_ = register("entity.pig.hurt");

    private SoundEvents()
    {
    }

    private static SoundEvent register(String id)
    {
        ResourceLocation location = new ResourceLocation("minecraft", id);
        SoundEvent sound = SoundEvent.m_262824_(location);
        ForgeRegistries.SOUND_EVENTS.register(location, sound);
        return sound;
    }
}
