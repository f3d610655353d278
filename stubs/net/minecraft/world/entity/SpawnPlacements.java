// Stand-in for Minecraft's SpawnPlacements: the spawn placement rule registered for each entity type.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Minecraft registers and checks spawn placements the same way, including the duplicate error and
 * passing when no rule exists.
 */
public final class SpawnPlacements
{
    private static final Map<EntityType<?>, Data> DATA_BY_TYPE = new HashMap<>();

    private SpawnPlacements()
    {
    }

    /** register */
    public static <T extends Mob> void m_21754_(EntityType<T> type, Type placement, Heightmap.Types heightmap, SpawnPredicate<T> predicate)
    {
        if (DATA_BY_TYPE.putIfAbsent(type, new Data(placement, heightmap, predicate)) != null)
        {
            throw new IllegalStateException("Duplicate spawn placement for " + type);
        }
    }

    /** The entity types that have a spawn placement rule. */
    public static Set<EntityType<?>> registeredTypes()
    {
        return DATA_BY_TYPE.keySet();
    }

    /** checkSpawnRules: true when no rule is registered, as in Minecraft. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random)
    {
        Data data = DATA_BY_TYPE.get(type);
        return data == null || ((SpawnPredicate<T>) data.predicate).test(type, level, reason, pos, random);
    }

    private record Data(Type placement, Heightmap.Types heightmap, SpawnPredicate<?> predicate)
    {
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity>
    {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }

    public enum Type
    {
        ON_GROUND,
        IN_WATER,
        NO_RESTRICTIONS,
        IN_LAVA
    }
}
