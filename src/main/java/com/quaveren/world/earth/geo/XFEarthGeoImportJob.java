/*
 * Runs one requested geographic dataset operation (import, select, info or status) on a daemon
 * worker thread and reports the result to the command sender through the server task queue. start
 * validates the request and refuses a second job while the previous worker is alive. It snapshots
 * the world's profile, resolves the source and target directories, and stores the job in the
 * shared static active slot. The worker calls the importer, selector or dataset reader, which poll
 * check and report counts through progress, while cancel sets a flag and interrupts the worker.
 * complete hands the messages and any selection change to a queued task that acts only if the
 * server's lookup still returns the same world.
 */
package com.quaveren.world.earth.geo;

import com.google.gson.JsonObject;
import com.quaveren.config.XFConfig;
import com.quaveren.main.MainRegistry;
import com.quaveren.tdm.TDMServerTaskQueue;
import com.quaveren.world.earth.XFEarthProfile;
import com.quaveren.world.earth.XFEarthProfileLoader;
import com.quaveren.world.earth.roads.XFEarthRoadImport;
import com.quaveren.world.earth.roads.XFEarthRoadMap;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

/** Runs explicitly requested import/selection work; dormant until a command starts it. */
public final class XFEarthGeoImportJob implements Runnable, XFEarthGeoImporter.Control {
	/**
	 * The one job slot shared by every static method under the class lock. It keeps the last job
	 * after it ends, so status reports that job's final state until a new start replaces it.
	 */
	private static XFEarthGeoImportJob active;

	/**
	 * Volatile because run clears it on the worker in its finally block while stopForWorld reads
	 * it on another thread. Once it is null, stopForWorld no longer matches this job.
	 */
	private volatile World owner;
	private final File source;
	private final File target;
	private final File save;
	private final String operation;
	/**
	 * complete nulls this on its first call, so only the first queued report gets the sender and
	 * any later call passes null.
	 */
	private ICommandSender sender;
	private final XFEarthProfile profile;
	private final XFEarthGeoImporter.Limits limits;
	private final Thread worker;
	/**
	 * These volatile fields are written on the worker through progress and run, and read by status
	 * on another thread.
	 */
	private volatile boolean cancelled;
	private volatile String state = "STARTING";
	private volatile long records;
	private volatile long imported;
	private volatile long rejected;

	private XFEarthGeoImportJob(World owner, File source, File target, File save, XFEarthProfile profile,
			XFEarthGeoImporter.Limits limits, String operation, ICommandSender sender) {
		this.owner = owner;
		this.source = source;
		this.target = target;
		this.save = save;
		this.profile = profile;
		this.limits = limits;
		this.operation = operation;
		this.sender = sender;
		// The thread runs this job's run method. As a daemon it does not keep the JVM alive.
		worker = new Thread(this, "XF geographic import");
		worker.setDaemon(true);
	}

	public static synchronized void start(World world, String id, String operation, ICommandSender sender) throws IOException {
		if (!Arrays.asList("import", "select", "info", "status").contains(operation)) {
			throw new IllegalArgumentException("Unsupported geographic operation");
		}
		// status is the only operation that skips id validation.
		if (!"status".equals(operation)) XFEarthGeoImporter.validateId(id);
		if (world == null || world.field_72995_K) throw new IOException("Geographic imports require the owning server thread");
		// Only a live worker blocks a new start; a finished job is simply overwritten.
		if (active != null && active.worker.isAlive()) {
			throw new IOException("A geographic operation is already running; /xc earth geo status or geo cancel");
		}
		XFEarthProfile current = XFEarthProfileLoader.forWorld(world);
		if (current == null) {
			throw new IOException("Geographic imports require an adopted Earth overworld and its validated profile");
		}
		// Give importer/selector their own normalized copy of the profile.
		XFEarthProfile snapshot = XFEarthGeoJson.GSON.fromJson(XFEarthGeoJson.GSON.toJson(current), XFEarthProfile.class);
		snapshot.validate("1.7.10");
		File root = dataRoot(world);
		// A blank setting falls back to a relative path, which Java resolves against the process
		// working directory.
		File sources = XFConfig.earthGeographicSourceDirectory.trim().isEmpty()
				? new File("xenofactions/earthmaps/geographic-sources")
				: new File(XFConfig.earthGeographicSourceDirectory);
		XFEarthGeoImporter.Limits limits = new XFEarthGeoImporter.Limits(XFConfig.earthGeoMaxFeatureBytes,
				XFConfig.earthGeoMaxVertices, XFConfig.earthGeoOpenRegionFiles, XFConfig.earthGeoMaxRegionsPerFeature);
		// Each id is joined to its root and canonicalized before the worker sees it.
		active = new XFEarthGeoImportJob(world, new File(sources, id).getCanonicalFile(),
				new File(root, id).getCanonicalFile(), world.func_72860_G().func_75765_b(),
				snapshot, limits, operation, sender);
		// active is set before the thread starts, so status and cancel can see the job as soon as
		// it runs.
		active.worker.start();
	}

