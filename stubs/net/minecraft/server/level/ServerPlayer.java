// Stand-in for Minecraft's ServerPlayer: the player on the integrated server; game mode, advancements, messages printed to the console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import standin.Out;

public class ServerPlayer extends Player
{
    /** connection: set by whoever joins the player to the server. */
    public ServerGamePacketListenerImpl f_8906_;
    /** server */
    public final MinecraftServer f_8924_;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_;
    private final PlayerAdvancements advancements = new PlayerAdvancements();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile)
    {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    /** serverLevel */
    public ServerLevel m_284548_()
    {
        return (ServerLevel) this.m_9236_();
    }

    /** setGameMode: false when already in that mode. */
    public boolean m_143403_(GameType gameMode)
    {
        return this.f_8941_.changeGameModeForPlayer(gameMode);
    }

    @Override
    public boolean m_7500_()
    {
        return this.f_8941_.m_9290_() == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_()
    {
        return this.f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    /** getAdvancements */
    public PlayerAdvancements m_8960_()
    {
        return this.advancements;
    }

    /** displayClientMessage: "[actionbar] text" above the hotbar, else "[chat] text". */
    @Override
    public void m_5661_(Component message, boolean actionBar)
    {
        Out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    public void sendSystemMessage(Component message)
    {
        Out.println("[chat] " + message.getString());
    }

    /** die: LivingDeathEvent (cancel stops), the death message in chat, then the inventory is dropped. */
    @Override
    public void m_6667_(DamageSource source)
    {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source)) || this.dead)
        {
            return;
        }
        Entity killer = source.m_7639_();
        String name = this.getName().getString();
        this.sendSystemMessage(Component.m_237113_(killer != null && killer != this
                ? name + " was slain by " + killer.getName().getString()
                : name + " died"));
        this.dead = true;
        if (!this.m_5833_())
        {
            this.dropAllDeathLoot(source);
        }
    }
}
