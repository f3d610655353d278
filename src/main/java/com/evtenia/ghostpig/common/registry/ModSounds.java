package com.evtenia.ghostpig.common.registry;

import com.evtenia.ghostpig.GhostPigMod;

import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "ghostpig");

    public static final RegistryObject<SoundEvent> CAVENOISE_1 = register("cavenoise_1");
    public static final RegistryObject<SoundEvent> CAVENOISE_2 = register("cavenoise_2");
    public static final RegistryObject<SoundEvent> CAVENOISE_3 = register("cavenoise_3");
    public static final RegistryObject<SoundEvent> CAVENOISE_4 = register("cavenoise_4");
    public static final RegistryObject<SoundEvent> CHASE_1 = register("chase_1");
    public static final RegistryObject<SoundEvent> CHASE_2 = register("chase_2");
    public static final RegistryObject<SoundEvent> CHASE_3 = register("chase_3");
    public static final RegistryObject<SoundEvent> CHASE_4 = register("chase_4");
    public static final RegistryObject<SoundEvent> CHASE_STEP_1 = register("chase_step_1");
    public static final RegistryObject<SoundEvent> CHASE_STEP_2 = register("chase_step_2");
    public static final RegistryObject<SoundEvent> CHASE_STEP_3 = register("chase_step_3");
    public static final RegistryObject<SoundEvent> CHASE_STEP_4 = register("chase_step_4");
    public static final RegistryObject<SoundEvent> DISAPPEAR = register("disappear");
    public static final RegistryObject<SoundEvent> DWELLER_DEATH = register("dweller_death");
    public static final RegistryObject<SoundEvent> DWELLER_HURT_1 = register("dweller_hurt_1");
    public static final RegistryObject<SoundEvent> DWELLER_HURT_2 = register("dweller_hurt_2");
    public static final RegistryObject<SoundEvent> DWELLER_HURT_3 = register("dweller_hurt_3");
    public static final RegistryObject<SoundEvent> DWELLER_HURT_4 = register("dweller_hurt_4");
    public static final RegistryObject<SoundEvent> FLEE_1 = register("flee_1");
    public static final RegistryObject<SoundEvent> FLEE_2 = register("flee_2");
    public static final RegistryObject<SoundEvent> JUMPSCARE_SOUND = register("jumpscare_sound");
    public static final RegistryObject<SoundEvent> SPOTTED = register("spotted");
    public static final RegistryObject<SoundEvent> STAND_UP = register("stand_up");
    public static final RegistryObject<SoundEvent> STARTING_MINECRAFT_MOD = register("starting_minecraft_mod");
    public static final RegistryObject<SoundEvent> THEFACE_HIT_1 = register("theface_hit1");
    public static final RegistryObject<SoundEvent> THEFACE_HIT_2 = register("theface_hit2");
    public static final RegistryObject<SoundEvent> THEFACE_HIT_3 = register("theface_hit3");
    public static final RegistryObject<SoundEvent> THEFACE_SLASHING_PLAYER = register("theface_slashing_player");
    public static final RegistryObject<SoundEvent> EASTER_EGG_1 = register("easteregg1");
    public static final RegistryObject<SoundEvent> EASTER_EGG_6 = register("easteregg6");
    public static final RegistryObject<SoundEvent> ABNORMAL_PIG_CHASE_1 = register("abnormal_pig_chase1");
    public static final RegistryObject<SoundEvent> ABNORMAL_PIG_SPOTTED_1 = register("abnormal_pig_spotted1");
    public static final RegistryObject<SoundEvent> CAMPFIRE_EVENT_1 = register("campfire_event1");
    public static final RegistryObject<SoundEvent> CAMERA_SHUTTER = register("camera_shutter");
    public static final RegistryObject<SoundEvent> CAMERA_ZOOM_VHS = register("camera_zoom_vhs");
    public static final RegistryObject<SoundEvent> I_VE_BEEN_WATCHING_YOU = register("i_ve_been_watching_you");
    public static final RegistryObject<SoundEvent> YOUR_NOT_ALONE = register("your_not_alone");
    public static final RegistryObject<SoundEvent> DECLINE = register("decline");
    public static final RegistryObject<SoundEvent> MAIN_MENU_MUSIC = register("main_menu_music");
    public static final RegistryObject<SoundEvent> TWISTED_MALFORMED_PIG_CHASE_1 = register("twisted_malformed_pig_chase1");
    public static final RegistryObject<SoundEvent> DEAD_BLOCK_BREAK = register("dead_block_break");
    public static final RegistryObject<SoundEvent> MALFORMED_PIG_REVERSE_1 = register("malformed_pig_reverse_1");
    public static final RegistryObject<SoundEvent> MALFORMED_PIG_REVERSE_2 = register("malformed_pig_reverse_2");
    public static final RegistryObject<SoundEvent> MALFORMED_PIG_REVERSE_3 = register("malformed_pig_reverse_3");
    public static final RegistryObject<SoundEvent> ENDING = register("ending");

    private static final List<RegistryObject<SoundEvent>> CAVES = List.of(CAVENOISE_1, CAVENOISE_2, CAVENOISE_3, CAVENOISE_4);
    private static final List<RegistryObject<SoundEvent>> CHASE = List.of(CHASE_1, CHASE_2, CHASE_3, CHASE_4);
    private static final List<RegistryObject<SoundEvent>> STEPS = List.of(CHASE_STEP_1, CHASE_STEP_2, CHASE_STEP_3, CHASE_STEP_4);
    private static final List<RegistryObject<SoundEvent>> HURTS = List.of(DWELLER_HURT_1, DWELLER_HURT_2, DWELLER_HURT_3, DWELLER_HURT_4);
    private static final List<RegistryObject<SoundEvent>> FLEES = List.of(FLEE_1, FLEE_2);
    private static final List<RegistryObject<SoundEvent>> MALFORMED_REVERSE = List.of(MALFORMED_PIG_REVERSE_1, MALFORMED_PIG_REVERSE_2, MALFORMED_PIG_REVERSE_3);

    private ModSounds() {
    }

    public static SoundEvent randomCave(RandomSource random) {
        return pick(CAVES, random);
    }

    public static SoundEvent randomChase(RandomSource random) {
        return pick(CHASE, random);
    }

    public static SoundEvent randomStep(RandomSource random) {
        return pick(STEPS, random);
    }

    public static SoundEvent randomHurt(RandomSource random) {
        return pick(HURTS, random);
    }

    public static SoundEvent randomFlee(RandomSource random) {
        return pick(FLEES, random);
    }

    public static SoundEvent randomMalformedReverse(RandomSource random) {
        return pick(MALFORMED_REVERSE, random);
    }

    private static SoundEvent pick(List<RegistryObject<SoundEvent>> pool, RandomSource random) {
        return pool.get(random.m_188503_(pool.size())).get();
    }

    private static RegistryObject<SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(GhostPigMod.id(name)));
    }
}
