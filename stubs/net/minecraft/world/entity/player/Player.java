// Stand-in for Minecraft's Player: profile, inventory, food, cooldowns, experience; dropping items, attacking, picking up.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;

public abstract class Player extends LivingEntity
{
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final FoodData foodData = new FoodData();
    /** experienceLevel, totalExperience, experienceProgress */
    public int f_36078_;
    public int f_36079_;
    public float f_36080_;
    /** Forge: the key of the persistent data a player keeps through death */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    /** inventoryMenu, containerMenu (the open container, else the inventory) */
    public final InventoryMenu f_36095_ = new InventoryMenu(this.inventory);
    public AbstractContainerMenu f_36096_ = this.f_36095_;
    /** sleepCounter: ticks asleep, up to 100 */
    private int f_36110_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile)
    {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.setUUID(profile.getId());
        this.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes()
    {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0D).m_22268_(Attributes.f_22279_, 0.1D);
    }

    /** getGameProfile */
    public GameProfile m_36316_()
    {
        return this.gameProfile;
    }

    /** getInventory */
    public Inventory m_150109_()
    {
        return this.inventory;
    }

    /** getFoodData */
    public FoodData m_36324_()
    {
        return this.foodData;
    }

    /** getCooldowns */
    public ItemCooldowns m_36335_()
    {
        return this.cooldowns;
    }

    @Override
    public Component getName()
    {
        return Component.m_237113_(this.gameProfile.getName());
    }

    /** displayClientMessage: shown by the server player's side. */
    public void m_5661_(Component message, boolean actionBar)
    {
    }

    /** isCreative */
    public boolean m_7500_()
    {
        return false;
    }

    @Override
    public float getEyeHeight()
    {
        return 1.62F;
    }

    @Override
    public SoundSource getSoundSource()
    {
        return SoundSource.PLAYERS;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source)
    {
        return super.isInvulnerableTo(source) || (this.m_7500_() || this.m_5833_()) && !bypassesInvulnerability(source);
    }

    @Override
    public boolean canBeSeenAsEnemy()
    {
        return !this.m_7500_() && super.canBeSeenAsEnemy();
    }

    // ---- equipment through the inventory

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot)
    {
        return switch (slot)
        {
            case MAINHAND -> this.inventory.getSelected();
            case OFFHAND -> this.inventory.f_35976_.get(0);
            default -> this.inventory.f_35975_.get(slot.getIndex());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack)
    {
        this.onEquipItem(slot, this.getItemBySlot(slot), stack);
        switch (slot)
        {
            case MAINHAND -> this.inventory.f_35974_.set(this.inventory.f_35977_, stack);
            case OFFHAND -> this.inventory.f_35976_.set(0, stack);
            default -> this.inventory.f_35975_.set(slot.getIndex(), stack);
        }
    }

    // ---- ticking

    /** tick (the server posts Forge's PlayerTickEvent START and END around it). */
    @Override
    public void m_8119_()
    {
        this.f_19794_ = this.m_5833_();
        this.f_36110_ = this.m_5803_() ? Math.min(100, this.f_36110_ + 1) : 0;
        if (this.m_5803_() && !this.m_9236_().f_46443_ && this.m_9236_().m_46461_())
        {
            this.m_6145_(false, true);
        }
        super.m_8119_();
        this.cooldowns.m_41518_();
    }

    /** aiStep: the inventory ticks, the head follows the view; items touched are picked up. */
    @Override
    public void m_8107_()
    {
        this.inventory.m_36068_();
        super.m_8107_();
        this.f_20885_ = this.m_146908_();
        if (this.m_21223_() > 0.0F && !this.m_5833_())
        {
            for (ItemEntity item : this.m_9236_().m_6443_(ItemEntity.class, this.m_20191_().m_82377_(1.0D, 0.5D, 1.0D), e -> !e.m_213877_()))
            {
                item.playerTouch(this);
            }
        }
    }

    /** Spectators fly: no falling. */
    @Override
    public void travel(Vec3 input)
    {
        if (!this.m_5833_())
        {
            super.travel(input);
        }
    }

    /** tickDeath: a dead player stays until it respawns. */
    @Override
    protected void m_6153_()
    {
        this.f_20919_++;
    }

    // ---- items and hits

    /** drop: Forge's toss; ItemTossEvent (cancel: nothing lands), then the item is added to the level. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName)
    {
        this.captureDrops(new ArrayList<>());
        ItemEntity item = this.drop(stack, false, includeThrowerName);
        this.captureDrops(null);
        if (item == null || MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this)))
        {
            return null;
        }
        if (!this.m_9236_().f_46443_)
        {
            this.m_9236_().m_7967_(item);
        }
        return item;
    }

    /** An item thrown from the eyes (forward, or anywhere when thrown randomly); collected while drops are captured. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean includeThrowerName)
    {
        if (stack.m_41619_())
        {
            return null;
        }
        ItemEntity item = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20188_() - 0.3D, this.m_20189_(), stack);
        item.setPickUpDelay(40);
        if (throwRandomly)
        {
            float power = this.f_19796_.m_188501_() * 0.5F;
            double angle = this.f_19796_.m_188501_() * Math.PI * 2.0D;
            item.m_20334_(-Math.sin(angle) * power, 0.2D, Math.cos(angle) * power);
        }
        else
        {
            item.m_20256_(this.m_20154_().m_82490_(0.3D).m_82520_(0.0D, 0.1D, 0.0D));
        }
        if (this.captureDrops() != null)
        {
            this.captureDrops().add(item);
        }
        else if (!this.m_9236_().f_46443_)
        {
            this.m_9236_().m_7967_(item);
        }
        return item;
    }

    /** The drop key: one item (or the stack) of the main hand is tossed, unless the item refuses (Forge's onDroppedByPlayer). */
    public boolean drop(boolean wholeStack)
    {
        ItemStack selected = this.inventory.getSelected();
        if (selected.m_41619_() || !selected.m_41720_().onDroppedByPlayer(selected, this))
        {
            return false;
        }
        return this.m_36176_(this.inventory.removeFromSelected(wholeStack), true) != null;
    }

    /** A melee hit with the main hand: ATTACK_DAMAGE as a player attack (the launcher fires AttackEntityEvent first). */
    public void attack(Entity target)
    {
        this.m_6674_(InteractionHand.MAIN_HAND);
        if (target.m_6469_(this.m_269291_().m_269075_(this), (float) this.m_21133_(Attributes.f_22281_)))
        {
            this.m_21335_(target);
        }
    }

    @Override
    protected void dropEquipment()
    {
        this.inventory.dropAll();
    }

    // ---- saving

    @Override
    public void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        tag.m_128405_("SelectedItemSlot", this.inventory.f_35977_);
        tag.m_128405_("XpLevel", this.f_36078_);
        tag.m_128405_("XpTotal", this.f_36079_);
        tag.m_128350_("XpP", this.f_36080_);
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        this.inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        this.f_36078_ = tag.m_128451_("XpLevel");
        this.f_36079_ = tag.m_128451_("XpTotal");
        this.f_36080_ = tag.m_128457_("XpP");
    }

    /** stopSleepInBed: Forge's PlayerWakeUpEvent (while the bed is still known), then the player gets up. */
    public void m_6145_(boolean wakeImmediately, boolean updateLevel)
    {
        MinecraftForge.EVENT_BUS.post(new PlayerWakeUpEvent(this, wakeImmediately, updateLevel));
        this.m_5796_();
    }

    /** getSleepTimer */
    public int m_36318_()
    {
        return this.f_36110_;
    }

    // ---- Mojang names, for the mod files written with them (GhostPigEvents, HoldEvent, DayEvents, DreamEvents)
    public boolean isCreative() { return m_7500_(); }
    public int getSleepTimer() { return m_36318_(); }
}
