/*
 * Defines the vector features sent for the Earth map and the layer, geometry-type and size
 * constants they are checked against. A Feature cleans its text fields and validates layer, type,
 * state and every contour in its constructor, so any Feature that exists fits one packet's vertex
 * budget. state() builds a copy through the same checks. clean and displayColor are shared helpers
 * for text and render colour.
 */
package com.quaveren.world.earth.map;

/** Bounded vector payload and shared render-state helpers. */
public final class XFEarthMapLayers {
    /**
     * ALL is 127, which sets bits 0 to 6, one bit for each of the seven layer indices and labels
     * below.
     */
    public static final int VERSION = 3, ALL = 127;
    public static final int ROADS = 0, FIELDS = 1, BUILDINGS = 2, BUSINESSES = 3, ADMIN = 4, CLAIMS = 5, TERRAIN = 6;
    public static final int POINT = 0, LINE = 1, AREA = 2;
    public static final int MAX_FEATURES = 128, MAX_VERTICES = 4096, PACKET_FEATURES = 16, PACKET_VERTICES = 512;
    public static final String[] LABELS = {"Roads", "Fields", "Buildings", "Businesses", "Admin", "Ownership", "Eligibility"};
    private XFEarthMapLayers() {}

    public static final class Feature {
        public final String key, name, category, source, detail; public final int layer, type, color, state; public final double[][] paths;
        public Feature(String key, String name, String category, String source, String detail, int layer, int type, int color, int state, double[][] paths) {
            this.key = clean(key, 64); this.name = clean(name, 64); this.category = clean(category, 48); this.source = clean(source, 64); this.detail = clean(detail, 96);
            if(layer < 0 || layer > 6 || type < 0 || type > 2 || state < 0 || state > 2 || paths == null || paths.length < 1
                || paths.length > 64) throw new IllegalArgumentException("Invalid map feature");
            int vertices = 0; for(double[] path : paths) {
                // The minimum contour length is counted in doubles: a point needs one x,z pair, a
                // line two pairs and an area three. So a 4-value area path is rejected.
                if(path == null || path.length % 2 != 0 || path.length < (type == POINT ? 2 : type == AREA ? 6 : 4)) throw new IllegalArgumentException("Invalid map contour");
                vertices += path.length / 2; for(double v : path) if(!Double.isFinite(v) || Math.abs(v) > 30_000_000D) throw new IllegalArgumentException("Invalid map position");
            }
            // The budget counts pairs across all paths. For example, 64 paths of 10 pairs each
            // gives 640, which exceeds 512.
            if(vertices > PACKET_VERTICES) throw new IllegalArgumentException("Map feature exceeds packet geometry budget");
            this.layer = layer; this.type = type; this.color = color & 0xFFFFFF; this.state = state; this.paths = paths;
        }
        public int vertices() { int n = 0; for(double[] path : paths) n += path.length / 2; return n; }
        public boolean enabled(int mask) { return (mask & (1 << layer)) != 0; }
        public Feature state(int value) { return new Feature(key, name, category, source, detail, layer, type, color, value, paths); }
    }

    public static String clean(String value, int limit) {
        if(value == null) return "";
        StringBuilder text = new StringBuilder(); for(int i = 0; i < value.length() && text.length() < limit; i++) {
            // A section sign is dropped together with the character after it, so two-character
            // formatting codes never reach the output. The limit counts only the characters kept.
            char c = value.charAt(i); if(c == '\u00A7') { if(i + 1 < value.length()) i++; }
            else if(!Character.isISOControl(c)) text.append(c);
        }
        return text.toString().trim();
    }

    /**
     * Only terrain features in eligibility mode are recoloured by state: 1 is green, 2 is red, and
     * anything else is cyan. Every other case keeps the feature's own colour.
     */
    public static int displayColor(Feature f, boolean eligibility) { return f.layer == TERRAIN && eligibility ? (f.state == 1 ? 0x33DD66 : f.state == 2 ? 0xFF5555 : 0x33DDDD) : f.color; }
}
