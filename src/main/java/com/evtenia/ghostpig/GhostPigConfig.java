/*
 * Declares every tunable of the mod as Forge config handles and builds them into two specs in one
 * static initializer. Builder b fills COMMON_SPEC with gameplay values grouped into named sections
 * by push/pop. Builder c fills CLIENT_SPEC with flat keys for visuals, sound and the title screen.
 * Handles only hold a usable value once Forge has loaded their spec, so the two title-screen
 * settings are reached through wrappers that tolerate an unloaded spec: reads fall back to false,
 * and writes are dropped or saved straight to the client file.
 */
package com.evtenia.ghostpig;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec.BooleanValue;
import net.minecraftforge.common.ForgeConfigSpec.DoubleValue;
import net.minecraftforge.common.ForgeConfigSpec.IntValue;

/**
 * A holder of static handles only; the private constructor keeps it from being instantiated. All
 * state lives in the static finals below, each assigned exactly once in the static block.
 */
public final class GhostPigConfig {
    private GhostPigConfig(){}

    /**
     * Built from builder b after every section is popped, so its keys carry section paths such as
     * rules.nightOnly or sounds.daySoundMinTicks.
     */
    public static final ForgeConfigSpec COMMON_SPEC;
    /**
     * Built from builder c with no push, so its keys sit at the top level of their own file.
     * write() saves this spec after every change.
     */
    public static final ForgeConfigSpec CLIENT_SPEC;

    /**
     * Toggles from the rules section, each defaulting to true.
     */
    public static final BooleanValue NIGHT_ONLY;
    public static final BooleanValue DAY_SOUNDS;
    public static final BooleanValue GORE;
    public static final BooleanValue LEAVE_PIG;

    /**
     * Tick ranges for sound timing. Each min and max pair has its own bounds (200..72000 and
     * 400..72000), and nothing in this class checks one against the other.
     */
    public static final IntValue DAY_SOUND_MIN;
    public static final IntValue DAY_SOUND_MAX;
    public static final IntValue NIGHT_SOUND_MIN;
    public static final IntValue NIGHT_SOUND_MAX;
    /**
     * The events section, in ticks. At 20 ticks a second, the default first delay of 600 is 30
     * seconds and the cooldown of 1200 is one minute.
     */
    public static final IntValue FIRST_EVENT_DELAY;
    public static final IntValue EVENT_COOLDOWN;
    public static final IntValue STALK_INTERVAL;
    public static final IntValue DISGUISE_INTERVAL;
    public static final IntValue WINDOW_INTERVAL;
    public static final IntValue CEILING_INTERVAL;
    public static final IntValue FEED_INTERVAL;
    public static final IntValue RITUAL_INTERVAL;
    public static final IntValue HUNT_COOLDOWN;

    /**
     * Min and max pairs for the distances section. Each bound is checked only against its own
     * range, so stalkMin may be set as high as 128 while stalkMax stays at 44.
     */
    public static final IntValue STALK_MIN_DISTANCE;
    public static final IntValue STALK_MAX_DISTANCE;
    public static final IntValue HUNT_MIN_DISTANCE;
    public static final IntValue HUNT_MAX_DISTANCE;
    public static final IntValue RITUAL_MIN_DISTANCE;
    public static final IntValue RITUAL_MAX_DISTANCE;

