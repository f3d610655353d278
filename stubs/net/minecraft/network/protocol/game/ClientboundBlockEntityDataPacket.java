// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's update tag on its way to clients.
package net.minecraft.network.protocol.game;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener>
{
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(CompoundTag tag)
    {
        this.tag = tag;
    }

    /** create: carries the block entity's getUpdateTag */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity)
    {
        return new ClientboundBlockEntityDataPacket(blockEntity.m_5995_());
    }
}
