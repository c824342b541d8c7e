// The launcher's output: what each player receives, prefixed by the player's name.
package host;

import java.io.PrintStream;

public final class Console {
    public static PrintStream out = System.out;

    private Console() {}

    /** Prints a line for a player; formatting codes are left out. */
    public static synchronized void player(String name, String text) {
        for (String line : text.split("\n", -1)) out.println("[" + name + "] " + strip(line));
        out.flush();
    }

    public static synchronized void info(String text) { out.println(strip(text)); out.flush(); }

    public static String strip(String text) { return text == null ? "null" : text.replaceAll("\u00a7.", ""); }
}