    /**
     * Lifetimes and timers from the despawn section, plus the senses, grab and rule toggles. They
     * are declared here in a different order than they are defined below.
     */
    public static final IntValue WATCH_LIFETIME;
    public static final IntValue CHASE_LIFETIME;
    public static final IntValue SEEN_DESPAWN_TICKS;
    public static final IntValue STARE_LIMIT;
    public static final DoubleValue NOISE_THRESHOLD;
    public static final DoubleValue HEARING_BASE;
    public static final DoubleValue CHASE_SPEED;
    public static final BooleanValue GRAB;
    public static final BooleanValue PHANTOMS;
    public static final BooleanValue POLTERGEIST;
    public static final BooleanValue DAY_EVENTS;
    public static final BooleanValue SIGNS;
    public static final DoubleValue GRAB_CHANCE;
    public static final IntValue CHEW_BITES;
    public static final DoubleValue CHEW_DAMAGE;
    public static final IntValue ESCAPE_HITS;
    public static final IntValue BLEEDING_TICKS;
    public static final IntValue HIDE_TICKS;
    public static final IntValue SEARCH_TICKS;
    public static final IntValue PHANTOM_INTERVAL;
    public static final IntValue PHANTOM_LIFETIME;
    public static final IntValue KNOCK_INTERVAL;
    public static final IntValue OFFERING_INTERVAL;
    public static final IntValue TOTEM_INTERVAL;

    /**
     * Timings for the day section. Its knockInterval shares a key name with the events section and
     * stays distinct only through the section path.
     */
    public static final IntValue DAY_FIRST_DELAY;
    public static final IntValue DAY_EVENT_COOLDOWN;
    public static final IntValue DAY_REMAINS_INTERVAL;
    public static final IntValue DAY_TRACKS_INTERVAL;
    public static final IntValue DAY_STARE_INTERVAL;
    public static final IntValue DAY_KNOCK_INTERVAL;
    public static final IntValue DAY_MISSING_INTERVAL;
    public static final IntValue DAY_GLIMPSE_INTERVAL;
    public static final IntValue DAY_SIGN_INTERVAL;

    /**
     * The ghostpig, shapeshift, dreams, world, cultists, journal, tools, theHold, sewn, lookout
     * and randomEvents sections come first, and then from NIGHT_SHADER on come the client values
     * built with builder c.
     */
    public static final BooleanValue ROAR;
    public static final BooleanValue CRAWLING;
    public static final DoubleValue CRAWL_CHANCE;
    public static final BooleanValue PHASES;
    public static final IntValue PHASE_FOLLOW;
    public static final IntValue PHASE_HUNT;
    public static final IntValue PHASE_RAGE;
    public static final DoubleValue DRIVE_OFF;
    public static final BooleanValue GROUND_SLAM;
    public static final DoubleValue SLAM_DAMAGE;
    public static final BooleanValue WINDOW_BREAKING;
    public static final BooleanValue SHAPESHIFTING;
    public static final IntValue SHAPESHIFT_INTERVAL;
    public static final DoubleValue SHAPESHIFT_RADIUS;
    public static final BooleanValue LEG_GRAB;
    public static final IntValue LEG_HOLD_TICKS;
    public static final IntValue LEG_ESCAPE_HITS;
    public static final DoubleValue LEG_BITE_DAMAGE;
    public static final BooleanValue HALLUCINATIONS;
    public static final IntValue HALLUCINATION_GAP;
    public static final IntValue HALLUCINATION_LIMIT;
    public static final BooleanValue DREAMS;
    public static final DoubleValue DREAM_CHANCE;
    public static final IntValue DREAM_TICKS;
    public static final BooleanValue ANIMAL_CAMERA_REACTIONS;
    public static final BooleanValue RITUAL_STALKING;
    public static final IntValue RITUAL_STALK_DISTANCE;
    public static final IntValue RITUAL_STALK_SHOWINGS;
    public static final BooleanValue RANDOM_EVENTS;
    public static final BooleanValue NIGHT_JOURNAL;
    public static final BooleanValue KEEP_TOOLS;
    public static final BooleanValue NOTES;
    public static final IntValue RANDOM_EVENT_INTERVAL;
    public static final BooleanValue THE_HOLD;
    public static final IntValue THE_HOLD_NIGHT;
    public static final BooleanValue SEWN;
    public static final IntValue SEWN_INTERVAL;
    public static final BooleanValue LOOKOUT_EVENTS;
    public static final IntValue LOOKOUT_INTERVAL;
    public static final BooleanValue RADIO;
    public static final BooleanValue NIGHT_SHADER;
    public static final BooleanValue CAMERA_MOTION;
    public static final DoubleValue CAMERA_MOTION_STRENGTH;
    public static final BooleanValue NIGHT_AMBIENCE;
    public static final BooleanValue FLASH_LIGHTING;
    public static final BooleanValue NOISE_METER;
    public static final DoubleValue SHADER_STRENGTH;
    public static final BooleanValue WAKE_UP_EFFECT;
    public static final BooleanValue ANIMAL_ANIMATIONS;

