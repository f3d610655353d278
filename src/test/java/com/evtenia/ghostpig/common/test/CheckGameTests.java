package com.evtenia.ghostpig.common.test;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Test-only game tests (namespace ghostpigcheck): one waits for what never comes, the one after it still runs. */
@GameTestHolder("ghostpigcheck")
@PrefixGameTestTemplate(false)
public final class CheckGameTests
{
    private CheckGameTests()
    {
    }

    @GameTest(m_177046_ = "arena", m_177042_ = 20)
    public static void aWaitsInVain(GameTestHelper helper)
    {
        helper.m_177361_(() -> helper.m_246336_(helper.m_177100_().m_46467_() < 0L, "the clock never ran backwards"));
    }

    @GameTest(m_177046_ = "arena")
    public static void bRunsAfterIt(GameTestHelper helper)
    {
        helper.m_177306_(5, helper::m_177412_);
    }
}
