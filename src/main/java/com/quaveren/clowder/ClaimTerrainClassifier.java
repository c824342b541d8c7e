/*
 * Turns a filled snapshot of per-column codes into an eligibility classification by the same rule
 * ClaimSurfaceCheck applies live: any eligible column makes the footprint eligible, an
 * all-deep-water footprint is ineligible, and anything else stays unclassified. Decided outcomes
 * carry a SHA-256 evidence string over the node, the policy and the column codes, so identical
 * inputs always give identical evidence.
 */
package com.quaveren.clowder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ClaimTerrainClassifier implements ClaimNodeSystem.Classifier<ClaimTerrainClassifier.Terrain> {
    public static final String ALGORITHM = "xf:water-depth";
    public static final int REVISION = 1;
    /**
     * Column codes shared with ClaimSurfaceCheck, whose column method returns these three values.
     */
    public static final byte UNKNOWN = 0;
    public static final byte ELIGIBLE = 1;
    public static final byte DEEP_WATER = 2;

    public static final class Terrain {
        public final int width;
        public final int depth;
        /**
         * One code per column, all 0 (UNKNOWN) until a caller fills it; its length is width *
         * depth, at most 961.
         */
        public final byte[] kind;
        public final String policy;
        public final long tick;

        public Terrain(int width, int depth, String policy, long tick) {
            if (width < 1 || width > 31 || depth < 1 || depth > 31 || policy == null || tick < 0L) throw new IllegalArgumentException("Invalid bounded terrain snapshot");
            this.width = width;
            this.depth = depth;
            this.policy = policy;
            this.tick = tick;
            this.kind = new byte[width * depth];
        }
    }

    public static final class Result {
        public final ClaimNodeSystem.Classification classification;
        public final int eligible;
        public final int water;
        public final int unavailable;
        public final int total;

        Result(ClaimNodeSystem.Classification classification,int eligible,int water,int unavailable,int total) {
            this.classification = classification;
            this.eligible = eligible;
            this.water = water;
            this.unavailable = unavailable;
            this.total = total;
        }

        public String description() {
            return "Open water at least three consecutive water blocks deep: " + water + "/" + total + " columns; eligible=" + eligible + ", unavailable/unobserved=" + unavailable + ". Only an entirely deep-water surface is rejected.";
        }
    }

    public ClaimNodeSystem.Classification classify(ClaimNodeSystem.Identity node, ClaimNodeSystem.Geometry geometry, Terrain terrain) {
        // Drops the counts and keeps only the classification.
        return evaluate(node, geometry, terrain).classification;
    }

    public Result evaluate(ClaimNodeSystem.Identity node, ClaimNodeSystem.Geometry geometry, Terrain terrain) {
        // Snapshot dimensions must equal the geometry's extent; 961 is 31 * 31, the largest
        // snapshot the Terrain constructor allows.
        if (terrain.width != geometry.maxX - geometry.minX || terrain.depth != geometry.maxZ - geometry.minZ || terrain.kind.length > 961) throw new IllegalArgumentException("Invalid territorial surface snapshot");
        int eligible = 0, water = 0, unavailable = 0;
        // Any byte other than 1 or 2 counts as unavailable, not only 0.
        for (byte kind : terrain.kind) {
            if (kind == ELIGIBLE) eligible++;
            else if (kind == DEEP_WATER) water++;
            else unavailable++;
        }
        // Example: 4 columns holding 3 deep-water codes and 1 unknown give UNCLASSIFIED, and that
        // result carries no hash.
        ClaimNodeSystem.Eligibility eligibility = eligible > 0 ? ClaimNodeSystem.Eligibility.ELIGIBLE : water == terrain.kind.length ? ClaimNodeSystem.Eligibility.INELIGIBLE : ClaimNodeSystem.Eligibility.UNCLASSIFIED;
        if (eligibility == ClaimNodeSystem.Eligibility.UNCLASSIFIED) {
            return new Result(ClaimNodeSystem.Classification.unclassified(), eligible, water, unavailable, terrain.kind.length);
        }
        try {
            MessageDigest hash = MessageDigest.getInstance("SHA-256");
            // Hash input is the UTF-8 bytes of the node's string form, a bar and the policy,
            // followed by the raw column codes, so changing any single code changes the evidence.
            hash.update((node + "|" + terrain.policy).getBytes(StandardCharsets.UTF_8));
            hash.update(terrain.kind);
            StringBuilder evidence = new StringBuilder();
            for (byte b : hash.digest()) {
                // Masking after the shift undoes sign extension: byte 0xAB (-85) >> 4 is -6, and &
                // 15 gives 10, written as a; each byte yields two lowercase hex digits, 64 in all.
                evidence.append(Character.forDigit((b >> 4) & 15, 16));
                evidence.append(Character.forDigit(b & 15, 16));
            }
            ClaimNodeSystem.Classification classification = new ClaimNodeSystem.Classification(eligibility, ALGORITHM, REVISION, terrain.tick, evidence.toString());
            return new Result(classification, eligible, water, unavailable, terrain.kind.length);
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so callers of classify and evaluate need not handle the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
