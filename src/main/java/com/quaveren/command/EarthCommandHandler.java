/*
 * Handles the /xc earth subcommands by testing argument count and keywords in a fixed if-chain,
 * and throws the usage text when no branch matches. Each call first takes a WorldServer (index 0)
 * and its root directory, then tries to load the Earth profile from that root so the status and
 * check branches can read it. The geo branch goes to geographic, and roads/features go to
 * XFEarthRoadImport.command, before any other checks run. Source and pregen branches need a
 * level-4 sender; pregeneration state comes from XFEarthPregenerator.current(), and the start
 * helper works out the source and target directories.
 */
package com.quaveren.command;

import com.quaveren.config.XFConfig;
import com.quaveren.world.earth.XFEarthBounds;
import com.quaveren.world.earth.XFEarthProfile;
import com.quaveren.world.earth.XFEarthProfileLoader;
import com.quaveren.world.earth.XFEarthRegistry;
import com.quaveren.world.earth.geo.XFEarthGeoImportJob;
import com.quaveren.world.earth.pack.XFEarthMapPack;
import com.quaveren.world.earth.pack.XFEarthMapRepository;
import com.quaveren.world.earth.pack.XFEarthMapVerifier;
import com.quaveren.world.earth.pregen.XFEarthPregenerator;
import com.quaveren.world.earth.pregen.XFEarthSourceManifest;
import com.quaveren.world.earth.pregen.XFEarthSourceVerifier;
import com.quaveren.world.earth.roads.XFEarthRoadImport;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.WorldServer;

/** Earth administration commands under /xc. */
public final class EarthCommandHandler {

    /**
     * Both execute and geographic throw this text as a WrongUsageException when nothing matches,
     * so it has to list every accepted form, including the roads/features forms that
     * XFEarthRoadImport handles.
     */
    public static final String USAGE = "/xc earth status | packs | verify <pack-id> | check <chunkX> <chunkZ> | source status | source verify earth2000 | pregen status | pregen start earth2000 | pregen pause | pregen resume | pregen cancel | geo import <dataset-id> | geo select <dataset-id> | geo status | geo cancel | geo info <dataset-id> | roads|features preview <minChunkX> <minChunkZ> <maxChunkX> <maxChunkZ> | roads|features status | roads|features inspect <job-token> [block-offset] | roads|features backup <job-token> | roads|features apply <job-token> | roads|features cancel";

    private EarthCommandHandler() {}

