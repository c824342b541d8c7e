// The launcher: plays single-player Minecraft with the mod in a console, one integrated server and a headless client in one process.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public final class Launcher {
    private static final String END = "\u0000end";
    private final MinecraftServer server;
    private final Minecraft client = Minecraft.func_71410_x();
    private final Game game;

    private Launcher(File world) throws Exception {
        FMLPaths.setGameDir(world.getAbsoluteFile().getParentFile().toPath());
        client.field_71412_D = world.getAbsoluteFile().getParentFile();
        Class.forName("net.minecraft.block.Blocks");
        Class.forName("net.minecraft.item.Items");
        ForgeMods mods = new ForgeMods();
        mods.load();
        Registrations.print(mods.ids());
        boolean fresh = !new File(world, "blocks.dat").exists();
        world.mkdirs();
        server = new MinecraftServer(world);
        ServerLifecycleHooks.setCurrentServer(server);
        game = new Game(server, client);
        ForgeMods.serverStarted(server);
        Registrations.commands(server);
        Console.info("Server started on " + (fresh ? "new flat world " : "world ") + world.getPath() + "; type help for the commands.");
    }

    /** Usage: world folder; lines from standard input, one action each. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) { System.err.println("Usage: launch <world folder>"); System.exit(2); }
        Launcher launcher;
        try {
            if (!(Launcher.class.getClassLoader() instanceof LaunchClassLoader)) {
                // The start: Mixin and the coremods, then this method again with every game and mod class loaded (and transformed) by Launch's class loader.
                Launch.launch(new Bootstrap(), Launcher.class.getName(), args);
                return;
            }
            launcher = new Launcher(new File(args[0]));
        } catch (Exception | LinkageError failed) {
            Console.info("The game could not start: " + failed);
            failed.printStackTrace(Console.out);
            System.exit(1);
            return;
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (java.io.IOException ignored) {
                // A closed input ends the game like quit.
            }
            lines.add(END);
        }, "console");
        reader.setDaemon(true);
        reader.start();
        launcher.run(lines);
        System.exit(0);
    }

    /** Reads lines while ticking the server twenty times a second, until quit or the end of input. */
    private void run(BlockingQueue<String> lines) throws Exception {
        long next = System.nanoTime();
        while (true) {
            String line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line != null) {
                if (line.equals(END) || line.trim().equals("quit")) break;
                game.handle(line.trim());
            }
            if (System.nanoTime() - next >= 0) {
                game.tick(1);
                next += 50_000_000L;
                if (System.nanoTime() - next > 1_000_000_000L) next = System.nanoTime();
            }
        }
        game.quit();
    }
}
