// Stand-in for Forge's RenderHandEvent: the first-person hand is about to be drawn; cancelling hides it.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class RenderHandEvent extends Event
{
    private final float partialTick;

    /**
     * Only partialTick is kept; Forge also exposes the other arguments, such as getHand().
     */
    public RenderHandEvent(InteractionHand hand, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight, float partialTick,
        float interpolatedPitch, float swingProgress, float equipProgress, ItemStack stack)
    {
        this.partialTick = partialTick;
    }

    public float getPartialTick()
    {
        return this.partialTick;
    }
}
