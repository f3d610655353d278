// Stand-in for Minecraft's OptionInstance: one value of the client's options.
package net.minecraft.client;

public final class OptionInstance<T>
{
    private T value;

    public OptionInstance(T value)
    {
        this.value = value;
    }

    // get
    public T m_231551_()
    {
        return this.value;
    }
}
