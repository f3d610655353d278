package com.evtenia.ghostpig.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.evtenia.ghostpig.client.render.MimicRenderer;
import com.evtenia.ghostpig.client.rig.Rig;
import com.evtenia.ghostpig.client.rig.RigStore;
import com.evtenia.ghostpig.common.anim.AnimState;
import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.entity.SewnPigEntity;
import com.evtenia.ghostpig.common.event.NightJournal;
import com.evtenia.ghostpig.common.event.RadioTalks;
import com.evtenia.ghostpig.common.item.GhostPhotoItem;
import com.evtenia.ghostpig.common.item.OldNoteItem;
import com.evtenia.ghostpig.common.network.ClientboundJournalPacket;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;
import standin.Out;

/** The other version's client jobs on the stand-in: its rigs and renderers, notes, journal, photos and the client self-test. */
class RigsNotesPhotosTest
{
    @TempDir
    Path run;

    @BeforeEach
    void newRun()
    {
        Host.runDir = this.run;
    }

    @Test
    void riggedCreaturesAreDrawnEachFrameAndAnimatedByTheirPackets()
    {
        Launcher launcher = new Launcher();
        launcher.line("play rigs");
        ServerLevel level = Host.player.m_284548_();
        Map<EntityType<?>, String> renderers = Map.of(ModEntities.CULTIST.get(), "CultistRenderer", ModEntities.SHAPESHIFTER.get(),
            "ShapeshifterRenderer", ModEntities.WEIRD_ANIMAL.get(), "WeirdAnimalRenderer", ModEntities.BLEEDING_PIG.get(), "BleedingPigRenderer",
            ModEntities.SEWN_PIG.get(), "SewnPigRenderer", ModEntities.CORPSE.get(), "CorpseRenderer", ModEntities.ABNORMAL_PIG.get(),
            "AbnormalPigRenderer");
        double x = -10.5;
        for (EntityType<?> type : renderers.keySet())
        {
            Entity entity = type.m_20615_(level);
            entity.m_7678_(x += 3, 64.0, 8.5, 180.0F, 0.0F);
            if (entity instanceof Mob mob)
            {
                mob.m_21557_(true);
            }
            if (entity instanceof AbnormalPigEntity pig)
            {
                pig.setCampfireRitualCostume(1, false); // in costume: drawn through its native rig
            }
            level.m_7967_(entity);
        }
        launcher.line("place ghostpig:pig_cross 0 64 3");
        launcher.line("tick");
        Out.clear();
        launcher.line("entities");
        List<String> out = Out.lines();
        renderers.forEach((type, renderer) -> assertTrue(out.stream().anyMatch(l -> l.contains(" render=" + renderer
            + (type == ModEntities.CORPSE.get() ? " " : " quads="))), renderer + " " + out));
        // A mimic leaves at once without the player it copies; its renderer is the mimic's.
        assertInstanceOf(MimicRenderer.class, Minecraft.m_91087_().m_91290_().m_114382_(ModEntities.MIMIC.get().m_20615_(level)));
        assertTrue(out.contains("block entity ghostpig:pig_cross at 0 64 3 render=PigCrossRenderer quads=30 height=2.00"), out.toString());
        // Once its page is taken, the cross is drawn without the note.
        launcher.line("useon 0 64 3");
        launcher.line("tick");
        Out.clear();
        launcher.line("entities");
        assertTrue(Out.lines().contains("block entity ghostpig:pig_cross at 0 64 3 render=PigCrossRenderer quads=24 height=2.00"),
            Out.lines().toString());

        // The server plays a clip through the animation packet: the sewn pig throws its head back to scream, then stares again.
        SewnPigEntity sewn = level.m_45976_(SewnPigEntity.class, Host.player.m_20191_().m_82400_(20.0)).get(0);
        float staring = height(launcher, sewn);
        ModNetworking.sendAnim(sewn, AnimState.ACTION, "scream");
        launcher.line("tick 8");
        assertEquals("scream", sewn.animState().name(AnimState.ACTION));
        assertTrue(height(launcher, sewn) > staring + 0.1F, "head thrown back");
        launcher.line("tick 20");
        assertEquals(staring, height(launcher, sewn), 0.011F);

        // A resource reload: the rigs are read again and each puppet rebuilt; the notes' cache is dropped.
        Object puppet = sewn.animState().view();
        ClientNotes.Note note = ClientNotes.get(0);
        int generation = RigStore.INSTANCE.generation();
        Minecraft.m_91087_().m_91391_();
        launcher.line("tick");
        assertEquals(generation + 1, RigStore.INSTANCE.generation());
        assertNotSame(puppet, sewn.animState().view());
        assertNotSame(note, ClientNotes.get(0));
        assertEquals(note, ClientNotes.get(0));

        // The HUD layers in their order: blood over flicker under everything, the noise over the hotbar, the dot over the crosshair,
        // the full-screen ones last with the radio captions on top.
        List<String> layers = GuiOverlayManager.getOverlays().stream().map(NamedGuiOverlay::id).map(ResourceLocation::toString).toList();
        assertEquals(List.of("ghostpig:flicker", "ghostpig:blood"), layers.subList(0, 2));
        assertEquals("ghostpig:noise", layers.get(layers.indexOf("minecraft:hotbar") + 1));
        assertEquals("ghostpig:dot", layers.get(layers.indexOf("minecraft:crosshair") + 1));
        assertEquals(List.of("ghostpig:binoculars", "ghostpig:dream", "ghostpig:wake", "ghostpig:death", "ghostpig:radio"),
            layers.subList(layers.size() - 5, layers.size()));
        // The gib and the blood drip have their particles made by their providers.
        assertInstanceOf(GibParticle.class, Minecraft.m_91087_().f_91061_.m_107370_(ModParticles.GIB.get(), 0.5, 65, 3.5, 0, 0.2, 0));
        assertInstanceOf(BloodDripParticle.class, Minecraft.m_91087_().f_91061_.m_107370_(ModParticles.BLOOD_DRIP.get(), 0.5, 65, 3.5, 0, 0, 0));
        launcher.line("quit");
    }

