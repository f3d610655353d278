// Stand-in for Minecraft's LootTable: named pools of loot (Forge lets pools be added and looked up by name).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class LootTable
{
    private final List<LootPool> pools = new ArrayList<>();

    public void addPool(LootPool pool)
    {
        if (pools.stream().anyMatch(p -> p.getName().equals(pool.getName())))
        {
            throw new RuntimeException("Attempted to add a duplicate pool to loot table: " + pool.getName());
        }
        pools.add(pool);
    }

    @Nullable
    public LootPool getPool(String name)
    {
        return pools.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }
}
