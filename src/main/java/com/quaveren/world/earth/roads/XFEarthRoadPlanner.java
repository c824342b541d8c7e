/*
 * Plans the block edits that lay one chunk's share of a road. Each source cell inside the chunk is
 * graded against its neighbours and sorted into blocked, water, steep or eligible. Only eligible
 * cells produce Edit records holding the block and metadata before and after. Terrain reads go
 * through the Terrain interface, where a negative height means the column is unknown, and Plan
 * gathers the edits and per-category counts.
 */
package com.quaveren.world.earth.roads;

import com.quaveren.blocks.ModBlocks;
import com.quaveren.world.earth.XFEarthProfile;
import com.quaveren.world.earth.geo.XFEarthRoadSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;

public final class XFEarthRoadPlanner {

    /**
     * One block change; the six-argument constructor sets afterMetadata to 0.
     */
    public static final class Edit {

        public final int x;
        public final int y;
        public final int z;
        public final int metadata;
        public final int afterMetadata;
        public final Block before;
        public final Block after;

        Edit(int x, int y, int z, Block before, int metadata, Block after) {
            this(x, y, z, before, metadata, after, 0);
        }

        Edit(int x, int y, int z, Block before, int metadata, Block after, int afterMetadata) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.before = before;
            this.metadata = metadata;
            this.after = after;
            this.afterMetadata = afterMetadata;
        }
    }

    public static final class Plan {

        public final List<Edit> edits = new ArrayList<>();
        public final List<String> generatedFeatures = new ArrayList<>();
        public int eligible;
        public int blocked;
        public int water;
        public int steep;
    }

    public interface Terrain {
        int height(int x, int z);

        boolean wet(int x, int z);

        Block block(int x, int y, int z);

        int metadata(int x, int y, int z);

        boolean protectedColumn(int x, int z);
    }

    private XFEarthRoadPlanner() {}

    // Median of the 3x3 neighbourhood, limited to the policy's cut and fill depth.
    private static int grade(Terrain terrain, int x, int z, XFEarthRoadSource.Policy policy) {
        // Returns -1 if the cell or any neighbour height is negative. With height 70, sorted
        // median 74, fill 2 and cut 3 the result is max(67, min(72, 74)) = 72.
        int value = terrain.height(x, z);
        if (value < 0) return -1;
        int[] neighbors = new int[9];
        int index = 0;
        for (int dz = -1; dz <= 1; dz++)
            for (int dx = -1; dx <= 1; dx++) {
                int neighbor = terrain.height(x + dx, z + dz);
                if (neighbor < 0) return -1;
                neighbors[index++] = neighbor;
            }
        Arrays.sort(neighbors);
        return Math.max(value - policy.cut, Math.min(value + policy.fill, neighbors[4]));
    }

    public static Plan plan(
            Map<Long, XFEarthRoadSource.Cell> sourceCells,
            int chunkX,
            int chunkZ,
            Terrain terrain,
            XFEarthProfile profile,
            XFEarthRoadSource.Policy policy) {
        Plan plan = new Plan();
        for (XFEarthRoadSource.Cell cell : sourceCells.values()) {
            int x = cell.x, z = cell.z;
            // Keeps only cells whose block coordinates shift into this chunk; the arithmetic shift
            // floors, so x = -1 falls in chunk -1.
            if ((x >> 4) != chunkX || (z >> 4) != chunkZ) continue;
            int surface = terrain.height(x, z);
            int target = grade(terrain, x, z, policy);
            // Protected columns, and grades with no room above the minimum or no two blocks of
            // headroom below the maximum, count as blocked.
            if (terrain.protectedColumn(x, z)
                    || surface < profile.getMinimumY() + 1
                    || target < profile.getMinimumY() + 1
                    || target + 2 > profile.getMaximumY()) {
                plan.blocked++;
                continue;
            }
            if (terrain.wet(x, z)) {
                plan.water++;
                continue;
            }
            boolean steep = false;
            // A cell is steep if any adjacent road cell's grade differs by more than policy.slope
            // or cannot be computed; with slope 1, targets 70 and 72 are steep.
            for (int dz = -1; dz <= 1; dz++) for (int dx = -1; dx <= 1; dx++) if (dx != 0 || dz != 0)
                    if (sourceCells.containsKey(XFEarthRoadSource.key(x + dx, z + dz))) {
                        int neighbor = grade(terrain, x + dx, z + dz, policy);
                        if (neighbor < 0 || Math.abs(target - neighbor) > policy.slope) steep = true;
                    }
            if (steep) {
                plan.steep++;
                continue;
            }
            boolean safe = true;
            // Every block from the lower of surface and target up to the higher of surface and
            // target plus two must be natural: surface 68 and target 70 check 68 through 72.
            int minimum = Math.min(surface, target), maximum = Math.max(surface, target + 2);
            for (int y = minimum; y <= maximum; y++)
                if (!natural(terrain.block(x, y, z))) {
                    safe = false;
                    break;
                }
            if (!safe) {
                plan.blocked++;
                continue;
            }
            plan.eligible++;
            Block palette =
                    cell.road.gravel
                            ? Blocks.field_150351_n
                            : ModBlocks.asphalt;
            for (int y = minimum; y <= maximum; y++) {
                // Below the target goes Blocks.field_150348_b, at it the palette block, above it
                // Blocks.field_150350_a. An edit is recorded only when the block changes or the
                // old metadata is non-zero, and its new metadata is 0.
                Block after = y < target ? Blocks.field_150348_b : y == target ? palette : Blocks.field_150350_a;
                Block before = terrain.block(x, y, z);
                int oldMetadata = terrain.metadata(x, y, z);
                if (before != after || oldMetadata != 0)
                    plan.edits.add(new Edit(x, y, z, before, oldMetadata, after));
            }
        }
        return plan;
    }

    /**
     * Whitelist compared by identity: any block not listed fails and makes plan count the column
     * as blocked.
     */
    public static boolean natural(Block block) {
        return block == Blocks.field_150350_a
                || block == Blocks.field_150349_c
                || block == Blocks.field_150346_d
                || block == Blocks.field_150348_b
                || block == Blocks.field_150354_m
                || block == Blocks.field_150351_n
                || block == Blocks.field_150405_ch
                || block == Blocks.field_150433_aE
                || block == Blocks.field_150431_aC
                || block == Blocks.field_150329_H
                || block == Blocks.field_150330_I
                || block == Blocks.field_150328_O
                || block == Blocks.field_150327_N;
    }
}