    @Test
    void theDataFilesHoldWhatTheCodeAsksFor()
    {
        new Launcher();
        // Each rig with the bones its renderer turns and the clips its creature plays (loops and actions).
        Map<String, String> rigs = Map.of(
            "ghostpig", "head right_arm left_arm right_leg left_leg"
                + " | idle watching walk crawling run stalking ceiling window dance_started circle jumping watch stalk charge tear",
            "cultist", "head torch torch_tip | death pray chant circle_sway stare limp run walk idle rise slash hurt notice",
            "shapeshifter", "head right_eye left_eye right_pupil left_pupil"
                + " | death gnaw drag_off crawl_fast crawl stare idle pupils_pulse eyes_dart emerge scream bite grab let_go hurt",
            "weird_chicken", "head | death run follow walk stare idle convulse twitch head_spin notice hurt",
            "pig_cross", "note pig | hang",
            "bleeding_pig", "head | idle walk stare stand tremble split hurt",
            "sewn_pig", "head right_eye left_eye right_pupil left_pupil"
                + " | rise walk_upright upright walk stare idle crawl_fast eyes_dart scream twitch lunge grab_up hurt death");
        rigs.forEach((name, wanted) ->
        {
            RigStore.Entry entry = RigStore.INSTANCE.get(name);
            String[] parts = wanted.split(" \\| ");
            for (String bone : parts[0].split(" "))
            {
                assertTrue(entry.rig().bone(bone) >= 0, name + " has no bone " + bone);
            }
            for (String clip : parts[1].split(" "))
            {
                assertTrue(entry.clips().containsKey(clip), name + " has no clip " + clip);
            }
        });
        // The eyes turn within the head, toward the pupils in front of them.
        var sewn = RigStore.INSTANCE.get("sewn_pig").rig();
        int eye = sewn.bone("right_eye");
        assertEquals(sewn.bone("head"), sewn.parents[eye]);
        assertTrue(sewn.pivots[sewn.bone("right_pupil") * 3 + 2] < sewn.pivots[eye * 3 + 2]);
        // A mirrored box-UV cube draws its east face with the west region, flipped, and its west face with the east one.
        String leg = "{'minecraft:geometry':[{'description':{},'bones':[{'name':'leg','mirror':%s,"
            + "'cubes':[{'origin':[0,0,0],'size':[4,6,2],'uv':[0,0]}]}]}]}";
        Rig plain = Rig.read(JsonParser.parseString(leg.formatted(false)).getAsJsonObject());
        Rig mirrored = Rig.read(JsonParser.parseString(leg.formatted(true)).getAsJsonObject());
        for (int c = 0; c < 8; c++)
        {
            assertEquals(plain.uvs[3 * 8 + (c ^ 2)], mirrored.uvs[8 + c], "east " + c);
            assertEquals(plain.uvs[8 + (c ^ 2)], mirrored.uvs[3 * 8 + c], "west " + c);
        }
        // A talk for every number the radio sends (story, ambient, the stranger and the call), and the journal's words for every topic.
        assertEquals(RadioTalks.CALL + 1, RadioCaptions.count());
        for (int topic = 0; topic < NightJournal.TOPICS.length; topic++)
        {
            assertEquals(4, JournalText.page(2, 1 << topic, 7).size(), NightJournal.TOPICS[topic]);
        }
    }

