/*
 * Puts multi-part road snapshot packets back together into Frames, keeps up to eight recent
 * Frames, and draws and hit-tests them on the client map. A caller first calls begin() to open one
 * pending Assembly, then passes each EarthRoadSnapshotPacket to receive(). receive() returns a
 * Frame only when every part has arrived with a matching header. waiting() drops an assembly older
 * than ten seconds. Finished frames go into an access-ordered cache keyed by world, profile,
 * dataset and view, and `current` narrows find() to the latest dataset. Each Frame turns its
 * feature paths into map coordinates once, builds OpenGL display lists on first draw, and frees
 * them in release(), which runs on eviction, on replacement and in clear().
 */
package com.quaveren.client.earth;

import com.quaveren.packet.effect.EarthRoadSnapshotPacket;
import com.quaveren.world.earth.map.XFEarthMapData;
import com.quaveren.world.earth.map.XFEarthMapLayers;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.World;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class EarthMapLayerCache {
    /**
     * Access order is on, so put moves an entry to the end and the first key is the one used least
     * recently. Iterating in find() does not change the order.
     */
    private static final LinkedHashMap<String, Frame> cache =
            new LinkedHashMap<String, Frame>(8, 0.75F, true);
    /**
     * Only one assembly exists at a time. begin() replaces any earlier one and drops the parts it
     * had collected.
     */
    private static Assembly pending;
    /**
     * The last Frame that was cached, or null. find() only returns frames whose dataset equals its
     * dataset.
     */
    private static Frame current;

    private EarthMapLayerCache() { }

    private static final class Assembly {
        final int token;
        final World world;
        final XFEarthMapData data;
        final String profile, view;
        final long started = System.nanoTime();
        /**
         * The first accepted packet sets the header that every later part must match. `parts` maps
         * each part index to its packet.
         */
        EarthRoadSnapshotPacket first;
        final Map<Integer, EarthRoadSnapshotPacket> parts =
                new HashMap<Integer, EarthRoadSnapshotPacket>();

        Assembly(int token, World world, XFEarthMapData data, String profile, String view) {
            this.token = token; this.world = world; this.data = data; this.profile = profile;
            this.view = view;
        }
    }

    public static void begin(int token, World world, XFEarthMapData data, String profile,
            String view) {
        pending = new Assembly(token, world, data, profile, view);
        // When the world or profile changes, the old `current` is cleared so it cannot filter
        // find() to a dataset from another context.
        if(current != null && (current.clientWorld != world || !current.profile.equals(profile))) {
            current = null;
        }
    }
    public static boolean waiting() {
        // The ten seconds are measured from when begin() built the Assembly, not from the last
        // packet received.
        if(pending != null && System.nanoTime() - pending.started > 10_000_000_000L) pending = null;
        return pending != null;
    }
    public static void cancel() { pending = null; }

    /**
     * Returns the first match in cache order, which here means the least recently used one.
     */
    public static Frame find(World world, String profile, String view) {
        for(Frame frame : cache.values())
            if(frame.clientWorld == world && frame.profile.equals(profile) &&
                    frame.view.equals(view) && (current == null ||
                    frame.dataset.equals(current.dataset))) return frame;
        return null;
    }

    /** Returns a frame only after every part of the snapshot has arrived. */
    public static Frame receive(EarthRoadSnapshotPacket packet) {
        Assembly state = pending;
        // Packets for another token, world, dimension, profile or view are ignored, and the
        // pending assembly stays as it is.
        if(state == null || packet.token != state.token ||
                state.world != Minecraft.func_71410_x().field_71441_e ||
                packet.dimension != state.world.field_73011_w.field_76574_g ||
                !packet.profile.equals(state.profile) || !packet.view.equals(state.view)) return null;
        if(state.first == null) state.first = packet;
        EarthRoadSnapshotPacket first = state.first;
        // A part whose header disagrees with the first part is dropped, but the assembly keeps
        // waiting for the rest.
        if(first.parts != packet.parts || first.mask != packet.mask || first.lod != packet.lod ||
                !first.world.equals(packet.world) || !first.dataset.equals(packet.dataset) ||
                !first.notice.equals(packet.notice) ||
                !first.attribution.equals(packet.attribution)) return null;
        // A repeated index overwrites the earlier part. Example: with parts = 3 and indices 0, 1,
        // 5 received, the size reaches 3, but index 2 is missing, so the loop below returns null
        // and waiting goes on.
        state.parts.put(packet.part, packet);
        if(state.parts.size() != packet.parts) return null;

        List<XFEarthMapLayers.Feature> assembled = new ArrayList<XFEarthMapLayers.Feature>();
        int vertices = 0;
        for(int i = 0; i < packet.parts; i++) {
            EarthRoadSnapshotPacket part = state.parts.get(i);
            if(part == null) return null;
            for(XFEarthMapLayers.Feature feature : part.features) {
                vertices += feature.vertices();
                assembled.add(feature);
            }
        }
        // More than 4096 vertices or 128 features drops the whole assembly, so nothing is cached.
        if(vertices > 4096 || assembled.size() > 128) {
            pending = null;
            return null;
        }
        // A notice containing "busy" gives a Frame that is neither cached nor made `current`. Its
        // display lists are built by draw() and are never freed by this class.
        if(packet.notice.contains("busy")) {
            pending = null;
            return new Frame(state.world, state.data, packet, assembled);
        }
        // Cached frames for the same world and profile but an older dataset are freed before the
        // new one goes in.
        Iterator<Frame> expired = cache.values().iterator();
        while(expired.hasNext()) {
            Frame value = expired.next();
            if(value.clientWorld == state.world && value.profile.equals(packet.profile) &&
                    !value.dataset.equals(packet.dataset)) {
                value.release(); expired.remove();
            }
        }

        // The fixed 3 is part of every key, so keys differ only by world, profile, dataset and
        // view.
        String key = packet.world + ":" + packet.profile + ":" + packet.dataset + ":" +
                3 + ":" + packet.view;
        Frame replaced = cache.remove(key);
        Frame frame = new Frame(state.world, state.data, packet, assembled);
        // Equal roadmaps retain their existing display lists; changed data rebuilds them.
        if(replaced != null) {
            // If the new frame has the same content, the old frame and its compiled lists are
            // kept, and the new frame is discarded before it builds any lists.
            if(replaced.same(frame)) { frame.release(); frame = replaced; }
            else replaced.release();
        }
        // Evicting until fewer than eight entries remain keeps the cache at eight or fewer after
        // the put below.
        while(cache.size() >= 8) {
            String oldest = cache.keySet().iterator().next();
            cache.remove(oldest).release();
        }
        cache.put(key, frame);
        current = frame;
        pending = null;
        return frame;
    }

    /**
     * Frees every cached frame's lists. A busy frame held by a caller is not in the cache and is
     * not freed here.
     */
    public static void clear() {
        pending = null;
        current = null;
        for(Frame frame : cache.values()) frame.release();
        cache.clear();
    }

    /**
     * Holds an assembled snapshot. `normalized` is parallel to `features`: each path is turned
     * into map coordinates through data.mapX and data.mapZ.
     */
    public static final class Frame {
        public final World clientWorld;
        public final String world, profile, dataset, view, notice, attribution;
        public final int mask, lod, dimension;
        public final List<XFEarthMapLayers.Feature> features;
        private final List<double[][]> normalized = new ArrayList<double[][]>();
        /**
         * `lists` is the base name of seven consecutive display lists, one per layer 0 to 6, and 0
         * means none exist. `released` stops the lists from being built again.
         */
        private int lists; private boolean released;

        Frame(World clientWorld, XFEarthMapData data, EarthRoadSnapshotPacket packet,
                List<XFEarthMapLayers.Feature> features) {
            this.clientWorld = clientWorld;
            world = packet.world; profile = packet.profile; dataset = packet.dataset; view = packet.view;
            notice = packet.notice; attribution = packet.attribution; mask = packet.mask;
            lod = packet.lod; dimension = packet.dimension;
            this.features = Collections.unmodifiableList(features);
            for(XFEarthMapLayers.Feature feature : features) {
                double[][] paths = new double[feature.paths.length][];
                for(int part = 0; part < paths.length; part++) {
                    paths[part] = new double[feature.paths[part].length];
                    // Paths are flat x,z pairs: even indices hold x and odd indices hold z.
                    for(int j = 0; j < paths[part].length; j += 2) {
                        paths[part][j] = data.mapX(feature.paths[part][j]);
                        paths[part][j + 1] = data.mapZ(feature.paths[part][j + 1]);
                    }
                }
                normalized.add(paths);
            }
        }

        /**
         * Compares notice, attribution and every feature in list order, field by field, with
         * deepEquals on the raw paths.
         */
        private boolean same(Frame other) {
            if(!notice.equals(other.notice) || !attribution.equals(other.attribution) ||
                    features.size() != other.features.size()) return false;
            for(int i = 0; i < features.size(); i++) {
                XFEarthMapLayers.Feature left = features.get(i), right = other.features.get(i);
                if(!left.key.equals(right.key) || !left.name.equals(right.name) ||
                        !left.category.equals(right.category) || !left.source.equals(right.source) ||
                        !left.detail.equals(right.detail) ||
                        left.layer != right.layer || left.type != right.type ||
                        left.color != right.color || left.state != right.state ||
                        !Arrays.deepEquals(left.paths, right.paths)) return false;
            }
            return true;
        }

        private void prepare() {
            if(released || lists != 0) return;
            lists = GL11.glGenLists(7);
            // If glGenLists returns 0, `lists` stays 0 and the next draw() tries again.
            if(lists == 0) return;
            for(int layer = 0; layer < 7; layer++) {
                GL11.glNewList(lists + layer, GL11.GL_COMPILE);
                for(int i = 0; i < features.size(); i++) {
                    XFEarthMapLayers.Feature feature = features.get(i);
                    if(feature.layer != layer) continue;
                    int color = XFEarthMapLayers.displayColor(feature, layer == 6);
                    // Features with a positive state are drawn brighter on every layer except 6.
                    if(feature.layer != 6 && feature.state > 0)
                        color = bright(color);
                    GL11.glColor4f(((color >> 16) & 255) / 255.0F, ((color >> 8) & 255)
                            / 255.0F, (color & 255) / 255.0F, 1.0F);
                    // type 0 draws points, type 2 closed outlines, anything else open lines
                    for(double[] part : normalized.get(i)) {
                        GL11.glBegin(feature.type == 0 ? GL11.GL_POINTS :
                                feature.type == 2 ? GL11.GL_LINE_LOOP :
                                GL11.GL_LINE_STRIP);
                        for(int j = 0; j < part.length; j += 2)
                            GL11.glVertex2d(part[j], part[j + 1]);
                        GL11.glEnd();
                    }
                }
                GL11.glEndList();
            }
        }
        private static int bright(int color) {
            // Adds 45 to each channel, capped at 255, and drops any alpha. Example: 0x102030
            // becomes 0x3D4D5D.
            int r = Math.min(255, ((color >> 16) & 255) + 45), g = Math.min(255, ((color >> 8) & 255) +
                    45), b = Math.min(255, (color & 255) + 45);
            return (r << 16) | (g << 8) | b;
        }

        /**
         * Scales the unit map coordinates to the given rectangle. Bit n of enabledMask turns on
         * layer n. Pushing the GL attributes and the matrix puts the caller's state back even if a
         * call throws.
         */
        public void draw(double x, double z, double width, double height, int enabledMask) {
            prepare();
            if(lists == 0) return;
            GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT |
                    GL11.GL_CURRENT_BIT | GL11.GL_LINE_BIT | GL11.GL_POINT_BIT);
            GL11.glPushMatrix();
            try {
                GL11.glDisable(GL11.GL_TEXTURE_2D);
                GL11.glEnable(GL11.GL_BLEND);
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                GL11.glLineWidth(2.0F);
                GL11.glPointSize(5.0F);
                GL11.glTranslated(x, z, 0.0D);
                GL11.glScaled(width, height, 1.0D);
                for(int layer = 0; layer < 7; layer++) {
                    if((enabledMask & (1 << layer)) != 0) GL11.glCallList(lists + layer);
                }
            } finally { GL11.glPopMatrix(); GL11.glPopAttrib(); }
        }

        /**
         * Tests features from last to first and keeps every hit. The sort is stable, so hits with
         * the same priority stay in that reverse order. Passing the key returned last time steps
         * to the next overlapping feature.
         */
        public XFEarthMapLayers.Feature select(double u, double v, double sensitivityU,
                double sensitivityV, int enabled, String previousKey) {
            List<XFEarthMapLayers.Feature> hits = new ArrayList<XFEarthMapLayers.Feature>();
            for(int i = features.size() - 1; i >= 0; i--) {
                XFEarthMapLayers.Feature feature = features.get(i);
                if(!feature.enabled(enabled)) continue;
                boolean hit = false, inside = false;
                for(double[] part : normalized.get(i)) {
                    // A point feature is tested only at the first x,z pair of each part, against a
                    // rectangle of half-size sensitivityU by sensitivityV.
                    if(feature.type == 0)
                        hit |= Math.abs(part[0] - u) <= sensitivityU &&
                                Math.abs(part[1] - v) <= sensitivityV;
                    else {
                        // Starting `previous` at the last vertex makes the first edge the closing
                        // edge. Type 1 skips that edge when j is 0, so open lines are not closed.
                        int previous = part.length - 2;
                        for(int j = 0; j < part.length; j += 2) {
                            double ax = part[previous], az = part[previous + 1], bx = part[j],
                                    bz = part[j + 1];
                            // Even-odd ray test: each crossing of the horizontal line through v to
                            // the right of u flips `inside` for closed shapes.
                            if(feature.type == 2 && ((az > v) != (bz > v)) &&
                                    u < (bx - ax) * (v - az) / (bz - az) + ax) inside = !inside;
                            if(feature.type != 1 || j != 0) {
                                // Dividing by the sensitivities turns the tolerance area into an
                                // ellipse of radius 1. Example: with sensitivity 0.01 on both
                                // axes, a point 0.005 from a segment is at distance 0.5 and counts
                                // as a hit.
                                double sx = (bx - ax) / sensitivityU;
                                double sz = (bz - az) / sensitivityV;
                                double px = (u - ax) / sensitivityU;
                                double pz = (v - az) / sensitivityV;
                                // t is the projection onto the segment, clamped to its ends. The
                                // lower bound of 0.000001 avoids division by zero for zero-length
                                // segments.
                                double t = Math.max(0.0, Math.min(1.0, (px * sx + pz * sz) /
                                        Math.max(0.000001, sx * sx + sz * sz)));
                                hit |= Math.hypot(px - t * sx, pz - t * sz) <= 1.0;
                            }
                            previous = j;
                        }
                    }
                }
                if(hit || inside) hits.add(feature);
            }
            Collections.sort(hits, new Comparator<XFEarthMapLayers.Feature>() {
                public int compare(XFEarthMapLayers.Feature a, XFEarthMapLayers.Feature b) {
                    return Integer.compare(priority(a.layer), priority(b.layer));
                }
            });
            if(hits.isEmpty()) return null;
            // Example: with sorted hits A, B, C, a previous key of B selects C, and C wraps around
            // to A. A key that is not among the hits falls back to the first hit.
            if(previousKey != null) for(int i = 0; i < hits.size(); i++)
                if(hits.get(i).key.equals(previousKey))
                    return hits.get((i + 1) % hits.size());
            return hits.get(0);
        }
        private static int priority(int layer) {
            // Layer 3 wins first, then layers 2, 0, 1 and 5, and every other layer comes last.
            return layer == 3 ? 0 : layer == 2 ? 1 :
                    layer == 0 ? 2 : layer == 1 ? 3 :
                    layer == 5 ? 4 : 5;
        }
        /**
         * Marking the frame released first means a later draw() neither rebuilds nor calls any
         * lists.
         */
        private void release() {
            released = true;
            if(lists != 0) { GL11.glDeleteLists(lists, 7); lists = 0; }
        }
    }
}
