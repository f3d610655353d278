// Stand-in for Minecraft's ServerPlayer: the player on the integrated server; game mode, advancements, messages printed to the console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import standin.Out;

public class ServerPlayer extends Player
{
    /** connection: set by whoever joins the player to the server. */
    public ServerGamePacketListenerImpl f_8906_;
    /** connection under its Mojang name (set with f_8906_), for the mod files written with Mojang names */
    public ServerGamePacketListenerImpl connection;
    /** server */
    public final MinecraftServer f_8924_;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_;
    private PlayerAdvancements advancements = new PlayerAdvancements();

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
    /** hasDisconnected: left the game (taken out of its level with the player) */
    public boolean m_9232_()
    {
        return this.getRemovalReason() == RemovalReason.UNLOADED_WITH_PLAYER;
    }

    public PlayerAdvancements m_8960_()
    {
        return this.advancements;
    }

    /**
     * restoreFrom: the new player made on respawn after a death keeps the game mode, the advancements and Forge's
     * persisted data (not the inventory, health or experience); then PlayerEvent.Clone.
     */
    public void restoreFrom(ServerPlayer that)
    {
        this.m_143403_(that.f_8941_.m_9290_());
        this.advancements = that.advancements;
        if (that.getPersistentData().m_128441_(PERSISTED_NBT_TAG))
        {
            this.getPersistentData().m_128365_(PERSISTED_NBT_TAG, that.getPersistentData().m_128469_(PERSISTED_NBT_TAG));
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, true));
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

    /** playNotifySound: a sound only this player hears, where the player stands (a sound packet to its client; a mock player has none). */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch)
    {
        if (this.f_8906_ != null)
        {
            this.f_8906_.m_9829_(new ClientboundSoundPacket(sound, source, this.m_20185_(), this.m_20186_(), this.m_20189_(), volume, pitch));
        }
    }

    /** die: LivingDeathEvent (cancel stops), the death message in chat, the inventory dropped, then the client's death screen. */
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
        // The combat-kill packet, after what the death event sent: the host's client opens its death screen
        if (this == standin.Host.player)
        {
            Minecraft.m_91087_().execute(() -> Minecraft.m_91087_().playerDied());
        }
    }

    /** getRespawnPosition: null while no bed or anchor is set (the stand-in has no beds yet), so the world spawn is used */
    @Nullable
    public BlockPos m_8961_()
    {
        return null;
    }

    /** getRespawnDimension */
    public ResourceKey<Level> m_8963_()
    {
        return Level.f_46428_;
    }

    // ---- Mojang names, for the mod files written with them (GhostPigEvents, HoldEvent, DayEvents, DreamEvents)
    public ServerLevel serverLevel() { return m_284548_(); }
    @Nullable
    public BlockPos getRespawnPosition() { return m_8961_(); }
    public ResourceKey<Level> getRespawnDimension() { return m_8963_(); }
}
