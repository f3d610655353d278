// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the flat world use, registered as minecraft:<id>.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers a small set of vanilla blocks in the Forge block registry as its fields initialize,
 * whereas Minecraft fills its built-in block registry; most are plain Block objects without
 * block-state properties, unlike the dedicated classes Minecraft uses for logs, leaves, grass, ice
 * and torches.
 */
public final class Blocks
{
    // AIR
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().m_60910_().m_280170_().air()));
    // STONE
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    // GRASS_BLOCK
    public static final Block f_50440_ = register("grass_block", new Block(Properties.m_284310_().m_60978_(0.6F).m_60918_(SoundType.f_56740_)));
    // DIRT
    public static final Block f_50493_ = register("dirt", new Block(Properties.m_284310_().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    // BEDROCK
    public static final Block f_50752_ = register("bedrock", new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    // OAK_LOG
    public static final Block f_49999_ = log("oak_log");
    // DARK_OAK_LOG
    public static final Block f_50004_ = log("dark_oak_log");
    // STRIPPED_DARK_OAK_LOG
    public static final Block f_50009_ = log("stripped_dark_oak_log");
    // STRIPPED_OAK_LOG
    public static final Block f_50010_ = log("stripped_oak_log");
    // OAK_LEAVES
    public static final Block f_50050_ = register("oak_leaves", new Block(Properties.m_284310_().m_60978_(0.2F).m_60918_(SoundType.f_56740_).m_60955_()));
    // GLASS
    public static final Block f_50058_ = register("glass", new Block(glass(0.3F)));
    // MOSSY_COBBLESTONE
    public static final Block f_50079_ = register("mossy_cobblestone", new Block(Properties.m_284310_().m_60913_(2.0F, 6.0F)));
    // TORCH
    public static final Block f_50081_ = register("torch", shaped(Properties.m_284310_().m_60910_().m_60966_().m_60953_(s -> 14).m_60918_(SoundType.f_56736_), 6, 0, 6, 10, 10, 10));
    // OAK_DOOR
    public static final Block f_50154_ = register("oak_door", new DoorBlock(Properties.m_284310_().m_60978_(3.0F).m_60918_(SoundType.f_56736_).m_60955_()));
    // ICE
    public static final Block f_50126_ = register("ice", new Block(glass(0.5F)));
    // REDSTONE_TORCH
    public static final Block f_50174_ = register("redstone_torch", shaped(Properties.m_284310_().m_60910_().m_60966_().m_60953_(s -> 7).m_60918_(SoundType.f_56736_), 6, 0, 6, 10, 10, 10));
    // GLOWSTONE
    public static final Block f_50141_ = register("glowstone", new Block(Properties.m_284310_().m_60978_(0.3F).m_60918_(SoundType.f_56744_).m_60953_(s -> 15)));
    // GLASS_PANE (unconnected: the middle post)
    public static final Block f_50185_ = register("glass_pane", shaped(glass(0.3F), 7, 0, 7, 9, 16, 9));
    // REDSTONE_BLOCK
    public static final Block f_50330_ = register("redstone_block", new Block(Properties.m_284310_().m_60913_(5.0F, 6.0F).m_60918_(SoundType.f_56743_)));
    // PACKED_ICE
    public static final Block f_50354_ = register("packed_ice", new Block(Properties.m_284310_().m_60978_(0.5F).m_60918_(SoundType.f_56744_)));
    // SEA_LANTERN
    public static final Block f_50386_ = register("sea_lantern", new Block(Properties.m_284310_().m_60978_(0.3F).m_60918_(SoundType.f_56744_).m_60953_(s -> 15)));
    // FROSTED_ICE
    public static final Block f_50449_ = register("frosted_ice", new Block(glass(0.5F)));
    // NETHER_WART_BLOCK
    public static final Block f_50451_ = register("nether_wart_block", new Block(Properties.m_284310_().m_60978_(1.0F).m_60918_(SoundType.f_56736_)));
    // BLUE_ICE
    public static final Block f_50568_ = register("blue_ice", new Block(Properties.m_284310_().m_60978_(2.8F).m_60918_(SoundType.f_56744_)));
    // LANTERN
    public static final Block f_50681_ = register("lantern", shaped(Properties.m_284310_().m_60978_(3.5F).m_60918_(SoundType.f_56743_).m_60953_(s -> 15).m_60955_(), 5, 0, 5, 11, 7, 11));
    // CAMPFIRE (lit)
    public static final Block f_50683_ = register("campfire", new CampfireBlock(Properties.m_284310_().m_60978_(2.0F).m_60918_(SoundType.f_56736_).m_60955_()));
    // TINTED_GLASS
    public static final Block f_152498_ = register("tinted_glass", new Block(glass(0.3F)));
    // DEEPSLATE
    public static final Block f_152550_ = register("deepslate", new Block(Properties.m_284310_().m_60913_(3.0F, 6.0F)));
    // MUD
    public static final Block f_220864_ = register("mud", new Block(Properties.m_284310_().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    // WALL_TORCH, SOUL_TORCH, SOUL_WALL_TORCH
    public static final Block f_50082_ = register("wall_torch", shaped(Properties.m_284310_().m_60910_().m_60966_().m_60953_(s -> 14).m_60918_(SoundType.f_56736_), 5.5, 3, 11, 10.5, 13, 16));
    public static final Block f_50139_ = register("soul_torch", shaped(Properties.m_284310_().m_60910_().m_60966_().m_60953_(s -> 10).m_60918_(SoundType.f_56736_), 6, 0, 6, 10, 10, 10));
    /**
     * This and wall_torch keep one fixed outline, the north-facing one, because the stub gives
     * them no facing property as Minecraft's wall torches have.
     */
    public static final Block f_50140_ = register("soul_wall_torch", shaped(Properties.m_284310_().m_60910_().m_60966_().m_60953_(s -> 10).m_60918_(SoundType.f_56736_), 5.5, 3, 11, 10.5, 13, 16));
    // COARSE_DIRT, PODZOL
    public static final Block f_50546_ = register("coarse_dirt", new Block(Properties.m_284310_().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50599_ = register("podzol", new Block(Properties.m_284310_().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    // CANDLE
    public static final Block f_152482_ = register("candle", new CandleBlock(Properties.m_284310_().m_60978_(0.1F).m_60955_()));
    public static final Block CANDLE = f_152482_;
    // LIGHT
    public static final Block f_152480_ = register("light", new LightBlock(Properties.m_284310_().m_60913_(-1.0F, 3600000.8F).m_60910_().m_280170_()));
    public static final Block SKELETON_SKULL = register("skeleton_skull", new SkullBlock(Properties.m_284310_().m_60978_(1.0F).m_60955_()));
    public static final Block OAK_SIGN = register("oak_sign", new StandingSignBlock(Properties.m_284310_().m_60910_().m_60978_(1.0F).m_60918_(SoundType.f_56736_)));

    private Blocks()
    {
    }

    private static Block register(String id, Block block)
    {
        ForgeRegistries.BLOCKS.register(new ResourceLocation(id), block);
        return block;
    }

    private static Block log(String id)
    {
        // Logs here have no axis property, unlike Minecraft's logs, which keep one.
        return register(id, new Block(Properties.m_284310_().m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
    }

    private static Properties glass(float strength)
    {
        return Properties.m_284310_().m_60978_(strength).m_60918_(SoundType.f_56744_).m_60955_();
    }

    /** A block whose outline (and collision) is one box, given in sixteenths of a block. */
    private static Block shaped(Properties properties, double x1, double y1, double z1, double x2, double y2, double z2)
    {
        // The box is the same for every state, so the redstone torch has no unlit form and the
        // lantern keeps only its lower box, without Minecraft's top part or hanging form.
        VoxelShape shape = Shapes.m_83048_(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
        return new Block(properties)
        {
            @Override
            public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
            {
                return shape;
            }
        };
    }
}
