// Stand-in for Forge's ScreenEvent: a screen being opened, initialised, or typed into.
package net.minecraftforge.client.event;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event
{
    private final Screen screen;

    protected ScreenEvent(Screen screen)
    {
        this.screen = screen;
    }

    public Screen getScreen()
    {
        return this.screen;
    }

    /** Minecraft#setScreen: the screen about to open may be replaced (setNewScreen) or not opened at all (cancelled). */
    @Cancelable
    public static class Opening extends ScreenEvent
    {
        private Screen newScreen;

        public Opening(Screen currentScreen, Screen screen)
        {
            super(screen);
            this.newScreen = screen;
        }

        public Screen getNewScreen()
        {
            return this.newScreen;
        }

        public void setNewScreen(Screen newScreen)
        {
            this.newScreen = newScreen;
        }
    }

    /** Screen#init: widgets may be added to the screen being initialised. */
    public abstract static class Init extends ScreenEvent
    {
        private final Consumer<GuiEventListener> add;

        protected Init(Screen screen, List<GuiEventListener> listenerList, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove)
        {
            super(screen);
            this.add = add;
        }

        public void addListener(GuiEventListener listener)
        {
            this.add.accept(listener);
        }

        public static class Post extends Init
        {
            public Post(Screen screen, List<GuiEventListener> listenerList, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove)
            {
                super(screen, listenerList, add, remove);
            }
        }
    }

    /** A character typed while the screen is open; cancelling Pre keeps it from the screen. */
    public abstract static class CharacterTyped extends ScreenEvent
    {
        private final char codePoint;

        protected CharacterTyped(Screen screen, char codePoint, int modifiers)
        {
            super(screen);
            this.codePoint = codePoint;
        }

        public char getCodePoint()
        {
            return this.codePoint;
        }

        @Cancelable
        public static class Pre extends CharacterTyped
        {
            public Pre(Screen screen, char codePoint, int modifiers)
            {
                super(screen, codePoint, modifiers);
            }
        }
    }
}
