/*
 * A screen with a button that flips the custom-menu setting and relabels itself, and a DONE
 * button. Both DONE and closing go through closeToSelectedMenu, which uses the setting and the
 * parent screen to pick what opens next.
 */
package com.evtenia.ghostpig.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

public final class GhostPigMainMenuConfigScreen extends Screen {
    private final Screen parent;
    private Button customMenuButton;

    public GhostPigMainMenuConfigScreen(Screen parent) {
        super(Component.m_237113_("MAIN MENU CONFIG"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int buttonWidth = 240;
        int buttonHeight = 20;
        // Both buttons are 240 wide and centred horizontally, so a width of 854 gives x 307; the
        // toggle sits 22 above the vertical middle, and DONE sits 32 below the toggle.
        int x = (this.f_96543_ - buttonWidth) / 2;
        int y = this.f_96544_ / 2 - 22;

        this.customMenuButton = this.m_142416_(Button.m_253074_(customMenuMessage(), button -> {
            GhostPigMainMenuConfig.toggleCustomMenu();
            // The label is rebuilt after the toggle, so it shows the value just saved.
            button.m_93666_(customMenuMessage());
        }).m_252987_(x, y, buttonWidth, buttonHeight).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("DONE"), button -> closeToSelectedMenu())
                .m_252987_(x, y + 32, buttonWidth, buttonHeight)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        // m_280273_ runs first and super last, so the widgets draw over the title centred 54 above
        // the vertical middle.
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 54, 0xFFFFFFFF);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Closing takes the same path as DONE, so the setting decides the next screen either way.
        closeToSelectedMenu();
    }

    private Component customMenuMessage() {
        return Component.m_237113_("CUSTOM GHOSTPIG MENU: " + (GhostPigMainMenuConfig.isCustomMenuEnabled() ? "ON" : "OFF"));
    }

    private void closeToSelectedMenu() {
        Minecraft minecraft = Minecraft.m_91087_();
        // With the custom menu on, a fresh GhostPigTitleScreen opens whatever the parent was.
        if (GhostPigMainMenuConfig.isCustomMenuEnabled()) {
            minecraft.m_91152_(new GhostPigTitleScreen());
            return;
        }

        // With it off, a title-screen parent is replaced by a new vanilla TitleScreen instead of
        // being reopened, so an old custom screen is not returned to; any other parent is restored
        // as it is.
        if (this.parent instanceof TitleScreen || this.parent instanceof GhostPigTitleScreen) {
            minecraft.m_91152_(new TitleScreen());
            return;
        }

        minecraft.m_91152_(this.parent);
    }
}
