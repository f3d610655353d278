// Stand-in for Minecraft's Item (with the Forge IForgeItem hooks the ghostpig mod overrides): a kind of item and what it does when used.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike
{
    private final int maxStackSize;
    private Object renderProperties;

    public Item(Item.Properties properties)
    {
        this.maxStackSize = properties.maxStackSize;
        if (FMLEnvironment.dist == Dist.CLIENT)
        {
            initializeClient(extensions -> this.renderProperties = extensions);
        }
    }

    /** asItem */
    @Override
    public Item m_5456_()
    {
        return this;
    }

    /** getMaxStackSize */
    public int m_41459_()
    {
        return maxStackSize;
    }

    /** getDescriptionId: "item.<namespace>.<path>" */
    public String m_5524_()
    {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    /** use: right-click in the air */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** useOn: right-click on a block */
    public InteractionResult m_6225_(UseOnContext context)
    {
        return InteractionResult.PASS;
    }

    /** interactLivingEntity: right-click on a living entity */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand)
    {
        return InteractionResult.PASS;
    }

    /** getUseDuration: how many ticks the item can be held in use */
    public int m_8105_(ItemStack stack)
    {
        return 0;
    }

    /** getUseAnimation */
    public UseAnim m_6164_(ItemStack stack)
    {
        return UseAnim.NONE;
    }

    /** releaseUsing: the use key let go before the duration ran out */
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft)
    {
    }

    /** appendHoverText: tooltip lines */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
    }

    /** inventoryTick: each tick while in an entity's inventory */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected)
    {
    }

    /** Forge: whether the player may drop (toss) this stack. */
    public boolean onDroppedByPlayer(ItemStack item, Player player)
    {
        return true;
    }

    /** Forge: hands the client-side extensions (custom renderer...) to the consumer; called from the constructor on the client. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer)
    {
    }

    /** Forge: the extensions kept by initializeClient (read through IClientItemExtensions.of), or null. */
    public Object getRenderPropertiesInternal()
    {
        return renderProperties;
    }

    @Override
    public String toString()
    {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? getClass().getSimpleName() : id.m_135815_();
    }

    public static class Properties
    {
        private int maxStackSize = 64;
        private Rarity rarity = Rarity.COMMON;
        private boolean fireResistant;

        /** stacksTo */
        public Properties m_41487_(int maxStackSize)
        {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** rarity */
        public Properties m_41497_(Rarity rarity)
        {
            this.rarity = rarity;
            return this;
        }

        /** fireResistant */
        public Properties m_41486_()
        {
            this.fireResistant = true;
            return this;
        }
    }
}
