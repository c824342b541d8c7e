package com.quaveren.client.journeymap;

import com.quaveren.main.MainRegistry;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Hands the client's claims over to JourneyMap: each claimed cell is painted into the day map of
 * its region where JourneyMap has drawn nothing yet, and a region painted before is repainted, so
 * claims that are gone are cleared again. Runs on the client tick whenever the claims change.
 */
public final class JourneyMapClaimOverlay {

    private static final int ALPHA = 0xA0000000;

    private static JourneyMapEarthBridge bridge;
    private static boolean unavailable;
    private static ClientClaimOverlayCache.Snapshot painted;
    private static File paintedDirectory;
    /** What was painted into each region ("x,z"), as the bridge recorded it. */
    private static final Map<String, BufferedImage> owned = new HashMap<>();

    private JourneyMapClaimOverlay() {}

    public static void tick() {
        Minecraft mc = Minecraft.func_71410_x();
        if (unavailable || mc.field_71441_e == null) return;
        int dimension = mc.field_71441_e.field_73011_w.field_76574_g;
        ClientClaimOverlayCache.Snapshot snapshot = ClientClaimOverlayCache.get(dimension);
        if (snapshot == null) return;
        try {
            if (bridge == null) bridge = new JourneyMapEarthBridge();
            File directory = bridge.currentDirectory();
            if (directory == null || snapshot == painted && directory.equals(paintedDirectory)) return;
            if (!directory.equals(paintedDirectory)) owned.clear();
            Map<String, BufferedImage> backgrounds = new LinkedHashMap<>();
            for (PreparedClaims.Cell cell : snapshot.prepared.cells) {
                for (long z = (long) cell.z0; z < cell.z1; z++) {
                    for (long x = (long) cell.x0; x < cell.x1; x++) {
                        String key = Math.floorDiv(x, 512L) + "," + Math.floorDiv(z, 512L);
                        BufferedImage image = backgrounds.get(key);
                        if (image == null) backgrounds.put(key, image = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB));
                        image.setRGB((int) Math.floorMod(x, 512L), (int) Math.floorMod(z, 512L), ALPHA | cell.claim.color);
                    }
                }
            }
            for (String key : owned.keySet()) {
                if (!backgrounds.containsKey(key)) backgrounds.put(key, new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB));
            }
            for (Map.Entry<String, BufferedImage> e : backgrounds.entrySet()) {
                String[] at = e.getKey().split(",");
                JourneyMapEarthBridge.Tile tile = bridge.load(directory, dimension, Integer.parseInt(at[0]), Integer.parseInt(at[1]), false);
                BufferedImage ownership = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
                // A region JourneyMap is writing is tried again on a later tick.
                if (!bridge.apply(tile, e.getValue(), owned.get(e.getKey()), null, ownership, true)) {
                    bridge.release(tile);
                    return;
                }
                bridge.persist(tile);
                bridge.release(tile);
                owned.put(e.getKey(), ownership);
            }
            painted = snapshot;
            paintedDirectory = directory;
            if (!backgrounds.isEmpty()) MainRegistry.logger.info("JourneyMap: " + snapshot.prepared.cells.size() + " claims painted into " + backgrounds.size() + " regions of " + bridge.currentId());
        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException absent) {
            // JourneyMap is not installed, or not a version this bridge knows.
            unavailable = true;
        } catch (Exception failed) {
            unavailable = true;
            MainRegistry.logger.warn("JourneyMap claim overlay stopped", failed);
        }
    }
}