    @Test
    void theJournalPageRanksWhatHappenedAndFallsBackToQuiet()
    {
        new Launcher();
        // The worst topic seen opens the page (the hold over the cold), a second one adds a line; the same night and seed, the same page.
        List<String> page = JournalText.page(4, 1 << NightJournal.COLD | 1 << NightJournal.HOLD, 11);
        assertEquals(List.of("hold saw", "hold felt", "cold saw"), page.subList(1, 4));
        assertEquals(page, JournalText.page(4, 1 << NightJournal.COLD | 1 << NightJournal.HOLD, 11));
        assertEquals(List.of("quiet saw", "quiet felt"), JournalText.page(4, 0, 11).subList(1, 3));
        assertTrue(JournalText.page(1, -1, 11).size() >= 3, "night one is a first page, whatever was seen");
        assertEquals("7:30 AM", JournalText.clock(1500));
        assertEquals("12:00 AM", JournalText.clock(18000));
        assertEquals("1:00 PM", JournalText.clock(7000));
    }

    @Test
    void anOldNoteOpensOnItsPagesAndTheServerMarksItRead()
    {
        Launcher launcher = new Launcher();
        launcher.line("play notes");
        launcher.line("give ghostpig:old_note");
        // The last note has two pages.
        OldNoteItem.write(Host.player.m_21205_(), 41);
        Out.clear();
        launcher.line("use");
        launcher.line("screen");
        assertTrue(Out.lines().containsAll(List.of("[screen] NoteScreen", "[sound] minecraft:item.book.page_turn")), Out.lines().toString());
        assertTrue(written(launcher).contains("page 1") && written(launcher).contains("1 / 2"), written(launcher));
        assertEquals(1L << 41, Host.player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128454_("GhostpigNotes"));
        launcher.line("key d");
        assertTrue(written(launcher).contains("page 2") && written(launcher).contains("2 / 2"), written(launcher));
        // Past the last page the key does nothing; A goes back; the inventory key closes the note.
        launcher.line("key d");
        assertTrue(written(launcher).contains("2 / 2"));
        launcher.line("key a");
        assertTrue(written(launcher).contains("1 / 2"));
        Out.clear();
        launcher.line("key e");
        assertEquals(List.of("[screen] none"), Out.lines());
        launcher.line("quit");
    }

    @Test
    void theNightJournalOpensOnItsPacketAndClosingItEndsTheReading()
    {
        Launcher launcher = new Launcher();
        launcher.line("play journal");
        Host.player.m_143403_(GameType.CREATIVE);
        // A calm player's evening: the server sends the first night's page and keeps them safe while they read.
        launcher.line("time 21980");
        Out.clear();
        launcher.line("tick 20");
        assertTrue(Out.lines().containsAll(List.of("[packet] ClientboundJournalPacket to client", "[screen] NightJournalScreen")),
            Out.lines().toString());
        assertTrue(NightJournal.isReading(Host.player));
        launcher.line("tick 30");
        assertTrue(written(launcher).contains("text \"NIGHT 1\""), written(launcher));
        Out.clear();
        launcher.line("esc");
        assertTrue(Out.lines().containsAll(List.of("[screen] none", "[packet] ServerboundJournalDonePacket to server")), Out.lines().toString());
        assertFalse(NightJournal.isReading(Host.player));

        // Night 3, chased and hidden: the lines fade in, a key before the prompt does nothing, after it the page turns to the clock.
        ModNetworking.sendJournal(Host.player, new ClientboundJournalPacket(3, 1 << NightJournal.CHASED | 1 << NightJournal.HID, 5, 1500));
        launcher.line("tick 150");
        String page = written(launcher);
        assertTrue(page.contains("chased saw") && page.contains("hid saw"), page);
        launcher.line("key space");
        launcher.line("tick 70");
        assertTrue(written(launcher).contains("Press any key") && !written(launcher).contains("7:30 AM"), written(launcher));
        launcher.line("key space");
        launcher.line("tick 40");
        assertTrue(written(launcher).contains("7:30 AM"), written(launcher));
        Out.clear();
        launcher.line("tick 60");
        assertTrue(Out.lines().containsAll(List.of("[screen] none", "[packet] ServerboundJournalDonePacket to server")), Out.lines().toString());
        launcher.line("quit");
    }

