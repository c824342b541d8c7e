/*
 * Progress screen that installs the selected Earth map pack into a new save folder and then
 * launches it. initGui starts a daemon thread that runs install. install finds the pack, checks
 * the required mods, materializes the archive, unpacks it through XFEarthMapInstaller and
 * schedules the world launch on the client thread. The installer reports through update and polls
 * cancelled, both implemented here. The volatile fields carry that progress, and any error, from
 * the worker thread to the render method.
 */
package com.quaveren.client.earth;

import com.quaveren.world.earth.pack.XFEarthMapInstaller;
import com.quaveren.world.earth.pack.XFEarthMapPack;
import com.quaveren.world.earth.pack.XFEarthMapRepository;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiCreateWorld;
import net.minecraft.client.gui.GuiScreen;

@SideOnly(Side.CLIENT)
public final class GuiXFEarthInstall extends GuiScreen implements XFEarthMapInstaller.Progress, XFEarthMapInstaller.Cancellation {

    private final GuiCreateWorld parent;
    private final PendingEarthWorldCreation pending;
    /**
     * Set by the button and read by the installer thread through cancelled.
     */
    private volatile boolean cancel;
    private volatile String stage = "Locating map pack";
    private volatile String file = "";
    private volatile long files;
    private volatile long totalFiles;
    private volatile long bytes;
    private volatile long totalBytes;
    /**
     * Non-null once install has failed; it switches the status line and lets the button leave the
     * screen.
     */
    private volatile String error;
    private Thread worker;

    public GuiXFEarthInstall(GuiCreateWorld parent, PendingEarthWorldCreation pending) {
        this.parent = parent;
        this.pending = pending;
    }

    @Override
    public void func_73866_w_() {
        field_146292_n.add(new GuiButton(0, field_146294_l / 2 - 100, field_146295_m - 35, 200, 20, "Cancel"));
        // Installation runs off the client thread so this screen keeps rendering. The daemon
        // thread does not block exit. It starts once: a resize runs initGui again.
        if (worker != null) return;
        worker = new Thread(new Runnable() {
            public void run() {
                install();
            }
        }, "XF Earth map installer");
        worker.setDaemon(true);
        worker.start();
    }

    private void install() {
        try {
            XFEarthMapRepository repo = new XFEarthMapRepository(field_146297_k.field_71412_D);
            XFEarthMapPack pack = repo.find(pending.packId);
            if (pack == null)
                throw new IOException("Selected map pack is not installed or bundled: " + pending.packId);
            List<String> missing = pack.missingMods();
            if (!missing.isEmpty()) throw new IOException("Missing required content mods: " + missing);
            stage = "Verifying archive";
            File archive = repo.materialize(pack);
            File saves = new File(field_146297_k.field_71412_D, "saves");
            new XFEarthMapInstaller().install(archive, pack, saves, pending.folderName, pending.settings(), this, this);
            stage = "Launching world";
            // The world launch is posted to the client thread rather than called from the worker.
            field_146297_k.func_152344_a(new Runnable() {
                @Override public void run() {
                    field_146297_k.func_71371_a(pending.folderName, pending.displayName, null);
                }
            });
        } catch (Exception exception) {
            // Some exceptions have no message, so toString keeps the error line from being empty.
            error = exception.getMessage() != null ? exception.getMessage() : exception.toString();
        }
    }

    @Override
    protected void func_146284_a(GuiButton b) {
        // Before an error, the button only requests cancellation, and the screen stays until the
        // installer reacts. After an error, it returns to the create-world screen.
        cancel = true;
        if (error != null) field_146297_k.func_147108_a(parent);
    }

    @Override
    public boolean cancelled() {
        return cancel;
    }

    @Override
    public void update(String stage, String path, long filesDone, long filesTotal, long bytesDone, long bytesTotal) {
        this.stage = stage;
        file = path;
        files = filesDone;
        totalFiles = filesTotal;
        bytes = bytesDone;
        totalBytes = bytesTotal;
    }

    @Override
    public void func_73863_a(int x, int y, float f) {
        func_146276_q_();
        func_73732_a(field_146289_q, "Installing " + pending.packId, field_146294_l / 2, 25, 0xffffff);
        func_73732_a(field_146289_q, error == null ? stage : "Installation failed: " + error, field_146294_l / 2, 55, error == null ? 0xffffff : 0xff5555);
        func_73732_a(field_146289_q, file, field_146294_l / 2, 75, 0xaaaaaa);
        func_73732_a(field_146289_q, "Files " + files + " / " + totalFiles + "   Bytes " + bytes + " / " + totalBytes, field_146294_l / 2, 95, 0xffffff);
        // Zero while the total is unknown. For example, 50 of 200 bytes gives 25%, and the cap
        // holds the value at 100 if bytes pass the total.
        long pct = totalBytes <= 0L ? 0L : Math.min(100L, bytes * 100L / totalBytes);
        func_73732_a(field_146289_q, pct + "%", field_146294_l / 2, 115, 0xffffff);
        super.func_73863_a(x, y, f);
    }
}
