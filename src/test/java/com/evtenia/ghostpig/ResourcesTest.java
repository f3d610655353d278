/*
 * Checks that every resource file the mod needs is on the classpath and that its translation keys
 * exist, and then that chat codes grant their advancements. The first test walks name lists,
 * registries and the JSON files that point at further files, and adds each absence to one list
 * instead of failing early, so a single failure reports every gap at once. Files that name other
 * files (blockstates, models, particles, sounds, shader passes) are read only after their own
 * presence is recorded. The second test drives a launcher through chat lines and checks the
 * advancement lines it prints, in order.
 */
package com.evtenia.ghostpig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.evtenia.ghostpig.common.registry.ModDamage;
import com.evtenia.ghostpig.common.world.GhostPigEasterEggData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;
import standin.Out;

/** Stage 8: the resources a real Minecraft reads for the mod, and what the stand-in shows from them. */
class ResourcesTest
{
    /** Paths the code names outright (under assets/ghostpig/), "{a b}" standing for each of a and b. */
    private static final String[] NAMED = {
        "textures/entity/{ghostpig_normal ghostpig_aggressive abnormal_pig_textures abnormal_pig_campfire_bone abnormal_pig_campfire_black"
            + " abnormal_pig_campfire_white abnormal_pig_campfire_big cultist_abnormal_pig unknown_pig malformed_pig_textures"
            + " twisted_malformed_pig_textures the_face cartoon_cat bleeding_pig sewn_pig pig_cross corpse_flesh corpse_blood corpse_opened"
            + " hollow shapeshifter cultist ghostpig weird_pig weird_cow weird_sheep weird_chicken ghostpig_gore_1 ghostpig_gore_2"
            + " ghostpig_gore_3 ghostpig_gore_4}.png",
        "textures/block/{abnormal_pig_cross_block_textures dead_sheep dead_cow dead_chicken}.png",
        "textures/gui/{title/title_screen_ghostpig title/ghostpig_logo blood_vignette note/grime note/blood}.png",
        "textures/gui/title/background/{panorama_0 panorama_1 panorama_2 panorama_3 panorama_4 panorama_5}.png",
        "textures/misc/{glass_crack_1 glass_crack_2 glass_crack_3 photo_ghost_near photo_ghost_far binoculars eyelid_top eyelid_bottom}.png",
        "textures/{item/ghost_photo mob_effect/bleeding}.png",
        "font/{menu note_hand note_typed journal_title journal_clock journal menu_small}.json",
        "texts/{notes radio journal}.json",
        "geo/{ghostpig abnormal_pig abnormal_pig_cross_block abnormal_pig_head abnormal_pig_head_item malformed_pig twisted_malformed_pig"
            + " the_face_machete dead_sheep dead_cow dead_chicken cultist_abnormal_pig cartoon_cat cultist shapeshifter weird_pig weird_cow"
            + " weird_sheep weird_chicken pig_cross bleeding_pig sewn_pig}.geo.json",
        "animations/{ghostpig abnormal_pig malformed_pig twisted_malformed_pig the_face_machete cultist_abnormal_pig cartoon_cat cultist"
            + " shapeshifter weird_animal pig_cross bleeding_pig sewn_pig}.animation.json"};

    /** Translation keys the code builds itself. */
    private static final String[] KEYS = {"command.ghostpig.spawned", "menu.ghostpig.classic", "menu.ghostpig.custom",
        "menu.ghostpig.settings_title", "menu.ghostpig.option.menu", "menu.ghostpig.option.ghostpig", "menu.ghostpig.option.classic",
        "menu.ghostpig.option.music", "deathscreen.ghostpig.hardcore", "deathscreen.ghostpig.eaten", "deathscreen.ghostpig.died",
        "deathscreen.ghostpig.eaten.line", "deathscreen.ghostpig.died.line", "journal.ghostpig.press_any_key",
        "item.ghostpig.ghost_photo.when", "item.ghostpig.old_note.unread", "message.ghostpig.wake_up"};

