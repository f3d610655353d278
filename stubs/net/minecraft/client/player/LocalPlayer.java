// Stand-in for Minecraft's LocalPlayer: the client's copy of the player, catching up with the server player each client tick.
package net.minecraft.client.player;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import standin.Out;

public class LocalPlayer extends Player
{
    private final ServerPlayer serverPlayer;
    // input: the movement keys read this tick (none held here: the player moves by `tp`)
    public Input f_108618_ = new Input();

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer)
    {
        super(level, serverPlayer.m_20183_(), serverPlayer.m_146908_(), serverPlayer.m_36316_());
        this.serverPlayer = serverPlayer;
        this.copyFromServerPlayer();
    }

    /** What the server sends the client about its player: position, rotation, motion, health, age, and its inventory. */
    public void copyFromServerPlayer()
    {
        ServerPlayer from = this.serverPlayer;
        this.m_7678_(from.m_20185_(), from.m_20186_(), from.m_20189_(), from.m_146908_(), from.m_146909_());
        this.f_20885_ = from.f_20885_;
        this.f_20883_ = from.f_20883_;
        this.m_20256_(from.m_20184_());
        this.m_21153_(from.m_21223_());
        this.f_19797_ = from.f_19797_;
        Inventory own = this.m_150109_();
        Inventory sent = from.m_150109_();
        copyChanged(sent.f_35974_, own.f_35974_);
        copyChanged(sent.f_35975_, own.f_35975_);
        copyChanged(sent.f_35976_, own.f_35976_);
        own.f_35977_ = sent.f_35977_;
    }

    /** The client holds its own copies of the stacks (as slot updates bring them): a stack that changed arrives as a new copy. */
    private static void copyChanged(List<ItemStack> from, List<ItemStack> to)
    {
        for (int i = 0; i < from.size(); i++)
        {
            if (!ItemStack.m_41728_(from.get(i), to.get(i)))
            {
                to.set(i, from.get(i).m_41777_());
            }
        }
    }

    /** displayClientMessage: the client's own chat (or the action bar) shows it. */
    @Override
    public void m_5661_(Component message, boolean actionBar)
    {
        Out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    // getSkinTextureLocation: the player's default skin (no skin server here)
    public ResourceLocation m_108560_()
    {
        return DefaultPlayerSkin.m_118627_(this.m_20148_());
    }

    // The client knows the server player's id, what it rides, the item it is using, its game mode and whether it sleeps.
    @Override
    public int m_19879_()
    {
        return this.serverPlayer.m_19879_();
    }

    @Override
    public UUID m_20148_()
    {
        return this.serverPlayer.m_20148_();
    }

    @Override
    public boolean m_6117_()
    {
        return this.serverPlayer.m_6117_();
    }

    @Override
    public Entity m_20202_()
    {
        return this.serverPlayer.m_20202_();
    }

    @Override
    public ItemStack m_21211_()
    {
        return this.serverPlayer.m_21211_();
    }

    @Override
    public boolean m_7500_()
    {
        return this.serverPlayer.m_7500_();
    }

    @Override
    public boolean m_5833_()
    {
        return this.serverPlayer.m_5833_();
    }

    @Override
    public boolean m_5803_()
    {
        return this.serverPlayer.m_5803_();
    }
}
