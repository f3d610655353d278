/*
 * Adjusts ritual cultist pigs: it softens the damage they deal and, on every server level tick,
 * forces their speed and locks their walking onto a straight line. isCultist decides which pigs
 * count from their costume, size and ritual flags. The persistent flag SPEED_ADJUSTED records
 * which pigs were changed, so a pig that leaves the cultist state gets its speed set back to 0.25
 * and its stored heading cleared once. keepStraightDirection keeps the locked heading and a
 * stillness counter in the pig's persistent data.
 */
package com.evtenia.ghostpig.v14.event;

import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig")
public final class CultistBalanceEvents {
    private static final double GHOSTPIG_SPEED = 0.192D;
    private static final double GHOSTPIG_PATH_SPEED = 1.8D;
    private static final String SPEED_ADJUSTED = "GhostpigCultistSpeedAdjusted";
    private static final String STRAIGHT_DIRECTION = "GhostpigCultistStraightDirection";
    private static final String DIRECTION_X = "GhostpigCultistDirectionX";
    private static final String DIRECTION_Z = "GhostpigCultistDirectionZ";
    private static final String STILL_TICKS = "GhostpigCultistStillTicks";

    private CultistBalanceEvents() {
    }

    @SubscribeEvent
    public static void reduceCultistDamage(LivingHurtEvent event) {
        if (event.getSource().m_7639_() instanceof AbnormalPigEntity pig && isCultist(pig)) {
            // Subtracts half a point from each hit whose entity source is a cultist pig, floored
            // at zero: 3.0 becomes 2.5 and 0.3 becomes 0.
            event.setAmount(Math.max(0.0F, event.getAmount() - 0.5F));
        }
    }

    @SubscribeEvent
    public static void controlCultistMovement(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof AbnormalPigEntity pig)) {
                continue;
            }
            if (!isCultist(pig)) {
                // Only pigs flagged earlier are reset, so the restore to 0.25 and the cleanup run
                // once per pig after it stops being a cultist.
                if (pig.getPersistentData().m_128471_(SPEED_ADJUSTED)) {
                    AttributeInstance speed = pig.m_21051_(Attributes.f_22279_);
                    if (speed != null) {
                        speed.m_22100_(0.25D);
                    }
                    clearStraightDirection(pig);
                    pig.getPersistentData().m_128473_(SPEED_ADJUSTED);
                }
                continue;
            }
            // Speed and path speed are reapplied every tick rather than once, so any other change
            // to them is overridden on the next tick.
            AttributeInstance speed = pig.m_21051_(Attributes.f_22279_);
            if (speed != null) {
                speed.m_22100_(GHOSTPIG_SPEED);
            }
            pig.m_21573_().m_26517_(GHOSTPIG_PATH_SPEED);
            pig.getPersistentData().m_128379_(SPEED_ADJUSTED, true);
            keepStraightDirection(pig);
        }
    }

    private static void keepStraightDirection(AbnormalPigEntity pig) {
        Vec3 movement = pig.m_20184_();
        double horizontalSpeed = movement.m_165924_();
        // Below 0.002 horizontal speed the pig counts as standing still; after 20 consecutive
        // still ticks the stored heading is dropped, so its next movement picks a new one.
        if (horizontalSpeed < 0.002D) {
            int stillTicks = pig.getPersistentData().m_128451_(STILL_TICKS) + 1;
            pig.getPersistentData().m_128405_(STILL_TICKS, stillTicks);
            if (stillTicks >= 20) {
                clearStraightDirection(pig);
            }
            return;
        }

        // Any real movement resets the stillness count, so short pauses keep the old heading.
        pig.getPersistentData().m_128405_(STILL_TICKS, 0);
        double directionX;
        double directionZ;
        // The first moving tick stores the normalized heading, e.g. movement (0.3, y, 0.4) has
        // speed 0.5 and stores (0.6, 0.8); later ticks reuse it until it is cleared.
        if (!pig.getPersistentData().m_128471_(STRAIGHT_DIRECTION)) {
            directionX = movement.f_82479_ / horizontalSpeed;
            directionZ = movement.f_82481_ / horizontalSpeed;
            pig.getPersistentData().m_128379_(STRAIGHT_DIRECTION, true);
            pig.getPersistentData().m_128347_(DIRECTION_X, directionX);
            pig.getPersistentData().m_128347_(DIRECTION_Z, directionZ);
        } else {
            directionX = pig.getPersistentData().m_128459_(DIRECTION_X);
            directionZ = pig.getPersistentData().m_128459_(DIRECTION_Z);
        }

        // Preserve the pathfinder's actual speed, but remove its turns and direction changes.
        pig.m_20334_(directionX * horizontalSpeed, movement.f_82480_, directionZ * horizontalSpeed);
        // Converts the heading to a yaw, e.g. direction (0, 1) gives atan2 of 90 minus 90, which
        // is 0, and applies it to the body and head so the pig faces the forced direction.
        float yaw = (float) (Math.atan2(directionZ, directionX) * 180.0D / Math.PI) - 90.0F;
        pig.m_146922_(yaw);
        pig.m_5616_(yaw);
        pig.f_20883_ = yaw;
    }

    private static void clearStraightDirection(AbnormalPigEntity pig) {
        pig.getPersistentData().m_128473_(STRAIGHT_DIRECTION);
        pig.getPersistentData().m_128473_(DIRECTION_X);
        pig.getPersistentData().m_128473_(DIRECTION_Z);
        pig.getPersistentData().m_128473_(STILL_TICKS);
    }

    /**
     * A pig counts as a cultist if it has a costume, is ritual-big, or carries any of five ritual
     * flags in its persistent data.
     */
    private static boolean isCultist(AbnormalPigEntity pig) {
        return pig.getCampfireRitualCostume() > 0
                || pig.isRitualBig()
                || pig.getPersistentData().m_128471_("GhostpigRitualStanding")
                || pig.getPersistentData().m_128471_("GhostpigRitualPraying")
                || pig.getPersistentData().m_128471_("GhostpigRitualDancing")
                || pig.getPersistentData().m_128471_("GhostpigRitualControlled")
                || pig.getPersistentData().m_128471_("GhostpigRitualRunAnimation");
    }
}