	public static File dataRoot(World world) throws IOException {
		if (world == null || world.field_72995_K || world.field_73011_w.field_76574_g != 0)
			throw new IOException("Geographic data belongs to the server overworld");
		File save = world.func_72860_G().func_75765_b().getCanonicalFile();
		if (XFConfig.earthGeographicDataDirectory.trim().isEmpty()) {
			return new File(save, "data/xfearth-geography");
		}
		// With a configured directory, each world gets a subfolder named by a hash of its
		// canonical save path, so worlds sharing that directory do not collide.
		return new File(new File(XFConfig.earthGeographicDataDirectory), XFEarthGeoJson.hash(save.getPath()));
	}

	public static synchronized String status() {
		return active == null ? "idle"
				: active.state + "; " + active.operation + " dataset=" + active.target.getName()
				+ " records=" + active.records + " imported=" + active.imported + " rejected=" + active.rejected;
	}

	public static synchronized void cancel() {
		// Does nothing when there is no job or its worker has already finished.
		if (active == null || !active.worker.isAlive()) return;
		active.requestCancel();
	}

	/**
	 * This takes the job's own lock, the same one held by publish and the select block. If a
	 * publish or save is in progress, cancel waits for it to finish rather than interrupting it
	 * midway.
	 */
	private synchronized void requestCancel() {
		cancelled = true;
		worker.interrupt();
	}

	public static synchronized void stopForWorld(World world) {
		if (active != null && active.owner == world) cancel();
	}

	public static synchronized void shutdown() { cancel(); }

	/** XFEarthGeoImporter.Control */
	@Override
	public void check() throws IOException {
		// Either signal ends the work. Because run then sees cancelled set, it reports the
		// resulting InterruptedIOException as CANCELLED rather than FAILED.
		if (cancelled || Thread.currentThread().isInterrupted()) {
			throw new InterruptedIOException("Geographic import cancelled; incomplete output is retained outside the repository");
		}
	}

	@Override
	public void progress(long records, long imported, long rejected) {
		// These are three separate volatile writes, so status can see counts drawn from two
		// different updates.
		this.records = records;
		this.imported = imported;
		this.rejected = rejected;
	}

	/** Publish on a worker thread only while holding the same lock selection uses. */
	@Override
	public synchronized void publish(File partial, File destination) throws IOException {
		// The check runs under the lock, so once requestCancel has returned no later publish can
		// move a file. Files.move with no options fails if the destination already exists.
		check();
		Files.move(partial.toPath(), destination.toPath());
	}

