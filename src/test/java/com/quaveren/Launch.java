package com.quaveren;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/** Runs the launcher in its own process on a world folder, feeding it lines, and returns what it printed. */
final class Launch {
    private Launch() {}

    static String run(Path dir, String... lines) throws IOException, InterruptedException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "host.Launcher", dir.resolve("world").toString())
            .redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream printed = process.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = printed.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        String text = out.toString("UTF-8");
        if (!text.contains("World saved; goodbye.")) throw new AssertionError("The launcher did not quit cleanly:\n" + text);
        return text;
    }
}
