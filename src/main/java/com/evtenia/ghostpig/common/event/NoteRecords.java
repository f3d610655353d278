/*
 * Keeps which old notes a player has read as bits of a long in their persisted data.
 * read(ServerPlayer, int) writes the bits, and nextFor consults them to pick a note number not yet
 * read. Separately, when the NOTES config is on, onLootLoad adds a one-entry pool holding
 * ModItems.OLD_NOTE to the vanilla chest tables listed in CHESTS, each with its own chance.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Old notes in old chests. A pool with the old note is added to selected vanilla chest tables,
 * and the notes a player has read are kept as bits in their persistent data.
 */
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NoteRecords {

    private static final String KEY = "GhostpigNotes";

    /** Vanilla chest table -> chance of a note. */
    private static final Map<String, Float> CHESTS = Map.ofEntries(
        Map.entry("chests/village/village_plains_house",  0.35f),
        Map.entry("chests/village/village_taiga_house",   0.45f),
        Map.entry("chests/village/village_snowy_house",   0.35f),
        Map.entry("chests/village/village_savanna_house", 0.30f),
        Map.entry("chests/village/village_desert_house",  0.25f),
        Map.entry("chests/abandoned_mineshaft",           0.30f),
        Map.entry("chests/simple_dungeon",                0.45f),
        Map.entry("chests/shipwreck_supply",              0.30f),
        Map.entry("chests/igloo_chest",                   0.50f),
        Map.entry("chests/pillager_outpost",              0.30f),
        Map.entry("chests/woodland_mansion",              0.60f),
        Map.entry("chests/stronghold_library",            0.60f),
        Map.entry("chests/ruined_portal",                 0.20f)
    );

    private NoteRecords() {}

    /**
     * Bit i of the returned long set means note i has been read.
     */
    private static long read(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128454_(KEY);
    }

    private static void store(Player player, long bits) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        // Writes the whole bit set back and reattaches the persisted tag so the change stays in
        // the player's data.
        persisted.m_128356_(KEY, bits);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    /** A random note (of 42, never note 32) the player has not read yet; once all are read, one of the first 32. */
    public static int nextFor(ServerPlayer player) {
        long bits = read(player);
        List<Integer> left = new ArrayList<>();
        // Notes 0 to 41 except 32 are candidates, 41 in all; 42 bits fit easily in the 64-bit
        // long.
        for (int i = 0; i < 42; i++) {
            if (i == 32) continue;
            if ((bits & (1L << i)) == 0) left.add(i);
        }
        // With all 41 read, falls back to one of the first 32, so repeats come only from notes 0
        // to 31.
        if (left.isEmpty()) {
            return player.m_217043_().m_188503_(32);
        }
        // E.g. with every note read except 7 and 40, left is [7, 40] and one of the two is
        // returned.
        return left.get(player.m_217043_().m_188503_(left.size()));
    }

    /** Marks a note as read. */
    public static void read(ServerPlayer player, int note) {
        // With a ServerPlayer and one argument, read(player) resolves to read(Player), the bit
        // getter, not to this method.
        long bits = read(player) | (1L << note);
        store(player, bits);
    }

    @SubscribeEvent
    public static void onLootLoad(LootTableLoadEvent event) {
        ResourceLocation name = event.getName();
        // Tables outside the minecraft namespace, or all tables while NOTES is off, are left as
        // they are; because this runs when tables load, a config change only affects tables loaded
        // afterwards.
        if (!GhostPigConfig.NOTES.get() || !"minecraft".equals(name.m_135827_())) return;
        Float chance = CHESTS.get(name.m_135815_());
        if (chance == null) return;

        // The pool is named ghostpig_note, takes ConstantValue 1 and the table's chance as a
        // random-chance condition, and holds a single OLD_NOTE entry.
        event.getTable().addPool(LootPool.m_79043_()
            .name("ghostpig_note")
            .m_165133_(ConstantValue.m_165692_(1))
            .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
            .m_79076_(LootItem.m_79579_(ModItems.OLD_NOTE.get()))
            .m_79082_());
    }
}
