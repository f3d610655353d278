// Stand-in for Minecraft's launcher: loads the mod as Forge does and reads one line at a time from standard input.
package standin;

public final class Launcher
{
    public static void main(String[] args)
    {
    }
}
