// Stand-in for Minecraft's BlockTags: the vanilla block tags the ghostpig mod tests, with their vanilla members.
package net.minecraft.tags;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Tag members are written in code here; Minecraft fills block tags from data pack JSON on reload.
 */
public final class BlockTags
{
    private static final ResourceKey<Registry<Block>> BLOCK = ResourceKey.m_135788_(new ResourceLocation("block"));

    /** LOGS: every log, wood and stem, stripped or not */
    public static final TagKey<Block> f_13106_ = TagKey.m_203882_(BLOCK, new ResourceLocation("logs")).add(logs());
    /** WOODEN_DOORS */
    public static final TagKey<Block> f_13095_ = TagKey.m_203882_(BLOCK, new ResourceLocation("wooden_doors")).add(woods("%s_door"));

    private BlockTags()
    {
    }

    private static ResourceLocation[] woods(String form)
    {
        List<ResourceLocation> ids = new ArrayList<>();
        for (String wood : new String[]{"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "bamboo", "crimson", "warped"})
        {
            ids.add(new ResourceLocation(String.format(form, wood)));
        }
        return ids.toArray(new ResourceLocation[0]);
    }

    private static ResourceLocation[] logs()
    {
        List<ResourceLocation> ids = new ArrayList<>();
        for (String wood : new String[]{"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"})
        {
            for (String form : new String[]{"%s_log", "%s_wood", "stripped_%s_log", "stripped_%s_wood"})
            {
                ids.add(new ResourceLocation(String.format(form, wood)));
            }
        }
        for (String stem : new String[]{"crimson", "warped"})
        {
            for (String form : new String[]{"%s_stem", "%s_hyphae", "stripped_%s_stem", "stripped_%s_hyphae"})
            {
                ids.add(new ResourceLocation(String.format(form, stem)));
            }
        }
        return ids.toArray(new ResourceLocation[0]);
    }
}
