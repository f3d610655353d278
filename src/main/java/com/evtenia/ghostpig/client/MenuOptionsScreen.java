/*
 * Shows a small options screen with two buttons that flip the custom-menu and menu-music config
 * switches and a third button that leaves. Leaving goes back to the parent, or builds the title
 * screen from the config, so a changed menu choice shows at once.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigConfig;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** Ghost Pig's menu options: buttons that toggle the custom title menu and its music. */
public class MenuOptionsScreen extends Screen {
    private final @Nullable Screen parent;

    public MenuOptionsScreen(@Nullable Screen parent) {
        super(Component.m_237115_("menu.ghostpig.settings_title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // The buttons are 220 wide, so x starts 110 left of centre. The two toggles sit 24 apart,
        // and the leave button sits 36 below the second, leaving an extra gap.
        int x = f_96543_ / 2 - 110;
        int y = f_96544_ / 2 - 34;
        m_142416_(Button.m_253074_(menuLabel(), b -> {
            GhostPigConfig.setCustomMenu(!GhostPigConfig.customMenu());
            // The label is rebuilt from the config value just written, so the button shows the new
            // state.
            b.m_93666_(menuLabel());
        }).m_252987_(x, y, 220, 20).m_253136_());
        m_142416_(Button.m_253074_(musicLabel(), b -> {
            GhostPigConfig.setMenuMusic(!GhostPigConfig.menuMusic());
            b.m_93666_(musicLabel());
        }).m_252987_(x, y + 24, 220, 20).m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(x, y + 60, 220, 20).m_253136_());
    }

    private Component menuLabel() {
        return Component.m_237110_("menu.ghostpig.option.menu", Component.m_237115_(
                GhostPigConfig.customMenu() ? "menu.ghostpig.option.ghostpig" : "menu.ghostpig.option.classic"));
    }

    private Component musicLabel() {
        return Component.m_237110_("menu.ghostpig.option.music",
                GhostPigConfig.menuMusic() ? CommonComponents.f_130653_ : CommonComponents.f_130654_);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // The title is centred 60 above the middle, which puts it above the first button row at 34
        // above the middle.
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 2 - 60, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Return to the parent screen, unless it was a title screen; then open the title screen the config asks for.
        if (parent != null && !(parent instanceof TitleScreen)) {
            f_96541_.m_91152_(parent);
        } else {
            // A null parent also takes this branch, so leaving always opens some screen.
            f_96541_.m_91152_(GhostPigConfig.customMenu() ? new GhostTitleScreen() : new TitleScreen());
        }
    }
}
