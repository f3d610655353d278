/*
 * Drives animal reactions to the ghost camera on the server. A tick handler checks every fourth
 * tick which players have the camera raised and steers the Animals in their view cone. flash is
 * the entry point for a photo, which sends Animals in frame fleeing and calls into
 * WeirdAnimalEntity and ShapeshifterEntity. Both paths test visibility through inFrame, with a
 * different cone width for each kind of creature.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.entity.ShapeshifterEntity;
import com.evtenia.ghostpig.common.entity.WeirdAnimalEntity;
import com.evtenia.ghostpig.common.item.GhostCameraItem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * How creatures react to the ghost camera. While a player holds the camera raised, animals in frame
 * watch the player, sometimes stop or move a little away. The flash makes animals in frame flee,
 * startles weird animals and makes shapeshifters scream. All of it is toggled by
 * {@link com.evtenia.ghostpig.GhostPigConfig#ANIMAL_CAMERA_REACTIONS}.
 */
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CameraReactions
{
    private CameraReactions() {}

    /**
     * In frame means line of sight plus a view-to-eyes angle whose cosine exceeds minDot; for
     * example, 0.8 is about 37 degrees, 0.55 about 57 and 0.85 about 32.
     */
    private static boolean inFrame(ServerPlayer player, Mob self, double minDot)
    {
        Vec3 to = self.m_146892_().m_82546_(player.m_146892_());
        double dist = to.m_82553_();
        return dist > 0.01 && to.m_82490_(1.0 / dist).m_82526_(player.m_20252_(1f)) > minDot
                && player.m_142582_(self);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END || !GhostPigConfig.ANIMAL_CAMERA_REACTIONS.get()
                || event.getServer().m_129921_() % 4 != 0) return; // every fourth tick

        // WeirdAnimalEntity is a PathfinderMob rather than an Animal, so these loops never move
        // weird animals; only flash reaches them.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_())
        {
            if (!GhostCameraItem.raisedBy(player)) continue;
            for (Animal animal : player.m_284548_().m_45976_(Animal.class,
                    player.m_20191_().m_82377_(14, 6, 14)))
            {
                if (!inFrame(player, animal, 0.8)) continue;
                animal.m_21563_().m_24960_(player, 20f, 20f); // keep its eye on you
                // At one in six per check, and a check every four ticks, a moving animal in frame
                // stops after about 1.2 seconds on average.
                if (animal.m_21573_().m_26572_() && animal.m_217043_().m_188503_(6) == 0)
                    animal.m_21573_().m_26573_(); // sometimes stops in its tracks
                if (animal.m_217043_().m_188503_(90) == 0)
                {
                    // One chance in 90 per check to pick a spot within 4 blocks across and 2 up or
                    // down, measured from the player's position; null means no spot was found and
                    // the animal stays put.
                    Vec3 dir = DefaultRandomPos.m_148407_(animal, 4, 2, player.m_20182_());
                    if (dir != null) animal.m_21573_().m_26519_(dir.f_82479_, dir.f_82480_, dir.f_82481_, 0.9);
                }
            }
        }
    }

    /** The flash from {@code player}: animals in frame flee, weird animals and shapeshifters react. */
    public static void flash(ServerLevel level, ServerPlayer player)
    {
        if (!GhostPigConfig.ANIMAL_CAMERA_REACTIONS.get()) return;

        for (Animal animal : level.m_45976_(Animal.class, player.m_20191_().m_82377_(16, 6, 16)))
        {
            if (!inFrame(player, animal, 0.55)) continue; // a wider cone than the raised camera
            // Flee targets are picked within 12 blocks across and 5 up or down, at speed 1.8,
            // which is stronger and faster than the raised-camera nudge.
            Vec3 flee = DefaultRandomPos.m_148407_(animal, 12, 5, player.m_20182_());
            if (flee != null) animal.m_21573_().m_26519_(flee.f_82479_, flee.f_82480_, flee.f_82481_, 1.8);
            if (animal.m_217043_().m_188503_(2) == 0) animal.m_8032_(); // half the time it calls out
        }
        // Weird animals in frame are startled...
        for (WeirdAnimalEntity weird : level.m_45976_(WeirdAnimalEntity.class,
                player.m_20191_().m_82377_(24, 8, 24)))
            if (inFrame(player, weird, 0.85)) weird.onPhotographed(player);
        // ...and shapeshifters in frame scream.
        for (ShapeshifterEntity shifter : level.m_45976_(ShapeshifterEntity.class,
                player.m_20191_().m_82377_(20, 8, 20)))
            if (inFrame(player, shifter, 0.85)) shifter.playAction("scream");
    }
}
