package com.evtenia.ghostpig.common.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.evtenia.ghostpig.client.ClientCues;
import com.evtenia.ghostpig.common.item.OldNoteItem;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Launcher;
import standin.Out;

/** An old note from the item registry gets its page in the player's hands; a cue sent by the server is handled on the client. */
class NoteAndCueTest
{
    @Test
    void anOldNoteFindsItsPageAndACueReachesTheClient()
    {
        Launcher launcher = new Launcher();
        launcher.line("play note and cue");
        launcher.line("give ghostpig:old_note");
        ItemStack note = Host.player.m_21120_(InteractionHand.MAIN_HAND);
        assertInstanceOf(OldNoteItem.class, note.m_41720_());
        assertEquals(-1, OldNoteItem.noteOf(note));
        launcher.line("tick");
        int page = OldNoteItem.noteOf(note);
        assertTrue(page >= 0 && page < OldNoteItem.COUNT && page != 32, "page " + page);
        launcher.line("tick 3");
        assertEquals(page, OldNoteItem.noteOf(note));

        // A leg grab cue: sent now, handled on the client's thread once the next line has run.
        Out.clear();
        ModNetworking.sendCue(Host.player, ClientboundCuePacket.LEG_GRAB, Host.player.m_19879_(), 40, 0);
        assertFalse(ClientCues.held());
        launcher.line("tick");
        List<String> lines = Out.lines();
        assertTrue(lines.contains("[packet] ClientboundCuePacket to client")
            && lines.contains("[sound] ghostpig:void_heartbeat"), lines.toString());
        assertTrue(ClientCues.held());
        launcher.line("leave");
    }
}
