/*
 * Registers every sound event of the mod under "ghostpig", one RegistryObject per sound, and
 * groups a few numbered sets into private pools. Each random* method draws one entry from its
 * pool, so callers wanting variety ask for a random member instead of naming a field. Static
 * initialisers run in textual order, so SOUND_EVENTS must be set before register is first called,
 * and the pools must come after the fields they hold. Pools resolve their RegistryObjects only
 * when a sound is picked, so the random* methods need the sound registry to be filled first.
 */
package com.evtenia.ghostpig.common.registry;

import com.evtenia.ghostpig.GhostPigMod;

import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    /**
     * Declared first because each field below calls register, which uses this register; moved
     * lower, it would still be null when the first field is initialised.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "ghostpig");

    /**
     * CAVENOISE_1 to CAVENOISE_4 make up the CAVES pool, and each key is "cavenoise_" plus the
     * digit, e.g. ghostpig:cavenoise_3.
     */
    public static final RegistryObject<SoundEvent> CAVENOISE_1 = register("cavenoise_1");
    public static final RegistryObject<SoundEvent> CAVENOISE_2 = register("cavenoise_2");
    public static final RegistryObject<SoundEvent> CAVENOISE_3 = register("cavenoise_3");
    public static final RegistryObject<SoundEvent> CAVENOISE_4 = register("cavenoise_4");
    /**
     * CHASE_1 to CHASE_4 form the CHASE pool, and the four CHASE_STEP entries below form STEPS.
     * randomChase and randomStep draw from them separately, so a chase sound and a step sound are
     * not paired by number.
     */
    public static final RegistryObject<SoundEvent> CHASE_1 = register("chase_1");
    public static final RegistryObject<SoundEvent> CHASE_2 = register("chase_2");
    public static final RegistryObject<SoundEvent> CHASE_3 = register("chase_3");
    public static final RegistryObject<SoundEvent> CHASE_4 = register("chase_4");
    public static final RegistryObject<SoundEvent> CHASE_STEP_1 = register("chase_step_1");
    public static final RegistryObject<SoundEvent> CHASE_STEP_2 = register("chase_step_2");
    public static final RegistryObject<SoundEvent> CHASE_STEP_3 = register("chase_step_3");
    public static final RegistryObject<SoundEvent> CHASE_STEP_4 = register("chase_step_4");
    public static final RegistryObject<SoundEvent> DISAPPEAR = register("disappear");
    /**
     * DWELLER_DEATH stands alone, while the four hurt sounds below form the HURTS pool used by
     * randomHurt.
     */
    public static final RegistryObject<SoundEvent> DWELLER_DEATH = register("dweller_death");
    public static final RegistryObject<SoundEvent> DWELLER_HURT_1 = register("dweller_hurt_1");
    public static final RegistryObject<SoundEvent> DWELLER_HURT_2 = register("dweller_hurt_2");
    public static final RegistryObject<SoundEvent> DWELLER_HURT_3 = register("dweller_hurt_3");
    public static final RegistryObject<SoundEvent> DWELLER_HURT_4 = register("dweller_hurt_4");
    /**
     * FLEE_1 and FLEE_2 are the only members of FLEES, the smallest pool.
     */
    public static final RegistryObject<SoundEvent> FLEE_1 = register("flee_1");
    public static final RegistryObject<SoundEvent> FLEE_2 = register("flee_2");
    public static final RegistryObject<SoundEvent> JUMPSCARE_SOUND = register("jumpscare_sound");
    public static final RegistryObject<SoundEvent> SPOTTED = register("spotted");
    public static final RegistryObject<SoundEvent> STAND_UP = register("stand_up");
    public static final RegistryObject<SoundEvent> STARTING_MINECRAFT_MOD = register("starting_minecraft_mod");
    /**
     * The registry key is the string, not the field name: THEFACE_HIT_1 is stored as
     * "theface_hit1", with no underscore before the digit, and EASTER_EGG_1 as "easteregg1".
     * Anything that refers to these sounds by id must use the string form.
     */
    public static final RegistryObject<SoundEvent> THEFACE_HIT_1 = register("theface_hit1");
    public static final RegistryObject<SoundEvent> THEFACE_HIT_2 = register("theface_hit2");
    public static final RegistryObject<SoundEvent> THEFACE_HIT_3 = register("theface_hit3");
    public static final RegistryObject<SoundEvent> THEFACE_SLASHING_PLAYER = register("theface_slashing_player");
    public static final RegistryObject<SoundEvent> EASTER_EGG_1 = register("easteregg1");
    public static final RegistryObject<SoundEvent> EASTER_EGG_6 = register("easteregg6");
    /**
     * Same naming as above: these keys end in a bare digit, as in "abnormal_pig_spotted1", and are
     * single sounds outside any pool.
     */
    public static final RegistryObject<SoundEvent> ABNORMAL_PIG_CHASE_1 = register("abnormal_pig_chase1");
    public static final RegistryObject<SoundEvent> ABNORMAL_PIG_SPOTTED_1 = register("abnormal_pig_spotted1");
    public static final RegistryObject<SoundEvent> CAMPFIRE_EVENT_1 = register("campfire_event1");
    public static final RegistryObject<SoundEvent> CAMERA_SHUTTER = register("camera_shutter");
    public static final RegistryObject<SoundEvent> CAMERA_ZOOM_VHS = register("camera_zoom_vhs");
    public static final RegistryObject<SoundEvent> I_VE_BEEN_WATCHING_YOU = register("i_ve_been_watching_you");
    public static final RegistryObject<SoundEvent> YOUR_NOT_ALONE = register("your_not_alone");
    public static final RegistryObject<SoundEvent> DECLINE = register("decline");
    public static final RegistryObject<SoundEvent> MAIN_MENU_MUSIC = register("main_menu_music");
    /**
     * A single sound, not a pool member, even though its name carries a digit.
     */
    public static final RegistryObject<SoundEvent> TWISTED_MALFORMED_PIG_CHASE_1 = register("twisted_malformed_pig_chase1");
    public static final RegistryObject<SoundEvent> DEAD_BLOCK_BREAK = register("dead_block_break");
    /**
     * The three reverse sounds are the only members of MALFORMED_REVERSE. Unlike the hurt and
     * chase keys above them, they keep an underscore before the digit, as in
     * "malformed_pig_reverse_2".
     */
    public static final RegistryObject<SoundEvent> MALFORMED_PIG_REVERSE_1 = register("malformed_pig_reverse_1");
    public static final RegistryObject<SoundEvent> MALFORMED_PIG_REVERSE_2 = register("malformed_pig_reverse_2");
    public static final RegistryObject<SoundEvent> MALFORMED_PIG_REVERSE_3 = register("malformed_pig_reverse_3");
    public static final RegistryObject<SoundEvent> ENDING = register("ending");
    /**
     * From here to the end, every sound is registered singly and belongs to no pool, so code plays
     * it through its field.
     */
    public static final RegistryObject<SoundEvent> AMBIENT_DAY = register("ambient_day");
    public static final RegistryObject<SoundEvent> AMBIENT_NIGHT = register("ambient_night");
    public static final RegistryObject<SoundEvent> BLOOD_DRIP = register("blood_drip");
    public static final RegistryObject<SoundEvent> BODY_DROP = register("body_drop");
    public static final RegistryObject<SoundEvent> CALL_FAR = register("call_far");
    public static final RegistryObject<SoundEvent> CHANT = register("chant");
    public static final RegistryObject<SoundEvent> CORPSE_TEAR = register("corpse_tear");
    public static final RegistryObject<SoundEvent> CRICKETS = register("crickets");
    public static final RegistryObject<SoundEvent> CULTIST_CHASE = register("cultist_chase");
    public static final RegistryObject<SoundEvent> CULTIST_NOTICE = register("cultist_notice");
    public static final RegistryObject<SoundEvent> CULTIST_RISE = register("cultist_rise");
    public static final RegistryObject<SoundEvent> DEATH_THEME = register("death_theme");
    public static final RegistryObject<SoundEvent> DOOR_KNOCK = register("door_knock");
    public static final RegistryObject<SoundEvent> DOOR_RATTLE = register("door_rattle");
    public static final RegistryObject<SoundEvent> DREAM_GASP = register("dream_gasp");
    public static final RegistryObject<SoundEvent> GIB_SPLAT = register("gib_splat");
    public static final RegistryObject<SoundEvent> GROWL = register("growl");
    public static final RegistryObject<SoundEvent> HOLD_PRESSURE = register("hold_pressure");
    public static final RegistryObject<SoundEvent> NIGHT_AMBIENT = register("night_ambient");
    public static final RegistryObject<SoundEvent> NIGHT_DISTANT = register("night_distant");
    public static final RegistryObject<SoundEvent> NIGHT_STEPS = register("night_steps");
    public static final RegistryObject<SoundEvent> OINK = register("oink");
    public static final RegistryObject<SoundEvent> PIG_BREATH = register("pig_breath");
    public static final RegistryObject<SoundEvent> PIG_SCREAM = register("pig_scream");
    public static final RegistryObject<SoundEvent> PIG_WHIMPER = register("pig_whimper");
    /**
     * The four radio sounds are separate entries with no random helper, so any choice among them
     * is made by the caller.
     */
    public static final RegistryObject<SoundEvent> RADIO_OFF = register("radio_off");
    public static final RegistryObject<SoundEvent> RADIO_ON = register("radio_on");
    public static final RegistryObject<SoundEvent> RADIO_STATIC = register("radio_static");
    public static final RegistryObject<SoundEvent> RADIO_VOICE = register("radio_voice");
    public static final RegistryObject<SoundEvent> RAVEN = register("raven");
    public static final RegistryObject<SoundEvent> RITUAL_CHASE = register("ritual_chase");
    public static final RegistryObject<SoundEvent> RITUAL_SPOTTED = register("ritual_spotted");
    public static final RegistryObject<SoundEvent> ROPE_CREAK = register("rope_creak");
    public static final RegistryObject<SoundEvent> SEWN_BREATH = register("sewn_breath");
    public static final RegistryObject<SoundEvent> SEWN_CRAWL = register("sewn_crawl");
    public static final RegistryObject<SoundEvent> SEWN_DEATH = register("sewn_death");
    public static final RegistryObject<SoundEvent> SEWN_HURT = register("sewn_hurt");
    public static final RegistryObject<SoundEvent> SEWN_OINK = register("sewn_oink");
    public static final RegistryObject<SoundEvent> SEWN_SCREAM = register("sewn_scream");
    public static final RegistryObject<SoundEvent> SEWN_STEP = register("sewn_step");
    public static final RegistryObject<SoundEvent> SHAPESHIFT = register("shapeshift");
    public static final RegistryObject<SoundEvent> SHAPESHIFTER_BITE = register("shapeshifter_bite");
    public static final RegistryObject<SoundEvent> SHAPESHIFTER_BREATH = register("shapeshifter_breath");
    public static final RegistryObject<SoundEvent> SHAPESHIFTER_CRAWL = register("shapeshifter_crawl");
    public static final RegistryObject<SoundEvent> SHAPESHIFTER_DEATH = register("shapeshifter_death");
    public static final RegistryObject<SoundEvent> SHAPESHIFTER_EMERGE = register("shapeshifter_emerge");
    public static final RegistryObject<SoundEvent> SHAPESHIFTER_SCREECH = register("shapeshifter_screech");
    public static final RegistryObject<SoundEvent> SHAPESHIFTER_SQUEAL = register("shapeshifter_squeal");
    public static final RegistryObject<SoundEvent> SKULL_SAW = register("skull_saw");
    public static final RegistryObject<SoundEvent> SLASH = register("slash");
    public static final RegistryObject<SoundEvent> SQUISH = register("squish");
    public static final RegistryObject<SoundEvent> STAIRS_UP = register("stairs_up");
    public static final RegistryObject<SoundEvent> TEAR = register("tear");
    public static final RegistryObject<SoundEvent> VANISH = register("vanish");
    /**
     * The ten void sounds are likewise single entries with no pool.
     */
    public static final RegistryObject<SoundEvent> VOID_DRONE = register("void_drone");
    public static final RegistryObject<SoundEvent> VOID_EXPLOSION = register("void_explosion");
    public static final RegistryObject<SoundEvent> VOID_GLITCH = register("void_glitch");
    public static final RegistryObject<SoundEvent> VOID_HEARTBEAT = register("void_heartbeat");
    public static final RegistryObject<SoundEvent> VOID_IMPACT = register("void_impact");
    public static final RegistryObject<SoundEvent> VOID_SCREAM = register("void_scream");
    public static final RegistryObject<SoundEvent> VOID_STATIC = register("void_static");
    public static final RegistryObject<SoundEvent> VOID_SWELL = register("void_swell");
    public static final RegistryObject<SoundEvent> VOID_TINNITUS = register("void_tinnitus");
    public static final RegistryObject<SoundEvent> VOID_WHISPERS = register("void_whispers");
    public static final RegistryObject<SoundEvent> WHISPER = register("whisper");
    public static final RegistryObject<SoundEvent> ROAR = register("roar");
    public static final RegistryObject<SoundEvent> GROUND_SLAM = register("ground_slam");
    public static final RegistryObject<SoundEvent> GLASS_KNOCK = register("glass_knock");
    public static final RegistryObject<SoundEvent> GLASS_CRACK = register("glass_crack");
    public static final RegistryObject<SoundEvent> GLASS_SHATTER = register("glass_shatter");
    public static final RegistryObject<SoundEvent> CRAWL = register("crawl");
    public static final RegistryObject<SoundEvent> CRAWL_DROP = register("crawl_drop");
    public static final RegistryObject<SoundEvent> BITE = register("bite");

    /**
     * Six fixed pools built with List.of, which throws on a null element, so they sit after all
     * sound fields so that every entry is already assigned when each list is made. The lists are
     * immutable and never empty, with sizes 4, 4, 4, 4, 2 and 3.
     */
    private static final List<RegistryObject<SoundEvent>> CAVES = List.of(CAVENOISE_1, CAVENOISE_2, CAVENOISE_3, CAVENOISE_4);
    private static final List<RegistryObject<SoundEvent>> CHASE = List.of(CHASE_1, CHASE_2, CHASE_3, CHASE_4);
    private static final List<RegistryObject<SoundEvent>> STEPS = List.of(CHASE_STEP_1, CHASE_STEP_2, CHASE_STEP_3, CHASE_STEP_4);
    private static final List<RegistryObject<SoundEvent>> HURTS = List.of(DWELLER_HURT_1, DWELLER_HURT_2, DWELLER_HURT_3, DWELLER_HURT_4);
    private static final List<RegistryObject<SoundEvent>> FLEES = List.of(FLEE_1, FLEE_2);
    private static final List<RegistryObject<SoundEvent>> MALFORMED_REVERSE = List.of(MALFORMED_PIG_REVERSE_1, MALFORMED_PIG_REVERSE_2, MALFORMED_PIG_REVERSE_3);

    private ModSounds() {
    }

    /**
     * Picks one of the four cave noises. Like every random* method, it resolves the RegistryObject
     * at call time, so calling it before sound registration makes get() throw.
     */
    public static SoundEvent randomCave(RandomSource random) {
        return pick(CAVES, random);
    }

    /**
     * Draws only from CHASE_1 to CHASE_4; the matching step sounds come from randomStep instead.
     */
    public static SoundEvent randomChase(RandomSource random) {
        return pick(CHASE, random);
    }

    /**
     * Draws from the four CHASE_STEP entries, with a fresh draw on every call.
     */
    public static SoundEvent randomStep(RandomSource random) {
        return pick(STEPS, random);
    }

    /**
     * Draws one of the four dweller hurt sounds and never DWELLER_DEATH.
     */
    public static SoundEvent randomHurt(RandomSource random) {
        return pick(HURTS, random);
    }

    /**
     * With only two entries, the pick is between FLEE_1 and FLEE_2.
     */
    public static SoundEvent randomFlee(RandomSource random) {
        return pick(FLEES, random);
    }

    /**
     * Draws from the three reverse sounds of the malformed pig.
     */
    public static SoundEvent randomMalformedReverse(RandomSource random) {
        return pick(MALFORMED_REVERSE, random);
    }

    /**
     * The value drawn from random, with the pool size as its argument, is used directly as a list
     * index, so it must lie between 0 and size minus 1. For FLEES that means index 0 or 1, giving
     * FLEE_1 or FLEE_2. Each call draws again, so two calls in a row may return the same sound.
     */
    private static SoundEvent pick(List<RegistryObject<SoundEvent>> pool, RandomSource random) {
        return pool.get(random.m_188503_(pool.size())).get();
    }

    /**
     * The supplier builds the event from GhostPigMod.id(name), so the event's id and its registry
     * key come from the same string, and renaming one renames both.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(GhostPigMod.id(name)));
    }
}