    public static void execute(ICommandSender sender, String[] args) {
        WorldServer world = MinecraftServer.func_71276_C().func_71218_a(0);
        File root = world.func_72860_G().func_75765_b();
        XFEarthProfile profile = null;
        // A profile that fails to load is reported to the sender but does not stop the command:
        // profile stays null, status then skips the profile lines, check reports "inside" as
        // false, and "correctly adopted" reports false.
        try { if (XFEarthProfileLoader.exists(root)) profile = XFEarthProfileLoader.load(root); } catch (Exception e) { msg(sender, "Profile error: " + e.getMessage()); }

        // These two dispatches run before the level-4 check below, so geo relies on its own check
        // in geographic, and roads/features are delegated with no permission test in this handler.
        if (args.length >= 1 && "geo".equalsIgnoreCase(args[0])) { geographic(sender, world, args); return; }
        if (args.length >= 1 && ("roads".equalsIgnoreCase(args[0]) || "features".equalsIgnoreCase(args[0]))) {
            XFEarthRoadImport.command(sender, args);
            return;
        }

        // The permission test comes before any source or pregen argument matching, so an
        // unauthorized sender gets this error even for malformed arguments rather than the usage
        // text.
        if (args.length >= 1 && ("source".equalsIgnoreCase(args[0]) || "pregen".equalsIgnoreCase(args[0])) && !sender.func_70003_b(4, "xc"))
            throw new CommandException("Only a level-4 server operator may control Earth raster sources or pregeneration");

        if (args.length == 2 && "source".equalsIgnoreCase(args[0]) && "status".equalsIgnoreCase(args[1])) {
            File source = new File(XFEarthPregenerator.sourceRoot(), "earth2000");
            msg(sender, "Earth source directory: " + source.getAbsolutePath());
            msg(sender, "Manifest present: " + new File(source, "xenoearth-source.json").isFile());
            return;
        }
        // The manifest hash is computed only after verify returns, so an exception from either
        // call is reported as "Source verification failed" with that exception's message.
        if (args.length == 3 && "source".equalsIgnoreCase(args[0]) && "verify".equalsIgnoreCase(args[1]) && "earth2000".equalsIgnoreCase(args[2])) {
            File source = new File(XFEarthPregenerator.sourceRoot(), "earth2000");
            try {
                XFEarthSourceManifest manifest = XFEarthSourceVerifier.verify(source);
                msg(sender, "Verified " + manifest.profile + " external source: " + manifest.width + "x" + manifest.height + ", SHA-256 manifest " + XFEarthSourceVerifier.manifestHash(source));
            } catch (Exception e) { throw new CommandException("Source verification failed: " + e.getMessage()); }
            return;
        }
        if (args.length == 2 && "pregen".equalsIgnoreCase(args[0]) && "status".equalsIgnoreCase(args[1])) {
            XFEarthPregenerator generator = XFEarthPregenerator.current();
            msg(sender, "Earth pregenerator: " + (generator == null ? "idle (a resumable state may exist on disk)" : generator.status()));
            return;
        }
        // "start earth2000" and "resume earth2000" both go through start, which builds a new
        // pregeneration from the fixed source and target directories.
        if (args.length == 3 && "pregen".equalsIgnoreCase(args[0]) && ("start".equalsIgnoreCase(args[1]) || "resume".equalsIgnoreCase(args[1])) && "earth2000".equalsIgnoreCase(args[2])) {
            start(sender, world, root);
            return;
        }
        // A bare "pregen resume" continues a generator that is still in memory; when none is
        // current, it falls back to start with the same directories as the earth2000 form.
        if (args.length == 2 && "pregen".equalsIgnoreCase(args[0]) && "resume".equalsIgnoreCase(args[1])) {
            XFEarthPregenerator generator = XFEarthPregenerator.current();
            if (generator != null) { generator.resume(); msg(sender, "Earth pregeneration resumed"); } else start(sender, world, root);
            return;
        }
        // Unlike resume, pause and cancel have no fallback and fail when no generator is current.
        if (args.length == 2 && "pregen".equalsIgnoreCase(args[0]) && "pause".equalsIgnoreCase(args[1])) {
            XFEarthPregenerator generator = XFEarthPregenerator.current();
            if (generator == null) throw new CommandException("No active Earth pregeneration");
            generator.pause(); msg(sender, "Earth pregeneration will pause at a safe chunk boundary");
            return;
        }
        if (args.length == 2 && "pregen".equalsIgnoreCase(args[0]) && "cancel".equalsIgnoreCase(args[1])) {
            XFEarthPregenerator generator = XFEarthPregenerator.current();
            if (generator == null) throw new CommandException("No active Earth pregeneration");
            generator.cancel(); msg(sender, "Earth pregeneration cancelled; the XF-owned partial directory was retained for inspection/resume");
            return;
        }

        // The repository is rooted at the relative path ".", which is the process working
        // directory, and packs are discovered again on every call.
        if (args.length == 1 && "packs".equalsIgnoreCase(args[0])) {
            List<XFEarthMapPack> packs = new XFEarthMapRepository(new File(".")).discover();
            msg(sender, "Available Earth map packs: " + packs.size());
            for (XFEarthMapPack pack : packs) msg(sender, pack.manifest.id + " " + pack.manifest.version + " [" + pack.source.getProvider() + "] " + (pack.isCompatible() ? "compatible" : "missing mods " + pack.missingMods()));
            return;
        }
        if (args.length == 2 && "verify".equalsIgnoreCase(args[0])) {
            XFEarthMapRepository repo = new XFEarthMapRepository(new File("."));
            XFEarthMapPack pack = repo.find(args[1]);
            if (pack == null) throw new CommandException("Unknown or unavailable Earth pack: " + args[1]);
            // materialize produces the pack file that is checked against the archive SHA-256
            // recorded on the pack, and any exception from either step becomes a CommandException.
            try { XFEarthMapVerifier.verify(repo.materialize(pack), pack.archiveSha256); msg(sender, "Verified " + pack.manifest.id + " archive SHA-256 " + pack.archiveSha256); }
            catch (Exception e) { throw new CommandException("Verification failed: " + e.getMessage()); }
            return;
        }
        if (args.length == 1 && "status".equalsIgnoreCase(args[0])) {
            msg(sender, "Earth world type registered: " + XFEarthRegistry.isRegistered());
            msg(sender, "Current overworld terrain type: " + world.func_72912_H().func_76067_t().func_77127_a());
            msg(sender, "Profile path: " + XFEarthProfileLoader.path(root));
            if (profile != null) {
                msg(sender, "Profile name: " + profile.getProfile());
                msg(sender, "Effective scale: " + profile.getEffectiveScale());
                msg(sender, "Block bounds: " + profile.getBounds().blockString());
                msg(sender, "Chunk bounds: " + profile.getBounds().chunkString());
                msg(sender, "Sea level: " + profile.getSeaLevel());
            }
            msg(sender, "Missing chunk policy: " + XFConfig.earthMissingChunkPolicy);
            msg(sender, "Boundary mode: " + XFConfig.earthBoundaryMode);
            // All three conditions must hold: the registry has a type, the world's terrain type is
            // that same object (reference comparison), and a profile was loaded.
            msg(sender, "Correctly adopted: " + (XFEarthRegistry.get() != null && world.func_72912_H().func_76067_t() == XFEarthRegistry.get() && profile != null));
            return;
        }
        if (args.length == 3 && "check".equalsIgnoreCase(args[0])) {
            int x = CommandBase.func_71526_a(sender, args[1]);
            int z = CommandBase.func_71526_a(sender, args[2]);
            boolean inside = profile != null && profile.getBounds().containsChunk(x, z);
            // The file name is built as r.<regionX>.<regionZ>.mca inside root/region from
            // chunkToRegion of each chunk coordinate, so only the region file's presence is
            // tested, not the chunk itself.
            File region = new File(new File(root, "region"), "r." + XFEarthBounds.chunkToRegion(x) + "." + XFEarthBounds.chunkToRegion(z) + ".mca");
            msg(sender, "Inside profile bounds: " + inside);
            msg(sender, "Region file exists: " + region.isFile() + " (this does not prove that the specific chunk exists)");
            return;
        }
        // Any argument combination not matched above ends here, including wrong argument counts
        // for known keywords.
        throw new WrongUsageException(USAGE);
    }

