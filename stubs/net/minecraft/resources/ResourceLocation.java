// Stand-in for Minecraft's ResourceLocation: a namespaced id "namespace:path".
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation>
{
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path)
    {
        this.namespace = namespace.isEmpty() ? "minecraft" : namespace;
        this.path = path;
        if (!this.namespace.matches("[a-z0-9_.-]+"))
        {
            // Both checks throw IllegalArgumentException here, where Minecraft throws its
            // ResourceLocationException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + this.namespace + ":" + path);
        }
        if (!path.matches("[a-z0-9/._-]*"))
        {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + this.namespace + ":" + path);
        }
    }

    /** "namespace:path", or "path" in the minecraft namespace. */
    public ResourceLocation(String location)
    {
        this(location.indexOf(':') >= 0 ? location.substring(0, location.indexOf(':')) : "minecraft",
                location.substring(location.indexOf(':') + 1));
    }

    /** getNamespace */
    public String m_135827_()
    {
        return namespace;
    }

    /** getPath */
    public String m_135815_()
    {
        return path;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof ResourceLocation location && location.namespace.equals(namespace) && location.path.equals(path);
    }

    @Override
    public int hashCode()
    {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other)
    {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }

    @Override
    public String toString()
    {
        return namespace + ":" + path;
    }
}
