// Stand-in for Minecraft's PlayerAdvancements: the criteria a player has met; completing an advancement is printed.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import standin.Out;

public class PlayerAdvancements
{
    private final Map<Advancement, Set<String>> met = new HashMap<>();

    // award: a criterion of the advancement is met (one it lacks is refused); meeting the last one completes it
    public boolean m_135988_(Advancement advancement, String criterion)
    {
        Set<String> criteria = met.computeIfAbsent(advancement, a -> new HashSet<>());
        if (!advancement.criteria().contains(criterion) || !criteria.add(criterion))
        {
            return false;
        }
        Component title = advancement.title();
        if (criteria.size() == advancement.criteria().size() && title != null)
        {
            Out.println("[advancement] " + title.getString());
        }
        return true;
    }
}
