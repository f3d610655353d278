// Stand-in for Minecraft's CreativeModeTabs: the keys of the vanilla creative tabs the ghostpig mod fills.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs
{
    private static final ResourceKey<Registry<CreativeModeTab>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab"));

    /** SPAWN_EGGS */
    public static final ResourceKey<CreativeModeTab> f_256731_ = ResourceKey.m_135785_(REGISTRY, new ResourceLocation("spawn_eggs"));

    private CreativeModeTabs()
    {
    }
}
