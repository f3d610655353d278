package com.evtenia.ghostpig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Launcher;
import standin.Out;

/** What the launcher printed for the lines a test typed, and looking for a text in it. */
public final class Printed
{
    private Printed()
    {
    }

    /** Feeds the lines to the launcher; returns what they printed. */
    public static List<String> run(Launcher launcher, String... lines)
    {
        int from = Out.lines().size();
        Arrays.stream(lines).forEach(launcher::line);
        List<String> printed = Out.lines();
        return new ArrayList<>(printed.subList(Math.min(from, printed.size()), printed.size()));
    }

    public static boolean has(List<String> lines, String text)
    {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    public static long count(List<String> lines, String text)
    {
        return lines.stream().filter(line -> line.contains(text)).count();
    }
}
