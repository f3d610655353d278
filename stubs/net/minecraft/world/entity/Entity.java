// Stand-in for Minecraft's Entity: position, rotation, motion, standing on blocks, tags, Forge persistent data, synched data, NBT.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Entity
{
    private static int lastId;

    private final EntityType<?> type;
    private final Level level;
    private EntityDimensions dimensions;
    private final int id = ++lastId;
    private UUID uuid;
    private double x;
    private double y;
    private double z;
    /** xo, yo, zo: the position at the start of the tick. */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    private float yRot;
    private float xRot;
    /** yRotO, xRotO */
    public float f_19859_;
    public float f_19860_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private boolean onGround;
    private boolean sprinting;
    private boolean shiftKeyDown;
    /** horizontalCollision: the last move was stopped sideways by a block. */
    public boolean f_19862_;
    /** hurtMarked */
    public boolean f_19864_;
    /** hasImpulse */
    public boolean f_19812_;
    /** noPhysics */
    public boolean f_19794_;
    /** fallDistance */
    public float f_19789_;
    /** tickCount */
    public int f_19797_;
    /** invulnerableTime */
    public int f_19802_;
    /** random */
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    /** entityData */
    protected final SynchedEntityData f_19804_ = new SynchedEntityData(this);
    private float maxUpStep;
    /** firstTick: true until the entity's first tick is over. */
    protected boolean firstTick = true;
    private boolean noGravity;
    private int remainingFireTicks;
    private boolean invisible;
    private boolean silent;
    private boolean invulnerable;
    private boolean customNameVisible;
    @Nullable
    private Component customName;
    private final Set<String> tags = new LinkedHashSet<>();
    @Nullable
    private CompoundTag persistentData;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Collection<ItemEntity> capturedDrops;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level)
    {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        // Both halves are raw random longs here, so the UUID carries no version or variant bits;
        // Minecraft's createInsecureUUID sets them to make a version-4 UUID.
        this.uuid = new UUID(this.f_19796_.m_188505_(), this.f_19796_.m_188505_());
        this.m_6034_(0.0D, 0.0D, 0.0D);
        this.m_8097_();
    }

    /** defineSynchedData */
    protected abstract void m_8097_();

    /** readAdditionalSaveData */
    protected abstract void m_7378_(CompoundTag tag);

    /** addAdditionalSaveData */
    protected abstract void m_7380_(CompoundTag tag);

    /** getId */
    public int m_19879_()
    {
        return this.id;
    }

    /** getType */
    public EntityType<?> m_6095_()
    {
        return this.type;
    }

    /** level */
    public Level m_9236_()
    {
        return this.level;
    }

    /** getUUID */
    public UUID m_20148_()
    {
        return this.uuid;
    }

    public void setUUID(UUID uuid)
    {
        this.uuid = uuid;
    }

    /** getServer */
    @Nullable
    public MinecraftServer m_20194_()
    {
        return this.level.m_7654_();
    }

    /** getRandom */
    public RandomSource m_217043_()
    {
        return this.f_19796_;
    }

    // ---- position and rotation

    public double m_20185_()
    {
        return this.x;
    }

    public double m_20186_()
    {
        return this.y;
    }

    public double m_20189_()
    {
        return this.z;
    }

    /** getEyeY */
    public double m_20188_()
    {
        return this.y + this.getEyeHeight();
    }

    /** position */
    public Vec3 m_20182_()
    {
        return new Vec3(this.x, this.y, this.z);
    }

    /** getEyePosition */
    public Vec3 m_146892_()
    {
        return new Vec3(this.x, this.m_20188_(), this.z);
    }

    /** getPosition(partialTick): between the last tick's position and this one's */
    public Vec3 m_20318_(float partialTick)
    {
        return new Vec3(this.f_19854_ + (this.x - this.f_19854_) * partialTick, this.f_19855_ + (this.y - this.f_19855_) * partialTick,
            this.f_19856_ + (this.z - this.f_19856_) * partialTick);
    }

    /** getEyePosition(partialTick) */
    public Vec3 m_20299_(float partialTick)
    {
        return this.m_20318_(partialTick).m_82520_(0.0, this.getEyeHeight(), 0.0);
    }

    /** getEyeHeight */
    public float m_20192_()
    {
        return this.getEyeHeight();
    }

    /** blockPosition */
    public BlockPos m_20183_()
    {
        return new BlockPos(this.m_146903_(), this.m_146904_(), this.m_146907_());
    }

    /** getBlockX / getBlockY / getBlockZ */
    public int m_146903_()
    {
        return Mth.m_14107_(this.x);
    }

    public int m_146904_()
    {
        return Mth.m_14107_(this.y);
    }

    public int m_146907_()
    {
        return Mth.m_14107_(this.z);
    }

    public float getEyeHeight()
    {
        // Always 0.85 of the box height here; Minecraft fixes eye height per pose from
        // getStandingEyeHeight, which subclasses override.
        return this.dimensions.f_20378_ * 0.85F;
    }

    public float getBbWidth()
    {
        return this.dimensions.f_20377_;
    }

    /** getBbHeight */
    public float m_20206_()
    {
        return this.dimensions.f_20378_;
    }

    /** getDimensions: the hitbox for a pose; the type's size unless the entity says otherwise. */
    public EntityDimensions m_6972_(Pose pose)
    {
        return this.type.m_20680_();
    }

    /** refreshDimensions: the hitbox follows m_6972_ again (the constructor takes the type's size, as Minecraft does). */
    public void m_6210_()
    {
        // Always the standing pose here; Minecraft's refreshDimensions uses the current pose and
        // posts Forge's size event.
        this.dimensions = this.m_6972_(Pose.STANDING);
        this.bb = this.dimensions.m_20393_(this.x, this.y, this.z);
    }

    /** onSyncedDataUpdated: a synched value changed. */
    public void m_7350_(EntityDataAccessor<?> key)
    {
    }

    /** getBoundingBox */
    public AABB m_20191_()
    {
        return this.bb;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = this.dimensions.m_20393_(x, y, z);
    }

    /** moveTo: position and rotation, old values included (no interpolation from the previous spot). */
    public void m_7678_(double x, double y, double z, float yRot, float xRot)
    {
        this.m_6034_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.m_146922_(yRot);
        this.m_146926_(xRot);
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z)
    {
        // Moves only this entity, on either side; Minecraft's teleportTo acts only in a server
        // level and carries the passengers along.
        this.m_7678_(x, y, z, this.yRot, this.xRot);
    }

    /** getYRot / getXRot / setYRot / setXRot */
    public float m_146908_()
    {
        return this.yRot;
    }

    public float m_146909_()
    {
        return this.xRot;
    }

    public void m_146922_(float yRot)
    {
        if (Float.isFinite(yRot))
        {
            this.yRot = yRot;
        }
    }

    public void m_146926_(float xRot)
    {
        if (Float.isFinite(xRot))
        {
            this.xRot = xRot;
        }
    }

    /** setYHeadRot: only living entities have a head. */
    public void m_5616_(float yHeadRot)
    {
    }

    /** getLookAngle */
    public Vec3 m_20154_()
    {
        return Vec3.m_82498_(this.xRot, this.yRot);
    }

    /** getViewVector: where the eyes point (the partial tick only smooths rendering). */
    public Vec3 m_20252_(float partialTick)
    {
        // partialTick is ignored here; Minecraft's getViewVector interpolates between the previous
        // and current rotation.
        return this.m_20154_();
    }

    /** getDirection */
    public Direction m_6350_()
    {
        return Direction.m_122364_(this.yRot);
    }

    /** lookAt: turn the eyes (or feet) toward a point. */
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target)
    {
        Vec3 from = anchor.apply(this);
        double dx = target.f_82479_ - from.f_82479_;
        double dy = target.f_82480_ - from.f_82480_;
        double dz = target.f_82481_ - from.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        this.m_146926_(wrapDegrees((float) -(Mth.m_14136_(dy, horizontal) * 180.0D / Math.PI)));
        this.m_146922_(wrapDegrees((float) (Mth.m_14136_(dz, dx) * 180.0D / Math.PI) - 90.0F));
        this.m_5616_(this.yRot);
        this.f_19860_ = this.xRot;
        this.f_19859_ = this.yRot;
    }

    protected static float wrapDegrees(float degrees)
    {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F)
        {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F)
        {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    public double m_20275_(double x, double y, double z)
    {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 pos)
    {
        return this.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other)
    {
        return this.m_20275_(other.x, other.y, other.z);
    }

    // ---- motion

    /** getDeltaMovement */
    public Vec3 m_20184_()
    {
        return this.deltaMovement;
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion)
    {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z)
    {
        this.m_20256_(new Vec3(x, y, z));
    }

    /** onGround */
    public boolean m_20096_()
    {
        return this.onGround;
    }

    /** isSprinting */
    public boolean m_20142_()
    {
        return this.sprinting;
    }

    /** setSprinting */
    public void m_6858_(boolean sprinting)
    {
        this.sprinting = sprinting;
    }

    /** isCrouching: the sneak key held */
    public boolean m_6047_()
    {
        // Minecraft's isCrouching checks for the crouching pose rather than the sneak key.
        return this.shiftKeyDown;
    }

    /** The sneak key pressed or let go. */
    public void setShiftKeyDown(boolean shiftKeyDown)
    {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** setNoGravity */
    public void m_20242_(boolean noGravity)
    {
        this.noGravity = noGravity;
    }

    public boolean isNoGravity()
    {
        return this.noGravity;
    }

    /** setMaxUpStep */
    public void m_274367_(float maxUpStep)
    {
        this.maxUpStep = maxUpStep;
    }

    public float maxUpStep()
    {
        return this.maxUpStep;
    }

    /**
     * move: a sideways move that would take the box into a block higher than the step height stops along that axis
     * (horizontal collision); an entity lands on the top of the first solid block it falls onto (under its centre), and
     * is put on top of a solid block it walks onto when the block above that one is free.
     */
    public void m_6478_(MoverType type, Vec3 delta)
    {
        this.f_19862_ = false;
        if (this.f_19794_)
        {
            this.m_6034_(this.x + delta.f_82479_, this.y + delta.f_82480_, this.z + delta.f_82481_);
            this.onGround = false;
            return;
        }
        // The move type is ignored here, where Minecraft limits piston moves by it.
        double dx = this.blockedAt(0.0D, delta.f_82479_, 0.0D) ? 0.0D : delta.f_82479_;
        double dz = this.blockedAt(dx, 0.0D, delta.f_82481_) ? 0.0D : delta.f_82481_;
        if (dx != delta.f_82479_ || dz != delta.f_82481_)
        {
            this.f_19862_ = true;
            this.deltaMovement = new Vec3(dx != delta.f_82479_ ? 0.0D : this.deltaMovement.f_82479_, this.deltaMovement.f_82480_,
                dz != delta.f_82481_ ? 0.0D : this.deltaMovement.f_82481_);
        }
        double nx = this.x + dx;
        double ny = this.y + delta.f_82480_;
        double nz = this.z + dz;
        boolean ground = false;
        int bx = Mth.m_14107_(nx);
        int bz = Mth.m_14107_(nz);
        if (delta.f_82480_ <= 0.0D)
        {
            // Only downward moves meet blocks vertically here, and only in the column under the
            // centre, so a rising entity passes through ceilings; Minecraft collides the whole box
            // on every axis.
            for (int by = Mth.m_14107_(this.y) - 1; by >= (int) Math.ceil(ny - 1.0D); by--)
            {
                if (this.isSolid(new BlockPos(bx, by, bz)))
                {
                    ny = by + 1;
                    ground = true;
                    break;
                }
            }
        }
        BlockPos feet = new BlockPos(bx, Mth.m_14107_(ny), bz);
        if (!ground && this.isSolid(feet) && !this.isSolid(feet.m_7494_()))
        {
            ny = feet.m_123342_() + 1;
            ground = true;
        }
        if (ground)
        {
            if (this.f_19789_ > 0.0F)
            {
                this.m_142535_(this.f_19789_, 1.0F, this.m_269291_().m_268989_());
            }
            this.deltaMovement = new Vec3(this.deltaMovement.f_82479_, 0.0D, this.deltaMovement.f_82481_);
            this.f_19789_ = 0.0F;
        }
        else if (delta.f_82480_ < 0.0D)
        {
            this.f_19789_ -= (float) delta.f_82480_;
        }
        this.onGround = ground;
        this.m_6034_(nx, ny, nz);
        this.checkInsideBlocks();
    }

    /** Whether the box's part above the step height, shifted by shiftX, meets a block when moved by dx and dz (a box already in one may leave). */
    private boolean blockedAt(double shiftX, double dx, double dz)
    {
        AABB from = new AABB(this.bb.f_82288_ + shiftX, this.bb.f_82289_ + this.maxUpStep, this.bb.f_82290_, this.bb.f_82291_ + shiftX,
            this.bb.f_82292_, this.bb.f_82293_);
        return (dx != 0.0D || dz != 0.0D) && this.level.m_45772_(from) && !this.level.m_45772_(from.m_82386_(dx, 0.0D, dz));
    }

    /** causeFallDamage: landing after a fall (only living entities take damage) */
    public boolean m_142535_(float distance, float multiplier, DamageSource source)
    {
        // Minecraft's Entity passes the fall on to each passenger before returning false; this one
        // does not.
        return false;
    }

    /** Blocks the entity's box is in hear entityInside (fire burns, and so on). */
    protected void checkInsideBlocks()
    {
        AABB box = this.bb;
        for (int bx = Mth.m_14107_(box.f_82288_ + 1.0E-7D); bx <= Mth.m_14107_(box.f_82291_ - 1.0E-7D); bx++)
        {
            for (int by = Mth.m_14107_(box.f_82289_ + 1.0E-7D); by <= Mth.m_14107_(box.f_82292_ - 1.0E-7D); by++)
            {
                for (int bz = Mth.m_14107_(box.f_82290_ + 1.0E-7D); bz <= Mth.m_14107_(box.f_82293_ - 1.0E-7D); bz++)
                {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    this.level.m_8055_(pos).m_60682_(this.level, pos, this);
                }
            }
        }
    }

    protected boolean isSolid(BlockPos pos)
    {
        return !this.level.m_8055_(pos).m_60812_(this.level, pos).m_83281_();
    }

    public boolean isInWater()
    {
        // Any fluid in the feet block counts here, lava included, and m_5842_ does the same at the
        // eyes; Minecraft tracks water only, from fluid heights over the box, in a flag updated
        // each tick.
        return !this.level.m_8055_(this.m_20183_()).m_60819_().m_76178_();
    }

    /** isInWater */
    public boolean m_20069_()
    {
        return this.isInWater();
    }

    /** isUnderWater: the eyes are in water */
    public boolean m_5842_()
    {
        return !this.level.m_8055_(BlockPos.m_274446_(this.m_146892_())).m_60819_().m_76178_();
    }

    // ---- ticking

    /** tick: counts the tick, keeps the old position and rotation, then the entity's own work. */
    public void m_8119_()
    {
        // Despawn checks, tick counting and rider placement run inside tick here; in Minecraft the
        // level's ticking does them around tick.
        if (!this.level.f_46443_)
        {
            this.checkDespawn();
        }
        this.f_19797_++;
        this.baseTick();
        for (Entity passenger : List.copyOf(this.passengers))
        {
            this.m_7332_(passenger);
        }
    }

    public void baseTick()
    {
        this.f_19854_ = this.x;
        this.f_19855_ = this.y;
        this.f_19856_ = this.z;
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
        this.firstTick = false;
        // Fire only runs down here; Minecraft's baseTick also puts it out when the entity touches
        // water.
        if (this.remainingFireTicks > 0 && !this.level.f_46443_)
        {
            if (this.remainingFireTicks % 20 == 0)
            {
                this.m_6469_(this.m_269291_().m_269549_(), 1.0F);
            }
            this.remainingFireTicks--;
        }
    }

    public void checkDespawn()
    {
    }

    // ---- damage and removal

    public void m_20331_(boolean invulnerable)
    {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerable()
    {
        return this.invulnerable;
    }

    /** Removed entities take no damage; invulnerable ones only what kills outright (/kill). */
    public boolean isInvulnerableTo(DamageSource source)
    {
        // Only the genericKill message id gets past invulnerability here; Minecraft's also lets
        // void damage and creative players through, and makes fire-immune entities ignore fire
        // damage.
        return this.m_213877_() || this.invulnerable && !bypassesInvulnerability(source);
    }

    protected static boolean bypassesInvulnerability(DamageSource source)
    {
        return "genericKill".equals(source.m_19385_());
    }

    /** hurt */
    public boolean m_6469_(DamageSource source, float amount)
    {
        if (!this.isInvulnerableTo(source))
        {
            this.f_19864_ = true;
        }
        return false;
    }

    /** damageSources */
    public DamageSources m_269291_()
    {
        return this.level.m_269111_();
    }

    /** kill */
    public void m_6074_()
    {
        this.m_142687_(RemovalReason.KILLED);
    }

    /** discard */
    public void m_146870_()
    {
        this.m_142687_(RemovalReason.DISCARDED);
    }

    /** remove */
    public void m_142687_(RemovalReason reason)
    {
        if (this.removalReason == null)
        {
            this.removalReason = reason;
            this.passengers.forEach(passenger -> passenger.vehicle = null);
            this.passengers.clear();
            if (this.vehicle != null)
            {
                this.vehicle.passengers.remove(this);
                this.vehicle = null;
            }
        }
    }

    /** isRemoved */
    public boolean m_213877_()
    {
        return this.removalReason != null;
    }

    @Nullable
    public RemovalReason getRemovalReason()
    {
        return this.removalReason;
    }

    /** fireImmune */
    public boolean m_5825_()
    {
        // Always false here; Minecraft's asks the entity type.
        return false;
    }

    /** setSecondsOnFire: it burns that long (fire-immune entities don't catch fire) */
    public void m_20254_(int seconds)
    {
        if (!this.m_5825_())
        {
            // Fire-immune entities refuse fire here, and nothing shortens the time; Minecraft's
            // sets them alight too (they just take no burn damage) and cuts the time by fire
            // protection for living entities.
            this.remainingFireTicks = Math.max(this.remainingFireTicks, seconds * 20);
        }
    }

    /** canBeCollidedWith: a solid entity others stand on (boats, shulkers) */
    public boolean m_5829_()
    {
        return false;
    }

    /** isPickable: whether the crosshair (and so an attack) can pick it. */
    public boolean m_6087_()
    {
        return false;
    }

    /** isPushable */
    public boolean m_6094_()
    {
        return false;
    }

    /** push(Entity): two overlapping entities shove each other apart. */
    public void m_7334_(Entity other)
    {
        // Only a rider and its own vehicle skip pushing here; Minecraft skips any two entities on
        // the same root vehicle, such as two riders of one boat.
        if (this.f_19794_ || other.f_19794_ || this.vehicle == other || other.vehicle == this)
        {
            return;
        }
        double dx = other.x - this.x;
        double dz = other.z - this.z;
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01D)
        {
            max = Math.sqrt(max);
            double scale = Math.min(1.0D, 1.0D / max) * 0.05D / max;
            if (this.passengers.isEmpty() && this.m_6094_())
            {
                this.m_5997_(-dx * scale, 0.0D, -dz * scale);
            }
            if (other.passengers.isEmpty() && other.m_6094_())
            {
                other.m_5997_(dx * scale, 0.0D, dz * scale);
            }
        }
    }

    /** push(x, y, z) */
    public void m_5997_(double x, double y, double z)
    {
        this.deltaMovement = this.deltaMovement.m_82520_(x, y, z);
        this.f_19812_ = true;
    }

    // ---- riding

    /** getVehicle */
    @Nullable
    public Entity m_20202_()
    {
        return this.vehicle;
    }

    /** isPassenger */
    public boolean m_20159_()
    {
        return this.vehicle != null;
    }

    /** getPassengers */
    public List<Entity> m_20197_()
    {
        return List.copyOf(this.passengers);
    }

    /** startRiding(vehicle, force): Forge's EntityMountEvent may refuse. */
    public boolean m_7998_(Entity vehicle, boolean force)
    {
        // force is ignored here and only a direct self-mount is refused; Minecraft's also refuses
        // a vehicle that rides this entity further up the chain and, unless forced, asks canRide
        // and canAddPassenger.
        if (vehicle == this.vehicle || vehicle == this
                || MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, this.level, true)))
        {
            return false;
        }
        this.m_6038_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.m_7332_(this);
        return true;
    }

    /** stopRiding: Forge's EntityMountEvent (dismounting) may keep the rider on. */
    public void m_6038_()
    {
        Entity old = this.vehicle;
        if (old != null && !MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, old, this.level, false)))
        {
            this.vehicle = null;
            old.passengers.remove(this);
        }
    }

    /** positionRider: a passenger sits on top of its vehicle. */
    public void m_7332_(Entity passenger)
    {
        // A fixed three quarters of the vehicle's height here; Minecraft adds the vehicle's
        // getPassengersRidingOffset and the rider's getMyRidingOffset, which subclasses override.
        passenger.m_6034_(this.x, this.y + this.m_20206_() * 0.75D, this.z);
    }

    /** isAlive */
    public boolean m_6084_()
    {
        return !this.m_213877_();
    }

    /** isSpectator */
    public boolean m_5833_()
    {
        return false;
    }

    // ---- names, flags, tags, Forge data

    /** setCustomName */
    public void m_6593_(@Nullable Component name)
    {
        this.customName = name;
    }

    /** getCustomName */
    @Nullable
    public Component m_7770_()
    {
        return this.customName;
    }

    /** hasCustomName */
    public boolean m_8077_()
    {
        return this.customName != null;
    }

    /** isVehicle: something rides it */
    public boolean m_20160_()
    {
        return !this.passengers.isEmpty();
    }

    /** setCustomNameVisible */
    public void m_20340_(boolean visible)
    {
        this.customNameVisible = visible;
    }

    public Component getName()
    {
        return this.customName != null ? this.customName : this.m_5677_();
    }

    /** getName (SRG name of the same) */
    public Component m_7755_()
    {
        return this.getName();
    }

    /** getTypeName */
    protected Component m_5677_()
    {
        return this.type.m_20676_();
    }

    /** shouldRender: a renderer draws the entity when the camera is close enough (shouldRenderAtSqrDistance). */
    public boolean m_6000_(double camX, double camY, double camZ)
    {
        return this.m_6783_(this.m_20275_(camX, camY, camZ));
    }

    /** getBoundingBoxForCulling */
    public AABB m_6921_()
    {
        return this.bb;
    }

    /** shouldRenderAtSqrDistance: a renderer's distance check, by the size of the box. */
    public boolean m_6783_(double distance)
    {
        double size = (this.bb.f_82291_ - this.bb.f_82288_ + this.bb.f_82292_ - this.bb.f_82289_ + this.bb.f_82293_ - this.bb.f_82290_) / 3.0D * 64.0D;
        return distance < size * size;
    }

    /** setInvisible */
    public void m_6842_(boolean invisible)
    {
        this.invisible = invisible;
    }

    public boolean isInvisible()
    {
        return this.invisible;
    }

    /** isInvisibleTo: whether the player can't see it (no team or spectator sees through it here). */
    public boolean m_20177_(Player player)
    {
        return this.invisible;
    }

    /** setSilent */
    public void m_20225_(boolean silent)
    {
        this.silent = silent;
    }

    public Set<String> getTags()
    {
        return this.tags;
    }

    public boolean addTag(String tag)
    {
        return this.tags.size() < 1024 && this.tags.add(tag);
    }

    /** Forge's per-entity data, saved as "ForgeData". */
    public CompoundTag getPersistentData()
    {
        if (this.persistentData == null)
        {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    // ---- drops and sounds

    /** Forge: while non-null, drops are collected here instead of being added to the level. */
    @Nullable
    public Collection<ItemEntity> captureDrops()
    {
        return this.capturedDrops;
    }

    @Nullable
    public Collection<ItemEntity> captureDrops(@Nullable Collection<ItemEntity> drops)
    {
        Collection<ItemEntity> old = this.capturedDrops;
        this.capturedDrops = drops;
        return old;
    }

    /** spawnAtLocation */
    @Nullable
    public ItemEntity m_19983_(ItemStack stack)
    {
        if (stack.m_41619_() || this.level.f_46443_)
        {
            return null;
        }
        ItemEntity item = new ItemEntity(this.level, this.x, this.y, this.z, stack);
        item.setPickUpDelay(10);
        if (this.capturedDrops != null)
        {
            this.capturedDrops.add(item);
        }
        else
        {
            this.level.m_7967_(item);
        }
        return item;
    }

    public SoundSource getSoundSource()
    {
        return SoundSource.NEUTRAL;
    }

    /** playSound: heard by everyone near, unless the entity is silent. */
    public void m_5496_(@Nullable SoundEvent sound, float volume, float pitch)
    {
        if (sound != null && !this.silent)
        {
            this.level.m_6263_(null, this.x, this.y, this.z, sound, this.getSoundSource(), volume, pitch);
        }
    }

    /** playStepSound: called each block walked; block step sounds are not modelled, so the default is quiet. */
    protected void m_7355_(BlockPos pos, BlockState state)
    {
    }

    /** getAddEntityPacket: clients see the server's entity objects, so nothing is sent. */
    public Packet<ClientGamePacketListener> m_5654_()
    {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // ---- saving

    /** shouldBeSaved: killed or discarded entities and riders are not kept. */
    public boolean m_142391_()
    {
        // UNLOADED_WITH_PLAYER still counts as kept here; in Minecraft that reason is not saved,
        // and a vehicle carrying exactly one player is skipped as well.
        return (this.removalReason == null || this.removalReason == RemovalReason.UNLOADED_TO_CHUNK
                || this.removalReason == RemovalReason.UNLOADED_WITH_PLAYER) && this.vehicle == null;
    }

    /** save: the entity with its type id, unless it should not be kept. */
    public boolean m_20223_(CompoundTag tag)
    {
        if (!this.m_142391_())
        {
            return false;
        }
        tag.m_128359_("id", String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(this.type)));
        this.saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag)
    {
        // Position, motion and rotation go under flat keys here; Minecraft writes Pos, Motion and
        // Rotation lists, and also saves fire, air and passengers, which this stub drops.
        tag.m_128347_("PosX", this.x);
        tag.m_128347_("PosY", this.y);
        tag.m_128347_("PosZ", this.z);
        tag.m_128347_("MotionX", this.deltaMovement.f_82479_);
        tag.m_128347_("MotionY", this.deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", this.deltaMovement.f_82481_);
        tag.m_128350_("Yaw", this.yRot);
        tag.m_128350_("Pitch", this.xRot);
        tag.m_128350_("FallDistance", this.f_19789_);
        tag.m_128379_("OnGround", this.onGround);
        tag.m_128379_("Invulnerable", this.invulnerable);
        tag.m_128362_("UUID", this.uuid);
        if (this.customName != null)
        {
            // Saved as plain text, so styles are lost; Minecraft stores the name as a JSON
            // component.
            tag.m_128359_("CustomName", this.customName.getString());
        }
        tag.m_128379_("CustomNameVisible", this.customNameVisible);
        tag.m_128379_("Silent", this.silent);
        tag.m_128379_("NoGravity", this.noGravity);
        tag.m_128379_("Invisible", this.invisible);
        if (!this.tags.isEmpty())
        {
            // One newline-joined string here, so on load a tag containing a newline comes back as
            // two tags; Minecraft writes a list of strings.
            tag.m_128359_("Tags", String.join("\n", this.tags));
        }
        if (this.persistentData != null)
        {
            tag.m_128365_("ForgeData", this.persistentData);
        }
        this.m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag)
    {
        this.m_7678_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        this.m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        this.f_19789_ = tag.m_128457_("FallDistance");
        this.onGround = tag.m_128471_("OnGround");
        this.invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID"))
        {
            this.uuid = tag.m_128342_("UUID");
        }
        this.customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        this.customNameVisible = tag.m_128471_("CustomNameVisible");
        this.silent = tag.m_128471_("Silent");
        this.noGravity = tag.m_128471_("NoGravity");
        this.invisible = tag.m_128471_("Invisible");
        this.tags.clear();
        if (tag.m_128441_("Tags"))
        {
            this.tags.addAll(List.of(tag.m_128461_("Tags").split("\n")));
        }
        if (tag.m_128441_("ForgeData"))
        {
            this.persistentData = tag.m_128469_("ForgeData");
        }
        this.m_7378_(tag);
    }

    public enum RemovalReason
    {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }

    // ---- Mojang names, for the mod files written with them (GhostPigEvents, HoldEvent, DayEvents, DreamEvents, Doorstep, Later)
    public double getX() { return m_20185_(); }
    public double getY() { return m_20186_(); }
    public double getZ() { return m_20189_(); }
    public Vec3 position() { return m_20182_(); }
    public BlockPos blockPosition() { return m_20183_(); }
    public int getBlockY() { return m_146904_(); }
    public Vec3 getEyePosition() { return m_146892_(); }
    public AABB getBoundingBox() { return m_20191_(); }
    public int getId() { return m_19879_(); }
    public UUID getUUID() { return m_20148_(); }
    public Level level() { return m_9236_(); }
    public boolean isRemoved() { return m_213877_(); }
    public void discard() { m_146870_(); }
    public boolean isAlive() { return m_6084_(); }
    public boolean isSpectator() { return m_5833_(); }
    public float getYRot() { return m_146908_(); }
    public float getXRot() { return m_146909_(); }
    public void setYRot(float yRot) { m_146922_(yRot); }
    public void setYHeadRot(float yHeadRot) { m_5616_(yHeadRot); }
    public Vec3 getViewVector(float partialTick) { return m_20252_(partialTick); }
    public Vec3 getDeltaMovement() { return m_20184_(); }
    public void setDeltaMovement(double x, double y, double z) { m_20334_(x, y, z); }
    public void setDeltaMovement(Vec3 motion) { m_20256_(motion); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { m_7678_(x, y, z, yRot, xRot); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
    public double distanceToSqr(Entity other) { return m_20280_(other); }
    public boolean isPassenger() { return m_20159_(); }
    public Entity getVehicle() { return m_20202_(); }
    public RandomSource getRandom() { return m_217043_(); }

    public boolean hasCustomName() { return m_8077_(); }
    public boolean isVehicle() { return m_20160_(); }

    /** chunkPosition */
    public ChunkPos m_146902_()
    {
        return new ChunkPos(this.m_20183_());
    }

    public boolean hurt(DamageSource source, float amount) { return m_6469_(source, amount); }
}
