// Stand-in for Minecraft's PlayerInfo: a player of the world as the client lists it (its default skin; no skin server here).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo
{
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile)
    {
        this.profile = profile;
    }

    // getSkinLocation
    public ResourceLocation m_105337_()
    {
        return DefaultPlayerSkin.m_118627_(this.profile.getId());
    }

    // getModelName
    public String m_105336_()
    {
        return DefaultPlayerSkin.m_118629_(this.profile.getId());
    }
}