    /**
     * Advancement ids checked under easter_egg/ near the end of the first test; each one must also
     * carry a criterion named "unlocked".
     */
    private static final String[] EGGS = {"the_face_machete", "campfire_ritual", "pig_cross", "master", "dance", "prayer_circle", "moss_cross",
        "player_pig_head", "meet_creator"};

    /**
     * Every absence found so far, as text; JUnit's default lifecycle makes a new instance for each
     * test, so the list starts empty in each one.
     */
    private final List<String> missing = new ArrayList<>();

    /**
     * Returns null when the resource is absent rather than throwing, so callers either test for
     * null or rely on the file having been checked with need first; a read error is rethrown
     * unchecked, and a top level that is not a JSON object throws.
     */
    private static JsonObject json(String path)
    {
        try (InputStream in = ResourcesTest.class.getClassLoader().getResourceAsStream(path))
        {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Records the path when absent and returns whether it was found, so a caller can skip reading
     * a file that is not there and add only one entry for it.
     */
    private boolean need(String path)
    {
        boolean there = ResourcesTest.class.getClassLoader().getResource(path) != null;
        if (!there)
        {
            missing.add(path);
        }
        return there;
    }

    /** The file behind "ns:path" in a folder of assets (the mod's own only; vanilla ones ship with the game). */
    private void asset(String id, String folder, String extension)
    {
        ResourceLocation location = new ResourceLocation(id);
        // Only ghostpig ids are looked up; for example "ghostpig:block/dead_cow" with "models/"
        // and ".json" becomes assets/ghostpig/models/block/dead_cow.json.
        if (location.m_135827_().equals("ghostpig"))
        {
            need("assets/ghostpig/" + folder + location.m_135815_() + extension);
        }
    }

    /** A model and the textures it names. */
    private void model(String id)
    {
        asset(id, "models/", ".json");
        // substring(9) cuts the nine characters of "ghostpig:"; models from other namespaces are
        // not opened, so their textures go unchecked, and an absent model yields null here after
        // asset has already recorded it.
        JsonObject model = id.startsWith("ghostpig:") ? json("assets/ghostpig/models/" + id.substring(9) + ".json") : null;
        if (model != null && model.has("textures"))
        {
            // Each texture value is itself an id, checked as a .png under textures/.
            model.getAsJsonObject("textures").entrySet().forEach(texture -> asset(texture.getValue().getAsString(), "textures/", ".png"));
        }
    }

    /**
     * A failed key check is stored with a "lang " prefix so it stands apart from file paths in the
     * failure message.
     */
    private void key(String key)
    {
        if (!Language.m_128107_().m_6722_(key))
        {
            missing.add("lang " + key);
        }
    }

    @Test
    void everyIdAndNamedPathHasItsResource(@TempDir Path run)
    {
        // The run folder is set before the launcher is built, and the registry and language
        // lookups below depend on that launcher having loaded.
        Host.runDir = run;
        new Launcher();
        for (String named : NAMED)
        {
            // Only the first brace pair in an entry is expanded: "textures/block/{dead_cow
            // dead_sheep}.png" gives prefix "textures/block/", names split on single spaces and
            // suffix ".png", so assets/ghostpig/textures/block/dead_cow.png and so on.
            int open = named.indexOf('{');
            int close = named.indexOf('}');
            for (String name : named.substring(open + 1, close).split(" "))
            {
                need("assets/ghostpig/" + named.substring(0, open) + name + named.substring(close + 1));
            }
        }
        // i runs 0 to 210, so intro frames frame_001 to frame_211 (%03d pads 7 to 007) and title
        // frames frame_000 to frame_148; from i = 149 on, min keeps asking for frame_148, so an
        // absent frame_148 appears many times in the list.
        for (int i = 0; i < 211; i++) // IntroScreen's frames 1-211, GhostPigTitleScreen's 0-148
        {
            need(String.format(Locale.ROOT, "assets/ghostpig/textures/gui/intro/frames/frame_%03d.png", i + 1));
            need(String.format(Locale.ROOT, "assets/ghostpig/textures/gui/title/background/frame_%03d.png", Math.min(i, 148)));
        }
        // notes.json is read without a null check, so it has to exist for the test to reach its
        // final assertion; each note's "paper" names a texture under gui/note/.
        for (JsonElement note : json("assets/ghostpig/texts/notes.json").getAsJsonArray("notes"))
        {
            need("assets/ghostpig/textures/gui/note/" + note.getAsJsonObject().get("paper").getAsString() + ".png");
        }
        for (String key : KEYS)
        {
            key(key);
        }

        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys())
        {
            // A blockstate file is read only once need has found it; each variant's "model" id is
            // then checked along with the textures that model names.
            if (id.m_135827_().equals("ghostpig") && need("assets/ghostpig/blockstates/" + id.m_135815_() + ".json"))
            {
                key("block.ghostpig." + id.m_135815_());
                json("assets/ghostpig/blockstates/" + id.m_135815_() + ".json").getAsJsonObject("variants").entrySet()
                    .forEach(variant -> model(variant.getValue().getAsJsonObject().get("model").getAsString()));
            }
        }
        for (Item item : ForgeRegistries.ITEMS.getValues())
        {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id.m_135827_().equals("ghostpig"))
            {
                // Every mod item needs a model under item/, whether or not it is a block's item.
                model("ghostpig:item/" + id.m_135815_());
                if (item instanceof BlockItem block)
                {
                    // Minecraft names a block's item after the block; a block with its own item drops it.
                    ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(block.m_40614_());
                    key("block.ghostpig." + blockId.m_135815_());
                    // An absent loot table gives null and counts as missing; Gson's compact
                    // toString has no spaces, so for item ghostpig:dead_cow_block the text
                    // searched for is "name":"ghostpig:dead_cow_block".
                    JsonObject loot = json("data/ghostpig/loot_tables/blocks/" + blockId.m_135815_() + ".json");
                    if (loot == null || !loot.toString().contains("\"name\":\"" + id + "\""))
                    {
                        missing.add("loot table dropping " + id);
                    }
                }
                else
                {
                    // Items that are not block items use the key their own m_5524_ returns.
                    key(item.m_5524_());
                }
            }
        }
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues())
        {
            if (ForgeRegistries.ENTITY_TYPES.getKey(type).m_135827_().equals("ghostpig"))
            {
                key(type.getDescriptionId());
            }
        }
        for (ResourceLocation id : ForgeRegistries.MOB_EFFECTS.getKeys())
        {
            if (id.m_135827_().equals("ghostpig"))
            {
                key("effect.ghostpig." + id.m_135815_());
                // Each mod effect needs both a translation key and an icon of the same name under
                // textures/mob_effect/.
                need("assets/ghostpig/textures/mob_effect/" + id.m_135815_() + ".png");
            }
        }
        for (ResourceLocation id : ForgeRegistries.PARTICLE_TYPES.getKeys())
        {
            if (id.m_135827_().equals("ghostpig") && need("assets/ghostpig/particles/" + id.m_135815_() + ".json"))
            {
                // The particle file's "textures" array lists sprite ids, each checked as a .png
                // under textures/particle/.
                json("assets/ghostpig/particles/" + id.m_135815_() + ".json").getAsJsonArray("textures")
                    .forEach(sprite -> asset(sprite.getAsString(), "textures/particle/", ".png"));
            }
        }
        // sounds.json is read once; if it is absent, every mod sound is reported below as lacking
        // its entry.
        JsonObject sounds = json("assets/ghostpig/sounds.json");
        for (ResourceLocation id : ForgeRegistries.SOUND_EVENTS.getKeys())
        {
            if (!id.m_135827_().equals("ghostpig"))
            {
                continue;
            }
            if (sounds == null || !sounds.has(id.m_135815_()))
            {
                missing.add("sounds.json entry " + id);
                continue;
            }
            // Each listed sound file is an id checked as an .ogg under sounds/.
            sounds.getAsJsonObject(id.m_135815_()).getAsJsonArray("sounds").forEach(file -> asset(file.getAsString(), "sounds/", ".ogg"));
        }
        for (ResourceLocation id : List.of(ModDamage.CHEW.m_135782_(), ModDamage.BLEED.m_135782_()))
        {
            JsonObject damage = json("data/ghostpig/damage_type/" + id.m_135815_() + ".json");
            if (damage == null)
            {
                missing.add("damage type " + id);
                continue;
            }
            // A damage type's message_id yields two keys, the plain death message and the
            // ".player" one.
            key("death.attack." + damage.get("message_id").getAsString());
            key("death.attack." + damage.get("message_id").getAsString() + ".player");
        }
        JsonObject chain = json("assets/ghostpig/shaders/post/ghostpig.json"); // NightShader's chain, its programs and their fragment shaders
        // An absent chain gives an empty loop here, and the need call after the loop records it;
        // each pass's program file must exist, or reading its "fragment" fails.
        for (JsonElement pass : chain == null ? List.<JsonElement>of() : chain.getAsJsonArray("passes"))
        {
            String program = pass.getAsJsonObject().get("name").getAsString();
            asset(program, "shaders/program/", ".json");
            asset(json("assets/ghostpig/shaders/program/" + new ResourceLocation(program).m_135815_() + ".json").get("fragment").getAsString(),
                "shaders/program/", ".fsh");
        }
        need("assets/ghostpig/shaders/post/ghostpig.json");
        ServerAdvancementManager advancements = new ServerAdvancementManager();
        for (String egg : EGGS)
        {
            Advancement advancement = advancements.m_136041_(new ResourceLocation("ghostpig", "easter_egg/" + egg));
            // A null result or an advancement without an "unlocked" criterion counts as missing.
            if (advancement == null || !advancement.criteria().contains("unlocked"))
            {
                missing.add("advancement easter_egg/" + egg + " with criterion unlocked");
            }
        }
        // Comparing with an empty list puts the whole list of missing items into the failure
        // message.
        assertEquals(List.of(), missing);
    }

    @Test
    void easterEggsGrantTheirAdvancementsAndChatIsTranslated(@TempDir Path run)
    {
        Host.runDir = run;
        Launcher launcher = new Launcher();
        launcher.line("play awards");
        // Clearing after the world opens leaves only the lines the egg steps print.
        Out.clear();
        launcher.line("/ghostpig_events moss_cross");
        // Walking up to the cross makes its pigs vanish; the cross and its chat egg stay.
        launcher.line("tp 0.5 64 22");
        launcher.line("tick 20");
        launcher.line("say moss");
        assertTrue(Out.lines().contains("[advancement] Moss Cross"), Out.lines().toString());

        // With the three base eggs found, the master code grants its advancement, and then the dance code its own.
        GhostPigEasterEggData eggs = GhostPigEasterEggData.get(Host.player.m_284548_());
        // The three base eggs are claimed straight in the world's egg data, which sets up the
        // precondition for the master code without playing each egg.
        eggs.claimMachete(Host.player.m_20148_());
        eggs.claimCampfireEgg();
        eggs.claimPigCrossEgg();
        launcher.line("say 02092009");
        launcher.line("say dance");
        // Exactly these three advancement lines, in this order, must be printed: any extra or
        // repeated grant fails the test.
        assertEquals(List.of("[advancement] Moss Cross", "[advancement] Easter Egg Master", "[advancement] Dance"),
            Out.lines().stream().filter(line -> line.startsWith("[advancement]")).toList());
        // Quitting ends the launcher this test started.
        launcher.line("quit");
    }
}
