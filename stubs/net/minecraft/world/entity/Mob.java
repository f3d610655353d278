// Stand-in for Minecraft's Mob: goal and target selectors, navigation, move and look controls, target, equipment, persistence, despawning.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity
{
    /** goalSelector */
    protected final GoalSelector f_21345_ = new GoalSelector();
    /** targetSelector */
    protected final GoalSelector f_21346_ = new GoalSelector();
    /** xpReward (no experience orbs in the stand-in) */
    protected int f_21364_;
    private final LookControl lookControl;
    private final MoveControl moveControl;
    private final PathNavigation navigation;
    private final Map<BlockPathTypes, Float> pathfindingMalus = new HashMap<>();
    private final ItemStack[] handItems = {ItemStack.f_41583_, ItemStack.f_41583_};
    private final ItemStack[] armorItems = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
    private final float[] handDropChances = {0.085F, 0.085F};
    private final float[] armorDropChances = {0.085F, 0.085F, 0.085F, 0.085F};
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private int ambientSoundTime;

    protected Mob(EntityType<? extends Mob> type, Level level)
    {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        // Always a plain PathNavigation; Minecraft builds it with createNavigation, which
        // subclasses override.
        this.navigation = new PathNavigation(this, level);
        if (!level.f_46443_)
        {
            this.m_8099_();
        }
    }

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_()
    {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0D).add(Attributes.f_22282_);
    }

    /** registerGoals: called once by the constructor (server side). */
    protected void m_8099_()
    {
    }

    /** finalizeSpawn */
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag)
    {
        // Minecraft also adds a random follow-range bonus and may make the mob left-handed; this
        // returns the data untouched.
        return groupData;
    }

    /** tick: every fifth tick the control flags are updated (updateControlFlags). */
    @Override
    public void m_8119_()
    {
        super.m_8119_();
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 5 == 0)
        {
            this.m_8022_();
        }
    }

    /** updateControlFlags: goals may move, jump and look unless a mob rides this one. */
    protected void m_8022_()
    {
        // Any mob passenger blocks the flags here. Minecraft checks only the controlling passenger
        // and also blocks JUMP while the mob rides a boat.
        boolean free = this.m_20197_().stream().noneMatch(Mob.class::isInstance);
        this.f_21345_.m_25360_(Goal.Flag.MOVE, free);
        this.f_21345_.m_25360_(Goal.Flag.JUMP, free);
        this.f_21345_.m_25360_(Goal.Flag.LOOK, free);
    }

    /** Now and then (Minecraft's odds) a living mob plays its ambient sound. */
    @Override
    public void baseTick()
    {
        super.baseTick();
        if (this.m_6084_() && this.f_19796_.m_188503_(1000) < this.ambientSoundTime++)
        {
            // The reset is fixed at -80, so overrides of getAmbientSoundInterval have no effect.
            this.ambientSoundTime = -80;
            this.m_8032_();
        }
    }

    /** playAmbientSound */
    public void m_8032_()
    {
        SoundEvent sound = this.m_7515_();
        if (sound != null)
        {
            this.m_5496_(sound, this.getSoundVolume(), this.m_6100_());
        }
    }

    /** isLeashed: the stand-in has no leads */
    public boolean m_21523_()
    {
        return false;
    }

    /** getAmbientSound */
    @Nullable
    protected SoundEvent m_7515_()
    {
        return null;
    }

    // ---- AI

    @Override
    protected void serverAiStep()
    {
        this.noActionTime++;
        this.jumping = false;
        if ((this.m_9236_().m_46467_() + this.m_19879_()) % 2L != 0L && this.f_19797_ > 1)
        {
            this.f_21346_.tickRunningGoals(false);
            this.f_21345_.tickRunningGoals(false);
        }
        else
        {
            this.f_21346_.tick();
            this.f_21345_.tick();
        }
        this.navigation.tick();
        this.customServerAiStep();
        this.moveControl.tick();
        this.lookControl.tick();
    }

    protected void customServerAiStep()
    {
    }

    @Override
    public boolean isEffectiveAi()
    {
        return !this.noAi;
    }

    /** setNoAi */
    public void m_21557_(boolean noAi)
    {
        this.noAi = noAi;
    }

    /** isNoAi */
    public boolean m_21525_()
    {
        return this.noAi;
    }

    /** getLookControl */
    public LookControl m_21563_()
    {
        return this.lookControl;
    }

    public MoveControl getMoveControl()
    {
        return this.moveControl;
    }

    /** getNavigation */
    public PathNavigation m_21573_()
    {
        return this.navigation;
    }

    /** getTarget */
    @Nullable
    public LivingEntity m_5448_()
    {
        return this.target;
    }

    /** setTarget */
    public void m_6710_(@Nullable LivingEntity target)
    {
        this.target = target;
    }

    /** setSpeed: a mob walks forward at its speed. */
    @Override
    public void m_7910_(float speed)
    {
        super.m_7910_(speed);
        this.zza = speed;
    }

    /** lookAt: turn body and pitch toward an entity by at most the given degrees. */
    public void m_21391_(Entity entity, float maxYRot, float maxXRot)
    {
        double dx = entity.m_20185_() - this.m_20185_();
        double dz = entity.m_20189_() - this.m_20189_();
        double dy = (entity instanceof LivingEntity ? entity.m_20188_() : entity.m_20186_() + entity.m_20206_() / 2.0D) - this.m_20188_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        float pitch = (float) -(Math.atan2(dy, horizontal) * 180.0D / Math.PI);
        this.m_146926_(rotlerp(this.m_146909_(), pitch, maxXRot));
        this.m_146922_(rotlerp(this.m_146908_(), yaw, maxYRot));
    }

    private static float rotlerp(float from, float to, float max)
    {
        float delta = wrapDegrees(to - from);
        return from + Math.max(-max, Math.min(max, delta));
    }

    /** setPathfindingMalus: kept for the record; the straight-line navigation has no path costs. */
    public void m_21441_(BlockPathTypes type, float malus)
    {
        this.pathfindingMalus.put(type, malus);
    }

    /** mobInteract: a player's right-click on the mob (nothing by default) */
    protected InteractionResult m_6071_(Player player, InteractionHand hand)
    {
        return InteractionResult.PASS;
    }

    // ---- melee

    /** doHurtTarget: ATTACK_DAMAGE as a mob attack, ATTACK_KNOCKBACK pushes the target away. */
    @Override
    public boolean m_7327_(Entity target)
    {
        // Unlike Minecraft, enchantment damage and knockback bonuses, Fire Aspect and shield
        // disabling are left out.
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        AttributeInstance knockback = this.m_21051_(Attributes.f_22282_);
        boolean hit = target.m_6469_(this.m_269291_().m_269333_(this), damage);
        if (hit)
        {
            this.m_21335_(target);
        }
        if (hit && knockback != null && knockback.getValue() > 0.0D && target instanceof LivingEntity living)
        {
            double yaw = this.m_146908_() * Math.PI / 180.0D;
            living.m_147240_(knockback.getValue() * 0.5D, Math.sin(yaw), -Math.cos(yaw));
            Vec3 motion = this.m_20184_();
            this.m_20334_(motion.f_82479_ * 0.6D, motion.f_82480_, motion.f_82481_ * 0.6D);
        }
        return hit;
    }

    // ---- equipment

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot)
    {
        return slot.getType() == EquipmentSlot.Type.HAND ? this.handItems[slot.getIndex()] : this.armorItems[slot.getIndex()];
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack)
    {
        this.onEquipItem(slot, this.getItemBySlot(slot), stack);
        if (slot.getType() == EquipmentSlot.Type.HAND)
        {
            this.handItems[slot.getIndex()] = stack;
        }
        else
        {
            this.armorItems[slot.getIndex()] = stack;
        }
    }

    /** setDropChance */
    public void m_21409_(EquipmentSlot slot, float chance)
    {
        if (slot.getType() == EquipmentSlot.Type.HAND)
        {
            this.handDropChances[slot.getIndex()] = chance;
        }
        else
        {
            this.armorDropChances[slot.getIndex()] = chance;
        }
    }

    @Override
    protected void dropCustomDeathLoot(DamageSource source, int looting, boolean recentlyHit)
    {
        for (EquipmentSlot slot : EquipmentSlot.values())
        {
            ItemStack stack = this.getItemBySlot(slot);
            float chance = slot.getType() == EquipmentSlot.Type.HAND ? this.handDropChances[slot.getIndex()] : this.armorDropChances[slot.getIndex()];
            // Items with Curse of Vanishing are not skipped, dropped items are not randomly
            // damaged and looting never raises the odds, unlike Minecraft.
            if (!stack.m_41619_() && (recentlyHit || chance > 1.0F) && this.f_19796_.m_188501_() < chance)
            {
                this.m_19983_(stack);
                this.m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    // ---- persistence and despawning

    /** setPersistenceRequired */
    public void m_21530_()
    {
        this.persistenceRequired = true;
    }

    /** removeWhenFarAway */
    public boolean m_6785_(double distanceToClosestPlayer)
    {
        return true;
    }

    protected boolean shouldDespawnInPeaceful()
    {
        return false;
    }

    /** Minecraft's despawn check: peaceful monsters go, far (128+) mobs go, idle mobs beyond 32 blocks may go. */
    @Override
    public void checkDespawn()
    {
        if (this.m_9236_().m_46791_() == Difficulty.PEACEFUL && this.shouldDespawnInPeaceful())
        {
            this.m_146870_();
            return;
        }
        if (this.persistenceRequired)
        {
            this.noActionTime = 0;
            return;
        }
        // Forge's despawn event is not posted, so no listener can force or forbid despawning.
        Player nearest = this.m_9236_().m_45930_(this, -1.0D);
        if (nearest == null)
        {
            return;
        }
        double distance = nearest.m_20280_(this);
        int far = this.m_6095_().getCategory().getDespawnDistance();
        int near = this.m_6095_().getCategory().getNoDespawnDistance();
        if (distance > far * far && this.m_6785_(distance))
        {
            this.m_146870_();
        }
        else if (this.noActionTime > 600 && this.f_19796_.m_188503_(800) == 0 && distance > near * near && this.m_6785_(distance))
        {
            this.m_146870_();
        }
        else if (distance < near * near)
        {
            this.noActionTime = 0;
        }
    }

    @Override
    public void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", this.persistenceRequired);
        // Equipment, drop chances and the other Mob fields Minecraft saves are not written, so
        // items are lost on reload.
        tag.m_128379_("NoAI", this.noAi);
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        this.persistenceRequired = tag.m_128471_("PersistenceRequired");
        this.noAi = tag.m_128471_("NoAI");
    }

    // ---- Mojang names, for the mod files written with them (GhostPigEvents, HoldEvent, DayEvents, Later)
    public PathNavigation getNavigation() { return m_21573_(); }
    public LookControl getLookControl() { return m_21563_(); }
    public boolean isNoAi() { return m_21525_(); }
    public void setNoAi(boolean noAi) { m_21557_(noAi); }
    public void lookAt(Entity entity, float maxYRot, float maxXRot) { m_21391_(entity, maxYRot, maxXRot); }
    public void playAmbientSound() { m_8032_(); }
}
