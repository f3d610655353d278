/*
 * Registers the cartoon cat entity type and its sounds on the mod event bus, and stores each
 * registered object in a public static field for the rest of the mod to use. register fills these
 * fields inside the registry callbacks, and registerAttributes later attaches the cat's attributes
 * using the entity field. The fields stay null until their registry callback has run.
 */
package com.evtenia.ghostpig.v14;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.v14.entity.CartoonCatEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class V14Content {
    /**
     * This is assigned inside the entity-type registration callback, so reading it before that
     * callback runs gives null.
     */
    public static EntityType<CartoonCatEntity> CARTOON_CAT;

    public static SoundEvent CARTOON_CAT_CHASE;
    public static SoundEvent CARTOON_CAT_DEATH;
    public static SoundEvent CARTOON_CAT_HURT;
    public static SoundEvent CARTOON_CAT_KILL_PLAYER;
    public static SoundEvent CARTOON_CAT_LAUGH;
    public static SoundEvent CARTOON_CAT_SLASH;
    public static SoundEvent CARTOON_CAT_STEPS;
    public static SoundEvent CARTOON_NOISE_1;
    public static SoundEvent CARTOON_NOISE_2;
    public static SoundEvent DISAPPEAR_CARTOON_CAT;

    private V14Content() {
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.ENTITY_TYPES, helper -> {
            ResourceLocation cartoonCatId = GhostPigMod.id("cartoon_cat");
            // The builder is configured with the values 0.6F and 1.8F, 24 and 1. It is then built
            // using the full id string, so the same ResourceLocation names both the built type and
            // its registry entry.
            CARTOON_CAT = EntityType.Builder.m_20704_(CartoonCatEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(24)
                    .m_20717_(1)
                    .m_20712_(cartoonCatId.toString());
            helper.register(cartoonCatId, CARTOON_CAT);
        });

        // Each sound field is filled by registerSound in this callback. Every string becomes a
        // path under the mod's namespace through GhostPigMod.id.
        event.register(ForgeRegistries.Keys.SOUND_EVENTS, helper -> {
            CARTOON_CAT_CHASE = registerSound(helper, "cartoon_cat_chase");
            CARTOON_CAT_DEATH = registerSound(helper, "cartoon_cat_death");
            CARTOON_CAT_HURT = registerSound(helper, "cartoon_cat_hurt");
            CARTOON_CAT_KILL_PLAYER = registerSound(helper, "cartoon_cat_kill_player");
            CARTOON_CAT_LAUGH = registerSound(helper, "cartoon_cat_laugh");
            CARTOON_CAT_SLASH = registerSound(helper, "cartoon_cat_slash");
            CARTOON_CAT_STEPS = registerSound(helper, "cartoon_cat_steps");
            CARTOON_NOISE_1 = registerSound(helper, "cartoon_noise1");
            CARTOON_NOISE_2 = registerSound(helper, "cartoon_noise2");
            // This registry name differs in spelling from the field name. Any resource that refers
            // to this sound has to use the string exactly as written here.
            DISAPPEAR_CARTOON_CAT = registerSound(helper, "dissapear_cartoon_cat");
        });
    }

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // The null check skips attribute registration if the entity callback never assigned
        // CARTOON_CAT, rather than passing null to put.
        if (CARTOON_CAT != null) {
            event.put(CARTOON_CAT, CartoonCatEntity.createAttributes().m_22265_());
        }
    }

    /**
     * This builds the SoundEvent from the same id it registers under and returns it, so the
     * caller's field and the registry entry hold the same instance.
     */
    private static SoundEvent registerSound(RegisterEvent.RegisterHelper<SoundEvent> helper, String name) {
        ResourceLocation id = GhostPigMod.id(name);
        SoundEvent sound = SoundEvent.m_262824_(id);
        helper.register(id, sound);
        return sound;
    }
}
