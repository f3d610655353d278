/*
 * Spawns each of the mod's entities and places its block entities in a running client, then reads
 * the "entities" dump to check which renderer and animation clip draws each one. Some tests call
 * renderer hooks directly on a PoseStack. Another builds a small GeckoLib geometry tree by hand to
 * check how the poly-mesh model factory bakes it. In the dump, each entity line begins with "#",
 * the entity id and a space, and the helpers match on that prefix.
 */
package com.evtenia.ghostpig.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evtenia.ghostpig.Printed;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.TwistedMalformedPigEntity;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModItems;
import com.evtenia.ghostpig.v14.V14Content;
import com.evtenia.ghostpig.v14.client.CartoonCatRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.loading.json.raw.Bone;
import software.bernie.geckolib.loading.json.raw.Cube;
import software.bernie.geckolib.loading.json.raw.ModelProperties;
import software.bernie.geckolib.loading.json.raw.PolyMesh;
import software.bernie.geckolib.loading.json.raw.PolysUnion;
import software.bernie.geckolib.loading.object.BoneStructure;
import software.bernie.geckolib.loading.object.GeometryTree;

import standin.Host;
import standin.Launcher;
import standin.Out;

/** The renderers and models of the mod's own version, each frame on the stand-in, and the rules they draw by. */
class GhostPigRenderingTest
{
    @Test
    void everyEntityAndBlockEntityIsDrawnByItsRendererWithItsAnimation()
    {
        Launcher launcher = new Launcher();
        launcher.line("play render test");
        // Brings in the cartoon cat, whose renderer is checked further down.
        launcher.line("/ghostpig_events cartoon_cat distance");
        ServerLevel level = Host.player.m_284548_();
        // Insertion order is kept, so the entities are spawned and placed along x in this order.
        Map<EntityType<?>, String> renderers = new LinkedHashMap<>();
        ModEntities.ALL_GHOST_PIGS.forEach(type -> renderers.put(type.get(), "GhostPigRenderer"));
        renderers.put(ModEntities.ABNORMAL_PIG.get(), "AbnormalPigRenderer");
        renderers.put(ModEntities.MALFORMED_PIG.get(), "MalformedPigRenderer");
        renderers.put(ModEntities.TWISTED_MALFORMED_PIG.get(), "TwistedMalformedPigRenderer");
        Map<Entity, String> spawned = new LinkedHashMap<>();
        // The spawn helper adds 2 before each use, so the first entity stands at x −10.
        spawn(level, renderers, spawned, -12);
        launcher.line("place ghostpig:dead_chicken_block -3 64 3");
        launcher.line("place ghostpig:abnormal_pig_cross_block -5 64 3");
        launcher.line("give ghostpig:abnormal_pig_head");
        launcher.line("tick");
        // The unknown pig and the abnormal player, with no event of theirs, leave on their first tick: they get one frame before it.
        spawn(level, Map.of(ModEntities.UNKNOWN_PIG.get(), "UnknownPigRenderer", ModEntities.ABNORMAL_PLAYER.get(), "AbnormalPlayerRenderer"),
            spawned, 12);
        // Draws one frame through m_109093_ with 1.0F, 0L and true, before any further tick can
        // remove them.
        Minecraft.m_91087_().f_91063_.m_109093_(1.0F, 0L, true);

        Out.clear();
        launcher.line("entities");
        List<String> out = Out.lines();
        spawned.forEach((entity, renderer) ->
        {
            // The trailing space in the prefix keeps "#1 " from also matching "#12 ".
            String line = out.stream().filter(l -> l.startsWith("#" + entity.m_19879_() + " ")).findFirst()
                .orElseThrow(() -> new AssertionError(entity + " is not drawn: " + out));
            assertTrue(line.contains(" render=" + renderer + " "), line);
            // These two renderers report no animation controller, so the anim check is skipped for
            // them.
            if (!renderer.equals("UnknownPigRenderer") && !renderer.equals("AbnormalPlayerRenderer"))
            {
                assertTrue(line.contains(" anim=main:"), line);
            }
        });
        // Each ghost pig variant's controller picks the clip of its state.
        assertTrue(out.stream().anyMatch(l -> l.contains(" ghostpig:ghost_pig_ceiling ") && l.endsWith(" anim=main:ceiling")), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.contains(" ghostpig:ghost_pig_cave ") && l.endsWith(" anim=main:crawling")), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.contains("ghostpig:cartoon_cat") && l.contains(" render=CartoonCatRenderer ")), out.toString());
        // The dead chicken block is reported as the shared dead-animal block entity, and it picks
        // the chicken texture.
        assertTrue(out.contains("block entity ghostpig:dead_animal_block at -3 64 3 render=DeadAnimalBlockRenderer "
            + "texture=ghostpig:textures/block/dead_chicken.png"), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("block entity ghostpig:abnormal_pig_cross_block at -5 64 3 render=AbnormalPigCrossBlockRenderer")));
        // After the give command, the held item is the head, whose client extension supplies the
        // custom renderer.
        assertInstanceOf(AbnormalPigHeadRenderer.class, IClientItemExtensions.of(Host.player.m_21205_()).getCustomRenderer());
        assertInstanceOf(TheFaceMacheteRenderer.class, IClientItemExtensions.of(new ItemStack(ModItems.THE_FACE_MACHETE.get())).getCustomRenderer());
        assertInstanceOf(CartoonCatRenderer.class, Minecraft.m_91087_().m_91290_().m_114382_(V14Content.CARTOON_CAT.m_20615_(level)));
        launcher.line("quit");
    }

    /**
     * Spawns one entity for each map entry. Each one goes 2 blocks further along x than the one
     * before, at y 64 and z 12.5, and is recorded together with the renderer name it is expected
     * to use.
     */
    private static void spawn(ServerLevel level, Map<EntityType<?>, String> renderers, Map<Entity, String> spawned, int x)
    {
        for (Map.Entry<EntityType<?>, String> entry : renderers.entrySet())
        {
            Entity entity = entry.getKey().m_20615_(level);
            entity.m_7678_(x += 2, 64.0, 12.5, 0.0F, 0.0F);
            level.m_7967_(entity);
            spawned.put(entity, entry.getValue());
        }
    }

    @Test
    void twistedPigIsScaledByItsSyncedRenderScale()
    {
        Launcher launcher = new Launcher();
        launcher.line("play twisted scale test");
        TwistedMalformedPigEntity pig = ModEntities.TWISTED_MALFORMED_PIG.get().m_20615_(Host.player.m_284548_());
        // A render scale of 2 should show up as a y scale of 2 in the pose.
        pig.setRenderScale(2.0F);
        TwistedMalformedPigRenderer renderer = (TwistedMalformedPigRenderer) Minecraft.m_91087_().m_91290_().m_114382_(pig);
        PoseStack pose = new PoseStack();
        renderer.scaleModelForRender(1.0F, 1.0F, pose, pig, null, false, 0.0F, 0, 0);
        assertEquals(2.0F, pose.m_85850_().m_252922_().getScale(new Vector3f()).y, 1.0E-5F);
        renderer.scaleModelForRender(1.0F, 1.0F, pose, pig, null, true, 0.0F, 0, 0);
        // With the re-render flag set to true, the scale stays at 2 instead of becoming 4.
        assertEquals(2.0F, pose.m_85850_().m_252922_().getScale(new Vector3f()).y, 1.0E-5F, "a re-render is not scaled again");
        launcher.line("quit");
    }

    @Test
    void polyMeshFacesAreBakedMirroredAndGhostPigLimbsHideByMacheteCuts()
    {
        // One triangle, in pixels, without normals; a child bone for the right arm.
        PolyMesh mesh = new PolyMesh(true, new double[0], new PolysUnion(new double[][][] {{{0, 0, 0}, {1, 0, 1}, {2, 0, 2}}}),
            new double[] {16, 0, 0, 0, 16, 0, 0, 0, 16}, new double[] {0, 0, 1, 0, 1, 0.25});
        // The arm's parent is "body", so it bakes as a child bone of body.
        Bone arm = new Bone(new Cube[0], null, false, "right_arm", false, "body", new double[] {0, 0, 0}, null, false, new double[] {0, 0, 0});
        // A rotation of 90 degrees and a pivot of 8,4,2 on the body test how mirroring changes
        // each value.
        Bone body = new Bone(new Cube[0], null, false, "body", false, null, new double[] {8, 4, 2}, mesh, false, new double[] {90, 0, 0});
        GeometryTree tree = new GeometryTree(Map.of("body", new BoneStructure(body, Map.of("right_arm", new BoneStructure(arm, Map.of())))),
            new ModelProperties("ghostpig:geo/test.geo.json"));
        BakedGeoModel model = new GhostPigPolyMeshModelFactory().constructGeoModel(tree);

        GeoBone baked = model.getBone("body").orElseThrow();
        // The x rotation is negated on baking: 90 degrees becomes −π/2 radians.
        assertEquals(Math.toRadians(-90), baked.getRotationVector().x, 1.0E-6);
        // Only the pivot's x is negated, giving −8, 4, 2.
        assertEquals(new Vector3f(-8, 4, 2), baked.getPivotVector());
        GeoVertex[] corners = baked.getCubes().get(0).quads()[0].vertices();
        assertEquals(4, corners.length);
        // The first corner's position (16, 0, 0) divided by 16 is one block; mirroring x gives −1,
        // 0, 0.
        assertEquals(new Vector3f(-1, 0, 0), corners[0].position(), "x mirrored, in blocks");
        assertEquals(corners[2], corners[3], "a triangle repeats its last corner");
        // The third corner uses UV pair 2, which is (1, 0.25); its v becomes 1 − 0.25 = 0.75.
        assertEquals(0.75F, corners[2].texV(), 1.0E-6F, "v counted from the top");
        // The normals array was empty, yet the baked normal still has unit length.
        assertEquals(1.0F, baked.getCubes().get(0).quads()[0].normal().length(), 1.0E-5F);

        Launcher launcher = new Launcher();
        launcher.line("play machete test");
        GhostPigEntity ghost = ModEntities.GHOST_PIG.get().m_20615_(Host.player.m_284548_());
        // A single machete cut is enough to hide the right arm.
        ghost.addMacheteCut();
        GhostPigRenderer renderer = (GhostPigRenderer) Minecraft.m_91087_().m_91290_().m_114382_(ghost);
        // preRender is given the hand-built model, so the hidden flag can be read straight from
        // its bone.
        renderer.preRender(new PoseStack(), ghost, model, null, null, false, 0.0F, 0, 0, 1.0F, 1.0F, 1.0F, 1.0F);
        assertTrue(model.getBone("right_arm").orElseThrow().isHidden());
        launcher.line("quit");
    }

    /** The other version's modes as a client sees them: disguised as the vanilla pig, a phantom faint unless the camera is raised. */
    @Test
    void aDisguisedGhostPigIsDrawnAsAPigAndAPhantomFaintUnlessThroughTheCamera()
    {
        Launcher launcher = new Launcher();
        launcher.line("play modes test");
        launcher.line("time 14000");
        // These two commands create the disguised and phantom ghost pigs that are searched for
        // below.
        launcher.line("/ghostpig test disguise");
        launcher.line("/ghostpig test phantom");
        launcher.line("tick");
        // Searches a box grown by 64 blocks around the player, accepting every ghost pig in it.
        List<GhostPigEntity> pigs = Host.player.m_284548_().m_6443_(GhostPigEntity.class, Host.player.m_20191_().m_82400_(64.0D), pig -> true);
        String disguised = "#" + pigs.stream().filter(GhostPigEntity::isDisguised).findFirst().orElseThrow().m_19879_() + " ";
        String phantom = "#" + pigs.stream().filter(pig -> pig.getMode() == GhostPigEntity.Mode.PHANTOM).findFirst().orElseThrow().m_19879_() + " ";
        List<String> seen = Printed.run(launcher, "entities");
        assertTrue(has(seen, disguised, "render=GhostPigRenderer texture=minecraft:textures/entity/pig.png"), seen.toString());
        // Without the camera, the phantom is drawn with an alpha of 0.15.
        assertTrue(has(seen, phantom, "render=GhostPigRenderer alpha=0.15 texture"), seen.toString());
        seen = Printed.run(launcher, "give ghostpig:ghost_camera", "use", "tick", "entities");
        // Once the camera is raised, the phantom's line shows no alpha value.
        assertTrue(has(seen, phantom, "render=GhostPigRenderer texture"), seen.toString());
        launcher.line("quit");
    }

    private static boolean has(List<String> lines, String start, String text)
    {
        // A line counts only if it begins with the entity's "#id " prefix and contains the
        // expected text.
        return lines.stream().anyMatch(line -> line.startsWith(start) && line.contains(text));
    }
}
