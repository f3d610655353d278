// Stand-in for Minecraft's DefaultPlayerSkin: the nine default skins, slim and wide, picked from a player's id as Minecraft picks them.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin
{
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    // getDefaultSkin: wide Steve
    public static ResourceLocation m_118626_()
    {
        return texture("wide", "steve");
    }

    // getDefaultSkin(uuid)
    public static ResourceLocation m_118627_(UUID id)
    {
        int skin = Math.floorMod(id.hashCode(), NAMES.length * 2);
        return texture(skin < NAMES.length ? "slim" : "wide", NAMES[skin % NAMES.length]);
    }

    // getSkinModelName(uuid): "slim" or "default"
    public static String m_118629_(UUID id)
    {
        return Math.floorMod(id.hashCode(), NAMES.length * 2) < NAMES.length ? "slim" : "default";
    }

    private static ResourceLocation texture(String model, String name)
    {
        return new ResourceLocation("minecraft", "textures/entity/player/" + model + "/" + name + ".png");
    }
}
