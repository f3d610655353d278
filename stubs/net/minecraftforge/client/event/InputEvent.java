// Stand-in for Forge's InputEvent: the mouse wheel turned in play, and the use/attack/pick controls pressed.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event
{
    /** The wheel turned with no screen open; cancelling keeps it from the game (hotbar). */
    @Cancelable
    public static class MouseScrollingEvent extends InputEvent
    {
        private final double scrollDelta;

        public MouseScrollingEvent(double scrollDelta, double mouseX, double mouseY, boolean leftDown, boolean middleDown, boolean rightDown)
        {
            this.scrollDelta = scrollDelta;
        }

        public double getScrollDelta()
        {
            return this.scrollDelta;
        }
    }

    /** Use (1), attack (0) or pick (2) pressed in play; cancelling stops the action, setSwingHand(false) the arm's swing. */
    @Cancelable
    public static class InteractionKeyMappingTriggered extends InputEvent
    {
        private final int button;
        private final InteractionHand hand;
        private boolean handSwing = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand)
        {
            this.button = button;
            this.hand = hand;
        }

        public boolean isAttack()
        {
            return this.button == 0;
        }

        public boolean isUseItem()
        {
            return this.button == 1;
        }

        public InteractionHand getHand()
        {
            return this.hand;
        }

        public void setSwingHand(boolean value)
        {
            this.handSwing = value;
        }

        public boolean shouldSwingHand()
        {
            return this.handSwing;
        }
    }
}
