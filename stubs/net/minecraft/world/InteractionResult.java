// Stand-in for Minecraft's InteractionResult: what came of a right-click.
package net.minecraft.world;

public enum InteractionResult
{
    SUCCESS,
    CONSUME,
    CONSUME_PARTIAL,
    PASS,
    FAIL;

    /** consumesAction: the click was used up (nothing else should handle it) */
    public boolean m_19077_()
    {
        return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL;
    }

    /** sidedSuccess: SUCCESS on the client (arm swings), CONSUME on the server */
    public static InteractionResult m_19078_(boolean clientSide)
    {
        return clientSide ? SUCCESS : CONSUME;
    }
}
