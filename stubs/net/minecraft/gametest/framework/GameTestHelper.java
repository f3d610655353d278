// Stand-in for Minecraft's GameTestHelper: what a game test does in its arena (positions relative to the arena's corner), checks, delays and success.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class GameTestHelper
{
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<long[]> delays = new ArrayList<>();
    private final List<Runnable> delayed = new ArrayList<>();
    private final List<Runnable> conditions = new ArrayList<>();
    private long tick;
    private boolean succeeded;

    /** The runner makes one per test, with the arena's lowest corner. */
    public GameTestHelper(ServerLevel level, BlockPos origin)
    {
        this.level = level;
        this.origin = origin;
    }

    // getLevel
    public ServerLevel m_177100_()
    {
        return level;
    }

    // absolutePos
    public BlockPos m_177449_(BlockPos relative)
    {
        return origin.m_121955_(relative);
    }

    // setBlock
    public void m_177252_(BlockPos relative, BlockState state)
    {
        level.m_7731_(this.m_177449_(relative), state, 3);
    }

    // spawn: the entity stands in the middle of that block
    public <E extends Entity> E m_177176_(EntityType<E> type, BlockPos relative)
    {
        BlockPos at = this.m_177449_(relative);
        E entity = type.m_20615_(level);
        entity.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, 0.0F, 0.0F);
        level.m_7967_(entity);
        return entity;
    }

    // makeMockPlayer: a player standing at the arena's corner, not joined to the level
    public Player m_177368_()
    {
        ServerPlayer player = new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.m_7678_(origin.m_123341_() + 0.5D, origin.m_123342_(), origin.m_123343_() + 0.5D, 0.0F, 0.0F);
        return player;
    }

    // assertTrue
    public void m_246336_(boolean condition, String message)
    {
        if (!condition)
        {
            throw new GameTestAssertException(message);
        }
    }

    // fail
    public void m_177284_(String message)
    {
        throw new GameTestAssertException(message);
    }

    // succeed
    public void m_177412_()
    {
        this.succeeded = true;
    }

    // runAfterDelay
    public void m_177306_(long ticks, Runnable action)
    {
        delays.add(new long[]{tick + ticks});
        delayed.add(action);
    }

    // succeedWhen: the checks are run each tick until they all pass
    public void m_177361_(Runnable checks)
    {
        conditions.add(checks);
    }

    public boolean succeeded()
    {
        return succeeded;
    }

    /**
     * One game tick of the test (the runner calls it after the level ticked): delayed actions fall due, then the
     * succeedWhen checks are tried. A failed check of a delayed action or of fail() is thrown; a succeedWhen check
     * that does not hold yet is only thrown by the last tick (timeout).
     */
    public void tick(boolean last)
    {
        tick++;
        for (int i = 0; i < delayed.size(); i++)
        {
            if (delays.get(i)[0] <= tick)
            {
                Runnable action = delayed.remove(i);
                delays.remove(i--);
                action.run();
            }
        }
        for (Runnable checks : List.copyOf(conditions))
        {
            try
            {
                checks.run();
                this.succeeded = true;
            }
            catch (GameTestAssertException notYet)
            {
                if (last)
                {
                    throw notYet;
                }
            }
        }
    }
}
