// Stand-in launcher's client lines: the open screen, its buttons, keys, typing, the mouse wheel, the HUD, and what the renderers show.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.renderer.GeoRenderer;

final class ClientLines
{
    private final Minecraft minecraft;

    ClientLines(Minecraft minecraft)
    {
        this.minecraft = minecraft;
    }

    /** `screen`: the open screen, its buttons, then the text and pictures it draws (fills left out). */
    void screen()
    {
        Screen screen = this.minecraft.f_91080_;
        Out.println("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen == null)
        {
            return;
        }
        for (GuiEventListener child : screen.m_6702_())
        {
            if (child instanceof AbstractWidget widget && widget.f_93624_)
            {
                Out.println("  button \"" + widget.m_6035_().getString() + "\" at " + widget.m_252754_() + "," + widget.m_252907_() + " "
                    + widget.m_5711_() + "x" + widget.m_93694_() + (widget.f_93623_ ? "" : " (inactive)"));
            }
        }
        GuiGraphics frame = new GuiGraphics(this.minecraft);
        screen.m_88315_(frame, -1, -1, 1.0F);
        for (GuiGraphics.Drawn drawn : joinGlyphs(frame.drawn()))
        {
            Out.println("  " + drawn);
        }
    }

    /** The text and pictures drawn (fills left out), with letters drawn one by one (handwriting) joined into the lines they make. */
    private static List<GuiGraphics.Drawn> joinGlyphs(List<GuiGraphics.Drawn> drawn)
    {
        List<GuiGraphics.Drawn> out = new ArrayList<>();
        GuiGraphics.Drawn last = null;
        for (GuiGraphics.Drawn d : drawn)
        {
            if (d.kind().equals("fill"))
            {
                continue;
            }
            boolean glyph = d.kind().equals("text") && d.what().length() == 1;
            // The next letter on the same line, right after the last one: a gap of two pixels or more is a space.
            if (glyph && last != null && Math.abs(d.y1() - last.y1()) <= 2 && d.x1() >= last.x2() - 2 && d.x1() - last.x2() <= 6)
            {
                GuiGraphics.Drawn run = out.remove(out.size() - 1);
                out.add(new GuiGraphics.Drawn("text", run.what() + (d.x1() - last.x2() >= 2 ? " " : "") + d.what(), run.x1(),
                    Math.min(run.y1(), d.y1()), Math.max(run.x2(), d.x2()), Math.max(run.y2(), d.y2()), run.color()));
            }
            else
            {
                out.add(d);
            }
            last = glyph ? d : null;
        }
        return out;
    }

    /** `click <label>`: the mouse clicks the middle of the button with that label. */
    void click(String label)
    {
        Screen screen = this.openScreen();
        if (screen == null)
        {
            return;
        }
        for (GuiEventListener child : List.copyOf(screen.m_6702_()))
        {
            if (child instanceof AbstractWidget widget && widget.f_93624_ && widget.m_6035_().getString().equalsIgnoreCase(label))
            {
                if (!screen.m_6375_(widget.m_252754_() + widget.m_5711_() / 2.0, widget.m_252907_() + widget.m_93694_() / 2.0, 0))
                {
                    Out.println("[error] the button does not respond: " + label);
                }
                return;
            }
        }
        Out.println("[error] no button \"" + label + "\" on " + screen.getClass().getSimpleName());
    }

    /** `key <name>` (a letter, digit, escape, enter, tab, backspace, space, f1, f5, ctrl or shift): to the open screen; in play F1 hides the HUD, F5 turns to the next view, E opens the inventory, Ctrl toggles sprinting, Space jumps, Shift toggles crouching. */
    void key(String name)
    {
        String key = name.toLowerCase(Locale.ROOT);
        int code = key.length() == 1 && Character.isLetterOrDigit(key.charAt(0)) ? Character.toUpperCase(key.charAt(0)) : switch (key)
        {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "space" -> GLFW.GLFW_KEY_SPACE;
            case "f1" -> GLFW.GLFW_KEY_F1;
            case "f5" -> GLFW.GLFW_KEY_F5;
            case "ctrl" -> GLFW.GLFW_KEY_LEFT_CONTROL;
            case "shift" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            default -> -1;
        };
        if (code < 0)
        {
            Out.println("[error] unknown key: " + name);
            return;
        }
        if (this.minecraft.f_91080_ != null)
        {
            this.minecraft.f_91080_.m_7933_(code, 0, 0);
        }
        else if (this.minecraft.f_91074_ != null && code == GLFW.GLFW_KEY_F1)
        {
            this.minecraft.f_91066_.f_92062_ = !this.minecraft.f_91066_.f_92062_;
        }
        else if (this.minecraft.f_91074_ != null && code == GLFW.GLFW_KEY_F5)
        {
            // First person, third person from behind, from the front, then first person again.
            CameraType[] views = CameraType.values();
            this.minecraft.f_91066_.m_92157_(views[(this.minecraft.f_91066_.m_92176_().ordinal() + 1) % views.length]);
        }
        else if (this.minecraft.f_91074_ != null && code == GLFW.GLFW_KEY_E)
        {
            this.minecraft.m_91152_(new InventoryScreen(this.minecraft.f_91074_));
        }
        else if (this.minecraft.f_91074_ != null && code == GLFW.GLFW_KEY_LEFT_CONTROL)
        {
            // The sprint key, as with Minecraft's "Sprint: Toggle": the server is told the player sprints, or stops.
            Host.player.m_6858_(!Host.player.m_20142_());
        }
        else if (this.minecraft.f_91074_ != null && code == GLFW.GLFW_KEY_SPACE && Host.player.m_20096_() && Host.player.m_6084_())
        {
            Host.player.jumpFromGround();
        }
        else if (this.minecraft.f_91074_ != null && code == GLFW.GLFW_KEY_LEFT_SHIFT)
        {
            // The sneak key, held until pressed again: the player crouches, or stands up.
            Host.player.setShiftKeyDown(!Host.player.m_6047_());
        }
    }

    /** `type <text>`: each character to the open screen, after Forge's CharacterTyped.Pre (cancelled: the screen does not get it). */
    void type(String text)
    {
        for (char c : text.toCharArray())
        {
            Screen screen = this.openScreen();
            if (screen == null)
            {
                return;
            }
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, c, 0)))
            {
                screen.m_5534_(c, 0);
            }
        }
    }

    /** `scroll <n>`: one turn of the wheel: to the open screen; in play Forge's MouseScrollingEvent, then the hotbar slot moves. */
    void scroll(double delta)
    {
        if (this.minecraft.f_91080_ != null)
        {
            this.minecraft.f_91080_.m_6050_(-1.0, -1.0, delta);
            return;
        }
        LocalPlayer player = this.minecraft.f_91074_;
        if (player == null || MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta, -1.0, -1.0, false, false,
            this.minecraft.f_91066_.f_92095_.m_90857_())))
        {
            return;
        }
        int slot = Math.floorMod(player.m_150109_().f_35977_ - (int) Math.signum(delta), 9);
        player.m_150109_().f_35977_ = slot;
        Host.player.m_150109_().f_35977_ = slot;
    }

    /** `hud`: what the HUD drew on the last frame: the field of view, the view's angles, its fog and whether the hand was drawn, the post effect, what the world's stages drew, the HUD layers cancelled, then each thing drawn. */
    void hud()
    {
        GuiGraphics frame = this.minecraft.f_91065_.lastFrame();
        if (this.minecraft.f_91073_ != null && this.minecraft.f_91066_.f_92062_ && this.minecraft.f_91080_ == null)
        {
            Out.println("[hud] hidden (F1)");
            return;
        }
        if (this.minecraft.f_91073_ == null || frame == null)
        {
            Out.println("[hud] nothing drawn (no world)");
            return;
        }
        Out.println(String.format(Locale.ROOT, "[hud] fov %.1f", this.minecraft.f_91063_.fov()));
        float[] view = this.minecraft.f_91063_.viewAngles();
        Out.println(String.format(Locale.ROOT, "[hud] view yaw %.1f pitch %.1f roll %.1f", view[0], view[1], view[2]));
        float[] fog = this.minecraft.f_91063_.fog();
        Out.println(String.format(Locale.ROOT, "[hud] fog near %.1f far %.1f colour %.2f %.2f %.2f", fog[0], fog[1], fog[2], fog[3], fog[4]));
        if (this.minecraft.f_91063_.hand() != null)
        {
            Out.println("[hud] hand " + this.minecraft.f_91063_.hand());
        }
        if (this.minecraft.f_91063_.m_109149_() != null)
        {
            Out.println("[hud] post " + this.minecraft.f_91063_.m_109149_().describe());
        }
        this.minecraft.f_91060_.drawnAt().forEach((stage, drawn) -> Out.println("[hud] world " + stage + ":" + drawn));
        List<ResourceLocation> hidden = this.minecraft.f_91065_.lastHidden();
        if (!hidden.isEmpty())
        {
            Out.println("[hud] hidden layers: " + hidden.stream().map(ResourceLocation::m_135815_).collect(Collectors.joining(", ")));
        }
        for (GuiGraphics.Drawn drawn : frame.drawn())
        {
            Out.println("[hud] " + drawn);
        }
    }

    /** Forge's InteractionKeyMappingTriggered for the use key and this hand: cancelled, the use stops here (the arm swings if asked). */
    boolean useCancelled(InteractionHand hand)
    {
        return this.keyCancelled(1, hand);
    }

    /** The same for the attack key (main hand): cancelled, the hit does not happen. */
    boolean attackCancelled()
    {
        return this.keyCancelled(0, InteractionHand.MAIN_HAND);
    }

    private boolean keyCancelled(int button, InteractionHand hand)
    {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(button,
            button == 0 ? this.minecraft.f_91066_.f_92096_ : this.minecraft.f_91066_.f_92095_, hand);
        if (!MinecraftForge.EVENT_BUS.post(event))
        {
            return false;
        }
        if (event.shouldSwingHand())
        {
            this.minecraft.f_91074_.m_6674_(hand);
        }
        return true;
    }

    /** The client's half of a right-click (MultiPlayerGameMode#useItem): the item's use on the client's player and level. */
    InteractionResult use(InteractionHand hand)
    {
        LocalPlayer player = this.minecraft.f_91074_;
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_() || player.m_5833_() || player.m_36335_().m_41519_(stack.m_41720_()))
        {
            return InteractionResult.PASS;
        }
        return stack.m_41682_(this.minecraft.f_91073_, player, hand).m_19089_();
    }

    /** For `entities`: the entity's renderer, what it drew on the last frame, its texture, and the animation each of its GeckoLib controllers plays. */
    String rendering(Entity entity)
    {
        EntityRenderer<? super Entity> renderer = this.minecraft.m_91290_().m_114382_(entity);
        if (renderer == null)
        {
            return "";
        }
        StringBuilder text = new StringBuilder(" render=" + renderer.getClass().getSimpleName() + this.minecraft.m_91290_().drawn(entity)
            + " texture=" + renderer.m_5478_(entity));
        if (entity instanceof GeoAnimatable animatable)
        {
            for (AnimationController<?> controller : animatable.getAnimatableInstanceCache().getManagerForId(entity.m_19879_())
                .getAnimationControllers().values())
            {
                RawAnimation animation = controller.getCurrentRawAnimation();
                if (animation != null)
                {
                    text.append(" anim=").append(controller.getName()).append(':').append(animation.getAnimationStages().stream()
                        .map(RawAnimation.Stage::animationName).collect(Collectors.joining(">")));
                }
            }
        }
        return text.toString();
    }

    /** For `entities`: the block entities within range that have a renderer, with it, what it drew on the last frame and (GeckoLib) their texture. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void blockEntities(double range)
    {
        Entity camera = this.minecraft.m_91288_();
        for (BlockEntity blockEntity : this.minecraft.f_91073_.blockEntities())
        {
            BlockEntityRenderer<BlockEntity> renderer = this.minecraft.m_167982_().m_112265_(blockEntity);
            if (renderer != null && blockEntity.m_58899_().m_203193_(camera.m_20182_()) <= range * range)
            {
                Out.println("block entity " + ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(blockEntity.m_58903_()) + " at "
                    + blockEntity.m_58899_().m_123341_() + " " + blockEntity.m_58899_().m_123342_() + " " + blockEntity.m_58899_().m_123343_()
                    + " render=" + renderer.getClass().getSimpleName() + this.minecraft.m_167982_().drawn(blockEntity)
                    + (renderer instanceof GeoRenderer geo ? " texture=" + geo.getTextureLocation((GeoAnimatable) blockEntity) : ""));
            }
        }
    }

    private Screen openScreen()
    {
        if (this.minecraft.f_91080_ == null)
        {
            Out.println("[error] no screen is open");
        }
        return this.minecraft.f_91080_;
    }
}
