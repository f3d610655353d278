// Stand-in for Minecraft's Monster: a hostile mob (hostile sounds, gone in peaceful, spawns in the dark).
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Monster extends PathfinderMob
{
    protected Monster(EntityType<? extends Monster> type, Level level)
    {
        super(type, level);
        this.f_21364_ = 5;
    }

    /** createMonsterAttributes */
    public static AttributeSupplier.Builder m_33035_()
    {
        return Mob.m_21552_().add(Attributes.f_22281_);
    }

    /** checkMonsterSpawnRules: not peaceful, dark enough (light at most a random 0-7), standing on a solid block. */
    public static boolean m_219013_(EntityType<? extends Monster> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random)
    {
        // The spawn reason is ignored in this stub, unlike Minecraft, where a spawner skips the
        // floor check. Here any block below with a collision shape counts as floor.
        BlockPos below = pos.m_7495_();
        return level.m_46791_() != Difficulty.PEACEFUL
                && level.m_46803_(pos) <= random.m_188503_(8)
                && !level.m_8055_(below).m_60812_(level, below).m_83281_();
    }

    @Override
    public SoundSource getSoundSource()
    {
        return SoundSource.HOSTILE;
    }

    @Override
    protected boolean shouldDespawnInPeaceful()
    {
        return true;
    }
}
