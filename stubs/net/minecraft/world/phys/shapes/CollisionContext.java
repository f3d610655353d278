// Stand-in for Minecraft's CollisionContext: who is asking for a block's shape (nobody in particular here).
package net.minecraft.world.phys.shapes;

public interface CollisionContext
{
    CollisionContext EMPTY = new CollisionContext()
    {
    };

    /** empty */
    static CollisionContext m_82749_()
    {
        return EMPTY;
    }
}
