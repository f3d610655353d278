package com.evtenia.ghostpig;

import static com.evtenia.ghostpig.Printed.has;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 7: the packets the scenes send reach the client and its handlers act (the secret-world exit and the client's way back to the
 * title screen are GhostPigSecretWorldEventsTest's).
 */
class PacketsTest extends LauncherFixture
{
    private static double fov(List<String> lines)
    {
        return Double.parseDouble(lines.stream().filter(line -> line.startsWith("[hud] fov ")).findFirst().orElseThrow().substring(10));
    }

    @Test
    void theClientHandlesWhatTheScenesSend()
    {
        // Flicker: ClientFlickerState darkens the screen's edges (red-black at the sides) until its ticks run out.
        List<String> flicker = run("play packets", "/ghostpig_events flicker", "tick", "hud");
        assertTrue(flicker.contains("[packet] ClientboundFlickerPacket to client") && has(flicker, "330000"), flicker.toString());
        assertFalse(has(run("tick 90", "hud"), "330000"));

        // Entity sound: GhostPigSoundController plays the chase sound on the chaser that sent it.
        List<String> chase = run("/ghostpig_events chase", "tick 40");
        assertTrue(chase.contains("[packet] ClientboundGhostPigSoundPacket to client") && chase.contains("[sound] ghostpig:chase_1"),
            chase.toString());
        run("leave");

        // The camera raised and zoomed in with the mouse wheel, the campfire ritual photographed: the server answers with the
        // camera's focus (the view narrows), a flash, the ritual's global sound and, once developed, the photo's treatment.
        run("play photo", "time 13000", "/ghostpig_events campfire_force", "use", "scroll 1", "scroll 1", "scroll 1", "tick 5");
        List<String> photo = run("release", "tick", "hud");
        assertTrue(photo.containsAll(List.of("[packet] ClientboundCameraFocusPacket to client", "[packet] ClientboundFlickerPacket to client",
            "[packet] ClientboundGlobalSoundPacket to client", "[sound] ghostpig:abnormal_pig_spotted1")), photo.toString());
        assertTrue(fov(photo) < 36.0, photo.toString()); // the focus alone: 70 / (1 + 0.55 x 1.8)
        assertTrue(run("tick 12").contains("[packet] ClientboundCorruptPhotoPacket to client"));
        run("leave");

        // Ending: ClientEndingState draws the credits on black.
        List<String> ending = run("play ending", "/ghostpig ending force", "tick 1100", "hud");
        assertTrue(has(ending, "#FF000000") && (has(ending, "QUILLBERRY") || has(ending, "RAVENMOOR")), ending.toString());
    }
}
