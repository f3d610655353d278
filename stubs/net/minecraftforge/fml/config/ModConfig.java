// Stand-in for Forge's ModConfig: a registered spec and its file in the run folder's config/ (a plain TOML file).
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

import standin.Host;

public class ModConfig
{
    /** Every registered config, so a new start can read them all again (Forge's ConfigTracker). */
    private static final List<ModConfig> CONFIGS = new ArrayList<>();

    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId)
    {
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public Path getFullPath()
    {
        return Host.runDir.resolve("config").resolve(fileName);
    }

    /** Registers and loads it, as Forge loads COMMON and CLIENT configs while the mod loads. */
    public static void register(ModConfig config)
    {
        CONFIGS.add(config);
        config.load();
    }

    /** Reads every registered config again from the current run folder (a new start of the game). */
    public static void loadAll()
    {
        CONFIGS.forEach(ModConfig::load);
    }

    /** Reads the file into the spec; a missing file, or entries missing, invalid or out of range, are written back corrected. */
    public void load()
    {
        Path file = getFullPath();
        Map<String, String> entries = new HashMap<>();
        try
        {
            if (Files.isRegularFile(file))
            {
                String section = "";
                for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8))
                {
                    String line = raw.strip();
                    int equals = line.indexOf('=');
                    if (line.startsWith("[") && line.endsWith("]"))
                    {
                        section = line.substring(1, line.length() - 1).strip() + ".";
                    }
                    else if (!line.startsWith("#") && equals > 0)
                    {
                        entries.put(section + line.substring(0, equals).strip(), line.substring(equals + 1).strip());
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        spec.acceptConfig(this, entries);
        boolean correct = spec.getValues().entrySet().stream().allMatch(e -> e.getValue().write().equals(entries.get(e.getKey())));
        if (!correct)
        {
            save();
        }
    }

    /** Writes every value with its comment and range, top-level keys first, then each section. */
    public void save()
    {
        Map<String, StringBuilder> sections = new LinkedHashMap<>();
        sections.put("", new StringBuilder());
        for (ForgeConfigSpec.ConfigValue<?> value : spec.getValues().values())
        {
            List<String> path = value.getPath();
            String section = String.join(".", path.subList(0, path.size() - 1));
            String indent = section.isEmpty() ? "" : "\t";
            StringBuilder out = sections.computeIfAbsent(section, s -> new StringBuilder("[" + s + "]\n"));
            if (value.comment() != null)
            {
                value.comment().lines().forEach(line -> out.append(indent).append('#').append(line).append('\n'));
            }
            if (value.range() != null)
            {
                out.append(indent).append('#').append(value.range()).append('\n');
            }
            out.append(indent).append(path.get(path.size() - 1)).append(" = ").append(value.write()).append('\n');
        }
        try
        {
            Files.createDirectories(getFullPath().getParent());
            Files.writeString(getFullPath(), String.join("\n", sections.values().stream().filter(b -> b.length() > 0).toList()),
                StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public enum Type
    {
        COMMON,
        CLIENT
    }
}
