// Stand-in for Minecraft's LivingEntity: attributes, health, hurt/death with Forge's living events, effects, hands, walking.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity
{
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    /** walkAnimation */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO */
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    /** yBodyRot and yHeadRot under their Mojang names, for the mod files written with them: what they set is taken over at the next tick. */
    public float yBodyRot;
    public float yHeadRot;
    private float publishedBodyRot;
    private float publishedHeadRot;
    @Nullable
    private BlockPos sleepingPos;
    /** hurtTime, hurtDuration, deathTime */
    public int f_20916_;
    public int f_20917_;
    public int f_20919_;
    /** Sideways, upward and forward input of the tick (set by the move control for mobs). */
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    private int noJumpDelay;
    private float speed;
    protected boolean dead;
    protected int noActionTime;
    private float lastHurt;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    protected int lastHurtByPlayerTime;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private float walkDist;
    private float nextStep = 1.0F;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level)
    {
        super(type, level);
        this.attributes = DefaultAttributes.m_22297_(type).createInstances();
        this.health = this.m_21233_();
        this.m_274367_(0.6F);
    }

    /** createLivingAttributes */
    public static AttributeSupplier.Builder m_21183_()
    {
        return AttributeSupplier.builder()
                .add(Attributes.f_22276_)
                .add(Attributes.f_22278_)
                .add(Attributes.f_22279_)
                .add(Attributes.f_22284_)
                .add(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_()
    {
    }

    // ---- attributes and health

    /** getAttribute: null when this kind of entity has no such attribute. */
    @Nullable
    public AttributeInstance m_21051_(Attribute attribute)
    {
        return this.attributes.get(attribute);
    }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute)
    {
        AttributeInstance instance = this.attributes.get(attribute);
        if (instance == null)
        {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.getValue();
    }

    private double attributeOrZero(Attribute attribute)
    {
        AttributeInstance instance = this.attributes.get(attribute);
        return instance == null ? 0.0D : instance.getValue();
    }

    /** getHealth */
    public float m_21223_()
    {
        return this.health;
    }

    /** setHealth */
    public void m_21153_(float health)
    {
        this.health = Mth.m_14036_(health, 0.0F, this.m_21233_());
    }

    /** getMaxHealth */
    public float m_21233_()
    {
        return (float) this.m_21133_(Attributes.f_22276_);
    }

    /** heal */
    public void m_5634_(float amount)
    {
        // Forge's LivingHealEvent is not posted here, so no listener can change or cancel healing
        // as it can in Forge.
        if (this.health > 0.0F)
        {
            this.m_21153_(this.health + amount);
        }
    }

    /** isDeadOrDying */
    public boolean m_21224_()
    {
        return this.health <= 0.0F;
    }

    @Override
    public boolean m_6084_()
    {
        return !this.m_213877_() && this.health > 0.0F;
    }

    // ---- damage and death

    /** hurt: LivingAttackEvent (cancel stops), invulnerability ticks, damage through actuallyHurt, knockback, sounds, death. */
    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount)))
        {
            return false;
        }
        if (this.isInvulnerableTo(source) || this.m_9236_().f_46443_ || this.m_21224_())
        {
            return false;
        }
        if (this.m_5803_())
        {
            this.m_5796_();
        }
        // No shield is consulted, unlike Minecraft, where a raised shield blocks damage from the
        // front.
        this.noActionTime = 0;
        boolean fullHit = true;
        // Minecraft lets damage tagged to bypass the cooldown skip this branch; this stub applies
        // it to every source.
        if (this.f_19802_ > 10)
        {
            if (amount <= this.lastHurt)
            {
                return false;
            }
            this.actuallyHurt(source, amount - this.lastHurt);
            this.lastHurt = amount;
            fullHit = false;
        }
        else
        {
            this.lastHurt = amount;
            this.f_19802_ = 20;
            this.actuallyHurt(source, amount);
            this.f_20917_ = 10;
            this.f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living)
        {
            this.lastHurtByMob = living;
            this.lastHurtByMobTimestamp = this.f_19797_;
        }
        if (attacker instanceof Player)
        {
            this.lastHurtByPlayerTime = 100;
        }
        if (fullHit)
        {
            this.f_19864_ = true;
            if (attacker != null)
            {
                double dx = attacker.m_20185_() - this.m_20185_();
                double dz = attacker.m_20189_() - this.m_20189_();
                while (dx * dx + dz * dz < 1.0E-4D)
                {
                    dx = (this.f_19796_.m_188500_() - this.f_19796_.m_188500_()) * 0.01D;
                    dz = (this.f_19796_.m_188500_() - this.f_19796_.m_188500_()) * 0.01D;
                }
                this.m_147240_(0.4D, dx, dz);
            }
        }
        if (this.m_21224_())
        {
            SoundEvent deathSound = this.m_5592_();
            if (fullHit && deathSound != null)
            {
                this.m_5496_(deathSound, this.getSoundVolume(), this.m_6100_());
            }
            this.m_6667_(source);
        }
        else if (fullHit)
        {
            this.m_5496_(this.m_7975_(source), this.getSoundVolume(), this.m_6100_());
        }
        return true;
    }

    /** LivingHurtEvent (amount changeable, cancel stops), then armour, then the health loss. */
    protected void actuallyHurt(DamageSource source, float amount)
    {
        if (this.isInvulnerableTo(source))
        {
            return;
        }
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0.0F)
        {
            return;
        }
        // Armour is applied to every source here, whereas Minecraft skips it for damage tagged to
        // bypass armour. This stub also leaves out Resistance, protection enchantments, absorption
        // hearts and Forge's LivingDamageEvent.
        float armor = (float) this.attributeOrZero(Attributes.f_22284_);
        float toughness = (float) this.attributeOrZero(Attributes.f_22285_);
        float damage = event.getAmount();
        float absorbed = Mth.m_14036_(armor - damage / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
        this.m_21153_(this.health - damage * (1.0F - absorbed / 25.0F));
    }

    /** knockback: thrown away from (x, z), the side the hit came from, as fast as the strength less the knockback resistance; off the ground too. */
    public void m_147240_(double strength, double x, double z)
    {
        // Unlike Minecraft, the old horizontal motion is replaced instead of halved. The upward
        // push on the ground is the full speed, not capped at 0.4, and Forge's
        // LivingKnockBackEvent is not posted.
        double speed = strength * (1.0D - this.attributeOrZero(Attributes.f_22278_));
        double length = Math.sqrt(x * x + z * z);
        if (speed > 0.0D && length > 0.0D)
        {
            this.f_19812_ = true;
            this.m_20334_(-x / length * speed, this.m_20096_() ? speed : this.m_20184_().f_82480_, -z / length * speed);
        }
    }

    /** kill */
    @Override
    public void m_6074_()
    {
        this.m_6469_(this.m_269291_().m_287172_(), Float.MAX_VALUE);
    }

    /** die: LivingDeathEvent (cancel stops), then the drops. */
    public void m_6667_(DamageSource source)
    {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source)) || this.m_213877_() || this.dead)
        {
            return;
        }
        // Only the flag and the drops; Minecraft also awards kill credit, sets the dying pose and
        // broadcasts the death event.
        this.dead = true;
        if (!this.m_9236_().f_46443_)
        {
            this.dropAllDeathLoot(source);
        }
    }

    /** Collects what the entity drops, lets LivingDropsEvent change it (cancel keeps it all), then adds it to the level. */
    protected void dropAllDeathLoot(DamageSource source)
    {
        this.captureDrops(new ArrayList<>());
        // Looting is always 0, and no loot table or experience drops, unlike Minecraft.
        this.dropCustomDeathLoot(source, 0, this.lastHurtByPlayerTime > 0);
        this.dropEquipment();
        Collection<ItemEntity> drops = this.captureDrops(null);
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, this.lastHurtByPlayerTime > 0)))
        {
            drops.forEach(this.m_9236_()::m_7967_);
        }
    }

    protected void dropCustomDeathLoot(DamageSource source, int looting, boolean recentlyHit)
    {
    }

    protected void dropEquipment()
    {
    }

    /** tickDeath: removed 20 ticks after dying. */
    protected void m_6153_()
    {
        this.f_20919_++;
        if (this.f_20919_ >= 20 && !this.m_9236_().f_46443_ && !this.m_213877_())
        {
            // Minecraft broadcasts the death-smoke entity event before removing; this stub removes
            // without it.
            this.m_142687_(RemovalReason.KILLED);
        }
    }

    /** Ticks since the mob last had a reason to act (reset when hurt or near a player). */
    public int getNoActionTime()
    {
        return this.noActionTime;
    }

    /** getLastHurtByMob */
    @Nullable
    public LivingEntity m_21188_()
    {
        return this.lastHurtByMob;
    }

    /** getLastHurtByMobTimestamp */
    public int m_21213_()
    {
        return this.lastHurtByMobTimestamp;
    }

    /** getLastHurtMob: the last entity this one hurt (a hit it landed). */
    @Nullable
    public LivingEntity m_21214_()
    {
        return this.lastHurtMob;
    }

    /** getLastHurtMobTimestamp */
    public int m_21215_()
    {
        return this.lastHurtMobTimestamp;
    }

    /** setLastHurtMob */
    public void m_21335_(Entity entity)
    {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
        this.lastHurtMobTimestamp = this.f_19797_;
    }

    /** canAttack */
    public boolean m_6779_(LivingEntity target)
    {
        if (target instanceof Player && this.m_9236_().m_46791_() == Difficulty.PEACEFUL)
        {
            return false;
        }
        return target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy()
    {
        return !this.isInvulnerable() && !this.m_5833_() && this.m_6084_();
    }

    /** doHurtTarget: only mobs hit in melee. */
    public boolean m_7327_(Entity target)
    {
        // Minecraft's version first records the target with setLastHurtMob; this one leaves
        // lastHurtMob unchanged.
        return false;
    }

    /** hasLineOfSight: nothing solid between the two pairs of eyes, within 128 blocks. */
    public boolean m_142582_(Entity entity)
    {
        if (entity.m_9236_() != this.m_9236_())
        {
            return false;
        }
        Vec3 from = this.m_146892_();
        Vec3 to = entity.m_146892_();
        if (to.m_82557_(from) > 128.0D * 128.0D)
        {
            return false;
        }
        return this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // ---- sounds

    /** getHurtSound: none by default in the stand-in. */
    @Nullable
    protected SoundEvent m_7975_(DamageSource source)
    {
        // Minecraft returns the generic hurt and death sounds by default; this stub returns null
        // for both.
        return null;
    }

    /** getDeathSound */
    @Nullable
    protected SoundEvent m_5592_()
    {
        return null;
    }

    protected float getSoundVolume()
    {
        return 1.0F;
    }

    /** getVoicePitch */
    public float m_6100_()
    {
        // Minecraft centres babies' pitch on 1.5; here every entity is centred on 1.0.
        return (this.f_19796_.m_188501_() - this.f_19796_.m_188501_()) * 0.2F + 1.0F;
    }

    // ---- effects

    /** addEffect */
    public boolean m_7292_(MobEffectInstance effect)
    {
        MobEffectInstance old = this.activeEffects.get(effect.m_19544_());
        if (old == null)
        {
            // The instance is only stored. There is no canBeAffected check, no Forge effect event
            // and no attribute modifiers from the effect.
            this.activeEffects.put(effect.m_19544_(), effect);
            return true;
        }
        return old.m_19558_(effect);
    }

    public boolean hasEffect(MobEffect effect)
    {
        return this.activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(MobEffect effect)
    {
        return this.activeEffects.get(effect);
    }

    private void tickEffects()
    {
        Iterator<MobEffectInstance> iterator = this.activeEffects.values().iterator();
        while (iterator.hasNext())
        {
            if (!iterator.next().m_19552_(this, () -> { }))
            {
                // Expired effects are dropped without Minecraft's removal callbacks or Forge's
                // expiry event.
                iterator.remove();
            }
        }
    }

    // ---- hands, equipment, using items

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    /** getItemBySlot (SRG name of the same) */
    public ItemStack m_6844_(EquipmentSlot slot)
    {
        return this.getItemBySlot(slot);
    }

    /** setItemSlot */
    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    /** onEquipItem: an equipable item put on its own slot plays its equip sound (not at creation, not for spectators). */
    protected void onEquipItem(EquipmentSlot slot, ItemStack oldStack, ItemStack newStack)
    {
        if (this.firstTick || newStack.m_41619_() && oldStack.m_41619_() || ItemStack.m_150942_(oldStack, newStack))
        {
            return;
        }
        Equipable equipable = Equipable.m_269088_(newStack);
        if (equipable != null && !this.m_5833_() && equipable.m_40402_() == slot && !this.m_9236_().f_46443_)
        {
            this.m_5496_(equipable.m_150681_(), 1.0F, 1.0F);
        }
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand)
    {
        return this.getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack)
    {
        this.m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** getMainHandItem */
    public ItemStack m_21205_()
    {
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    /** swing */
    public void m_6674_(InteractionHand hand)
    {
        this.m_21011_(hand, false);
    }

    public void m_21011_(InteractionHand hand, boolean updateSelf)
    {
        if (!this.swinging || this.swingTime >= 3 || this.swingTime < 0)
        {
            this.swingTime = -1;
            // The swing length is fixed (3 ticks to re-swing, 6 to finish in m_8119_), ignoring
            // Haste and Mining Fatigue, and no animation packet is sent.
            this.swinging = true;
            this.swingingArm = hand;
        }
    }

    /** startUsingItem: the held item is used for its use duration (Item#getUseDuration). */
    public void m_6672_(InteractionHand hand)
    {
        ItemStack stack = this.m_21120_(hand);
        if (!stack.m_41619_() && !this.m_6117_())
        {
            // Forge's LivingEntityUseItemEvent.Start is not posted, so no listener can change the
            // duration or cancel.
            this.useItem = stack;
            this.useItemRemaining = stack.m_41779_();
            this.usedHand = hand;
        }
    }

    /** isUsingItem */
    public boolean m_6117_()
    {
        return !this.useItem.m_41619_();
    }

    /** getUseItem */
    public ItemStack m_21211_()
    {
        return this.useItem;
    }

    /** Letting go of the use key: the item's releaseUsing with the ticks left. */
    public void releaseUsingItem()
    {
        if (!this.useItem.m_41619_())
        {
            this.useItem.m_41674_(this.m_9236_(), this, this.useItemRemaining);
        }
        this.stopUsingItem();
    }

    public void stopUsingItem()
    {
        this.useItem = ItemStack.f_41583_;
        this.useItemRemaining = 0;
    }

    private void updatingUsingItem()
    {
        if (this.m_6117_())
        {
            // Unlike Minecraft, the held stack is compared by identity and the item's use tick is
            // not called. Reaching zero only stops the use: finishUsingItem never runs, so eating
            // or drinking completes nothing.
            if (this.m_21120_(this.usedHand) != this.useItem || --this.useItemRemaining <= 0)
            {
                this.stopUsingItem();
            }
        }
    }

    // ---- ticking and moving

    @Override
    public void baseTick()
    {
        // No suffocation in walls, air supply or drowning damage, unlike Minecraft's baseTick.
        this.syncMojangRotations();
        super.baseTick();
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
        if (this.f_20916_ > 0)
        {
            this.f_20916_--;
        }
        if (this.f_19802_ > 0)
        {
            this.f_19802_--;
        }
        if (this.lastHurtByPlayerTime > 0)
        {
            this.lastHurtByPlayerTime--;
        }
        if (this.lastHurtByMob != null && (!this.lastHurtByMob.m_6084_() || this.f_19797_ - this.lastHurtByMobTimestamp > 100))
        {
            this.lastHurtByMob = null;
        }
        if (this.m_21224_())
        {
            this.m_6153_();
        }
        this.tickEffects();
    }

    @Override
    public void m_8119_()
    {
        // Forge's LivingTickEvent is not posted first, so it cannot cancel the tick as it can in
        // Forge.
        super.m_8119_();
        this.updatingUsingItem();
        if (this.swinging && ++this.swingTime >= 6)
        {
            this.swingTime = 0;
            this.swinging = false;
        }
        if (!this.m_213877_())
        {
            this.m_8107_();
        }
        this.tickHeadTurn();
        this.syncMojangRotations();
        double moved = Math.sqrt((this.m_20185_() - this.f_19854_) * (this.m_20185_() - this.f_19854_) + (this.m_20189_() - this.f_19856_) * (this.m_20189_() - this.f_19856_));
        this.f_267362_.m_267566_(Math.min((float) moved * 4.0F, 1.0F), 0.4F);
    }

    /** aiStep: the AI (for mobs), jumping, then the move for the tick. */
    public void m_8107_()
    {
        if (this.noJumpDelay > 0)
        {
            this.noJumpDelay--;
        }
        Vec3 motion = this.m_20184_();
        if (!this.isEffectiveAi())
        {
            motion = motion.m_82490_(0.98D);
        }
        this.m_20334_(Math.abs(motion.f_82479_) < 0.003D ? 0.0D : motion.f_82479_,
                Math.abs(motion.f_82480_) < 0.003D ? 0.0D : motion.f_82480_,
                Math.abs(motion.f_82481_) < 0.003D ? 0.0D : motion.f_82481_);
        if (this.m_6107_())
        {
            this.jumping = false;
            this.xxa = 0.0F;
            this.zza = 0.0F;
        }
        else if (this.isEffectiveAi())
        {
            this.serverAiStep();
        }
        if (this.jumping)
        {
            if (this.isInWater())
            {
                this.m_20256_(this.m_20184_().m_82520_(0.0D, 0.04D, 0.0D));
            }
            else if (this.m_20096_() && this.noJumpDelay == 0)
            {
                this.jumpFromGround();
                this.noJumpDelay = 10;
            }
        }
        else
        {
            this.noJumpDelay = 0;
        }
        this.xxa *= 0.98F;
        this.zza *= 0.98F;
        if (this.m_20159_())
        {
            this.m_20256_(Vec3.f_82478_);
        }
        else if (this.isEffectiveAi())
        {
            this.travel(new Vec3(this.xxa, this.yya, this.zza));
        }
        if (!this.m_9236_().f_46443_)
        {
            this.pushEntities();
        }
    }

    /** A jump off the ground: upward motion, then Forge's LivingJumpEvent. */
    public void jumpFromGround()
    {
        Vec3 m = this.m_20184_();
        // The jump is always 0.42. Jump Boost, block jump factors such as honey's and the sprint
        // boost are left out.
        this.m_20334_(m.f_82479_, 0.42D, m.f_82481_);
        this.f_19812_ = true;
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    /** isImmobile */
    protected boolean m_6107_()
    {
        return this.m_21224_();
    }

    /** Overlapping pushable entities are shoved (doPush). */
    protected void pushEntities()
    {
        for (Entity other : this.m_9236_().m_6249_(this, this.m_20191_(), Entity::m_6094_))
        {
            this.m_7324_(other);
        }
    }

    /** doPush */
    protected void m_7324_(Entity other)
    {
        other.m_7334_(this);
    }

    @Override
    public boolean m_6094_()
    {
        return this.m_6084_() && !this.m_5833_() && !this.m_6147_();
    }

    @Override
    public boolean m_6087_()
    {
        return !this.m_213877_();
    }

    /** Whether this entity runs its own AI and movement (no-AI mobs don't). */
    public boolean isEffectiveAi()
    {
        return true;
    }

    protected void serverAiStep()
    {
    }

    public void setJumping(boolean jumping)
    {
        this.jumping = jumping;
    }

    /** setSpeed */
    public void m_7910_(float speed)
    {
        this.speed = speed;
    }

    /** onClimbable: ladders are not modelled. */
    public boolean m_6147_()
    {
        // Always false, unlike Minecraft's check for ladders, vines and scaffolding, so the
        // climbing branches in travel never run.
        return false;
    }

    /** travel: Minecraft's walking (ground friction 0.6, gravity 0.08, drag 0.98), water slows; plays step sounds. */
    public void travel(Vec3 input)
    {
        double oldX = this.m_20185_();
        double oldZ = this.m_20189_();
        if (this.isInWater())
        {
            this.moveRelative(0.02F, input);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            Vec3 m = this.m_20184_().m_82490_(0.8D);
            // Water pulls down 0.02 per tick here; Minecraft subtracts gravity/16 (0.005). Lava,
            // Depth Strider and sprint swimming are absent.
            this.m_20334_(m.f_82479_, this.isNoGravity() ? m.f_82480_ : m.f_82480_ - 0.02D, m.f_82481_);
        }
        else
        {
            // Friction is 0.6 on every block, where Minecraft reads the block's own, e.g. 0.98 for
            // ice. The ground speed is also used as is, where Minecraft scales it by 0.216/f³
            // (about 1.33 for f = 0.546).
            float friction = this.m_20096_() ? 0.6F * 0.91F : 0.91F;
            this.moveRelative(this.m_20096_() ? this.speed : 0.02F, input);
            if (this.m_6147_())
            {
                Vec3 m = this.m_20184_();
                this.m_20334_(m.f_82479_, Math.max(m.f_82480_, -0.15D), m.f_82481_);
                this.f_19789_ = 0.0F;
            }
            this.m_6478_(MoverType.SELF, this.m_20184_());
            Vec3 m = this.m_20184_();
            double y = this.f_19862_ && this.m_6147_() ? 0.2D : m.f_82480_;
            if (!this.isNoGravity())
            {
                y -= 0.08D;
            }
            this.m_20334_(m.f_82479_ * friction, y * 0.98D, m.f_82481_ * friction);
        }
        double dx = this.m_20185_() - oldX;
        double dz = this.m_20189_() - oldZ;
        if (this.m_20096_() && dx * dx + dz * dz > 0.0D)
        {
            this.walkDist += (float) Math.sqrt(dx * dx + dz * dz) * 0.6F;
            BlockPos below = this.m_20183_().m_7495_();
            BlockState state = this.m_9236_().m_8055_(below);
            if (this.walkDist > this.nextStep && !state.m_60795_())
            {
                this.nextStep = this.walkDist + 1.0F;
                this.m_7355_(below, state);
            }
        }
    }

    private void moveRelative(float amount, Vec3 input)
    {
        double length = input.m_82556_();
        if (length < 1.0E-7D)
        {
            return;
        }
        Vec3 v = (length > 1.0D ? input.m_82541_() : input).m_82490_(amount);
        double sin = Math.sin(this.m_146908_() * Math.PI / 180.0D);
        double cos = Math.cos(this.m_146908_() * Math.PI / 180.0D);
        this.m_20256_(this.m_20184_().m_82520_(v.f_82479_ * cos - v.f_82481_ * sin, v.f_82480_, v.f_82481_ * cos + v.f_82479_ * sin));
    }

    /** A Mojang-named rotation changed since it was last published wins; then both names agree again. */
    private void syncMojangRotations()
    {
        if (this.yBodyRot != this.publishedBodyRot)
        {
            this.f_20883_ = this.yBodyRot;
        }
        if (this.yHeadRot != this.publishedHeadRot)
        {
            this.f_20885_ = this.yHeadRot;
        }
        this.publishedBodyRot = this.yBodyRot = this.f_20883_;
        this.publishedHeadRot = this.yHeadRot = this.f_20885_;
    }

    /** The body turns toward the way it walks and never more than 75 degrees away from the head. */
    private void tickHeadTurn()
    {
        double dx = this.m_20185_() - this.f_19854_;
        double dz = this.m_20189_() - this.f_19856_;
        if (dx * dx + dz * dz > 0.0025D)
        {
            float walkYaw = (float) (Mth.m_14136_(dz, dx) * 180.0D / Math.PI) - 90.0F;
            this.f_20883_ += wrapDegrees(walkYaw - this.f_20883_) * 0.3F;
        }
        float headToBody = wrapDegrees(this.f_20885_ - this.f_20883_);
        if (Math.abs(headToBody) > 75.0F)
        {
            this.f_20883_ = this.f_20885_ - Math.copySign(75.0F, headToBody);
        }
    }

    @Override
    public void m_5616_(float yHeadRot)
    {
        this.f_20885_ = yHeadRot;
    }

    // ---- saving

    @Override
    public void m_7380_(CompoundTag tag)
    {
        CompoundTag attributeTag = new CompoundTag();
        // Only base values are saved, keyed by toString(). Modifiers and active effects are not
        // written, unlike Minecraft.
        this.attributes.forEach((attribute, instance) -> attributeTag.m_128347_(attribute.toString(), instance.getBaseValue()));
        tag.m_128365_("Attributes", attributeTag);
        tag.m_128350_("Health", this.health);
        tag.m_128405_("HurtTime", this.f_20916_);
        tag.m_128405_("DeathTime", this.f_20919_);
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        CompoundTag attributeTag = tag.m_128469_("Attributes");
        this.attributes.forEach((attribute, instance) ->
        {
            if (attributeTag.m_128441_(attribute.toString()))
            {
                instance.m_22100_(attributeTag.m_128459_(attribute.toString()));
            }
        });
        if (tag.m_128441_("Health"))
        {
            this.m_21153_(tag.m_128457_("Health"));
        }
        this.f_20916_ = tag.m_128451_("HurtTime");
        this.f_20919_ = tag.m_128451_("DeathTime");
    }

    /** causeFallDamage: Forge's LivingFallEvent (cancelled: nothing), then a point of damage per block fallen beyond 3. */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source)
    {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event))
        {
            return false;
        }
        // Jump Boost does not shorten the fall and no fall sounds play. The result is hurt's,
        // whereas Minecraft returns true whenever damage is above zero.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        return damage > 0 && this.m_6469_(source, damage);
    }

    /** isSleeping */
    public boolean m_5803_()
    {
        return this.sleepingPos != null;
    }

    /** getSleepingPos: the bed slept in */
    public Optional<BlockPos> m_21257_()
    {
        return Optional.ofNullable(this.sleepingPos);
    }

    /** startSleeping */
    public void m_5802_(BlockPos bed)
    {
        // Only the position is stored; Minecraft also sets the sleeping pose, moves the entity
        // onto the bed and marks the bed occupied.
        this.sleepingPos = bed;
    }

    /** stopSleeping */
    public void m_5796_()
    {
        this.sleepingPos = null;
    }

    // ---- Mojang names, for the mod files written with them (GhostPigEvents, HoldEvent, DayEvents, DreamEvents)
    public boolean isSleeping() { return m_5803_(); }
    public boolean hasLineOfSight(Entity entity) { return m_142582_(entity); }
}
