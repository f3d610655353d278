/*
 * Note item that stores an index from 0 to 41 under the "Note" tag. When noteOf returns -1, no
 * index has been assigned yet. On the server, an inventory tick or a use assigns the next index
 * from NoteRecords. After that, using the item opens the note on the client and reports the read
 * to NoteRecords on the server, and the tooltip shows the note's client-side title.
 */
package com.evtenia.ghostpig.common.item;

import com.evtenia.ghostpig.client.ClientNotes;
import com.evtenia.ghostpig.common.event.NoteRecords;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public class OldNoteItem extends Item {
    public static final int COUNT = 42;
    public static final String TAG = "Note";

    public OldNoteItem() {
        super(new Item.Properties().m_41487_(1));
    }

    /**
     * Returns -1 when the stack has no tag, has no "Note" key, or holds a value outside
     * 0..COUNT-1. For example, a stored 42 or -3 gives -1, while 7 gives 7. Any out-of-range value
     * therefore counts as unassigned and is overwritten by the next assignment.
     */
    public static int noteOf(ItemStack stack) {
        CompoundTag nbt = stack.m_41783_();
        if (nbt == null || !nbt.m_128441_(TAG)) return -1;
        int v = nbt.m_128451_(TAG);
        return v >= 0 && v < COUNT ? v : -1;
    }

    public static void write(ItemStack stack, int note) {
        stack.m_41784_().m_128405_(TAG, note);
    }

    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean held) {
        // Only a stack without a valid index is written, so once a stack has its first index it
        // keeps it on later ticks.
        if (!level.f_46443_ && noteOf(stack) < 0 && entity instanceof ServerPlayer player)
            write(stack, NoteRecords.nextFor(player));
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        int note = noteOf(stack);
        if (note < 0) {
            if (!level.f_46443_ && player instanceof ServerPlayer sp) write(stack, NoteRecords.nextFor(sp));
            return InteractionResultHolder.m_19098_(stack);
        }
        // The nested lambda means ClientNotes is only referenced when running on the physical
        // client.
        if (level.f_46443_) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientNotes.open(note));
        else if (player instanceof ServerPlayer sp) NoteRecords.read(sp, note);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        int note = noteOf(stack);
        if (note < 0) { tooltip.add(Component.m_237115_("item.ghostpig.old_note.unread").m_130940_(ChatFormatting.DARK_GRAY)); return; }
        // unsafeCallWhenOn yields null off the client, and the check below then adds no title
        // line.
        String title = DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> () -> ClientNotes.title(note));
        if (title != null && !title.isEmpty())
            tooltip.add(Component.m_237113_(title).m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