    @Test
    void theShutterTakesTheNextFrameWithoutTheSewnPigAndThePrintShowsIt() throws IOException
    {
        Launcher launcher = new Launcher();
        launcher.line("play photos");
        SewnPigEntity sewn = ModEntities.SEWN_PIG.get().m_20615_(Host.player.m_284548_());
        sewn.m_7678_(0.5, 64.0, 5.5, 180.0F, 0.0F);
        sewn.m_21557_(true);
        Host.player.m_284548_().m_7967_(sewn);
        launcher.line("give ghostpig:ghost_camera");
        launcher.line("use");
        launcher.line("tick 2");
        // The attack key with the camera raised is the shutter: the server hands over the print and asks for the frame.
        Out.clear();
        launcher.line("attack " + sewn.m_19879_());
        assertEquals(List.of("[packet] ServerboundShutterPacket to server", "[sound] ghostpig:camera_shutter at 0.5 65.0 0.5",
            "[packet] ClientboundShutterPacket to client"), Out.lines());
        assertTrue(PhotoCapture.hides(sewn));
        Out.clear();
        launcher.line("tick");
        assertTrue(Out.lines().contains("[packet] ServerboundPhotoPartPacket to server"), Out.lines().toString());
        assertFalse(entityLine(launcher, sewn).contains(" quads="), "the sewn pig is not in the captured frame");
        launcher.line("tick");
        assertTrue(entityLine(launcher, sewn).contains(" quads="), "then drawn again");
        launcher.line("release");

        ItemStack print = Host.player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() instanceof GhostPhotoItem).findFirst().orElseThrow();
        String id = GhostPhotoItem.idOf(print);
        Path kept = Host.runDir.resolve("ghostpig/photos/" + id + ".png");
        try (NativeImage photo = NativeImage.m_85058_(Files.newInputStream(kept)))
        {
            assertEquals(320, photo.m_84982_());
            assertEquals(240, photo.m_85084_());
        }
        assertTrue(Files.isRegularFile(Host.runDir.resolve("saves/photos/ghostpig_photos/" + id + ".png")), "uploaded to the world");

        // The print opens the screen that shows it, from the client's copy.
        Host.player.setItemInHand(InteractionHand.MAIN_HAND, print);
        launcher.line("use");
        String shown = written(launcher);
        assertTrue(shown.startsWith("[screen] PhotoScreen") && shown.contains("texture ghostpig:photo/" + id + " ")
            && shown.contains("Day 1, AM 6:00"), shown);
        // Without a copy the client asks the server for it by id and keeps the answer; an unknown photo comes back blank.
        launcher.line("esc");
        PhotoCache.reset();
        Files.delete(kept);
        launcher.line("use");
        Out.clear();
        launcher.line("tick");
        assertTrue(Out.lines().containsAll(List.of("[packet] ServerboundPhotoRequestPacket to server", "[packet] ClientboundPhotoPacket to client")),
            Out.lines().toString());
        assertTrue(written(launcher).contains("texture ghostpig:photo/" + id + " ") && Files.isRegularFile(kept), written(launcher));
        String unknown = "00000000-0000-0000-0000-000000000000";
        PhotoScreen.open(unknown, 1, 0);
        launcher.line("screen");
        assertTrue(PhotoCache.blank(unknown));
        launcher.line("quit");
    }

    @Test
    void theSelfTestsCueRunsTheClientChecks()
    {
        Launcher launcher = new Launcher();
        launcher.line("play self test");
        Out.clear();
        launcher.line("/ghostpig test");
        List<String> out = Out.lines();
        for (String rig : List.of("ghostpig", "cultist", "shapeshifter", "weird_pig", "weird_cow", "weird_sheep", "weird_chicken", "pig_cross",
            "bleeding_pig", "sewn_pig"))
        {
            assertTrue(out.contains("[chat] [ok] model " + rig), rig + " " + out);
        }
        assertTrue(out.contains("[chat] [ok] notes readable: 42/42") && out.contains("[chat] [ok] texts/radio.json"), out.toString());
        assertTrue(out.indexOf("[packet] ClientboundCuePacket to client") < out.indexOf("[chat] [ok] model ghostpig"));
        launcher.line("quit");
    }

    /** What the open screen shows, as the `screen` line prints it. */
    private static String written(Launcher launcher)
    {
        Out.clear();
        launcher.line("screen");
        return String.join("\n", Out.lines());
    }

    private static String entityLine(Launcher launcher, Entity entity)
    {
        Out.clear();
        launcher.line("entities");
        return Out.lines().stream().filter(l -> l.startsWith("#" + entity.m_19879_() + " ")).findFirst().orElseThrow();
    }

    /** The height of what the entity's renderer drew on the last frame, as `entities` shows it. */
    private static float height(Launcher launcher, Entity entity)
    {
        Out.clear();
        launcher.line("entities");
        String line = Out.lines().stream().filter(l -> l.startsWith("#" + entity.m_19879_() + " ")).findFirst().orElseThrow();
        return Float.parseFloat(line.replaceAll(".* height=([0-9.]+) .*", "$1"));
    }
}
