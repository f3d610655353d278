// Stand-in for Forge's ModListScreen: the mods list with this mod selected; its Config button opens the screen the mod registered.
package net.minecraftforge.client.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

public class ModListScreen extends Screen
{
    private final Screen parent;

    public ModListScreen(Screen parent)
    {
        super(Component.m_237113_("Mods"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_()
    {
        // Config, live only when the mod registered a config screen factory (ConfigScreenHandler.ConfigScreenFactory)
        Button config = this.m_142416_(Button.m_253074_(Component.m_237113_("Config"), b -> this.openConfig())
            .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 52, 98, 20).m_253136_());
        config.f_93623_ = ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class).isPresent();
        this.m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> this.m_7379_())
            .m_252987_(this.f_96543_ / 2 + 2, this.f_96544_ - 52, 98, 20).m_253136_());
    }

    /** The selected mod's Config button: its factory makes the screen, with this list as the parent. */
    public void openConfig()
    {
        ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
            .ifPresent(factory -> this.f_96541_.m_91152_(factory.screenFunction().apply(this.f_96541_, this)));
    }

    @Override
    public void m_7379_()
    {
        this.f_96541_.m_91152_(this.parent);
    }
}
