/*
 * Decides whether a claim footprint in a server world is eligible by scanning each block column
 * downward from its top and coding it as unavailable, eligible or deep water. The static check
 * validates the world and dimension, then builds an instance; its private check walks the
 * footprint row by row through column and stops at the first eligible column. Only a footprint
 * whose every column is deep water is rejected, and an unavailable column with no eligible one
 * leaves the result unclassified.
 */
package com.quaveren.clowder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.BlockBush;
import net.minecraft.block.material.Material;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;
import net.minecraftforge.common.IPlantable;

final class ClaimSurfaceCheck {
    /**
     * Caps how many blocks in non-null sections one column scan may inspect; a column that uses
     * them all up before passing y 0 reports 0.
     */
    private static final int SURFACE_PROBES = 64;

    private final World world;
    /**
     * Scratch list reused by every collision query in column; it is cleared before each fill so
     * boxes from an earlier block cannot decide a later one.
     */
    private final List<AxisAlignedBB> boxes = new ArrayList<AxisAlignedBB>();

    ClaimSurfaceCheck(World world) {
        this.world = world;
    }

    static ClaimTerrainService.Decision check(World owning, ClowderTerritory.CoordPair key) {
        // Rejects a null world, one whose field_72995_K is set, or a key from another dimension
        // before any chunk is touched.
        if (owning == null || owning.field_72995_K || key.dimensionId != owning.field_73011_w.field_76574_g) return new ClaimTerrainService.Decision(ClaimNodeSystem.Eligibility.UNCLASSIFIED,"Owning server dimension unavailable");
        ClaimNodeSystem.store(owning);
        return new ClaimSurfaceCheck(owning).check(new ClaimNodeSystem.Geometry(key.x,key.z));
    }

    private ClaimTerrainService.Decision check(ClaimNodeSystem.Geometry geometry) {
        int width = (int) (geometry.maxX - geometry.minX);
        int depth = (int) (geometry.maxZ - geometry.minZ);
        // Width and depth must be 1 to 31, so at most 961 columns, which matches the snapshot
        // limit ClaimTerrainClassifier enforces; func_72800_K() must be 1 to 256, and min edges
        // must be above -30000000 and max edges below 30000000.
        if (width < 1 || width > 31 || depth < 1 || depth > 31 || world.func_72800_K() < 1 || world.func_72800_K() > 256 || geometry.minX <= -30000000L || geometry.maxX >= 30000000L || geometry.minZ <= -30000000L || geometry.maxZ >= 30000000L) {
            return new ClaimTerrainService.Decision(ClaimNodeSystem.Eligibility.UNCLASSIFIED,"Unsupported loaded terrain bounds");
        }
        int total = width * depth;
        int unavailable = 0;
        for (int i = 0; i < total; i++) {
            // Index i walks the footprint row by row: with width 3, i = 4 maps to (minX + 1, minZ
            // + 1). Columns returning 2 count toward neither branch, so an all-2 footprint falls
            // through to INELIGIBLE.
            byte column = column((int) geometry.minX + i % width, (int) geometry.minZ + i / width);
            if (column == ClaimTerrainClassifier.ELIGIBLE) {
                return new ClaimTerrainService.Decision(ClaimNodeSystem.Eligibility.ELIGIBLE,"A surface column is not open water at least three consecutive water blocks deep");
            }
            if (column == ClaimTerrainClassifier.UNKNOWN) unavailable++;
        }
        if (unavailable > 0) {
            return new ClaimTerrainService.Decision(ClaimNodeSystem.Eligibility.UNCLASSIFIED,unavailable + "/" + total + " surface columns unavailable or outside the bounded surface check; water rejection not established");
        }
        return new ClaimTerrainService.Decision(ClaimNodeSystem.Eligibility.INELIGIBLE,"Every surface column (" + total + "/" + total + ") is open water at least three consecutive water blocks deep");
    }