    /**
     * Client-side title screen toggles. Callers go through the wrappers below instead of calling
     * get() or set() directly.
     */
    public static final BooleanValue CUSTOM_MENU;
    public static final BooleanValue MENU_MUSIC;

    /**
     * Before the client spec is loaded this returns false, even though the configured default is
     * true. Once loaded with an untouched file, it returns true.
     */
    public static boolean customMenu() { return read(CUSTOM_MENU, false); }
    public static boolean menuMusic() { return read(MENU_MUSIC, false); }
    /**
     * A successful change is saved to disk at once, so it outlives the session without another
     * save call.
     */
    public static void setCustomMenu(boolean on) { write(CUSTOM_MENU, on); }
    public static void setMenuMusic(boolean on) { write(MENU_MUSIC, on); }

    /**
     * ConfigValue.get() throws IllegalStateException while its spec is not loaded. Catching that
     * lets menu code run early, for example while the title screen is built, and receive the
     * caller's fallback instead.
     */
    private static boolean read(BooleanValue v, boolean fallback) {
        try {
            return v.get();
        } catch (IllegalStateException notLoaded) {
            return fallback;
        }
    }

    /**
     * set() comes first in the same try, so if it throws, save() is skipped and the change is lost
     * without notice. This always saves CLIENT_SPEC, which matches because both values passed in
     * belong to that spec.
     */
    private static void write(BooleanValue v, boolean on) {
        try {
            v.set(on);
            CLIENT_SPEC.save();
        } catch (IllegalStateException notLoaded) {
        }
    }

