// Stand-in host's console: everything the launcher shows a player goes through here, so tests can read it.
package standin;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public final class Out
{
    private static PrintStream stream = System.out;
    private static final List<String> LINES = new ArrayList<>();

    private Out()
    {
    }

    public static synchronized void println(String line)
    {
        LINES.add(line);
        stream.println(line);
    }

    /** Every line printed since the start (or the last clear). */
    public static synchronized List<String> lines()
    {
        return new ArrayList<>(LINES);
    }

    public static synchronized void clear()
    {
        LINES.clear();
    }
}
