/*
 * Reads a dataset directory through a road source and a feature source built on it, and turns
 * whatever lies inside one block rectangle into map-overview features. A bit mask chooses the
 * layers: roads become one line segment each, while fields, buildings and businesses become filled
 * outlines. The view also carries the dataset and source identities and the attribution. Its
 * notice says when the feature cap cut the view short.
 */
package com.quaveren.world.earth.geo;

import com.quaveren.world.earth.XFEarthProfile;
import com.quaveren.world.earth.map.XFEarthMapLayers;

import java.awt.geom.PathIterator;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The map overview's geographic layers: a selected dataset's roads and features inside a view, as map features. */
public final class XFEarthGeoMapSource {
    /**
     * Indexed directly by a segment's rank, so index 0 is a blank entry and rank 1 is motorway.
     */
    private static final String[] RANKS = {"", "motorway", "trunk", "primary", "secondary", "tertiary", "local", "service", "track"};

    private XFEarthGeoMapSource() {}

    /** What one view shows: its features, the identities they came from and a notice for the viewer. */
    public static final class View {
        public final List<XFEarthMapLayers.Feature> features = new ArrayList<>();
        /** Map feature key to the key the feature planner records for a generated feature. */
        public final Map<String, String> generationKeys = new HashMap<>();
        public String dataset = "", roadIdentity = "", featureIdentity = "", attribution = "", notice = "";
    }

    public static View read(File directory, XFEarthProfile profile, XFEarthRoadSource.Policy roadPolicy, XFEarthFeatureSource.Policy featurePolicy,
            int minX, int minZ, int maxX, int maxZ, int lod, int mask) throws IOException {
        XFEarthRoadSource roads = new XFEarthRoadSource(directory, profile, roadPolicy);
        XFEarthFeatureSource features = new XFEarthFeatureSource(roads, featurePolicy);
        // A view is filled in one pass: first the identities and attribution, then the roads, then
        // the areas, all sharing one feature cap.
        View view = new View();
        view.dataset = roads.dataset.manifest.get("datasetIdentity").getAsString();
        view.roadIdentity = roads.identity;
        view.featureIdentity = features.identity;
        view.attribution = roads.dataset.manifest.get("attribution").getAsString();
        boolean truncated = false;
        // Each layer is one bit of the mask, so a mask holding only the ROADS bit skips the
        // feature query below.
        if ((mask & 1 << XFEarthMapLayers.ROADS) != 0) {
            for (XFEarthRoadSource.Segment s : roads.query(minX, minZ, maxX, maxZ, 16)) {
                // The cap is checked before adding, so a view never holds more than MAX_FEATURES,
                // and later layers are cut off once roads fill it.
                if (view.features.size() >= XFEarthMapLayers.MAX_FEATURES) { truncated = true; break; }
                view.features.add(new XFEarthMapLayers.Feature("road:" + s.key, RANKS[s.rank], RANKS[s.rank] + " / " + s.kind, "OpenStreetMap",
                        s.width + " blocks wide" + (s.gravel ? ", gravel" : ""), XFEarthMapLayers.ROADS, XFEarthMapLayers.LINE,
                        s.gravel ? 0xA08F6A : 0x505050, 0, new double[][] {{s.ax, s.az, s.bx, s.bz}}));
            }
        }
        // One feature query serves all three area layers, and each result is filtered against its
        // own layer bit below.
        if ((mask & (1 << XFEarthMapLayers.FIELDS | 1 << XFEarthMapLayers.BUILDINGS | 1 << XFEarthMapLayers.BUSINESSES)) != 0) {
            for (XFEarthFeatureSource.Feature f : features.query(minX, minZ, maxX, maxZ, 16)) {
                // Any kind other than building or business falls into the fields layer.
                int layer = "building".equals(f.kind) ? XFEarthMapLayers.BUILDINGS : "business".equals(f.kind) ? XFEarthMapLayers.BUSINESSES : XFEarthMapLayers.FIELDS;
                if ((mask & 1 << layer) == 0) continue;
                if (view.features.size() >= XFEarthMapLayers.MAX_FEATURES) { truncated = true; break; }
                String key = "feature:" + f.key;
                view.features.add(new XFEarthMapLayers.Feature(key, f.kind, f.kind + " / " + f.appearance, "OpenStreetMap",
                        f.representable ? "representable" : "not representable", layer, XFEarthMapLayers.AREA,
                        layer == XFEarthMapLayers.FIELDS ? 0x7CB342 : layer == XFEarthMapLayers.BUILDINGS ? 0xB0706A : 0xE0B040, 0, outline(f)));
                // Only area features get a generation key; road features have none.
                view.generationKeys.put(key, f.key);
            }
        }
        view.notice = (truncated ? "More than " + XFEarthMapLayers.MAX_FEATURES + " source features in view; " : "") + "Source: " + view.attribution;
        return view;
    }

    /** The outer contour of a feature's area, or its bounding box when that has too many corners for a packet. */
    private static double[][] outline(XFEarthFeatureSource.Feature f) {
        List<Double> points = new ArrayList<>();
        double[] c = new double[6];
        // The curves are flattened to straight segments. The loop stops at the first close or at a
        // second move-to, so only the first subpath is kept.
        for (PathIterator i = f.area.getPathIterator(null, 0.5); !i.isDone(); i.next()) {
            int type = i.currentSegment(c);
            if (type == PathIterator.SEG_CLOSE) break;
            if (type == PathIterator.SEG_MOVETO && !points.isEmpty()) break;
            points.add(c[0]); points.add(c[1]);
        }
        // Fewer than six coordinates is fewer than three corners. More than 512 coordinates is
        // more than 256 corners. Either case falls back to the four corners of the bounds, listed
        // in order around the box.
        if (points.size() < 6 || points.size() > 2 * 256) {
            java.awt.geom.Rectangle2D b = f.bounds();
            return new double[][] {{b.getMinX(), b.getMinY(), b.getMaxX(), b.getMinY(), b.getMaxX(), b.getMaxY(), b.getMinX(), b.getMaxY()}};
        }
        double[] path = new double[points.size()];
        for (int i = 0; i < path.length; i++) path[i] = points.get(i);
        return new double[][] {path};
    }
}
