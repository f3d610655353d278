// Stand-in for Minecraft's ItemStack: an item, a count and an NBT tag, kept for real.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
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
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack
{
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0, null);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(ItemLike item)
    {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count)
    {
        this(item == null ? null : item.m_5456_(), count, null);
    }

    private ItemStack(@Nullable Item item, int count, @Nullable CompoundTag tag)
    {
        this.item = item;
        this.count = count;
        this.tag = tag;
    }

    /** getItem (air when empty) */
    public Item m_41720_()
    {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** isEmpty */
    public boolean m_41619_()
    {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    /** is(Item) */
    public boolean m_150930_(Item other)
    {
        return m_41720_() == other;
    }

    /** getCount */
    public int m_41613_()
    {
        return m_41619_() ? 0 : count;
    }

    /** setCount */
    public void m_41764_(int count)
    {
        this.count = count;
    }

    /** grow */
    public void m_41769_(int amount)
    {
        m_41764_(count + amount);
    }

    /** shrink */
    public void m_41774_(int amount)
    {
        m_41769_(-amount);
    }

    /** getMaxStackSize */
    public int m_41741_()
    {
        return m_41720_().m_41459_();
    }

    /** copy (EMPTY stays EMPTY) */
    public ItemStack m_41777_()
    {
        return m_41619_() ? f_41583_ : new ItemStack(item, count, tag == null ? null : tag.m_6426_());
    }

    /** hasTag */
    public boolean m_41782_()
    {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    /** getTag */
    @Nullable
    public CompoundTag m_41783_()
    {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_()
    {
        if (tag == null)
        {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** setHoverName: kept as display.Name JSON text in the tag, as Minecraft does; null removes it */
    public ItemStack m_41714_(@Nullable Component name)
    {
        CompoundTag display = m_41784_().m_128469_("display");
        if (name == null)
        {
            display.m_128473_("Name");
        }
        else
        {
            JsonObject json = new JsonObject();
            json.addProperty("text", name.getString());
            // Only the plain text is stored, so colours and other styling are lost, unlike
            // Minecraft, which serializes the whole component.
            display.m_128359_("Name", json.toString());
        }
        m_41784_().m_128365_("display", display);
        return this;
    }

    /** matches: same item, count and tag (two empties match) */
    public static boolean m_41728_(ItemStack first, ItemStack second)
    {
        if (first.m_41619_() || second.m_41619_())
        {
            return first.m_41619_() && second.m_41619_();
        }
        return first.count == second.count && m_150942_(first, second);
    }

    /** isSameItemSameTags: same item and equal tags (counts may differ) */
    public static boolean m_150942_(ItemStack first, ItemStack second)
    {
        // A stack with an empty tag matches one with no tag in this stub, unlike Minecraft, which
        // compares the two tags with Objects.equals.
        return first.m_150930_(second.m_41720_()) && (first.m_41782_() ? first.tag.equals(second.tag) : !second.m_41782_());
    }

    /** use: the held item's right-click in the air */
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand)
    {
        return m_41720_().m_7203_(level, player, hand);
    }

    /** useOn: the held item's right-click on a block */
    public InteractionResult m_41661_(UseOnContext context)
    {
        // This stub calls the item directly, unlike Minecraft, which first refuses blocks an
        // adventure-mode player may not place on and records the use as a statistic.
        return m_41720_().m_6225_(context);
    }

    /** releaseUsing */
    public void m_41674_(Level level, LivingEntity entity, int timeLeft)
    {
        m_41720_().m_5551_(this, level, entity, timeLeft);
    }

    /** getUseDuration */
    public int m_41779_()
    {
        return m_41720_().m_8105_(this);
    }

    /** inventoryTick */
    public void m_41666_(Level level, Entity entity, int slot, boolean selected)
    {
        if (!m_41619_())
        {
            item.m_6883_(this, level, entity, slot, selected);
        }
    }

    @Override
    public String toString()
    {
        return m_41613_() + " " + m_41720_();
    }
}
