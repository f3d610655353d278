// Stand-in for Forge's ForgeSpawnEggItem: a spawn egg for a (deferred) entity type; used on a block it spawns one there.
package net.minecraftforge.common;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Extends plain Item, not SpawnEggItem as Forge's class does, so clicking a spawner does not set
 * its mob; the egg only creates the entity and places it.
 */
public class ForgeSpawnEggItem extends Item
{
    private final Supplier<? extends EntityType<? extends Mob>> type;
    private final int backgroundColor;
    private final int highlightColor;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Item.Properties properties)
    {
        super(properties);
        this.type = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    /** Spawns the entity in the clicked block if it has no collision, else against the clicked face. */
    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Level level = context.m_43725_();
        if (level.f_46443_)
        {
            return InteractionResult.SUCCESS;
        }
        BlockPos clicked = context.m_8083_();
        BlockPos pos = level.m_8055_(clicked).m_60812_(level, clicked).m_83281_() ? clicked : clicked.m_121945_(context.m_43719_());
        // Forge spawns through EntityType.spawn, which also runs finalizeSpawn and applies the
        // stack's entity data; this stub only creates the entity and moves it.
        Entity entity = type.get().m_20615_(level);
        if (entity == null)
        {
            return InteractionResult.CONSUME;
        }
        entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, Mth.m_14177_(level.f_46441_.m_188501_() * 360.0F), 0.0F);
        level.m_7967_(entity);
        Player player = context.m_43723_();
        if (player == null || !player.m_7500_())
        {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
