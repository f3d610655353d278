/*
 * Tracks, per player, which journal topics they met since their last entry, as bits of an int in
 * their persisted data. The bits are filled by note, noteEvent and onHurt. Every 20 ticks the
 * server tick handler checks each player at most once per in-game day. The window runs from a
 * per-player, per-day hour up to 22000 ticks into the day, and calm must hold. When it opens, the
 * handler bumps the night count, sends the topic bits in a ClientboundJournalPacket and clears
 * them. A reading window is then kept in the in-memory READING map, and attacks on the player are
 * cancelled until it ends, doneReading is called or they log out.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.ShapeshifterEntity;
import com.evtenia.ghostpig.common.network.ClientboundJournalPacket;
import com.evtenia.ghostpig.common.network.ModNetworking;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The night journal. Once a day, at a per-player hour of the night, a calm player is sent the
 * journal with the topics they came across since the last entry. While reading, they cannot
 * be attacked.
 */
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NightJournal {

    /**
     * Topic numbers double as bit positions in the journal's Seen int and as indexes into TOPICS,
     * so the two must stay in step; values stay below 32 to fit the int.
     */
    public static final int GHOSTPIG     = 0;
    public static final int CHASED       = 1;
    public static final int GRABBED      = 2;
    public static final int HID          = 3;
    public static final int COLD         = 4;
    public static final int PHOTO        = 5;
    public static final int RITUAL       = 6;
    public static final int RITUAL_BROKEN = 7;
    public static final int WATCHERS     = 8;
    public static final int SHAPESHIFTER = 9;
    public static final int LEG          = 10;
    public static final int VISIONS      = 11;
    public static final int VOID         = 12;
    public static final int WINDOW       = 13;
    public static final int SKULL        = 14;
    public static final int KNOCK        = 15;
    public static final int OFFERING     = 16;
    public static final int HURT         = 17;
    public static final int HOLD         = 18;
    public static final int SEWN         = 19;

    /** Topic names, indexed by topic. */
    public static final String[] TOPICS = {
        "ghostpig", "chased", "grabbed", "hid", "cold", "photo", "ritual", "ritual_broken",
        "watchers", "shapeshifter", "leg", "visions", "void", "window", "skull", "knock",
        "offering", "hurt", "hold", "sewn"
    };

    private static final String KEY = "GhostpigJournal";

    /** Reader -> the game-time tick their reading ends. Server-side truth. */
    private static final Map<UUID, Long> READING = new HashMap<>();

    private NightJournal() {}

    /**
     * Returns the journal tag inside the player's persisted tag; each fetched tag is stored back
     * under its key so that changes made to the returned tag stay in the player's persistent data.
     */
    private static CompoundTag journal(Player player) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        CompoundTag journal = persisted.m_128469_(KEY);
        persisted.m_128365_(KEY, journal);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        return journal;
    }

    /** Records that the player came across a topic since the last entry. */
    public static void note(Player player, int topic) {
        if (player.m_9236_().f_46443_) return;
        CompoundTag journal = journal(player);
        // ORs the topic's bit into Seen, so noting a topic twice changes nothing; e.g. HID (3)
        // then PHOTO (5) give binary 101000, or 40.
        journal.m_128405_("Seen", journal.m_128451_("Seen") | (1 << topic));
    }

    /** Maps an event name to its topic; unknown names are ignored. */
    public static void noteEvent(Player player, String page) {
        // Several names share a topic (leg_grab and kicked_loose both give LEG), while WATCHERS,
        // SKULL, KNOCK and OFFERING have no name here and can only arrive through note.
        int topic;
        switch (page) {
            case "seen"            -> topic = GHOSTPIG;
            case "survivor"        -> topic = CHASED;
            case "escape"          -> topic = GRABBED;
            case "hidden"          -> topic = HID;
            case "cold_spot"       -> topic = COLD;
            case "evidence"        -> topic = PHOTO;
            case "ritual_witness"  -> topic = RITUAL;
            case "ritual_broken"   -> topic = RITUAL_BROKEN;
            case "inside_out"      -> topic = SHAPESHIFTER;
            case "the_others"      -> topic = VISIONS;
            case "leg_grab", "kicked_loose" -> topic = LEG;
            case "the_void", "regular"      -> topic = VOID;
            case "through_the_glass"        -> topic = WINDOW;
            case "the_hold"        -> topic = HOLD;
            case "the_sewn"        -> topic = SEWN;
            default -> { return; }
        }
        note(player, topic);
    }

    public static boolean isReading(Player player) {
        Long until = READING.get(player.m_20148_());
        // True only while an entry exists and the level's time is still below its end tick; an
        // expired entry stays in the map but reads as false until replaced or removed.
        return until != null && player.m_9236_().m_46467_() < until;
    }

    public static void doneReading(ServerPlayer player) {
        // Ends reading before the window runs out; onAttack stops cancelling from the next attack
        // on.
        READING.remove(player.m_20148_());
    }

    /** Per player, per day: the earliest time of day at which the journal may open. */
    private static long hour(long day, UUID player) {
        // Mixes the day with the low bits of the UUID so the opening hour differs per player and
        // changes each day but stays fixed within a day, giving the same answer on every 20-tick
        // check.
        long mix = day * 6364136223846793005L + player.getLeastSignificantBits();
        mix ^= mix >>> 29;
        // floorMod keeps the offset in 0 to 3399 even when mix is negative, so the hour falls in
        // 12600 to 15999; with the 22000 cutoff the window is always at least 6000 ticks long.
        return 12600L + Math.floorMod(mix, 3400L);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts once per server tick, at its end, and does nothing while the NIGHT_JOURNAL config
        // is off.
        if (event.phase != TickEvent.Phase.END || !GhostPigConfig.NIGHT_JOURNAL.get()) return;

        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            ServerLevel level = player.m_284548_();
            // A player is examined only when the sum is a multiple of 20, so once every 20 ticks;
            // the per-player term shifts which tick that is.
            if ((level.m_46467_() + player.m_19879_()) % 20L != 0) continue;
            if (!level.m_6042_().f_63858_() || level.m_6042_().m_63967_()) continue;
            long time = level.m_46468_();
            // Splits time into a day index and a tick within the day; e.g. time 50000 gives day 2
            // and clock 2000, and floorDiv and floorMod keep this right for negative times.
            long day = Math.floorDiv(time, 24000L);
            long clock = Math.floorMod(time, 24000L);

            CompoundTag journal = journal(player);
            // One entry per day: once Day holds today's index or later, nothing more happens until
            // the day index rises; a missing Day lets the first entry through.
            if (journal.m_128441_("Day") && journal.m_128454_("Day") >= day) continue;
            // Opens from this player's hour up to 22000 inclusive; a player who misses the window,
            // or is never calm inside it, gets no entry that day.
            if (clock < hour(day, player.m_20148_()) || clock > 22000L) continue;
            if (!calm(player)) continue;

            int nights = journal.m_128451_("Nights") + 1;
            // Seen is read before it is cleared, so the packet carries every topic met since the
            // last entry and the next entry starts empty.
            int truths = journal.m_128451_("Seen");
            journal.m_128405_("Nights", nights);
            journal.m_128405_("Seen", 0);
            journal.m_128356_("Day", day);

            // The window lasts 1800 ticks of the same level time that isReading compares against.
            READING.put(player.m_20148_(), level.m_46467_() + 1800L);
            // The seed depends only on the player and the day; the cast keeps the low 32 bits of
            // the mixed value.
            int seed = (int) (player.m_20148_().getMostSignificantBits() ^ (day * 0x9E3779B1L));
            ModNetworking.sendJournal(player,
                new ClientboundJournalPacket(nights, truths, seed, (int) clock));
        }
    }

    /** Reading needs calm: no recent attacker, nothing targeting the player, no visible pig nearby. */
    private static boolean calm(ServerPlayer player) {
        // A player failing any of these three state checks, dreaming, or with f_20916_ above zero,
        // is not calm.
        if (!player.m_6084_() || player.m_5803_() || player.m_5833_()) return false;
        if (DreamEvents.dreaming(player) || player.f_20916_ > 0) return false;
        // A non-null m_21188_ breaks calm only while fewer than 200 ticks separate f_19797_ from
        // m_21213_; after that the same value no longer matters.
        if (player.f_19797_ - player.m_21213_() < 200 && player.m_21188_() != null) return false;

        // Any mob in the search area targeting the player, any ShapeshifterEntity at all, or a
        // GhostPigEntity that is not disguised breaks calm; a disguised pig is allowed.
        for (Mob mob : player.m_9236_().m_45976_(Mob.class,
                player.m_20191_().m_82400_(24.0))) {
            if (mob.m_5448_() == player) return false;
            if (mob instanceof ShapeshifterEntity) return false;
            if (mob instanceof GhostPigEntity pig && !pig.isDisguised()) return false;
        }
        return true;
    }

    /** A reading player cannot be attacked. */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Cancelling the attack event stops the attack for as long as isReading holds.
        if (event.getEntity() instanceof ServerPlayer player && isReading(player)) {
            event.setCanceled(true);
        }
    }

    /** Being hurt by the ghost pig is a journal topic too. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Only hurts whose source entity is a GhostPigEntity are noted; other damage adds nothing
        // to the journal.
        if (event.getEntity() instanceof ServerPlayer player
                && event.getSource().m_7639_() instanceof GhostPigEntity) {
            note(player, HURT);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // READING is held only in memory, so the entry is dropped on logout rather than outliving
        // the session; the journal tag itself stays in the persistent data.
        READING.remove(event.getEntity().m_20148_());
    }
}
