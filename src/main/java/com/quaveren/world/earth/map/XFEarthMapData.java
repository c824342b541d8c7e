/*
 * Builds a map view from an Earth profile and an identity string, and picks the map image ID once.
 * Every coordinate and geographic query then forwards to the profile. decode parses the JSON,
 * rejects a null result and validates the profile before building the view.
 */
package com.quaveren.world.earth.map;

import com.google.gson.Gson;
import com.quaveren.world.earth.XFEarthProfile;

/** Immutable resident map view. */
public final class XFEarthMapData {
    public final XFEarthProfile profile; public final String imageId, identity;
    public XFEarthMapData(XFEarthProfile profile, String identity) {
        this.profile = profile; this.identity = identity;
        String custom = profile.getMapImageId(); int sourceScale = profile.getSourceScale();
        // A custom ID wins. Otherwise only an equirectangular projection at source scale 10, 20 or
        // 40 yields a built-in name, for example scale 20 gives raster-20k. Anything else leaves
        // the ID empty.
        imageId = custom != null ? custom : "equirectangular".equals(profile.getProjection()) && (sourceScale == 10 || sourceScale == 20 || sourceScale == 40) ? "raster-" + sourceScale + "k" : "";
        // An empty ID skips the check. A non-empty ID must be 1 to 64 lowercase letters, digits,
        // underscores or hyphens, and must not start with an underscore or hyphen.
        if(!imageId.isEmpty() && !imageId.matches("[a-z0-9][a-z0-9_-]{0,63}")) throw new IllegalArgumentException("Invalid Earth map image ID");
    }
    public static XFEarthMapData decode(String json, String identity) {
        XFEarthProfile p = new Gson().fromJson(json, XFEarthProfile.class);
        if(p == null) throw new IllegalArgumentException("Missing Earth profile");
        p.validate("1.7.10");
        return new XFEarthMapData(p, identity);
    }
    public double mapX(double x) { return profile.mapX(x); }
    public double mapZ(double z) { return profile.mapZ(z); }
    public boolean contains(double x, double z) { return profile.containsMapPosition(x, z); }
    public boolean hasGeographicConversion() { return profile.hasGeographicConversion(); }
    public double longitude(double x) { return profile.longitude(x); }
    public double latitude(double z) { return profile.latitude(z); }
}
