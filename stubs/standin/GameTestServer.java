// Stand-in for Forge's game-test server: every @GameTestHolder test of the mod runs in its structure, in a level of its own.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

public final class GameTestServer
{
    /** Blocks left free between two tests' structures. */
    private static final int SPACING = 5;
    /** The structures' floor replaces the flat world's grass. */
    private static final int FLOOR_Y = 63;

    private GameTestServer()
    {
    }

    /**
     * Runs every @GameTest method of the @GameTestHolder classes found by the mod's scan (only the namespaces listed in
     * forge.enabledGameTestNamespaces when it is set), in name order, one after another in a fresh spot of the test world's
     * level; prints a line per test and the total. Returns how many failed.
     */
    public static int runAll()
    {
        if (Host.server != null)
        {
            Out.println("[error] a world is already open (use: leave)");
            return 0;
        }
        List<String> enabled = Arrays.asList(System.getProperty("forge.enabledGameTestNamespaces", "").split(","));
        TreeMap<String, Method> tests = new TreeMap<>();
        for (Class<?> type : ModLoader.scan(GameTestServer.class.getClassLoader()))
        {
            GameTestHolder holder = type.getAnnotation(GameTestHolder.class);
            if (holder != null && (enabled.contains("") || enabled.contains(holder.value())))
            {
                for (Method method : type.getDeclaredMethods())
                {
                    if (method.isAnnotationPresent(GameTest.class) && Modifier.isStatic(method.getModifiers()))
                    {
                        tests.put(type.getSimpleName().toLowerCase(Locale.ROOT) + "." + method.getName().toLowerCase(Locale.ROOT), method);
                    }
                }
            }
        }
        MinecraftServer server = new MinecraftServer("gametestworld", null, null);
        Host.server = server;
        int failed = 0;
        int x = 0;
        for (var test : tests.entrySet())
        {
            Method method = test.getValue();
            GameTest annotation = method.getAnnotation(GameTest.class);
            BlockPos origin = new BlockPos(x, FLOOR_Y, 0);
            String failure;
            int ticks = 0;
            try
            {
                x += place(server.m_129783_(), template(method, annotation), origin) + SPACING;
                GameTestHelper helper = new GameTestHelper(server.m_129783_(), origin);
                method.invoke(null, helper);
                while (!helper.succeeded() && ticks < annotation.m_177042_())
                {
                    ticks++;
                    server.tick();
                    Host.runTasks(Host.SERVER_TASKS);
                    helper.tick(ticks == annotation.m_177042_());
                }
                failure = helper.succeeded() ? null : "Didn't succeed or fail within " + annotation.m_177042_() + " ticks";
            }
            catch (InvocationTargetException e)
            {
                failure = message(e.getCause());
            }
            catch (RuntimeException | ReflectiveOperationException | IOException e)
            {
                failure = message(e);
            }
            if (failure == null)
            {
                Out.println("[gametest] " + test.getKey() + " passed in " + ticks + " ticks");
            }
            else
            {
                failed++;
                Out.println("[gametest] " + test.getKey() + " failed: " + failure);
            }
        }
        Out.println("[gametest] " + tests.size() + " tests: " + (tests.size() - failed) + " passed, " + failed + " failed");
        server.m_7570_(false);
        Host.SERVER_TASKS.clear();
        return failed;
    }

    private static String message(Throwable e)
    {
        return e instanceof GameTestAssertException ? e.getMessage() : e.toString();
    }

    /** The structure's id: the holder's namespace, the class name as prefix unless @PrefixGameTestTemplate(false) says not. */
    private static String template(Method method, GameTest annotation)
    {
        Class<?> type = method.getDeclaringClass();
        PrefixGameTestTemplate prefix = method.isAnnotationPresent(PrefixGameTestTemplate.class) ? method.getAnnotation(PrefixGameTestTemplate.class)
            : type.getAnnotation(PrefixGameTestTemplate.class);
        return type.getAnnotation(GameTestHolder.class).value() + ":" + (prefix == null || prefix.value() ? type.getSimpleName().toLowerCase(Locale.ROOT) + "." : "")
            + annotation.m_177046_();
    }

    /** Reads data/<ns>/structures/<path>.nbt from the classpath and sets its blocks at the origin; returns its x size. */
    private static int place(ServerLevel level, String template, BlockPos origin) throws IOException
    {
        ResourceLocation id = new ResourceLocation(template);
        CompoundTag structure;
        try (InputStream in = GameTestServer.class.getClassLoader().getResourceAsStream("data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt"))
        {
            if (in == null)
            {
                throw new IOException("Missing test structure: " + template);
            }
            structure = NbtIo.m_128939_(in);
        }
        ListTag palette = structure.m_128437_("palette", Tag.TAG_COMPOUND);
        ListTag blocks = structure.m_128437_("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++)
        {
            CompoundTag block = blocks.m_128728_(i);
            ListTag pos = block.m_128437_("pos", Tag.TAG_INT);
            // Only each palette entry's block name is read, and that block's default state is set,
            // so the entry's Properties and each block's nbt (block entity data) are dropped;
            // Minecraft's structure templates place each block with its saved properties and block
            // entity data.
            String name = palette.m_128728_(block.m_128451_("state")).m_128461_("Name");
            level.m_7731_(origin.m_7918_(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)),
                ForgeRegistries.BLOCKS.getValue(new ResourceLocation(name)).m_49966_(), 3);
        }
        return structure.m_128437_("size", Tag.TAG_INT).m_128763_(0);
    }
}
