// Stand-in for Forge's ForgeConfigSpec: typed config values with defaults, ranges and comments, kept in sections.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.fml.config.ModConfig;

public class ForgeConfigSpec
{
    /** Every value by its dotted path ("rules.nightOnly"), in the order defined. */
    private final Map<String, ConfigValue<?>> values;
    /** The config this spec is loaded into, or null until it is registered. */
    private ModConfig config;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values)
    {
        this.values = values;
        for (ConfigValue<?> value : values.values())
        {
            value.spec = this;
        }
    }

    public Map<String, ConfigValue<?>> getValues()
    {
        return Collections.unmodifiableMap(values);
    }

    public boolean isLoaded()
    {
        return config != null;
    }

    /** Called by ModConfig when the file is read: every value takes the file's entry, or its default when missing or invalid. */
    public void acceptConfig(ModConfig config, Map<String, String> entries)
    {
        this.config = config;
        for (Map.Entry<String, ConfigValue<?>> entry : values.entrySet())
        {
            entry.getValue().load(entries.get(entry.getKey()));
        }
    }

    /** Writes the values to the config file (Forge: the file config's save). */
    public void save()
    {
        if (config == null)
        {
            throw new NullPointerException("Cannot save config value without assigned Config object present");
        }
        config.save();
    }

    public static class Builder
    {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private String comment;

        public Builder comment(String comment)
        {
            this.comment = comment;
            return this;
        }

        public Builder push(String section)
        {
            path.add(section);
            return this;
        }

        public Builder pop()
        {
            if (path.isEmpty())
            {
                throw new IllegalArgumentException("Attempted to pop off more levels than available");
            }
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue)
        {
            return add(key, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max)
        {
            return add(key, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max)
        {
            return add(key, new DoubleValue(defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(String key, V value)
        {
            List<String> full = new ArrayList<>(path);
            full.add(key);
            value.path = List.copyOf(full);
            value.comment = comment;
            comment = null;
            if (values.putIfAbsent(String.join(".", full), value) != null)
            {
                throw new IllegalArgumentException("Duplicate config key " + String.join(".", full));
            }
            return value;
        }

        public ForgeConfigSpec build()
        {
            if (!path.isEmpty())
            {
                throw new IllegalArgumentException("Missing pop() for " + String.join(".", path));
            }
            return new ForgeConfigSpec(new LinkedHashMap<>(values));
        }
    }

    /** One value: its path, default, comment and (once loaded) its current value. */
    public abstract static class ConfigValue<T> implements Supplier<T>
    {
        private final T defaultValue;
        List<String> path;
        String comment;
        ForgeConfigSpec spec;
        private T value;

        ConfigValue(T defaultValue)
        {
            this.defaultValue = defaultValue;
        }

        public List<String> getPath()
        {
            return path;
        }

        public String comment()
        {
            return comment;
        }

        @Override
        public T get()
        {
            if (spec == null || !spec.isLoaded())
            {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }

        public void set(T newValue)
        {
            if (spec == null || !spec.isLoaded())
            {
                throw new NullPointerException("Cannot set config value without assigned Config object present");
            }
            value = newValue;
        }

        /** "Range: a ~ b" for ranged values, else null. */
        public String range()
        {
            return null;
        }

        /** The file's text for this value, read back by {@link #parse}. */
        public String write()
        {
            return String.valueOf(value);
        }

        /** The value of the file's text, or null when it is not a valid value of this type. */
        abstract T parse(String text);

        /** Keeps a parsed value, corrected as Forge corrects it (clamped into its range); default when missing or invalid. */
        void load(String text)
        {
            T parsed = text == null ? null : parse(text.strip());
            value = parsed == null ? defaultValue : parsed;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean>
    {
        BooleanValue(boolean defaultValue)
        {
            super(defaultValue);
        }

        @Override
        Boolean parse(String text)
        {
            return text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer>
    {
        private final int min;
        private final int max;

        IntValue(int defaultValue, int min, int max)
        {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        public String range()
        {
            return "Range: " + min + " ~ " + max;
        }

        @Override
        Integer parse(String text)
        {
            try
            {
                return Math.max(min, Math.min(max, Integer.parseInt(text)));
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
    }

    public static class DoubleValue extends ConfigValue<Double>
    {
        private final double min;
        private final double max;

        DoubleValue(double defaultValue, double min, double max)
        {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        public String range()
        {
            return "Range: " + min + " ~ " + max;
        }

        @Override
        Double parse(String text)
        {
            try
            {
                double parsed = Double.parseDouble(text);
                return Double.isNaN(parsed) ? null : Math.max(min, Math.min(max, parsed));
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
    }
}
