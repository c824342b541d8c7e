package com.quaveren.world.earth.geo;

import com.google.gson.JsonObject;
import com.quaveren.config.XFConfig;
import com.quaveren.world.earth.XFEarthProfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The geographic dataset a world has selected, kept in the save as data/xfearth-geo-selection.json
 * (the dataset's directory and identity). A nonblank earthRoadDatasetDirectory overrides it.
 */
public final class XFEarthGeoSelection {
    private XFEarthGeoSelection() {}

    public static File path(File save) { return new File(save, "data/xfearth-geo-selection.json"); }

    /** Opens the selected dataset for this profile; it must still carry the identity it was selected with. */
    public static XFEarthRoadSource open(File save, XFEarthProfile profile, XFEarthRoadSource.Policy policy) throws IOException {
        if (!XFConfig.earthRoadDatasetDirectory.trim().isEmpty()) return new XFEarthRoadSource(XFEarthRoadSource.configuredDirectory(), profile, policy);
        File file = path(save);
        if (!file.isFile()) throw new FileNotFoundException("No geographic dataset selected; /xc earth geo import <id>, then /xc earth geo select <id>");
        JsonObject selection = XFEarthGeoJson.file(file, 64 * 1024);
        XFEarthRoadSource source;
        try {
            source = new XFEarthRoadSource(new File(XFEarthGeoJson.text(selection, "directory")), profile, policy);
            if (!XFEarthGeoJson.text(selection, "datasetIdentity").equals(source.dataset.manifest.get("datasetIdentity").getAsString()))
                throw new IOException("Selected geographic dataset changed since selection; /xc earth geo select <id> again");
        } catch (IllegalArgumentException e) { throw new IOException("Malformed geographic selection: " + e.getMessage(), e); }
        return source;
    }

    /** Records the dataset as the world's selection, replacing the file in one move. */
    public static void save(File save, XFEarthGeoDataset dataset) throws IOException {
        JsonObject selection = new JsonObject();
        selection.addProperty("formatVersion", 1);
        selection.addProperty("datasetId", dataset.manifest.get("datasetId").getAsString());
        selection.addProperty("datasetIdentity", dataset.manifest.get("datasetIdentity").getAsString());
        selection.addProperty("directory", dataset.directory.getCanonicalPath());
        File file = path(save), temp = new File(file.getPath() + ".tmp");
        Files.createDirectories(file.getParentFile().toPath());
        Files.deleteIfExists(temp.toPath());
        XFEarthGeoJson.writeNew(temp, selection);
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