    static {
        // Every push must be matched by a pop before build(). Each define or defineInRange call
        // takes the comment() set just before it, which becomes the comment above that key in the
        // file.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("rules");
        // The comment gives the night window as ticks 13000 to 23000 of the day. This class only
        // stores the flag.
        NIGHT_ONLY = b.comment("Ghostpig only exists between ticks 13000 and 23000").define("nightOnly", true);
        DAY_SOUNDS = b.comment("Distant noises while the sun is up").define("daySounds", true);
        // Defined without comment(), so the file shows no description for this key.
        GORE = b.define("gore", true);
        LEAVE_PIG = b.comment("At sunrise it folds back into an ordinary pig instead of fading out").define("leavePig", true);
        GRAB = b.comment("It can grab you, hold you up to its face and chew").define("grab", true);
        PHANTOMS = b.comment("Some nights it comes as a ghost: almost invisible, clear only through the camera").define("phantoms", true);
        POLTERGEIST = b.comment("The ghost opens doors and puts out candles and campfires").define("poltergeist", true);
        DAY_EVENTS = b.comment("Things happen in daylight too, nothing that can kill you").define("dayEvents", true);
        SIGNS = b.comment("Daytime event that leaves a sign with a message near your bed").define("signs", true);
        b.pop();

        b.push("sounds");
        // The arguments are key, default, min and max. Here the default of 1800 sits between 200
        // and 72000, and the max key's default of 4200 sits between 400 and 72000.
        DAY_SOUND_MIN = b.defineInRange("daySoundMinTicks", 1800, 200, 72000);
        DAY_SOUND_MAX = b.defineInRange("daySoundMaxTicks", 4200, 400, 72000);
        NIGHT_SOUND_MIN = b.defineInRange("nightSoundMinTicks", 900, 200, 72000);
        NIGHT_SOUND_MAX = b.defineInRange("nightSoundMaxTicks", 2400, 400, 72000);
        b.pop();

        b.push("events");
        FIRST_EVENT_DELAY = b.comment("Ticks into the night before anything happens").defineInRange("firstEventDelay", 600, 0, 10000);
        EVENT_COOLDOWN = b.comment("Quiet ticks after any event ends").defineInRange("eventCooldown", 1200, 0, 24000);
        // The default of 3600 ticks is three minutes. Every interval in this section shares the
        // floor of 400 ticks (20 seconds).
        STALK_INTERVAL = b.defineInRange("stalkInterval", 3600, 400, 240000);
        DISGUISE_INTERVAL = b.defineInRange("disguiseInterval", 9000, 400, 240000);
        WINDOW_INTERVAL = b.defineInRange("windowInterval", 7000, 400, 240000);
        CEILING_INTERVAL = b.defineInRange("ceilingInterval", 9000, 400, 240000);
        FEED_INTERVAL = b.defineInRange("feedInterval", 12000, 400, 240000);
        // The default of 48000 is two days, at the 24000 ticks per day stated in the sewn section,
        // and its upper bound of 480000 is twice that of most intervals.
        RITUAL_INTERVAL = b.defineInRange("ritualInterval", 48000, 400, 480000);
        // The floor of 100 here is lower than the 400 used by the other intervals in this section.
        HUNT_COOLDOWN = b.comment("Ticks before noise can call it again").defineInRange("huntCooldown", 2400, 100, 240000);
        PHANTOM_INTERVAL = b.defineInRange("phantomInterval", 8000, 400, 240000);
        KNOCK_INTERVAL = b.comment("Knocking at your door at night, only while you are indoors").defineInRange("knockInterval", 7000, 400, 240000);
        OFFERING_INTERVAL = b.comment("A skull and candles left at your door").defineInRange("offeringInterval", 20000, 400, 480000);
        TOTEM_INTERVAL = b.comment("A deer skull on a stake left a few steps behind you while you are not looking").defineInRange("totemInterval", 9000, 400, 480000);
        b.pop();

        b.push("distances");
        // Each minimum's range overlaps its maximum's range (8..128 against 12..160), so both keys
        // accept values that put the minimum above the maximum.
        STALK_MIN_DISTANCE = b.defineInRange("stalkMin", 28, 8, 128);
        STALK_MAX_DISTANCE = b.defineInRange("stalkMax", 44, 12, 160);
        HUNT_MIN_DISTANCE = b.defineInRange("huntMin", 40, 8, 128);
        HUNT_MAX_DISTANCE = b.defineInRange("huntMax", 64, 12, 160);
        RITUAL_MIN_DISTANCE = b.defineInRange("ritualMin", 40, 16, 128);
        RITUAL_MAX_DISTANCE = b.defineInRange("ritualMax", 56, 20, 160);
        b.pop();

        b.push("despawn");
        WATCH_LIFETIME = b.comment("Ticks a watcher stays if nobody notices it").defineInRange("watchLifetime", 700, 100, 12000);
        CHASE_LIFETIME = b.defineInRange("chaseLifetime", 520, 100, 6000);
        // The default of 18 ticks is just under one second, and the floor of 2 keeps it above
        // zero.
        SEEN_DESPAWN_TICKS = b.comment("Ticks of being looked at before it is gone").defineInRange("seenDespawnTicks", 18, 2, 400);
        // The default of 100 ticks is five seconds of close eye contact.
        STARE_LIMIT = b.comment("Ticks of close eye contact before it charges").defineInRange("stareLimit", 100, 20, 1200);
        PHANTOM_LIFETIME = b.defineInRange("phantomLifetime", 900, 100, 12000);
        HIDE_TICKS = b.comment("Ticks crouched out of its sight before it loses you").defineInRange("hideTicks", 60, 10, 1200);
        SEARCH_TICKS = b.comment("Ticks it sniffs around for you before giving up").defineInRange("searchTicks", 260, 40, 2400);
        b.pop();

        b.push("grab");
        // A probability between 0.0 and 1.0. At 0.4, a close attack is a grab about two times in
        // five.
        GRAB_CHANCE = b.comment("Chance that a close attack is a grab instead of a ram").defineInRange("grabChance", 0.4, 0.0, 1.0);
        CHEW_BITES = b.comment("Bites before it throws you away").defineInRange("chewBites", 3, 1, 20);
        // A double so that damage can be set in half-hearts or finer. The chew count of 3 and
        // damage of 4.0 together add up to 12.0 over a full chew.
        CHEW_DAMAGE = b.defineInRange("chewDamage", 4.0, 0.0, 100.0);
        ESCAPE_HITS = b.comment("Hits on it while held that make it let go").defineInRange("hitsToEscape", 2, 1, 50);
        // A floor of 0 is allowed here, unlike most timers in this class.
        BLEEDING_TICKS = b.comment("How long a bite keeps you bleeding").defineInRange("bleedingTicks", 200, 0, 2400);
        b.pop();

        b.push("day");
        DAY_FIRST_DELAY = b.comment("Ticks into the day before anything happens").defineInRange("firstDelay", 1200, 0, 12000);
        DAY_EVENT_COOLDOWN = b.comment("Quiet ticks after a day event").defineInRange("cooldown", 1500, 0, 24000);
        DAY_REMAINS_INTERVAL = b.comment("Remains of an animal turn up").defineInRange("remainsInterval", 7000, 400, 240000);
        DAY_TRACKS_INTERVAL = b.comment("A blood trail dragged toward you").defineInRange("tracksInterval", 9000, 400, 240000);
        DAY_STARE_INTERVAL = b.comment("Every pig around stops and stares at you").defineInRange("stareInterval", 5000, 400, 240000);
        DAY_KNOCK_INTERVAL = b.comment("Knocking at your door, only while you are indoors").defineInRange("knockInterval", 8000, 400, 240000);
        DAY_MISSING_INTERVAL = b.comment("One of your pigs is gone").defineInRange("missingInterval", 11000, 400, 240000);
        DAY_GLIMPSE_INTERVAL = b.comment("In the rain, something stands far off; only the camera shows it").defineInRange("glimpseInterval", 6000, 400, 240000);
        // Defined without comment(). Whether this event is on is set by the signs toggle in the
        // rules section.
        DAY_SIGN_INTERVAL = b.defineInRange("signInterval", 30000, 400, 480000);
        b.pop();

        b.push("senses");
        // A double between 1.0 and 100.0, with a default of 35.0. This class gives it no unit.
        NOISE_THRESHOLD = b.defineInRange("noiseThreshold", 35.0, 1.0, 100.0);
        HEARING_BASE = b.defineInRange("hearingBase", 24.0, 4.0, 128.0);
        // A speed of 0.30 blocks per tick is 6 blocks a second, just above the sprint figure of
        // 0.28 given in the comment.
        CHASE_SPEED = b.comment("Blocks per tick while hunting, before the night's phase is applied (a sprinting player is about 0.28)").defineInRange("huntSpeed", 0.30, 0.1, 1.5);
        b.pop();

        b.push("ghostpig");
        ROAR = b.comment("It roars once, twenty seconds after it comes").define("roar", true);
        GROUND_SLAM = b.comment("Now and then it slams both fists into the ground and throws everything near").define("groundSlam", true);
        SLAM_DAMAGE = b.defineInRange("slamDamage", 10.0, 0.0, 100.0);
        WINDOW_BREAKING = b.comment("It sees through glass and breaks through windows to reach you").define("windowBreaking", true);
        CRAWLING = b.comment("It drops onto its belly and drags itself after you, and crawls wherever it can't stand").define("crawling", true);
        CRAWL_CHANCE = b.comment("Chance it stalks you crawling instead of standing").defineInRange("crawlChance", 0.35, 0.0, 1.0);
        PHASES = b.comment("It gets worse night by night: first it only watches, then it follows, then it hunts, then it does not stop").define("phases", true);
        // The phase nights default to 2, 3 and 5. Each is bounded only to 1..1000, so the order
        // follow, hunt, rage is not enforced here.
        PHASE_FOLLOW = b.comment("Night it starts following you and can grab").defineInRange("followNight", 2, 1, 1000);
        PHASE_HUNT = b.comment("Night it starts hunting you down").defineInRange("huntNight", 3, 1, 1000);
        PHASE_RAGE = b.comment("Night it stops holding back").defineInRange("rageNight", 5, 1, 1000);
        // Bounded to 1.0..10000.0, so at least one point of damage is always needed.
        DRIVE_OFF = b.comment("Damage it takes in one visit before it gives up and goes").defineInRange("driveOffDamage", 45.0, 1.0, 10000.0);
        b.pop();

        b.push("shapeshift");
        SHAPESHIFTING = b.comment("Animals near players are taken over and start acting wrong").define("shapeshifting", true);
        // The key name interval is reused in the sewn, lookout and randomEvents sections. The
        // pushed section names keep the full paths apart.
        SHAPESHIFT_INTERVAL = b.comment("Ticks between shapeshifts (12000 = 600 seconds)").defineInRange("interval", 12000, 200, 1000000);
        SHAPESHIFT_RADIUS = b.comment("How close to a random player the animal must be").defineInRange("radius", 30.0, 4.0, 128.0);
        LEG_GRAB = b.comment("The shapeshifter grabs your leg and bites").define("legGrab", true);
        LEG_HOLD_TICKS = b.defineInRange("legHoldTicks", 80, 20, 400);
        LEG_ESCAPE_HITS = b.comment("Hits it takes to make it let go").defineInRange("legEscapeHits", 2, 1, 20);
        LEG_BITE_DAMAGE = b.defineInRange("legBiteDamage", 2.0, 0.0, 40.0);
        HALLUCINATIONS = b.comment("Near it you see dark figures of people standing and watching").define("hallucinations", true);
        HALLUCINATION_GAP = b.comment("Ticks between visions (400 = 20 seconds)").defineInRange("hallucinationGap", 400, 20, 24000);
        // A floor of 0 allows a limit of zero visions.
        HALLUCINATION_LIMIT = b.comment("Visions per player per shapeshifter").defineInRange("hallucinationLimit", 2, 0, 50);
        b.pop();

        b.push("dreams");
        DREAMS = b.comment("Sleeping can take you to The Void").define("dreams", true);
        DREAM_CHANCE = b.defineInRange("chance", 0.5, 0.0, 1.0);
        // The default of 1200 is one minute. The 200..12000 range spans ten seconds to ten
        // minutes.
        DREAM_TICKS = b.comment("How long a dream lasts (1200 = one minute)").defineInRange("ticks", 1200, 200, 12000);
        b.pop();

        b.push("world");
        ANIMAL_CAMERA_REACTIONS = b.comment("Animals look at a raised camera and bolt from the flash").define("animalCameraReactions", true);
        b.pop();

        b.push("cultists");
        RITUAL_STALKING = b.comment("Whoever saw the ritual is followed home: a cultist shows up far off, then is gone, then is back").define("ritualStalking", true);
        RITUAL_STALK_DISTANCE = b.comment("How far off it stands, in blocks").defineInRange("stalkDistance", 20, 8, 64);
        RITUAL_STALK_SHOWINGS = b.comment("How many times it shows up before it leaves you alone").defineInRange("stalkShowings", 8, 1, 60);
        b.pop();

        b.push("journal");
        NIGHT_JOURNAL = b.comment("Every evening a page from your diary: the night's number, what you saw the night before, the time").define("nightJournal", true);
        b.pop();

        b.push("tools");
        KEEP_TOOLS = b.comment("Everyone carries the camera and the binoculars; they can't be thrown away and come back after death").define("keepTools", true);
        NOTES = b.comment("Old notes turn up in chests, on cultists and among remains").define("notes", true);
        b.pop();

        b.push("theHold");
        // The generic key enabled is made unique by the theHold path, just as the sewn section's
        // enabled is.
        THE_HOLD = b.comment("Once per world: a hurt pig stares at you, everything holds still, and He comes for it").define("enabled", true);
        THE_HOLD_NIGHT = b.comment("First night it can happen on").defineInRange("fromNight", 2, 1, 1000);
        b.pop();

        b.push("sewn");
        SEWN = b.comment("A man sewn into a dead pig stands among the pigs").define("enabled", true);
        SEWN_INTERVAL = b.comment("Ticks between tries (24000 = one day)").defineInRange("interval", 24000, 600, 1000000);
        b.pop();

        b.push("lookout");
        LOOKOUT_EVENTS = b.comment("Quiet things: steps on the stairs, a knock, a voice calling, a light in the trees, things moved while you slept").define("events", true);
        // The 600 tick floor is 30 seconds, and the cap of 240000 is ten in-game days.
        LOOKOUT_INTERVAL = b.comment("Ticks between them (9000 = 7.5 minutes)").defineInRange("interval", 9000, 600, 240000);
        RADIO = b.comment("The lookout radio plays the check-ins").define("radio", true);
        b.pop();

        b.push("randomEvents");
        RANDOM_EVENTS = b.comment("Every so often one of the mod's events happens to a random player online").define("randomEvents", true);
        // The default of 6000 ticks is five minutes, as the comment states.
        RANDOM_EVENT_INTERVAL = b.comment("Ticks between them (6000 = five minutes)").defineInRange("interval", 6000, 600, 240000);
        b.pop();

        // Every push above has its pop by this point. Building freezes the common layout, and its
        // handles stay unreadable until Forge loads the spec.
        COMMON_SPEC = b.build();

        // A separate builder, so these keys go into the client spec and never into the common one.
        ForgeConfigSpec.Builder c = new ForgeConfigSpec.Builder();
        NIGHT_SHADER = c.define("nightShader", true);
        // Bounded to 0.0..1.0, while camera motion strength below allows up to 2.0.
        SHADER_STRENGTH = c.defineInRange("shaderStrength", 1.0, 0.0, 1.0);
        FLASH_LIGHTING = c.comment("Light Ghostpig like a camera flash when it is close").define("flashLighting", true);
        NOISE_METER = c.define("noiseMeter", true);
        CAMERA_MOTION = c.comment("Lean, sway, landing dips and field of view changes as you move").define("cameraMotion", true);
        CAMERA_MOTION_STRENGTH = c.defineInRange("cameraMotionStrength", 1.0, 0.0, 2.0);
        NIGHT_AMBIENCE = c.comment("Crickets, wind and distant things at night; the crickets stop when something is near").define("nightAmbience", true);
        WAKE_UP_EFFECT = c.comment("Waking up is the eyes slowly opening").define("wakeUpEffect", true);
        ANIMAL_ANIMATIONS = c.comment("Pigs, cows, sheep and chickens breathe, look around and shake when something is wrong").define("animalAnimations", true);
        // The file default is true, while customMenu() returns false until the spec has loaded.
        CUSTOM_MENU = c.comment("The Ghostpig title screen; off gives the normal one back").define("customMainMenu", true);
        MENU_MUSIC = c.comment("Its own music on the Ghostpig title screen").define("menuMusic", true);
        // Assigned last. write() uses this field, so the title-screen setters depend on this
        // static block having finished.
        CLIENT_SPEC = c.build();
    }
}