    /**
     * Source is earth2000 under the pregenerator source root, and target is earth2000 next to the
     * current world directory. For example, a world at saves/World gives the target
     * saves/earth2000, and the message names saves/earth2000.xfearth-generating as the working
     * directory.
     */
    private static void start(ICommandSender sender, WorldServer world, File current) {
        File source = new File(XFEarthPregenerator.sourceRoot(), "earth2000");
        File target = new File(current.getParentFile(), "earth2000");
        try {
            XFEarthPregenerator.start(world, source, target);
            msg(sender, "Earth pregeneration started in " + new File(target.getParentFile(), target.getName() + ".xfearth-generating") + "; final world will be " + target);
        } catch (Exception e) { throw new CommandException("Cannot start Earth pregeneration: " + e.getMessage()); }
    }

    /**
     * Ids are returned in discovery order from a fresh scan of the working directory; when no
     * packs are found, the array is empty.
     */
    public static String[] getPackIds() {
        List<XFEarthMapPack> packs = new XFEarthMapRepository(new File(".")).discover();
        String[] ids = new String[packs.size()];
        for (int i = 0; i < packs.size(); i++) ids[i] = packs.get(i).manifest.id;
        return ids;
    }

    private static void msg(ICommandSender sender, String message) {
        sender.func_145747_a(new ChatComponentText(message));
    }

    /**
     * Geo management has its own level-4 check, because execute sends geo here before its shared
     * check.
     */
    private static void geographic(ICommandSender sender, WorldServer world, String[] args) {
        if (!sender.func_70003_b(4, "xc"))
            throw new CommandException("Only a level-4 operator may manage local geographic imports");
        try {
            // After printing the current status, this branch also calls start with "status" as
            // both dataset id and mode. An IOException from that call is shown as a message
            // instead of failing the command, so a busy job still yields a status reply.
            if (args.length == 2 && "status".equalsIgnoreCase(args[1])) {
                msg(sender, XFEarthGeoImportJob.status());
                try {
                    XFEarthGeoImportJob.start(world, "status", "status", sender);
                } catch (IOException busy) {
                    msg(sender, busy.getMessage());
                }
                return;
            }
            // Cancellation is requested unconditionally and reports success even if no job is
            // running; only an exception from cancel changes the outcome.
            if (args.length == 2 && "cancel".equalsIgnoreCase(args[1])) {
                XFEarthGeoImportJob.cancel();
                msg(sender, "Geographic cancellation requested; incomplete external output is retained and never used as a complete dataset");
                return;
            }
            if (args.length == 3 && "import".equalsIgnoreCase(args[1])) {
                XFEarthGeoImportJob.start(world, args[2], "import", sender);
                msg(sender, "Started local geographic import: " + args[2]
                    + ". © OpenStreetMap contributors / ODbL-1.0. No blocks will be placed.");
                return;
            }
            if (args.length == 3 && ("info".equalsIgnoreCase(args[1]) || "select".equalsIgnoreCase(args[1]))) {
                // The mode is lower-cased with Locale.ROOT, so the job receives "info" or "select"
                // however the sender typed it, while the message echoes the original spelling.
                XFEarthGeoImportJob.start(world, args[2], args[1].toLowerCase(Locale.ROOT), sender);
                msg(sender, "Geographic " + args[1] + " validation queued; /xc earth geo status reports completion.");
                return;
            }
        } catch (IOException | IllegalArgumentException e) {
            // An IOException or IllegalArgumentException from any start or cancel call above is
            // turned into one CommandException that names the two directory settings to check.
            throw new CommandException("Geographic setup error: " + e.getMessage()
                + "; check earthGeographicSourceDirectory / earthGeographicDataDirectory; /xc earth geo status");
        }
        // This is outside the try, so unmatched geo arguments raise a usage error rather than a
        // setup error.
        throw new WrongUsageException(USAGE);
    }
}
