// Stand-in for Minecraft's SoundEvents: the vanilla sounds the ghostpig mod plays, registered under minecraft: ids.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only the few sounds listed here; Minecraft's class defines hundreds.
 */
public final class SoundEvents
{
    /** ARMOR_EQUIP_GENERIC */
    public static final SoundEvent f_11678_ = register("item.armor.equip_generic");
    /** SPYGLASS_USE, SPYGLASS_STOP_USING */
    public static final SoundEvent f_144231_ = register("item.spyglass.use");
    public static final SoundEvent f_144232_ = register("item.spyglass.stop_using");
    /** PIG_AMBIENT */
    public static final SoundEvent f_12233_ = register("entity.pig.ambient");
    /** PIG_HURT */
    public static final SoundEvent f_12235_ = register("entity.pig.hurt");

    /** PIG_STEP */
    public static final SoundEvent f_12237_ = register("entity.pig.step");
    /** COW_AMBIENT, COW_HURT */
    public static final SoundEvent f_11830_ = register("entity.cow.ambient");
    public static final SoundEvent f_11832_ = register("entity.cow.hurt");
    /** SHEEP_AMBIENT, SHEEP_HURT */
    public static final SoundEvent f_12341_ = register("entity.sheep.ambient");
    public static final SoundEvent f_12343_ = register("entity.sheep.hurt");
    /** CHICKEN_AMBIENT, CHICKEN_HURT */
    public static final SoundEvent f_11750_ = register("entity.chicken.ambient");
    public static final SoundEvent f_11753_ = register("entity.chicken.hurt");
    /** BOOK_PAGE_TURN */
    public static final SoundEvent f_11713_ = register("item.book.page_turn");
    /** CAMPFIRE_CRACKLE */
    public static final SoundEvent f_11784_ = register("block.campfire.crackle");
    /** the small click the mod's menu buttons and journal play (WOODEN_BUTTON_CLICK_ON) */
    public static final SoundEvent f_12632_ = register("block.wooden_button.click_on");

    /** FIRE_EXTINGUISH, CANDLE_EXTINGUISH, ZOMBIE_BREAK_WOODEN_DOOR */
    public static final SoundEvent f_11937_ = register("block.fire.extinguish");
    public static final SoundEvent f_144098_ = register("block.candle.extinguish");
    public static final SoundEvent f_12599_ = register("entity.zombie.break_wooden_door");
    public static final SoundEvent PIG_DEATH = register("entity.pig.death");
    public static final SoundEvent WOODEN_DOOR_CLOSE = register("block.wooden_door.close");

    private SoundEvents()
    {
    }

    private static SoundEvent register(String id)
    {
        ResourceLocation location = new ResourceLocation("minecraft", id);
        SoundEvent sound = SoundEvent.m_262824_(location);
        // Registers into Forge's sound registry as the class loads; Minecraft's own class
        // registers into its built-in sound registry.
        ForgeRegistries.SOUND_EVENTS.register(location, sound);
        return sound;
    }
}
