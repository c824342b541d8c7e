/*
 * Converts a GeoJSON geometry object given in longitude and latitude into block X/Z coordinates of
 * an Earth profile, clips it to the profile's map bounds and collects the results as a flat list
 * of Part records. Each call to project builds a fresh instance that walks the geometry
 * recursively: positions become points, paths become clipped line pieces, and polygons become
 * java.awt.geom.Area shapes that are validated, cut by their holes and clipped. Lines and polygons
 * are tried at every whole-period longitude shift whose X extent can touch the map. Input and
 * output vertex counters each share one limit, and control.check() is called at regular steps
 * throughout.
 */
package com.quaveren.world.earth.geo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaveren.world.earth.XFEarthProfile;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class XFEarthGeoGeometry {
    public static final int VERSION = 1;

    /**
     * One output piece in block coordinates: type is "Point", "LineString" or "Area"; points holds
     * point and line vertices, while areas use closed rings with an even-odd fillRule and an
     * interiorPoint that may be null.
     */
    public static final class Part {
        public String type;
        public double[][] points;
        public double[][][] rings;
        public String fillRule;
        public double[] interiorPoint;
    }

    /**
     * Used for input this projector refuses (type, dimension, nesting, ring closure, vertex
     * limits); other validation failures throw plain IllegalArgumentException, so callers can tell
     * the two apart by type.
     */
    public static final class Unsupported extends IllegalArgumentException {
        Unsupported(String message) {
            super(message);
        }
    }

    private final XFEarthProfile profile;
    private final XFEarthGeoImporter.Control control;
    /**
     * Upper bound checked separately against inputVertices (positions read) and outputVertices
     * (points and contour vertices produced).
     */
    private final int limit;
    private final List<Part> parts = new ArrayList<Part>();
    private int inputVertices;
    private int outputVertices;
    /**
     * Bounds are half-open: the maxima add 1 so the last block is included, e.g. maximumX 99 gives
     * maxX 100.
     */
    private final double minX;
    private final double maxX;
    private final double minZ;
    private final double maxZ;
    /**
     * Block X distance covering 360 degrees; shapes are copied in whole multiples of it.
     */
    private final double period;

    /**
     * Rejects profiles whose block range covers more than 360 degrees of longitude, whose top edge
     * (minimumZ) lies north of 90 or whose bottom edge (maximumZ + 1) lies south of -90; the 1e-8
     * slack absorbs rounding.
     */
    public static void validateProfile(XFEarthProfile profile) {
        if (!profile.hasGeographicConversion()) {
            throw new IllegalArgumentException("Geographic import requires the shared equirectangular projection");
        }
        double span = profile.longitude(profile.getBounds().maximumX + 1.0)
                - profile.longitude(profile.getBounds().minimumX);
        if (span > 360.00000001
                || profile.latitude(profile.getBounds().minimumZ) > 90.00000001
                || profile.latitude(profile.getBounds().maximumZ + 1.0) < -90.00000001) {
            throw new IllegalArgumentException("Earth profile extends beyond one geographic world");
        }
    }

    /**
     * A new instance per call keeps the counters and part list from leaking between features; the
     * list is returned as is.
     */
    static List<Part> project(JsonObject geometry, XFEarthProfile profile, int limit, XFEarthGeoImporter.Control control)
            throws IOException {
        XFEarthGeoGeometry projector = new XFEarthGeoGeometry(profile, limit, control);
        projector.geometry(geometry, 0);
        return projector.parts;
    }

    private XFEarthGeoGeometry(XFEarthProfile profile, int limit, XFEarthGeoImporter.Control control) {
        this.profile = profile;
        this.limit = limit;
        this.control = control;
        this.minX = profile.getBounds().minimumX;
        this.maxX = profile.getBounds().maximumX + 1.0;
        this.minZ = profile.getBounds().minimumZ;
        this.maxZ = profile.getBounds().maximumZ + 1.0;
        this.period = profile.blockX(360.0) - profile.blockX(0.0);
    }

    /**
     * depth counts GeometryCollection nesting only, so a tenth nested level (depth 9) is rejected;
     * each child must be a JSON object.
     */
    private void geometry(JsonObject geometry, int depth) throws IOException {
        control.check();
        if (depth > 8) {
            throw new Unsupported("GeometryCollection nesting exceeds eight levels");
        }
        String type = XFEarthGeoJson.text(geometry, "type");
        if ("GeometryCollection".equals(type)) {
            for (JsonElement child : array(geometry.get("geometries"))) {
                geometry(child.getAsJsonObject(), depth + 1);
            }
            return;
        }
        // Every non-collection type needs a coordinates array, so an unknown type without one
        // fails here with the plain array error rather than Unsupported.
        JsonArray coordinates = array(geometry.get("coordinates"));
        if ("Point".equals(type)) {
            point(position(coordinates));
        } else if ("MultiPoint".equals(type)) {
            for (JsonElement p : coordinates) {
                point(position(array(p)));
            }
        } else if ("LineString".equals(type)) {
            line(path(coordinates, false));
        } else if ("MultiLineString".equals(type)) {
            for (JsonElement line : coordinates) {
                line(path(array(line), false));
            }
        } else if ("Polygon".equals(type)) {
            polygon(coordinates);
        } else if ("MultiPolygon".equals(type)) {
            for (JsonElement polygon : coordinates) {
                polygon(array(polygon));
            }
        } else {
            throw new Unsupported("Unsupported geometry type: " + type);
        }
    }

    private static JsonArray array(JsonElement value) {
        if (value == null || !value.isJsonArray()) {
            throw new IllegalArgumentException("Expected coordinate array");
        }
        return value.getAsJsonArray();
    }

    /**
     * Accepts exactly two JSON numbers, so a third altitude value is refused; longitude must lie
     * in [-180, 180] and latitude in [-90, 90].
     */
    private double[] position(JsonArray coordinate) throws IOException {
        if (coordinate.size() != 2) {
            throw new Unsupported("Only two-dimensional longitude/latitude positions are supported");
        }
        for (JsonElement value : coordinate) {
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
                throw new IllegalArgumentException("Coordinate is not a JSON number");
            }
        }
        // The count rises before the range check, so rejected positions still count toward the
        // limit.
        if (++inputVertices > limit) {
            throw new Unsupported("Feature vertex limit exceeded");
        }
        // True when the low seven bits are zero, i.e. on every 128th position.
        if ((inputVertices & 127) == 0) {
            control.check();
        }
        double lon = coordinate.get(0).getAsDouble();
        double lat = coordinate.get(1).getAsDouble();
        if (!finite(lon) || !finite(lat) || lon < -180.0 || lon > 180.0 || lat < -90.0 || lat > 90.0) {
            throw new IllegalArgumentException("Invalid longitude/latitude");
        }
        return new double[] { lon, lat };
    }

    /**
     * A ring needs at least four positions (a closed triangle), a line at least two.
     */
    private double[][] path(JsonArray coordinates, boolean ring) throws IOException {
        if (coordinates.size() < (ring ? 4 : 2)) {
            throw new IllegalArgumentException("Insufficient path positions");
        }
        double[][] result = new double[coordinates.size()][];
        double previous = 0.0;
        double firstLon = 0.0;
        double firstLat = 0.0;
        for (int i = 0; i < result.length; i++) {
            double[] point = position(array(coordinates.get(i)));
            double lon = point[0];
            if (i == 0) {
                firstLon = lon;
                firstLat = point[1];
            } else {
                // Unwrap across the antimeridian so consecutive points stay within half a turn.
                while (lon - previous > 180.0) {
                    lon -= 360.0;
                }
                while (lon - previous < -180.0) {
                    lon += 360.0;
                }
            }
            previous = lon;
            result[i] = new double[] { profile.blockX(lon), profile.blockZ(point[1]) };
        }
        // The unwrapped last longitude must equal the first, so a ring that circles the globe ends
        // 360 away and fails; latitude is compared on the raw JSON values.
        if (ring && (Math.abs(previous - firstLon) > 1e-9
                || firstLat != coordinates.get(coordinates.size() - 1).getAsJsonArray().get(1).getAsDouble())) {
            throw new Unsupported("Ring is not closed or winds around the entire world");
        }
        double[] bounds = bounds(result);
        // After unwrapping, a path wider than one period would overlap its own shifted copy, so it
        // is refused.
        if (bounds[2] - bounds[0] > period + 1e-8) {
            throw new Unsupported("Path spans more than one longitude period");
        }
        return result;
    }

    /**
     * Points are neither wrapped nor shifted; one outside the map is dropped without error.
     */
    private void point(double[] geographic) {
        double x = profile.blockX(geographic[0]);
        double z = profile.blockZ(geographic[1]);
        if (profile.containsMapPosition(x, z)) {
            Part part = new Part();
            part.type = "Point";
            part.points = new double[][] { { x, z } };
            add(part);
        }
    }

    /**
     * Smallest shift k with maximum + k·period ≥ minX; e.g. minX 0, period 3600, maximum -100
     * gives ceil(100/3600) = 1.
     */
    private int firstShift(double maximum) {
        return (int) Math.ceil((minX - maximum) / period);
    }

    /**
     * Largest shift k with minimum + k·period ≤ maxX; e.g. maxX 3600, minimum 3700 gives
     * floor(-100/3600) = -1.
     */
    private int lastShift(double minimum) {
        return (int) Math.floor((maxX - minimum) / period);
    }

    /**
     * For each shift, every segment is clipped; consecutive clipped segments are joined while
     * their endpoints meet within 1e-9, and a segment outside the map ends the current piece.
     */
    private void line(double[][] points) throws IOException {
        double[] bounds = bounds(points);
        for (int shift = firstShift(bounds[2]); shift <= lastShift(bounds[0]); shift++) {
            control.check();
            List<double[]> current = new ArrayList<double[]>();
            for (int i = 1; i < points.length; i++) {
                double[] a = { points[i - 1][0] + shift * period, points[i - 1][1] };
                double[] b = { points[i][0] + shift * period, points[i][1] };
                double[][] clipped = clip(a, b);
                if (clipped == null) {
                    flushLine(current);
                    continue;
                }
                // A clipped start away from the last kept point means the path left the map and
                // re-entered, so a new piece begins.
                if (!current.isEmpty() && !same(current.get(current.size() - 1), clipped[0])) {
                    flushLine(current);
                }
                if (current.isEmpty()) {
                    current.add(clipped[0]);
                }
                // Skipping equal endpoints drops zero-length segments, such as one that only
                // touches a corner.
                if (!same(current.get(current.size() - 1), clipped[1])) {
                    current.add(clipped[1]);
                }
            }
            flushLine(current);
        }
    }

    /**
     * Pieces with fewer than two points are discarded; the list is cleared in every case so the
     * caller can keep reusing it.
     */
    private void flushLine(List<double[]> points) {
        if (points.size() > 1) {
            Part part = new Part();
            part.type = "LineString";
            part.points = points.toArray(new double[points.size()][]);
            add(part);
        }
        points.clear();
    }

    // Liang-Barsky clipping of segment a-b against the half-open map bounds.
    private double[][] clip(double[] a, double[] b) {
        double dx = b[0] - a[0];
        double dz = b[1] - a[1];
        double low = 0.0;
        double high = 1.0;
        double[] p = new double[] { -dx, dx, -dz, dz };
        // The upper limits are the largest doubles below maxX and maxZ, so clipped points stay
        // strictly inside the half-open box.
        double[] q = new double[] { a[0] - minX, Math.nextAfter(maxX, minX) - a[0], a[1] - minZ,
                Math.nextAfter(maxZ, minZ) - a[1] };
        for (int i = 0; i < 4; i++) {
            // A segment parallel to this edge is either wholly outside its slab, which rejects it,
            // or adds no constraint.
            if (p[i] == 0.0) {
                if (q[i] < 0.0) {
                    return null;
                }
                continue;
            }
            double t = q[i] / p[i];
            // Negative p means the segment enters across this edge, raising low; positive means it
            // leaves, lowering high; crossing values mean no visible part.
            if (p[i] < 0.0) {
                if (t > high) {
                    return null;
                }
                low = Math.max(low, t);
            } else {
                if (t < low) {
                    return null;
                }
                high = Math.min(high, t);
            }
        }
        return new double[][] { { a[0] + low * dx, a[1] + low * dz }, { a[0] + high * dx, a[1] + high * dz } };
    }

    /**
     * Rings are unwrapped independently, each from its own first longitude, so each hole is moved
     * by whole periods to sit nearest the exterior before containment and overlap are tested.
     */
    private void polygon(JsonArray rings) throws IOException {
        if (rings.size() == 0) {
            throw new IllegalArgumentException("Polygon has no exterior ring");
        }
        double[][] exterior = path(array(rings.get(0)), true);
        Area area = ringArea(exterior);
        double[] extBounds = bounds(exterior);
        Area holes = new Area();
        for (int i = 1; i < rings.size(); i++) {
            double[][] inner = path(array(rings.get(i)), true);
            double[] innerBounds = bounds(inner);
            // Example: exterior X 3500..3700, hole 10..20, period 3600: (7200 - 30) / 7200 ≈ 0.996
            // rounds to 1, moving the hole to 3610..3620.
            double shift = Math.rint((extBounds[0] + extBounds[2] - (innerBounds[0] + innerBounds[2]))
                    / (2.0 * period)) * period;
            Area hole = ringArea(inner);
            hole.transform(AffineTransform.getTranslateInstance(shift, 0.0));
            Area outside = new Area(hole);
            outside.subtract(area);
            if (!outside.isEmpty()) {
                throw new IllegalArgumentException("Interior ring lies outside its exterior");
            }
            Area overlap = new Area(hole);
            overlap.intersect(holes);
            if (!overlap.isEmpty()) {
                throw new IllegalArgumentException("Overlapping interior rings");
            }
            holes.add(hole);
        }
        // Holes are removed once before the shift loop, so every shifted copy shares the same
        // cut-out shape.
        area.subtract(holes);
        for (int shift = firstShift(extBounds[2]); shift <= lastShift(extBounds[0]); shift++) {
            control.check();
            Area clipped = new Area(area);
            clipped.transform(AffineTransform.getTranslateInstance(shift * period, 0.0));
            clipped.intersect(new Area(new Rectangle2D.Double(minX, minZ, maxX - minX, maxZ - minZ)));
            if (!clipped.isEmpty()) {
                Part part = new Part();
                part.type = "Area";
                part.fillRule = "even-odd";
                part.rings = contours(clipped);
                part.interiorPoint = interior(clipped, part.rings);
                add(part);
            }
        }
    }

    /**
     * Each SEG_CLOSE ends a ring with a copy of its first vertex; every segment, including the
     * close, counts toward outputVertices.
     */
    private double[][][] contours(Area area) throws IOException {
        List<double[][]> rings = new ArrayList<double[][]>();
        List<double[]> ring = null;
        double[] point = new double[6];
        PathIterator path = area.getPathIterator(null);
        while (!path.isDone()) {
            control.check();
            int type = path.currentSegment(point);
            if (type == PathIterator.SEG_MOVETO) {
                ring = new ArrayList<double[]>();
                ring.add(new double[] { point[0], point[1] });
            } else if (type == PathIterator.SEG_LINETO) {
                ring.add(new double[] { point[0], point[1] });
            } else if (type == PathIterator.SEG_CLOSE) {
                ring.add(ring.get(0).clone());
                rings.add(ring.toArray(new double[ring.size()][]));
                ring = null;
            } else {
                // Only straight segments are accepted; quadratic or cubic segments are rejected.
                throw new Unsupported("Curved area contour");
            }
            if (++outputVertices > limit) {
                throw new Unsupported("Clipped geometry vertex limit exceeded");
            }
            path.next();
        }
        return rings.toArray(new double[rings.size()][][]);
    }

    /**
     * Only point and line parts add here; area vertices are counted while their contours are
     * built.
     */
    private void add(Part part) {
        if (part.points != null) {
            outputVertices += part.points.length;
            if (outputVertices > limit) {
                throw new Unsupported("Projected geometry vertex limit exceeded");
            }
        }
        parts.add(part);
    }

    /**
     * Rebuilds a shape from an area part's rings with the even-odd rule the projector records;
     * rings are already closed, so closePath adds a zero-length edge.
     */
    public static Area area(Part part) {
        Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        for (double[][] ring : part.rings) {
            path.moveTo(ring[0][0], ring[0][1]);
            for (int i = 1; i < ring.length; i++) {
                path.lineTo(ring[i][0], ring[i][1]);
            }
            path.closePath();
        }
        return new Area(path);
    }

    /**
     * Uses the default non-zero winding rule, which lets Area merge self-overlapping outlines so
     * ringArea can detect the change.
     */
    private static Path2D.Double pathShape(double[][] points) {
        Path2D.Double path = new Path2D.Double();
        path.moveTo(points[0][0], points[0][1]);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i][0], points[i][1]);
        }
        path.closePath();
        return path;
    }

    /**
     * Accepts only a non-empty ring that Area turns into a single piece whose outline encloses the
     * same area as the raw ring.
     */
    private Area ringArea(double[][] ring) throws IOException {
        control.check();
        Area area = new Area(pathShape(ring));
        if (area.isEmpty() || !area.isSingular()) {
            throw new IllegalArgumentException("Empty or self-intersecting polygon ring");
        }
        // Compare the shoelace area of the input ring with that of the normalized Area outline.
        double original = 0.0;
        double originX = ring[0][0];
        double originZ = ring[0][1];
        // Coordinates are taken relative to the first vertex to limit cancellation with large
        // block values.
        for (int i = 1; i < ring.length; i++) {
            original += (ring[i - 1][0] - originX) * (ring[i][1] - originZ)
                    - (ring[i][0] - originX) * (ring[i - 1][1] - originZ);
        }
        double normalized = 0.0;
        double firstX = 0.0;
        double firstZ = 0.0;
        double lastX = 0.0;
        double lastZ = 0.0;
        double[] point = new double[6];
        int count = 0;
        PathIterator iterator = area.getPathIterator(null);
        while (!iterator.isDone()) {
            // Guards the walk of the normalized outline with its own counter, separate from
            // outputVertices.
            if (++count > limit) {
                throw new Unsupported("Normalized polygon vertex limit exceeded");
            }
            int type = iterator.currentSegment(point);
            if (type == PathIterator.SEG_MOVETO) {
                firstX = lastX = point[0] - originX;
                firstZ = lastZ = point[1] - originZ;
            } else if (type == PathIterator.SEG_LINETO) {
                double x = point[0] - originX;
                double z = point[1] - originZ;
                normalized += lastX * z - x * lastZ;
                lastX = x;
                lastZ = z;
            } else if (type == PathIterator.SEG_CLOSE) {
                normalized += lastX * firstZ - firstX * lastZ;
            }
            iterator.next();
        }
        // Tolerance is relative (1e-8 of the normalized area) with an absolute floor of 1e-12 for
        // tiny rings.
        if (Math.abs(Math.abs(original) - Math.abs(normalized)) > Math.max(Math.abs(normalized) * 1.0e-8, 1.0e-12)) {
            throw new IllegalArgumentException("Polygon ring changes filled area during normalization");
        }
        return area;
    }

    /**
     * The box center works for convex shapes; for others such as a C shape it can fall in the gap,
     * so each edge midpoint is nudged a tiny step to either side until a point lies inside, or
     * null is returned.
     */
    private static double[] interior(Area area, double[][][] rings) {
        Rectangle2D box = area.getBounds2D();
        if (area.contains(box.getCenterX(), box.getCenterY())) {
            return new double[] { box.getCenterX(), box.getCenterY() };
        }
        for (double[][] ring : rings) {
            for (int i = 1; i < ring.length; i++) {
                double dx = ring[i][0] - ring[i - 1][0];
                double dz = ring[i][1] - ring[i - 1][1];
                double length = Math.hypot(dx, dz);
                if (length == 0.0) {
                    continue;
                }
                double x = (ring[i][0] + ring[i - 1][0]) * 0.5;
                double z = (ring[i][1] + ring[i - 1][1]) * 0.5;
                // At least four ulps so the step survives rounding at large coordinates, otherwise
                // at most 1e-6 or a millionth of the edge length.
                double epsilon = Math.max(Math.ulp(Math.max(Math.abs(x), Math.abs(z))) * 4.0,
                        Math.min(length * 1.0e-6, 1.0e-6));
                for (int sign : new int[] { -1, 1 }) {
                    double px = x + sign * dz / length * epsilon;
                    double pz = z - sign * dx / length * epsilon;
                    if (area.contains(px, pz)) {
                        return new double[] { px, pz };
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns {minX, minZ, maxX, maxZ}; with no points the minima stay +infinity and the maxima
     * -infinity.
     */
    public static double[] bounds(List<Part> parts) {
        double[] result = { Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
                Double.NEGATIVE_INFINITY };
        for (Part part : parts) {
            if (part.points != null) {
                include(result, part.points);
            }
            if (part.rings != null) {
                for (double[][] ring : part.rings) {
                    include(result, ring);
                }
            }
        }
        return result;
    }

    private static double[] bounds(double[][] points) {
        double[] bounds = { Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
                Double.NEGATIVE_INFINITY };
        include(bounds, points);
        return bounds;
    }

    private static void include(double[] bounds, double[][] points) {
        for (double[] point : points) {
            bounds[0] = Math.min(bounds[0], point[0]);
            bounds[1] = Math.min(bounds[1], point[1]);
            bounds[2] = Math.max(bounds[2], point[0]);
            bounds[3] = Math.max(bounds[3], point[1]);
        }
    }

    /**
     * Per-axis tolerance of 1e-9 in block units.
     */
    private static boolean same(double[] a, double[] b) {
        return Math.abs(a[0] - b[0]) < 1e-9 && Math.abs(a[1] - b[1]) < 1e-9;
    }

    private static boolean finite(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }
}
