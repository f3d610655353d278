/*
 * Runs a chat-triggered easter egg and the combat rules for the machete it awards. When a player's
 * trimmed chat matches the fixed code, the message is cancelled and an abnormal pig within reach
 * that accepts the player is looked up. If the world's saved data shows the machete unclaimed, the
 * claim is recorded, the machete is given and an advancement and a sound follow, and the pig then
 * becomes normal either way. Machete swings cancel vanilla melee, share a 60-tick cooldown and
 * count cuts on each target, so the fourth cut always kills.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.item.TheFaceMacheteItem;
import com.evtenia.ghostpig.common.registry.ModItems;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.GhostPigEasterEggData;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig")
public final class GhostPigEasterEggEvents {
    /**
     * Compared exactly and case-sensitively against the chat text after surrounding whitespace is
     * trimmed.
     */
    private static final String SECRET_CODE = "56902424";
    /**
     * Persistent-data key that holds the cut count for targets that are neither ghost pigs nor
     * abnormal pigs.
     */
    private static final String GENERIC_CUTS_TAG = "GhostpigMacheteCuts";
    private static final float MACHETE_DAMAGE = 4.0F;
    /**
     * At the standard 20 ticks per second this allows one cut every three seconds.
     */
    private static final int MACHETE_COOLDOWN_TICKS = 60;

    private GhostPigEasterEggEvents() {
    }

    @SubscribeEvent
    public static void onSecretChat(ServerChatEvent event) {
        if (!SECRET_CODE.equals(event.getRawText().trim())) {
            return;
        }

        ServerPlayer player = event.getPlayer();
        // Cancelled before the pig search, so the code never shows up in chat, even when nothing
        // answers.
        event.setCanceled(true);
        AbnormalPigEntity pig = findActiveEasterEggPig(player);
        if (pig == null) {
            player.m_5661_(Component.m_237113_("Nothing answered.").m_130940_(ChatFormatting.DARK_PURPLE), true);
            return;
        }

        GhostPigEasterEggData data = GhostPigEasterEggData.get(player.m_284548_());
        if (!data.isMacheteClaimed()) {
            // The claim is stored in per-world data before the machete is handed out, so any later
            // match in the same world takes the already-claimed branch.
            data.claimMachete(player.m_20148_());
            ItemStack machete = TheFaceMacheteItem.createFor(player);
            // If m_36054_ returns false, the stack is passed to m_36176_ instead.
            if (!player.m_150109_().m_36054_(machete)) {
                player.m_36176_(machete, false);
            }

            awardEasterEgg(player);
            player.m_284548_().m_5594_(null, player.m_20183_(), ModSounds.EASTER_EGG_1.get(), SoundSource.MASTER, 1.0F, 1.0F);
            player.m_5661_(Component.m_237113_("EASTER EGG").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
        } else {
            player.m_5661_(Component.m_237113_("EASTER EGG already claimed in this world.").m_130940_(ChatFormatting.DARK_PURPLE), true);
        }

        // Runs in both branches, so the pig reverts whether or not this player got the machete.
        pig.becomeNormalPig();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMacheteAttack(AttackEntityEvent event) {
        Player attacker = event.getEntity();
        if (!(attacker instanceof ServerPlayer player)) {
            return;
        }

        if (!(event.getTarget() instanceof LivingEntity target)) {
            return;
        }

        ItemStack held = player.m_21205_();
        if (!held.m_150930_(ModItems.THE_FACE_MACHETE.get())) {
            return;
        }

        // The machete never deals a normal melee hit; abnormal pigs cannot be cut at all.
        event.setCanceled(true);
        if (target instanceof AbnormalPigEntity) {
            return;
        }

        if (!TheFaceMacheteItem.isOwnedBy(held, player)) {
            // A machete held by anyone but its owner is reduced by its own m_41613_ value, and no
            // cut is made.
            held.m_41774_(held.m_41613_());
            return;
        }

        if (player.m_36335_().m_41519_(ModItems.THE_FACE_MACHETE.get())) {
            return;
        }

        // The cooldown is started before the cut is applied, so the next swing within 60 ticks
        // returns at the check above.
        player.m_36335_().m_41524_(ModItems.THE_FACE_MACHETE.get(), MACHETE_COOLDOWN_TICKS);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        playMacheteSounds(player.m_284548_(), target);
        // The cut is counted before damage is dealt, so a target that rejects every hit still
        // reaches four cuts.
        int cuts = addMacheteCut(target);
        DamageSource source = player.m_269291_().m_269075_(player);
        target.f_19802_ = 0;
        boolean damaged = target.m_6469_(source, MACHETE_DAMAGE);
        if (!damaged && target.m_6084_()) {
            // The hit was rejected: remove the health directly so every slash counts.
            target.m_21153_(Math.max(0.0F, target.m_21223_() - MACHETE_DAMAGE));
        }

        // Cuts one to three each remove 4 health; the fourth, or any cut that leaves health at 0
        // or below, deals 1000 damage.
        if (cuts >= 4 || target.m_21223_() <= 0.0F) {
            target.f_19802_ = 0;
            target.m_6469_(source, 1000.0F);
            // A target that refuses the hit still dies of the fourth cut.
            if (target.m_6084_()) {
                target.m_21153_(0.0F);
                target.m_6667_(source);
            }
        }
    }

    @Nullable
    private static AbnormalPigEntity findActiveEasterEggPig(ServerPlayer player) {
        // Searches the player's bounding box grown by 12 blocks on every side and returns the
        // first live pig that accepts this player.
        for (AbnormalPigEntity pig : player.m_284548_().m_6443_(
            AbnormalPigEntity.class,
            player.m_20191_().m_82400_(12.0D),
            pig -> pig.m_6084_() && pig.canTriggerMacheteEasterEgg(player)
        )) {
            return pig;
        }

        return null;
    }

    private static int addMacheteCut(LivingEntity target) {
        if (target instanceof GhostPigEntity ghostPig) {
            return ghostPig.addMacheteCut();
        }

        if (target instanceof AbnormalPigEntity abnormalPig) {
            return abnormalPig.addMacheteCut();
        }

        CompoundTag data = target.getPersistentData();
        // Capped at 4: a stored 4 becomes min(4, 5) = 4, while a missing tag reads as 0, so the
        // first cut stores 1.
        int cuts = Math.min(4, data.m_128451_(GENERIC_CUTS_TAG) + 1);
        data.m_128405_(GENERIC_CUTS_TAG, cuts);
        return cuts;
    }

    private static void playMacheteSounds(ServerLevel level, Entity target) {
        // All four sounds play at the target's position on every cut.
        for (var sound : new net.minecraft.sounds.SoundEvent[]{
            ModSounds.THEFACE_SLASHING_PLAYER.get(),
            ModSounds.THEFACE_HIT_1.get(),
            ModSounds.THEFACE_HIT_2.get(),
            ModSounds.THEFACE_HIT_3.get()
        }) {
            // Pitch is 0.92 plus 0.15 times the value from m_188501_, so each sound in a cut can
            // differ slightly.
            level.m_5594_(null, target.m_20183_(), sound, SoundSource.PLAYERS, 0.85F, 0.92F + level.f_46441_.m_188501_() * 0.15F);
        }
    }

    private static void awardEasterEgg(ServerPlayer player) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(GhostPigMod.id("easter_egg/the_face_machete"));
        // If no advancement is registered under this id, the sound and the message still follow
        // and nothing is granted.
        if (advancement != null) {
            player.m_8960_().m_135988_(advancement, "unlocked");
        }
    }
}
