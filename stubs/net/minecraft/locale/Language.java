// Stand-in for Minecraft's Language: the en_us translations of every assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Language
{
    private static Language instance;

    private final Map<String, String> entries = new HashMap<>();

    private Language()
    {
    }

    /** getInstance: loaded from the classpath on first use */
    public static synchronized Language m_128107_()
    {
        if (instance == null)
        {
            instance = new Language();
            try
            {
                instance.loadAll();
            }
            catch (IOException | URISyntaxException e)
            {
                // A read failure throws here; Minecraft's default language logs the error and
                // carries on without those strings.
                throw new IllegalStateException("Could not read the language files", e);
            }
        }
        return instance;
    }

    /** getOrDefault: the translation, or the key itself when there is none */
    public String m_6834_(String key)
    {
        return entries.getOrDefault(key, key);
    }

    /** has */
    public boolean m_6722_(String key)
    {
        return entries.containsKey(key);
    }

    private void loadAll() throws IOException, URISyntaxException
    {
        Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
        while (roots.hasMoreElements())
        {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol()))
            {
                try (Stream<Path> namespaces = Files.list(Paths.get(root.toURI())))
                {
                    for (Path file : (Iterable<Path>) namespaces.map(ns -> ns.resolve("lang/en_us.json"))::iterator)
                    {
                        if (Files.isRegularFile(file))
                        {
                            try (InputStream in = Files.newInputStream(file))
                            {
                                load(in);
                            }
                        }
                    }
                }
            }
            else if ("jar".equals(root.getProtocol()))
            {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                for (JarEntry entry : (Iterable<JarEntry>) jar.stream()::iterator)
                {
                    if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json"))
                    {
                        try (InputStream in = jar.getInputStream(entry))
                        {
                            load(in);
                        }
                    }
                }
            }
        }
    }

    private void load(InputStream in)
    {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8))
        {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet())
            {
                // Values are kept as written; Minecraft's loader rewrites numeric format
                // specifiers such as %d and %f to %s before storing them.
                entries.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
