/*
 * Turns claimed chunks into block-space rectangles: each Cell carries bit flags for the sides
 * where the next chunk belongs to another group or none, and each Group spans a territory's chunk
 * range. The constructor computes the flags from the lookup map, then indexes cells and groups in
 * separate static bounding-volume trees. select fills caller-owned lists with the entries whose
 * rectangles overlap a query rectangle. Nothing changes after construction.
 */
package com.quaveren.client.journeymap;

import com.quaveren.client.render.RenderMetrics;
import com.quaveren.clowder.ClaimOverlayData;
import com.quaveren.clowder.TerritoryCoordinateBounds;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class PreparedClaims {

    /**
     * Bit flags ORed into Cell.edges; a claim with no same-group neighbour on any side gets 15.
     */
    public static final int NORTH = 1, EAST = 2, SOUTH = 4, WEST = 8;

    /**
     * Axis-aligned rectangle. overlaps is inclusive on both ends, so a box with x1 = 16 overlaps a
     * query whose minX is 16.
     */
    public static class Box {

        public final double x0, z0, x1, z1;

        Box(double x0, double z0, double x1, double z1) {
            this.x0 = x0;
            this.z0 = z0;
            this.x1 = x1;
            this.z1 = z1;
        }

        boolean overlaps(double minX, double minZ, double maxX, double maxZ) {
            return x1 >= minX && z1 >= minZ && x0 <= maxX && z0 <= maxZ;
        }
    }

    public static final class Cell extends Box {

        public final ClaimOverlayData.Claim claim;
        public final int edges;

        /**
         * Block bounds come from TerritoryCoordinateBounds for the claim's chunk coordinates,
         * taking min inclusive and max exclusive.
         */
        Cell(ClaimOverlayData.Claim claim, int edges) {
            this(claim,
                    edges,
                    TerritoryCoordinateBounds.forCoordinate(claim.chunkX),
                    TerritoryCoordinateBounds.forCoordinate(claim.chunkZ));
        }

        private Cell(ClaimOverlayData.Claim claim,
                int edges,
                TerritoryCoordinateBounds.Bounds x,
                TerritoryCoordinateBounds.Bounds z) {
            super(x.minInclusive, z.minInclusive, x.maxExclusive, z.maxExclusive);
            this.claim = claim;
            this.edges = edges;
        }
    }

    public static final class Group extends Box {

        public final ClientClaimOverlayCache.TerritoryGroup group;

        /**
         * Spans from the lowest chunk's min bound to the highest chunk's max bound on each axis.
         */
        Group(ClientClaimOverlayCache.TerritoryGroup g) {
            super(TerritoryCoordinateBounds.forCoordinate(g.minChunkX).minInclusive,
                    TerritoryCoordinateBounds.forCoordinate(g.minChunkZ).minInclusive,
                    TerritoryCoordinateBounds.forCoordinate(g.maxChunkX).maxExclusive,
                    TerritoryCoordinateBounds.forCoordinate(g.maxChunkZ).maxExclusive);
            group = g;
        }
    }

    /**
     * Bounding-volume tree node; leaves hold a range of {@code values}, inner nodes two children.
     */
    private static final class Node<T extends Box> extends Box {

        /**
         * A leaf has non-null values and null children; an inner node the reverse.
         */
        final Node<T> left, right;
        final T[] values;
        final int from, to;

        Node(double x0, double z0, double x1, double z1, Node<T> left, Node<T> right, T[] values, int from, int to) {
            super(x0, z0, x1, z1);
            this.left = left;
            this.right = right;
            this.values = values;
            this.from = from;
            this.to = to;
        }

        /**
         * Returns null for an empty range and a leaf for 24 or fewer boxes; larger ranges are
         * sorted and halved. For example 50 boxes split into 25 and 25, and each of those into 12
         * and 13 leaves.
         */
        static <T extends Box> Node<T> build(T[] values, int from, int to) {
            if (from == to) {
                return null;
            }
            double x0 = Double.POSITIVE_INFINITY, z0 = x0, x1 = -x0, z1 = -x0;
            for (int i = from; i < to; i++) {
                Box b = values[i];
                x0 = Math.min(x0, b.x0);
                z0 = Math.min(z0, b.z0);
                x1 = Math.max(x1, b.x1);
                z1 = Math.max(z1, b.z1);
            }
            if (to - from <= 24) {
                return new Node<>(x0, z0, x1, z1, null, null, values, from, to);
            }
            // Split along the longer axis by box center.
            boolean axis = x1 - x0 >= z1 - z0;
            // Comparing x0 + x1 orders by centre without halving. The sort reorders the caller's
            // array in place.
            Arrays.sort(values, from, to, (a, b) -> Double.compare(axis ? a.x0 + a.x1 : a.z0 + a.z1,
                    axis ? b.x0 + b.x1 : b.z0 + b.z1));
            // Unsigned shift keeps the midpoint correct even if from + to exceeds
            // Integer.MAX_VALUE.
            int middle = (from + to) >>> 1;
            return new Node<>(x0, z0, x1, z1, build(values, from, middle), build(values, middle, to), null, 0, 0);
        }

        /**
         * Prunes whole subtrees whose box misses the query. Inner nodes cover at least 25 boxes,
         * so both halves are non-empty and neither child is null here.
         */
        void select(double minX, double minZ, double maxX, double maxZ, List<T> result) {
            if (!overlaps(minX, minZ, maxX, maxZ)) {
                return;
            }
            if (values != null) {
                for (int i = from; i < to; i++) {
                    if (values[i].overlaps(minX, minZ, maxX, maxZ)) {
                        result.add(values[i]);
                    }
                }
            } else {
                left.select(minX, minZ, maxX, maxZ, result);
                right.select(minX, minZ, maxX, maxZ, result);
            }
        }
    }

    public final List<Cell> cells;
    private final Node<Cell> index;
    private final Node<Group> labels;

    public PreparedClaims(List<ClaimOverlayData.Claim> claims,
            Map<Long, ClaimOverlayData.Claim> lookup,
            List<ClientClaimOverlayCache.TerritoryGroup> groups) {
        long started = RenderMetrics.ENABLED ? System.nanoTime() : 0L;
        Cell[] values = new Cell[claims.size()];
        for (int i = 0; i < values.length; i++) {
            ClaimOverlayData.Claim claim = claims.get(i);
            int edges = 0;
            // Negative z is north, positive x east; a side gets a flag when the adjacent chunk is
            // unclaimed or in a different group.
            if (!same(lookup, claim, 0, -1)) {
                edges |= NORTH;
            }
            if (!same(lookup, claim, 1, 0)) {
                edges |= EAST;
            }
            if (!same(lookup, claim, 0, 1)) {
                edges |= SOUTH;
            }
            if (!same(lookup, claim, -1, 0)) {
                edges |= WEST;
            }
            values[i] = new Cell(claim, edges);
        }
        // The tree build reorders its array, so the public list keeps a copy in input order.
        cells = Collections.unmodifiableList(Arrays.asList(values.clone()));
        // null when there are no claims; select checks for that.
        index = Node.build(values, 0, values.length);
        Group[] names = new Group[groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new Group(groups.get(i));
        }
        labels = Node.build(names, 0, names.length);
        if (RenderMetrics.ENABLED) {
            RenderMetrics.claimBuildNanos += System.nanoTime() - started;
        }
    }

    private static boolean same(Map<Long, ClaimOverlayData.Claim> lookup,
            ClaimOverlayData.Claim c,
            int dx,
            int dz) {
        // At the edge of the int range, chunkX + 1 would wrap to Integer.MIN_VALUE and could find
        // an unrelated claim, so such sides always count as borders.
        if ((dx < 0 && c.chunkX == Integer.MIN_VALUE)
                || (dx > 0 && c.chunkX == Integer.MAX_VALUE)
                || (dz < 0 && c.chunkZ == Integer.MIN_VALUE)
                || (dz > 0 && c.chunkZ == Integer.MAX_VALUE)) {
            return false;
        }
        ClaimOverlayData.Claim neighbor = lookup.get(ClaimOverlayData.chunkKey(c.chunkX + dx, c.chunkZ + dz));
        return neighbor != null && neighbor.groupId.equals(c.groupId);
    }

    public void select(double minX,
            double minZ,
            double maxX,
            double maxZ,
            List<Cell> visible,
            List<Group> groups) {
        // Both output lists are cleared first, so callers can reuse them between frames; passing
        // null for groups skips the label query.
        visible.clear();
        if (groups != null) {
            groups.clear();
        }
        if (index != null) {
            index.select(minX, minZ, maxX, maxZ, visible);
        }
        if (groups != null && labels != null) {
            labels.select(minX, minZ, maxX, maxZ, groups);
        }
        // Metrics accumulate per call, so claimsTotal grows by the full cell count on every query.
        if (RenderMetrics.ENABLED) {
            RenderMetrics.claimsVisible += visible.size();
            RenderMetrics.claimsTotal += cells.size();
        }
    }
}
