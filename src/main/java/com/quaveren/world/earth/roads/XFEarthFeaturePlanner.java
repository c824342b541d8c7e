/*
 * Builds one chunk's plan of block edits that lays mapped ground features (building footprints and
 * land patches such as farmland, meadow or farmyard) onto the existing terrain. plan fetches the
 * features near the chunk and rejects structures that cannot be placed. It then walks each
 * remaining footprint's columns inside the chunk and turns the columns that pass its checks into
 * edits through add. A reserved set of column keys, filled by reserve and by the placement loop,
 * stops later features from reusing cells that were already claimed or rejected. Plan counters
 * record how many columns or features were blocked, wet or eligible.
 */
package com.quaveren.world.earth.roads;

import com.quaveren.blocks.ModBlocks;
import com.quaveren.world.earth.geo.XFEarthFeatureSource;
import com.quaveren.world.earth.geo.XFEarthRoadSource;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;

public final class XFEarthFeaturePlanner {

    private XFEarthFeaturePlanner() { }

    /**
     * Tests the whole unit square whose corner is (x, z), so a column counts only when its full
     * 1x1 cell lies in the footprint, not merely its corner point.
     */
    private static boolean inside(Area a, int x, int z) {
        return a.contains(x, z, 1, 1);
    }

    public static XFEarthRoadPlanner.Plan plan(XFEarthFeatureSource source, int cx, int cz, XFEarthRoadPlanner.Terrain terrain, boolean hasNatural) throws IOException {
        XFEarthRoadPlanner.Plan plan = new XFEarthRoadPlanner.Plan();
        // A disabled policy returns the fresh plan with no edits.
        if (!source.policy.enabled) return plan;
        // The window is the chunk's 16x16 range widened by policy.span on every side; chunk (2,
        // -1) with span 8 queries x 24..55 and z -24..7.
        List<XFEarthFeatureSource.Feature> features = source.query(cx * 16 - source.policy.span, cz * 16 - source.policy.span, cx * 16 + 15 + source.policy.span, cz * 16 + 15 + source.policy.span, 9);
        Set<Long> reserved = new HashSet<Long>();
        for (XFEarthFeatureSource.Feature f : features) {
            XFEarthFeatureSource.check();
            Rectangle2D b = f.bounds();
            // Bounds become inclusive block cells: an extent of 3.0 to 7.0 gives cells 3..6,
            // because the ceiling minus one keeps an exact right edge out.
            int minX = (int) Math.floor(b.getMinX());
            int maxX = (int) Math.ceil(b.getMaxX()) - 1;
            int minZ = (int) Math.floor(b.getMinY());
            int maxZ = (int) Math.ceil(b.getMaxY()) - 1;

            // Unrepresentable features place nothing, but non-point structures still reserve their
            // in-chunk cells so other features cannot fill that ground.
            if (!f.representable) {
                if (f.structure && !f.point) for (int z = Math.max(minZ, cz * 16); z <= Math.min(maxZ, cz * 16 + 15); z++) {
                    for (int x = Math.max(minX, cx * 16); x <= Math.min(maxX, cx * 16 + 15); x++) if (inside(f.area, x, z)) reserved.add(XFEarthRoadSource.key(x, z));
                }
                plan.blocked++;
                continue;
            }
            // Shifting right by four gives the chunk index (maxX 40 is chunk 2), so when
            // hasNatural is set a structure must fit wholly inside this chunk.
            if (f.structure && hasNatural && (minX >> 4 != cx || maxX >> 4 != cx || minZ >> 4 != cz || maxZ >> 4 != cz)) {
                reserve(reserved, f.area, cx, cz);
                plan.blocked++;
                continue;
            }

            // Roads within four blocks of the feature's in-chunk part are fetched once and reused
            // for every cell's overlap test.
            List<XFEarthRoadSource.Segment> nearbyRoads = source.roads.query(Math.max(minX, cx * 16) - 4, Math.max(minZ, cz * 16) - 4, Math.min(maxX, cx * 16 + 15) + 4, Math.min(maxZ, cz * 16 + 15) + 4, 9);
            int floor = -1, doorX = 0, doorZ = 0, count = 0;
            boolean ok = true, hasInterior = false;
            // Structures are checked over their whole footprint, not only the part inside this
            // chunk.
            if (f.structure) {
                for (int z = minZ; z <= maxZ && ok; z++) {
                    for (int x = minX; x <= maxX; x++) {
                        if (!inside(f.area, x, z)) continue;
                        // The first footprint cell in row order (lowest z, then lowest x) becomes
                        // the door column.
                        if (count++ == 0) { doorX = x; doorZ = z; }
                        // At least one cell needs all four neighbours inside, so footprints only
                        // one block wide fail.
                        hasInterior |= inside(f.area, x - 1, z) && inside(f.area, x + 1, z) && inside(f.area, x, z - 1) && inside(f.area, x, z + 1);
                        int y = terrain.height(x, z);
                        if (y < source.roads.profile.getMinimumY() + 1 || terrain.wet(x, z) || !source.roads.profile.containsMapPosition(x + 0.5, z + 0.5)) { ok = false; break; }
                        if (floor < 0) floor = y;
                        // The first cell sets the floor, and any later cell higher than it fails;
                        // with floor 70 and fill 3, heights 67..70 pass.
                        if (Math.abs(y - floor) > source.roads.policy.fill || y > floor) { ok = false; break; }
                        if (hasNatural && terrain.protectedColumn(x, z)) { ok = false; break; }
                    }
                }
                // Rejection needs fewer than nine cells, no interior cell, or a roof plus one that
                // rises above the maximum Y.
                if (!ok || count < 9 || !hasInterior || floor < 0 || floor + f.height + 1 > source.roads.profile.getMaximumY()) {
                    reserve(reserved, f.area, cx, cz);
                    plan.blocked++;
                    continue;
                }
            }

            boolean any = false;
            for (int z = Math.max(minZ, cz * 16); z <= Math.min(maxZ, cz * 16 + 15); z++) for (int x = Math.max(minX, cx * 16); x <= Math.min(maxX, cx * 16 + 15); x++) {
                if (!inside(f.area, x, z)) continue;
                long key = XFEarthRoadSource.key(x, z);
                // A false add means an earlier feature already claimed the cell; the claim happens
                // before the checks below, so a rejected cell stays claimed.
                if (!reserved.add(key)) continue;
                if (terrain.protectedColumn(x, z)) { plan.blocked++; continue; }
                int y = terrain.height(x, z);
                if (terrain.wet(x, z)) { plan.water++; continue; }
                if (y < source.roads.profile.getMinimumY() + 1) { plan.blocked++; continue; }
                boolean roadOverlap = false;
                // The cell is widened by half each road's width on every side, and an overlapping
                // road skips it without counting it as blocked.
                for (XFEarthRoadSource.Segment r : nearbyRoads) if (XFEarthRoadSource.clip(r, x - r.width / 2, z - r.width / 2, x + 1.0 + r.width / 2, z + 1.0 + r.width / 2) != null) { roadOverlap = true; break; }
                if (roadOverlap) continue;
                // Structures fill from the ground up to the shared roof height floor + height;
                // land patches need only the surface and one block above it.
                int top = f.structure ? floor + f.height : y + 1;
                if (top > source.roads.profile.getMaximumY()) { plan.blocked++; continue; }
                boolean space = true;
                for (int yy = y; yy <= top; yy++) if (!XFEarthRoadPlanner.natural(terrain.block(x, yy, z))) { space = false; break; }
                if (!space) { plan.blocked++; continue; }
                if (f.structure) {
                    // Perimeter cells have a neighbour outside the footprint and get walls, while
                    // interior cells stay open between floor and roof.
                    boolean perimeter = !inside(f.area, x - 1, z) || !inside(f.area, x + 1, z) || !inside(f.area, x, z - 1) || !inside(f.area, x, z + 1);
                    Block wallBlock = "farm".equals(f.appearance) || "workshop".equals(f.appearance) ? Blocks.field_150344_f : "greenhouse".equals(f.appearance) ? Blocks.field_150359_w : Arrays.asList("shop", "food", "lodging").contains(f.appearance) ? Blocks.field_150336_V : Blocks.field_150417_aV;
                    for (int yy = y; yy <= top; yy++) {
                        Block block = yy < floor ? Blocks.field_150348_b : yy == floor ? Blocks.field_150344_f : yy == top ? ("greenhouse".equals(f.appearance) ? Blocks.field_150359_w : Blocks.field_150344_f) : perimeter ? wallBlock : Blocks.field_150350_a;
                        // Where x + z is a multiple of four, perimeter cells at floor + 2 take the
                        // greenhouse block unless the walls already use it.
                        if (perimeter && yy == floor + 2 && ((x + z) & 3) == 0 && wallBlock != Blocks.field_150359_w) block = Blocks.field_150359_w;
                        // Clears the door column two blocks above the floor.
                        if (x == doorX && z == doorZ && (yy == floor + 1 || yy == floor + 2)) block = Blocks.field_150350_a;
                        add(plan, terrain, x, yy, z, block, 0);
                    }
                } else {
                    Block crop = null;
                    // Crops appear only on farmland at or below the policy scale, and both
                    // singular and plural crop names are accepted.
                    if (source.roads.profile.getEffectiveScale() <= source.policy.scale && "farmland".equals(f.kind)) {
                        if ("wheat".equals(f.crop)) crop = Blocks.field_150464_aj;
                        else if ("potato".equals(f.crop) || "potatoes".equals(f.crop)) crop = Blocks.field_150469_bN;
                        else if ("carrot".equals(f.crop) || "carrots".equals(f.crop)) crop = Blocks.field_150459_bM;
                        else if ("rice".equals(f.crop)) crop = ModBlocks.rice;
                    }
                    // Unplanted patches alternate in two-column stripes; floorMod keeps the
                    // stripes steady across negative x, so x = -1 gives 3.
                    add(plan, terrain, x, y, z, "meadow".equals(f.kind) ? Blocks.field_150349_c : "farmyard".equals(f.kind) ? Blocks.field_150351_n : crop != null ? Blocks.field_150458_ak : (Math.floorMod(x, 4) < 2 ? Blocks.field_150346_d : Blocks.field_150349_c), 0);
                    // A crop above the surface gets metadata 7; other patches write the plain
                    // block with metadata 0.
                    add(plan, terrain, x, y + 1, z, crop != null ? crop : Blocks.field_150350_a, crop != null ? 7 : 0);
                }
                any = true;
                plan.eligible++;
            }
            // A feature is recorded once, and only if at least one of its cells was placed.
            if (any) plan.generatedFeatures.add(f.key + "|" + f.kind + "|" + f.appearance + (f.point ? "|procedural-point-kiosk" : "|source-footprint"));
        }
        return plan;
    }

    private static void add(XFEarthRoadPlanner.Plan plan, XFEarthRoadPlanner.Terrain terrain, int x, int y, int z, Block state, int meta) {
        Block oldState = terrain.block(x, y, z);
        int oldMeta = terrain.metadata(x, y, z);
        // An edit keeps the old block and metadata and is only added when one of them changes.
        if (oldState != state || oldMeta != meta) plan.edits.add(new XFEarthRoadPlanner.Edit(x, y, z, oldState, oldMeta, state, meta));
    }

    /**
     * Claims every cell of this chunk that lies in the footprint, whether or not it has been
     * checked.
     */
    private static void reserve(Set<Long> reserved, Area footprint, int cx, int cz) {
        for (int z = cz * 16; z < cz * 16 + 16; z++) for (int x = cx * 16; x < cx * 16 + 16; x++) if (inside(footprint, x, z)) reserved.add(XFEarthRoadSource.key(x, z));
    }
}
