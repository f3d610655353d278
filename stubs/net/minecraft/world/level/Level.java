// Stand-in for Minecraft's Level: a world's blocks (a map over a flat default), block entities, entities, time and light.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public abstract class Level implements LevelAccessor
{
    // OVERWORLD
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));

    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;
    private static final int SEA_LEVEL = 63;
    private static final int LIGHT_RANGE = 15;
    private static final DimensionType OVERWORLD_TYPE = new DimensionType(true);

    // random (also under its Mojang name, for the mod files written with Mojang names)
    public final RandomSource f_46441_;
    public final RandomSource random;
    // isClientSide
    public final boolean f_46443_;

    private final ResourceKey<Level> dimension;
    protected final PrimaryLevelData levelData;
    /** Blocks set over the flat default, by packed position. */
    private final Map<Long, BlockState> blocks;
    /** Per column (packed x, z): the highest y ever set there, so column scans start above it. */
    private final Map<Long, Integer> columnTops;
    /** Light-emitting blocks set: packed position to light level. */
    private final Map<Long, Integer> lightSources;
    private final Map<Long, BlockEntity> blockEntities;
    private final Map<Long, Runnable> tickers;
    /** Entities by id, in the order they were added. */
    protected final Map<Integer, Entity> entities;
    private final WorldBorder worldBorder;
    /** How deep neighbour shape updates are nested (Minecraft stops at 512). */
    private int shapeUpdates;
    private final DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, PrimaryLevelData levelData)
    {
        this.f_46443_ = false;
        this.f_46441_ = RandomSource.m_216335_(levelData.getSeed());
        this.random = this.f_46441_;
        this.dimension = dimension;
        this.levelData = levelData;
        // Packed positions hash badly in a HashMap (blocks on one layer share a bucket); fastutil's maps mix them, as Minecraft's do.
        this.blocks = new Long2ObjectLinkedOpenHashMap<>();
        this.columnTops = new Long2ObjectOpenHashMap<>();
        this.lightSources = new Long2ObjectOpenHashMap<>();
        this.blockEntities = new LinkedHashMap<>();
        this.tickers = new LinkedHashMap<>();
        this.entities = new LinkedHashMap<>();
        this.worldBorder = new WorldBorder();
        this.damageSources = new DamageSources();
    }

    /** A second view of a level (the client's): the same blocks, block entities, entities, times and random. */
    protected Level(Level shared, boolean isClientSide)
    {
        this.f_46443_ = isClientSide;
        this.f_46441_ = shared.f_46441_;
        this.random = this.f_46441_;
        this.dimension = shared.dimension;
        this.levelData = shared.levelData;
        this.blocks = shared.blocks;
        this.columnTops = shared.columnTops;
        this.lightSources = shared.lightSources;
        this.blockEntities = shared.blockEntities;
        this.tickers = shared.tickers;
        this.entities = shared.entities;
        this.worldBorder = shared.worldBorder;
        this.damageSources = shared.damageSources;
    }

    // dimension
    public ResourceKey<Level> m_46472_()
    {
        return dimension;
    }

    // getServer: none on the client side
    @Nullable
    public MinecraftServer m_7654_()
    {
        return null;
    }

    // getGameTime
    public long m_46467_()
    {
        return levelData.getGameTime();
    }

    // getDayTime
    public long m_46468_()
    {
        return levelData.getDayTime();
    }

    // dimensionType: the overworld's (sky light)
    public DimensionType m_6042_()
    {
        return OVERWORLD_TYPE;
    }

    // registryAccess: the game's registries, data-driven ones (damage types) read from the data on the classpath
    public RegistryAccess m_9598_()
    {
        return RegistryAccess.BUILTIN;
    }

    @Override
    public Difficulty m_46791_()
    {
        return levelData.getDifficulty();
    }

    @Override
    public DifficultyInstance m_6436_(BlockPos pos)
    {
        return new DifficultyInstance(this.m_46791_(), this.m_46468_(), 0L, 0.0F);
    }

    // damageSources
    public DamageSources m_269111_()
    {
        return damageSources;
    }

    // getWorldBorder
    public WorldBorder m_6857_()
    {
        return worldBorder;
    }

    // getMinBuildHeight
    public int m_141937_()
    {
        return MIN_Y;
    }

    // getMaxBuildHeight
    public int m_151558_()
    {
        return MAX_Y;
    }

    // getSeaLevel
    public int m_5736_()
    {
        return SEA_LEVEL;
    }

    // ---- blocks ----

    /** The flat world: bedrock at the bottom, stone, three of dirt, grass at 63, air above. */
    private static BlockState flat(int y)
    {
        if (y < MIN_Y || y > 63)
        {
            return Blocks.f_50016_.m_49966_();
        }
        return y == MIN_Y ? Blocks.f_50752_.m_49966_() : y < 60 ? Blocks.f_50069_.m_49966_() : y < 63 ? Blocks.f_50493_.m_49966_() : Blocks.f_50440_.m_49966_();
    }

    private static long column(int x, int z)
    {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /** The highest y a column scan must start from: the grass or the highest block ever set there. */
    private int columnTop(int x, int z)
    {
        return Math.max(63, columnTops.getOrDefault(column(x, z), MIN_Y));
    }

    // isClientSide
    public boolean m_5776_()
    {
        return f_46443_;
    }

    @Override
    public BlockState m_8055_(BlockPos pos)
    {
        BlockState state = blocks.get(pos.m_121878_());
        return state != null ? state : flat(pos.m_123342_());
    }

    // isEmptyBlock
    public boolean m_46859_(BlockPos pos)
    {
        return this.m_8055_(pos).m_60795_();
    }

    // setBlock: the old block hears onRemove (its block entity goes), the new one onPlace, and gets its block entity
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags)
    {
        int y = pos.m_123342_();
        if (y < MIN_Y || y >= MAX_Y)
        {
            return false;
        }
        BlockState old = this.m_8055_(pos);
        if (old == state)
        {
            return false;
        }
        pos = pos.m_7949_();
        long key = pos.m_121878_();
        if (state == flat(y))
        {
            blocks.remove(key);
        }
        else
        {
            blocks.put(key, state);
        }
        columnTops.merge(column(pos.m_123341_(), pos.m_123343_()), y, Math::max);
        int light = state.m_60791_();
        if (light > 0)
        {
            lightSources.put(key, light);
        }
        else
        {
            lightSources.remove(key);
        }
        old.m_60734_().m_6810_(old, this, pos, state, (flags & 64) != 0);
        state.m_60734_().m_6807_(state, this, pos, old, (flags & 64) != 0);
        if (state.hasBlockEntity() && !blockEntities.containsKey(key))
        {
            BlockEntity blockEntity = ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
            if (blockEntity != null)
            {
                this.setBlockEntity(blockEntity);
            }
        }
        if ((flags & 16) == 0 && shapeUpdates < 512)
        {
            shapeUpdates++;
            this.updateNeighbourShapes(pos, state, flags);
            shapeUpdates--;
        }
        return true;
    }

    /** The six neighbours' updateShape: one that can't stay any more breaks, another takes its new state. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags)
    {
        for (Direction direction : Direction.values())
        {
            BlockPos next = pos.m_121945_(direction);
            BlockState neighbor = this.m_8055_(next);
            BlockState updated = neighbor.m_60728_(direction.m_122424_(), state, this, next, pos);
            if (updated != neighbor)
            {
                if (updated.m_60795_() && !f_46443_)
                {
                    this.m_46953_(next, (flags & 32) == 0, null);
                }
                else
                {
                    this.m_7731_(next, updated, flags & ~32);
                }
            }
        }
    }

    /** Random ticks at Minecraft's rate (3 picks per 4096 blocks a tick) for the set blocks that take them. */
    protected void tickRandomBlocks(ServerLevel level)
    {
        for (Map.Entry<Long, BlockState> entry : new LinkedHashMap<>(blocks).entrySet())
        {
            if (entry.getValue().m_60823_() && f_46441_.m_188503_(4096) < 3 && blocks.get(entry.getKey()) == entry.getValue())
            {
                entry.getValue().m_222972_(level, BlockPos.m_122022_(entry.getKey()), f_46441_);
            }
        }
    }

    // removeBlock
    public boolean m_7471_(BlockPos pos, boolean isMoving)
    {
        return this.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (isMoving ? 64 : 0));
    }

    // destroyBlock: the break sound, then air (the stand-in has no loot tables, so nothing drops)
    public boolean m_46953_(BlockPos pos, boolean dropBlock, @Nullable Entity breaker)
    {
        BlockState state = this.m_8055_(pos);
        if (state.m_60795_())
        {
            return false;
        }
        SoundType sound = state.getSoundType();
        this.m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound.m_56775_(), SoundSource.BLOCKS,
            (sound.m_56773_() + 1.0F) / 2.0F, sound.m_56774_() * 0.8F);
        return this.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    // sendBlockUpdated: clients see this same level, so there is nothing to send
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags)
    {
    }

    // getBlockEntity
    @Nullable
    public BlockEntity m_7702_(BlockPos pos)
    {
        return blockEntities.get(pos.m_121878_());
    }

    /** Every block entity in place, in the order they were set (the chunks' block entities, for the client's renderers). */
    public Collection<BlockEntity> blockEntities()
    {
        return List.copyOf(blockEntities.values());
    }

    // removeBlockEntity
    public void m_46747_(BlockPos pos)
    {
        long key = pos.m_121878_();
        BlockEntity blockEntity = blockEntities.remove(key);
        tickers.remove(key);
        if (blockEntity != null)
        {
            blockEntity.m_7651_();
        }
    }

    private void setBlockEntity(BlockEntity blockEntity)
    {
        long key = blockEntity.m_58899_().m_121878_();
        blockEntity.m_142339_(this);
        blockEntities.put(key, blockEntity);
        this.addTicker(key, blockEntity);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void addTicker(long key, T blockEntity)
    {
        BlockState state = blockEntity.m_58900_();
        BlockEntityTicker<T> ticker = ((EntityBlock) state.m_60734_()).m_142354_(this, state, (BlockEntityType<T>) blockEntity.m_58903_());
        if (ticker != null)
        {
            BlockPos pos = blockEntity.m_58899_();
            tickers.put(key, () -> ticker.m_155252_(this, pos, this.m_8055_(pos), blockEntity));
        }
    }

    /** Runs the tickers of the block entities still in place, in the order they were created. */
    protected void tickBlockEntities()
    {
        for (Map.Entry<Long, Runnable> entry : new ArrayList<>(tickers.entrySet()))
        {
            if (tickers.get(entry.getKey()) == entry.getValue())
            {
                entry.getValue().run();
            }
        }
    }

    // ---- heights, sky and light ----

    // getHeight: one above the highest block of the column that counts for the heightmap
    public int m_6924_(Heightmap.Types type, int x, int z)
    {
        for (int y = this.columnTop(x, z); y >= MIN_Y; y--)
        {
            if (type.isOpaque().test(this.m_8055_(new BlockPos(x, y, z))))
            {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    // getHeightmapPos
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos)
    {
        return new BlockPos(pos.m_123341_(), this.m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    // canSeeSky: no opaque full block above
    public boolean m_45527_(BlockPos pos)
    {
        int x = pos.m_123341_();
        int z = pos.m_123343_();
        for (int y = this.columnTop(x, z); y > pos.m_123342_(); y--)
        {
            BlockPos above = new BlockPos(x, y, z);
            if (this.m_8055_(above).m_60804_(this, above))
            {
                return false;
            }
        }
        return true;
    }

    /** Block light: the brightest light-emitting block within reach, less one per block of distance walked. */
    public int getBlockLight(BlockPos pos)
    {
        int light = 0;
        for (Map.Entry<Long, Integer> source : lightSources.entrySet())
        {
            BlockPos from = BlockPos.m_122022_(source.getKey());
            int distance = Math.abs(from.m_123341_() - pos.m_123341_()) + Math.abs(from.m_123342_() - pos.m_123342_())
                + Math.abs(from.m_123343_() - pos.m_123343_());
            if (distance <= LIGHT_RANGE)
            {
                light = Math.max(light, source.getValue() - distance);
            }
        }
        return light;
    }

    /** getBrightness: raw sky light (15 under open sky, whatever the time) or block light */
    public int m_45517_(LightLayer layer, BlockPos pos)
    {
        return layer == LightLayer.SKY ? (this.m_45527_(pos) ? 15 : 0) : this.getBlockLight(pos);
    }

    /** getSkyDarken */
    public int m_7445_()
    {
        return this.getSkyDarken();
    }

    /** getLevelData */
    public PrimaryLevelData m_6106_()
    {
        return this.levelData;
    }

    /** isDay: the sky is bright enough (a player may not sleep, a sleeper wakes) */
    public boolean m_46461_()
    {
        return this.getSkyDarken() < 4;
    }

    /**
     * How much the sky light is dimmed at this time of day: not at all by day; from sunset (12000) one more step every 160
     * ticks up to 11 for the night, and back down a step every 160 ticks toward sunrise (24000).
     */
    public int getSkyDarken()
    {
        long time = Math.floorMod(this.m_46468_(), 24000L);
        long steps = Math.min(time - 11900L, 24060L - time) / 160L;
        return (int) Math.max(0L, Math.min(11L, steps));
    }

    // getMaxLocalRawBrightness: sky light (15 under open sky, dimmed by night) or block light, whichever is brighter
    @Override
    public int m_46803_(BlockPos pos)
    {
        int sky = this.m_45527_(pos) ? 15 - this.getSkyDarken() : 0;
        return Math.max(sky, this.getBlockLight(pos));
    }

    // ---- collisions ----

    // noCollision(box): no block's collision shape overlaps the box
    public boolean m_45772_(AABB box)
    {
        int x1 = Mth.m_14107_(box.f_82288_);
        int y1 = Mth.m_14107_(box.f_82289_);
        int z1 = Mth.m_14107_(box.f_82290_);
        int x2 = Mth.m_14107_(box.f_82291_);
        int y2 = Mth.m_14107_(box.f_82292_);
        int z2 = Mth.m_14107_(box.f_82293_);
        for (int x = x1; x <= x2; x++)
        {
            for (int y = y1; y <= y2; y++)
            {
                for (int z = z1; z <= z2; z++)
                {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB part : this.m_8055_(pos).m_60812_(this, pos).m_83299_())
                    {
                        if (part.f_82288_ + x < box.f_82291_ && part.f_82291_ + x > box.f_82288_
                            && part.f_82289_ + y < box.f_82292_ && part.f_82292_ + y > box.f_82289_
                            && part.f_82290_ + z < box.f_82293_ && part.f_82293_ + z > box.f_82290_)
                        {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    // noCollision(entity, box)
    public boolean m_45756_(@Nullable Entity entity, AABB box)
    {
        return this.m_45772_(box);
    }

    // ---- entities ----

    private List<Entity> present()
    {
        List<Entity> list = new ArrayList<>();
        for (Entity entity : entities.values())
        {
            if (!entity.m_213877_())
            {
                list.add(entity);
            }
        }
        return list;
    }

    // addFreshEntity: only a server level takes entities in
    public boolean m_7967_(Entity entity)
    {
        return false;
    }

    // getPlayerByUUID
    @Nullable
    public Player m_46003_(UUID uuid)
    {
        for (Player player : this.m_6907_())
        {
            if (player.m_20148_().equals(uuid))
            {
                return player;
            }
        }
        return null;
    }

    // getEntitiesOfClass(type, box)
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box)
    {
        return this.m_6443_(type, box, entity -> true);
    }

    // broadcastEntityEvent: what it stands for (the death poof, ...) is drawn by clients, and nothing is drawn here
    public void m_7605_(Entity entity, byte event)
    {
    }

    // getEntity(id)
    @Nullable
    public Entity m_6815_(int id)
    {
        Entity entity = entities.get(id);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    // players
    public List<? extends Player> m_6907_()
    {
        List<Player> players = new ArrayList<>();
        for (Entity entity : this.present())
        {
            if (entity instanceof Player player)
            {
                players.add(player);
            }
        }
        return players;
    }

    // getEntities(except, box, predicate)
    /** getEntities(except, box): every entity but spectators */
    public List<Entity> m_45933_(@Nullable Entity except, AABB box)
    {
        return this.m_6249_(except, box, entity -> !entity.m_5833_());
    }

    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate)
    {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : this.present())
        {
            if (entity != except && entity.m_20191_().m_82381_(box) && predicate.test(entity))
            {
                found.add(entity);
            }
        }
        return found;
    }

    // getEntitiesOfClass
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate)
    {
        List<T> found = new ArrayList<>();
        for (Entity entity : this.present())
        {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box) && predicate.test(type.cast(entity)))
            {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    // getEntities(typeTest, box, predicate)
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate)
    {
        List<T> found = new ArrayList<>();
        for (Entity entity : this.present())
        {
            T cast = test.tryCast(entity);
            if (cast != null && entity.m_20191_().m_82381_(box) && predicate.test(cast))
            {
                found.add(cast);
            }
        }
        return found;
    }

    // getNearestPlayer(entity, distance): the closest non-spectator within distance (any distance when negative)
    @Nullable
    public Player m_45930_(Entity entity, double distance)
    {
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : this.m_6907_())
        {
            double d = player.m_20275_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
            if (!player.m_5833_() && (distance < 0.0 || d < distance * distance) && d < best)
            {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    // ---- particles and sounds ----

    // addParticle: accepted; nothing is drawn
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz)
    {
    }

    // addAlwaysVisibleParticle: accepted; nothing is drawn
    public void m_6485_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz)
    {
    }

    // playLocalSound: a sound only this side hears; a server level has no ears (the client level plays it)
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay)
    {
    }

    // playSound at the middle of a block
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch)
    {
        this.m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    // playSound: on the server, a sound packet to each player in range other than `except` (whose own client plays it)
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch)
    {
        if (f_46443_)
        {
            return;
        }
        double range = volume > 1.0F ? 16.0 * volume : 16.0;
        for (Player player : this.m_6907_())
        {
            if (player != except && player.m_20275_(x, y, z) < range * range && player instanceof ServerPlayer heard)
            {
                heard.f_8906_.m_9829_(new ClientboundSoundPacket(sound, source, x, y, z, volume, pitch));
            }
        }
    }

    /** A position as the printed lines show it. */
    public static String at(double x, double y, double z)
    {
        return String.format(Locale.ROOT, "%.1f %.1f %.1f", x, y, z);
    }

    // hasChunk: the flat world is loaded everywhere
    public boolean m_7232_(int x, int z)
    {
        return true;
    }

    // getChunk
    public LevelChunk m_6325_(int x, int z)
    {
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    // ---- Mojang names, for the mod files written with them (GhostPigEvents, HoldEvent, DayEvents, DreamEvents, Doorstep, Later)
    public ResourceKey<Level> dimension() { return m_46472_(); }
    public long getGameTime() { return m_46467_(); }
    public DimensionType dimensionType() { return m_6042_(); }
    public DamageSources damageSources() { return m_269111_(); }
    public int getSeaLevel() { return m_5736_(); }
    public boolean isClientSide() { return m_5776_(); }
    public MinecraftServer getServer() { return m_7654_(); }
    public BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }
    public FluidState getFluidState(BlockPos pos) { return m_6425_(pos); }
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return m_7731_(pos, state, flags); }
    public BlockEntity getBlockEntity(BlockPos pos) { return m_7702_(pos); }
    public int getHeight(Heightmap.Types type, int x, int z) { return m_6924_(type, x, z); }
    public boolean canSeeSky(BlockPos pos) { return m_45527_(pos); }
    public boolean hasChunk(int x, int z) { return m_7232_(x, z); }
    public BlockHitResult clip(ClipContext context) { return m_45547_(context); }
    public boolean addFreshEntity(Entity entity) { return m_7967_(entity); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return m_45976_(type, box); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) { return m_6443_(type, box, predicate); }
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { m_5594_(except, pos, sound, source, volume, pitch); }
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { m_6263_(except, x, y, z, sound, source, volume, pitch); }
    /** Whether it rains (clear unless ServerLevel#m_8606_ sets the weather). */
    protected boolean raining;
    public boolean isRaining() { return raining; }
}
