package com.quaveren;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the launcher in its own process on a world folder, feeding it lines, and returns what it
 * printed. A line "sleep <ms>" is not sent: the feeding pauses, for the mod's wall-clock timers. A
 * line "await <regex>" is not sent either: the feeding waits until the output matches, and "$1" in
 * later lines stands for the match's first group (such as a job token the game printed). The
 * launcher runs in the world's parent folder.
 */
final class Launch {
    private Launch() {}

    /**
     * A game where nothing opens by itself at a join: the players have finished the tutorial (its flag file is in the game
     * folder), and the daily wheel has no rewards (hfr.cfg imports none).
     */
    static String run(Path dir, String... lines) throws IOException, InterruptedException {
        if (!java.nio.file.Files.exists(dir.resolve("tutorialflag"))) java.nio.file.Files.createFile(dir.resolve("tutorialflag"));
        return firstStart(dir, lines);
    }

    /** A game whose players haven't seen the tutorial yet; the daily wheel has no rewards. */
    static String firstStart(Path dir, String... lines) throws IOException, InterruptedException {
        java.nio.file.Files.createDirectories(dir.resolve("config"));
        if (!java.nio.file.Files.exists(dir.resolve("config/hfr.cfg")))
            java.nio.file.Files.write(dir.resolve("config/hfr.cfg"), "XENOFACTIONS_24_DAILY_REWARDS {\n    S:rewards <\n     >\n    S:streakMilestones <\n     >\n}\n".getBytes(StandardCharsets.UTF_8));
        return start(dir, lines);
    }

    /** The game as its folder holds it (a new folder: the mod's default settings). */
    static String start(Path dir, String... lines) throws IOException, InterruptedException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The game finds LWJGL's native library where the build unpacked it for the tests.
        Process process = new ProcessBuilder(java, "-Dorg.lwjgl.librarypath=" + System.getProperty("org.lwjgl.librarypath", ""), "-cp",
            System.getProperty("java.class.path"), "host.Launcher", dir.resolve("world").toString())
            .directory(dir.toFile()).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try (InputStream printed = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = printed.read(buffer)) > 0; ) synchronized (out) { out.write(buffer, 0, n); }
            } catch (IOException ignored) {
                // The process ended.
            }
        });
        reader.start();
        // Lines go in once the game has started, so pauses count from when the game reads them.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!printed(out).contains("Server started") && reader.isAlive() && System.currentTimeMillis() < deadline) Thread.sleep(20);
        String group = "";
        try (OutputStream in = process.getOutputStream()) {
            for (String line : lines) {
                if (line.startsWith("await ")) {
                    in.flush();
                    Matcher m = Pattern.compile(line.substring(6)).matcher("");
                    long until = System.currentTimeMillis() + 60_000;
                    while (!m.reset(printed(out)).find() && reader.isAlive() && System.currentTimeMillis() < until) Thread.sleep(20);
                    m.reset(printed(out));
                    if (m.find() && m.groupCount() > 0) group = m.group(1);
                    continue;
                }
                line = line.replace("$1", group);
                if (line.startsWith("sleep ")) { in.flush(); Thread.sleep(Long.parseLong(line.substring(6))); }
                else in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
            in.write("quit\n".getBytes(StandardCharsets.UTF_8));
        } catch (IOException ended) {
            // The game stopped before reading everything, as when it cannot start.
        }
        reader.join(60_000);
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        String text = printed(out);
        if (!text.contains("World saved; goodbye.") && !text.contains("The game could not start")) throw new AssertionError("The launcher did not quit cleanly:\n" + text);
        return text;
    }

    private static String printed(ByteArrayOutputStream out) {
        synchronized (out) { return new String(out.toByteArray(), StandardCharsets.UTF_8); }
    }
}