	@Override
	public void run() {
		// While working, the state reads as the upper-cased operation, for example "IMPORT".
		state = operation.toUpperCase(Locale.ROOT);
		// This local copy is taken because the finally block clears the field once run ends.
		World owningWorld = owner;
		try {
			if ("import".equals(operation)) {
				JsonObject manifest = XFEarthGeoImporter.importDataset(source, target, profile, limits, this);
				state = "COMPLETE; published " + target + "; select explicitly with /xc earth geo select " + target.getName();
				if (MainRegistry.logger != null)
					MainRegistry.logger.info("[XF GEO] " + state + "; identity="
							+ manifest.get("datasetIdentity").getAsString());
				complete(owningWorld, false, state);
			} else if ("status".equals(operation)) {
				String selected;
				try {
					// A failure to open the current selection becomes part of the report instead
					// of failing the job.
					XFEarthRoadSource roads = XFEarthGeoSelection.open(save, profile, new XFEarthRoadSource.Policy());
					selected = "Selected: " + roads.dataset.directory + "; identity="
							+ roads.dataset.manifest.get("datasetIdentity").getAsString();
				} catch (IOException e) {
					selected = "Unavailable: " + e.getMessage();
				}
				String output;
				try {
					XFEarthGeoImporter.requireExternal(target.getParentFile());
					output = "Import output root: " + target.getParentFile();
				} catch (IOException e) { output = e.getMessage(); }
				state = "COMPLETE";
				complete(owningWorld, false, selected,
						"Source root (earthGeographicSourceDirectory): " + source.getParentFile()
								+ "; acquire/export OSM externally, no automatic download.",
						"Source files: <id>/source.json + features.geojsonseq. /xc earth geo import <id>, then /xc earth geo select <id>.",
						output + " (earthGeographicDataDirectory)",
						"earthRoadDatasetDirectory=" + XFConfig.earthRoadDatasetDirectory
								+ " (nonblank overrides the saved world selection)");
			} else {
				// Both info and select open and check the dataset against the profile snapshot
				// before doing anything else.
				XFEarthGeoDataset dataset = XFEarthGeoDataset.open(target, profile);
				if ("select".equals(operation)) {
					// Holding the job lock makes the cancel check and the save one step relative
					// to requestCancel. Either cancel wins and nothing is saved, or the save
					// completes first.
					synchronized (this) {
						check();
						if (!XFConfig.earthRoadDatasetDirectory.trim().isEmpty()) {
							throw new IOException("Explicit earthRoadDatasetDirectory overrides world selection; clear it in hfr.cfg and restart before /xc earth geo select <id>");
						}
						XFEarthGeoSelection.save(save, dataset);
					}
					state = "COMPLETE; selected " + target.getName();
					// changed is true here, so the queued task still notifies the road map even if
					// cancel is requested after the save.
					complete(owningWorld, true, state + "; source overlays available independently of block generation. No blocks placed.");
				} else {
					state = "COMPLETE";
					complete(owningWorld, false, "Dataset " + target.getName()
							+ "; identity=" + dataset.manifest.get("datasetIdentity").getAsString()
							+ "; imported=" + dataset.manifest.get("imported").getAsLong(),
						"Source snapshot: " + dataset.manifest.getAsJsonObject("source").get("snapshotTimestamp").getAsString(),
						dataset.manifest.get("attribution").getAsString() + " / ODbL-1.0: "
							+ "https://www.openstreetmap.org/copyright",
						"Coverage is unverified; empty results mean no imported matches, not confirmed absence.");
				}
			}
		} catch (IOException | RuntimeException e) {
			// Any exception is reported as CANCELLED once the flag is set, whatever its message.
			state = cancelled ? "CANCELLED" : "FAILED: " + e.getMessage() + "; /xc earth geo status shows setup paths";
			if (MainRegistry.logger != null) MainRegistry.logger.warn("[XF GEO] " + state, e);
			// With changed false, a cancelled job's queued report is dropped.
			complete(owningWorld, false, state);
		} finally {
			// This runs on every path, so stopForWorld stops matching a job that has ended.
			owner = null;
		}
	}

	private void complete(final World world, final boolean changed, final String... messages) {
		final ICommandSender recipient = sender;
		sender = null;
		TDMServerTaskQueue.schedule(new Runnable() {
			@Override public void run() {
				// This runs later on the server queue. It is skipped if the job was cancelled before
				// changing anything, the server is gone, or the lookup no longer returns this same world.
				if ((cancelled && !changed) || MinecraftServer.func_71276_C() == null
						|| MinecraftServer.func_71276_C().func_71218_a(0) != world) return;
				// After a new selection, the road map is told and every running road import is
				// cancelled.
				if (changed) {
					XFEarthRoadMap.selectionChanged(world);
					XFEarthRoadImport.cancelAll();
				}
				// Messages are delivered only when the recipient passes func_70003_b(4, "xc").
				if (recipient != null && recipient.func_70003_b(4, "xc")) {
					for (String message : messages) recipient.func_145747_a(new ChatComponentText(message));
				}
			}
		});
	}
}