    // 0 = unavailable, 1 = eligible surface, 2 = open water at least three blocks deep
    byte column(int x, int z) {
        // The arithmetic shift floors negatives, so x = -1 lands in chunk -1 at local x 15.
        if (!world.func_72863_F().func_73149_a(x >> 4, z >> 4)) return 0;
        try {
            Chunk chunk = world.func_72964_e(x >> 4, z >> 4);
            int localX = x & 15, localZ = z & 15;
            // Per-column int array indexed localX | localZ << 4, so local (3, 2) reads entry 35; a
            // negative value falls back to func_76625_h() + 15, and the start is clamped to
            // func_72800_K() - 1.
            int heightValue = chunk.field_76638_b[localX | localZ << 4];
            int y = Math.min(world.func_72800_K() - 1, heightValue >= 0 ? heightValue - 1 : chunk.func_76625_h() + 15);
            ExtendedBlockStorage[] sections = chunk.func_76587_i();
            int probes = 0;
            while (y >= 0 && probes < SURFACE_PROBES) {
                // A null section is skipped whole without spending a probe: y = 37 jumps to 31.
                if (sections[y >> 4] == null) {
                    y = (y & ~15) - 1;
                    continue;
                }
                Block block = chunk.func_150810_a(localX, y, localZ);
                probes++;
                Material material = block.func_149688_o();
                if (material == Material.field_151586_h) {
                    // The block and the two beneath it must all be field_151586_h to give 2; a
                    // shorter run, or one cut off by y 0, counts as eligible.
                    for (int depth = 1; depth < 3; depth++) {
                        if (y - depth < 0 || chunk.func_150810_a(localX, y - depth, localZ).func_149688_o() != Material.field_151586_h) return 1;
                    }
                    return 2;
                }
                // Any other material whose func_76224_d() holds ends the scan as eligible.
                if (material.func_76224_d()) return 1;
                if (surfaceCandidate(block)) {
                    // Collision queries may read neighbouring blocks, so every chunk touching x ±
                    // 1 and z ± 1 must pass func_73149_a first; otherwise the column is
                    // unavailable.
                    if (!loadedHalo(x, z)) return 0;
                    if (block.isReplaceable(world, x, y, z) || block.isLeaves(world, x, y, z) || block.isFoliage(world, x, y, z)) {
                        y--;
                        continue;
                    }
                    // Collects collision boxes within a one-block-wide, two-block-tall region at
                    // the column. A null, non-finite or inverted box makes the column unavailable,
                    // and any box overlapping that region with positive height makes it eligible.
                    // A block with no overlapping box falls through, and the scan moves down.
                    boxes.clear();
                    block.func_149743_a(world, x, y, z, AxisAlignedBB.func_72330_a(x, y, z, x + 1, y + 2, z + 1), boxes, null);
                    for (AxisAlignedBB box : boxes) {
                        if (box == null || !Double.isFinite(box.field_72340_a) || !Double.isFinite(box.field_72338_b) || !Double.isFinite(box.field_72339_c) || !Double.isFinite(box.field_72336_d) || !Double.isFinite(box.field_72337_e) || !Double.isFinite(box.field_72334_f) || box.field_72336_d < box.field_72340_a || box.field_72337_e < box.field_72338_b || box.field_72334_f < box.field_72339_c) return 0;
                        if (box.field_72336_d > x && box.field_72340_a < x + 1 && box.field_72334_f > z && box.field_72339_c < z + 1 && box.field_72337_e > y && box.field_72338_b < y + 2 && box.field_72337_e > box.field_72338_b) return 1;
                    }
                }
                y--;
            }
            // Passing below y 0 without a decision counts as eligible; running out of probes
            // leaves the column unavailable.
            return y < 0 ? (byte) 1 : (byte) 0;
        } catch (RuntimeException cannotInspect) {
            return 0;
        }
    }

    private boolean loadedHalo(int x, int z) {
        // Spans one or two chunk columns per axis: x = 16 checks chunks 0 and 1, while x = 8
        // checks only chunk 0.
        for (int cx = (x - 1) >> 4; cx <= (x + 1) >> 4; cx++) {
            for (int cz = (z - 1) >> 4; cz <= (z + 1) >> 4; cz++) if (!world.func_72863_F().func_73149_a(cx, cz)) return false;
        }
        return true;
    }

    /**
     * A candidate needs a material whose func_76230_c() holds and that is none of the five
     * excluded materials, and a block that is neither a BlockBush nor IPlantable.
     */
    private static boolean surfaceCandidate(Block block) {
        Material material = block.func_149688_o();
        return material.func_76230_c() && material != Material.field_151584_j && material != Material.field_151585_k && material != Material.field_151582_l && material != Material.field_151570_A && material != Material.field_151572_C && !(block instanceof BlockBush) && !(block instanceof IPlantable);
    }
}
