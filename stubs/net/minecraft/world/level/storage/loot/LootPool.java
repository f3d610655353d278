// Stand-in for Minecraft's LootPool: rolls of entries under conditions; a pool can be rolled for its items.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool
{
    private final String name;
    private final NumberProvider rolls;
    private final List<LootItemCondition> conditions;
    private final List<LootItem> entries;

    private LootPool(String name, NumberProvider rolls, List<LootItemCondition> conditions, List<LootItem> entries)
    {
        this.name = name;
        this.rolls = rolls;
        this.conditions = conditions;
        this.entries = entries;
    }

    public String getName()
    {
        return name;
    }

    /** The items one roll of the table gives from this pool: nothing when a condition fails, else one entry per roll. */
    public List<ItemStack> roll(RandomSource random)
    {
        List<ItemStack> items = new ArrayList<>();
        if (entries.isEmpty() || !conditions.stream().allMatch(c -> c.test(random)))
        {
            return items;
        }
        for (int i = rolls.m_142683_(random); i > 0; i--)
        {
            // Each roll picks an entry with equal chance; Minecraft picks by each entry's weight
            // and quality, which this stub does not keep.
            items.add(entries.get(random.m_188503_(entries.size())).create());
        }
        return items;
    }

    // lootPool
    public static LootPool.Builder m_79043_()
    {
        return new LootPool.Builder();
    }

    /**
     * No functions or bonus rolls can be set here, unlike Minecraft's pool builder.
     */
    public static class Builder
    {
        private String name;
        private NumberProvider rolls;
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootItem> entries = new ArrayList<>();

        public LootPool.Builder name(String name)
        {
            this.name = name;
            return this;
        }

        // setRolls
        public LootPool.Builder m_165133_(NumberProvider rolls)
        {
            this.rolls = rolls;
            return this;
        }

        // when
        public LootPool.Builder m_79080_(LootItemCondition.Builder condition)
        {
            conditions.add(condition.m_6409_());
            return this;
        }

        // add
        public LootPool.Builder m_79076_(LootItem.Builder entry)
        {
            entries.add(entry.m_7512_());
            return this;
        }

        // build
        public LootPool m_79082_()
        {
            if (rolls == null)
            {
                throw new NullPointerException("Rolls must be set");
            }
            return new LootPool(name, rolls, List.copyOf(conditions), List.copyOf(entries));
        }
    }
}
