/*
 * Turns a locally prepared OpenStreetMap GeoJSON-sequence export into a new dataset directory of
 * projected, classified features plus per-region index files. importDataset validates the profile,
 * source.json and destination, hashes features.geojsonseq, then streams it record by record
 * through feature(), which parses tags, projects geometry and assigns categories. Accepted
 * features are appended to features.dat and referenced from region index files kept by
 * RegionWriters. Rejected or questionable records go to issues.jsonl, and their counters end up in
 * the manifest. All output is built in a uniquely named partial directory and handed to
 * Control.publish only after the streamed bytes still match the initial hash; on failure a
 * failure.json is left there instead.
 */
package com.quaveren.world.earth.geo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaveren.world.earth.XFEarthBounds;
import com.quaveren.world.earth.XFEarthProfile;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.time.DateTimeException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Static-only entry point; the private constructor blocks instantiation.
 */
public final class XFEarthGeoImporter {

    public static final int CLASSIFICATION_VERSION = 1;
    public static final String ATTRIBUTION = "© OpenStreetMap contributors";
    public static final String LICENSE = "ODbL-1.0";
    public static final String LICENSE_URL = "https://opendatacommons.org/licenses/odbl/1-0/";

    /**
     * Caller-supplied hooks. check runs before each record, each index entry and publishing, so
     * throwing from it aborts the import, and an InterruptedIOException is recorded as CANCELLED.
     * progress gets running counts every 256 records and once at the end, and publish receives the
     * finished partial directory and the destination.
     */
    public interface Control {
        void check() throws IOException;
        void progress(long records, long imported, long rejected);
        void publish(File partial, File complete) throws IOException;
    }

    /**
     * Per-import caps, all range-checked in the constructor: featureBytes 1 KiB to 4 MiB per
     * source record, vertices 4 to 32768 for projection, openRegions 1 to 32 simultaneously open
     * index writers, and regionsPerFeature 1 to 4096 index entries per feature.
     */
    public static final class Limits {
        public final int featureBytes;
        public final int vertices;
        public final int openRegions;
        public final int regionsPerFeature;

        public Limits(int bytes, int vertices, int openRegions, int regionsPerFeature) {
            if (bytes < 1024 || bytes > 4 * 1024 * 1024 || vertices < 4 || vertices > 32768 || openRegions < 1
                    || openRegions > 32 || regionsPerFeature < 1 || regionsPerFeature > 4096) {
                throw new IllegalArgumentException("Geographic import limits exceed supported bounds");
            }
            featureBytes = bytes;
            this.vertices = vertices;
            this.openRegions = openRegions;
            this.regionsPerFeature = regionsPerFeature;
        }
    }

    private XFEarthGeoImporter() {
    }

    /**
     * Accepts 1 to 64 characters of lowercase letters, digits, underscore and hyphen, starting
     * with a letter or digit. For example "city_core" passes, while "-x" and "City" fail. The ID
     * doubles as the destination directory name.
     */
    public static void validateId(String id) {
        if (id == null || !id.matches("[a-z0-9][a-z0-9_-]{0,63}")) {
            throw new IllegalArgumentException("Invalid geographic dataset ID");
        }
    }

    /**
     * Checks source.json against the expected ID and fixed OpenStreetMap provenance values;
     * mismatches throw IllegalArgumentException, and an absent formatVersion surfaces as
     * NullPointerException from get(...).getAsInt().
     */
    public static void validateSource(JsonObject source, String expectedId) {
        validateId(expectedId);
        if (source.get("formatVersion").getAsInt() != 1
                || !expectedId.equals(XFEarthGeoJson.text(source, "datasetId"))
                || !"OpenStreetMap".equals(XFEarthGeoJson.text(source, "source"))
                || !"osmium-geojsonseq".equals(XFEarthGeoJson.text(source, "sourceFormat"))
                || !LICENSE.equals(XFEarthGeoJson.text(source, "license"))
                || !LICENSE_URL.equals(XFEarthGeoJson.text(source, "licenseUrl"))
                || !XFEarthGeoJson.text(source, "attribution").contains(ATTRIBUTION)) {
            throw new IllegalArgumentException("Source identity/OSM attribution/license mismatch");
        }
        // Only the parse matters: a snapshotTimestamp that is not an ISO-8601 instant throws
        // DateTimeException.
        Instant.parse(XFEarthGeoJson.text(source, "snapshotTimestamp"));
        String url = XFEarthGeoJson.text(source, "sourceUrl");
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            throw new IllegalArgumentException("Source URL is required for provenance (never fetched)");
        }
        // Read and discarded; whatever checking happens is inside XFEarthGeoJson.text.
        XFEarthGeoJson.text(source, "exporter");
        // extractSha256 is optional, but when present it must be exactly 64 hex digits.
        if (source.has("extractSha256")
                && !XFEarthGeoJson.text(source, "extractSha256").matches("[0-9a-fA-F]{64}")) {
            throw new IllegalArgumentException("Invalid original extract SHA-256");
        }
    }

    public static JsonObject importDataset(File sourceDirectory, File importsRoot,
                                           XFEarthProfile profile, Limits limits,
                                           Control control) throws IOException {
        // A Gson round trip yields a separate instance, so validation, identity and the manifest
        // all use this copy rather than the caller's object.
        profile = XFEarthGeoJson.GSON.fromJson(
                XFEarthGeoJson.GSON.toJson(profile), XFEarthProfile.class);
        profile.validate("1.7.10");
        XFEarthGeoGeometry.validateProfile(profile);
        control.check();
        // Canonicalizing first resolves relative segments and symlinks before requireExternal, and
        // the final directory name itself becomes the dataset ID.
        File destination = importsRoot.getCanonicalFile();
        requireExternal(destination);
        validateId(destination.getName());
        File sourcePath = new File(sourceDirectory, "source.json");
        if (!sourcePath.isFile()) {
            throw new FileNotFoundException("Missing local source.json at " + sourcePath
                    + "; prepare external OSM export under earthGeographicSourceDirectory/<id>; no automatic download");
        }
        JsonObject source = XFEarthGeoJson.file(sourcePath, 64 * 1024);
        try {
            // Runtime validation errors are rewrapped so callers see one checked failure type
            // carrying a hint on where to correct it.
            validateSource(source, destination.getName());
        } catch (RuntimeException invalidSource) {
            throw new IOException("Invalid source.json: " + invalidSource.getMessage()
                    + "; correct earthGeographicSourceDirectory/<id>/source.json", invalidSource);
        }
        File featuresPath = new File(sourceDirectory, "features.geojsonseq");
        if (!featuresPath.isFile()) {
            throw new FileNotFoundException("Missing local features.geojsonseq at " + featuresPath
                    + "; export regional OSM externally under earthGeographicSourceDirectory/<id>");
        }
        if (destination.exists()) {
            throw new IOException("Existing geographic dataset is never overwritten; use a new dataset ID");
        }

        // Hashed before streaming; the digest gathered while streaming is compared with this value
        // after the loop to catch a file that changed mid-import.
        String sourceSha256 = XFEarthGeoJson.hash(featuresPath, control);
        String profileIdentity = XFEarthGeoDataset.profileIdentity(profile);
        String datasetIdentity = XFEarthGeoDataset.datasetIdentity(sourceSha256, profileIdentity, source);
        File parent = destination.getParentFile();
        Files.createDirectories(parent.toPath());
        // The random suffix keeps concurrent or repeated imports of the same ID from colliding in
        // the destination's parent directory.
        File partial = new File(parent, destination.getName() + ".importing-" + UUID.randomUUID());
        Files.createDirectory(partial.toPath());
        File regionsDirectory = new File(partial, "regions");
        Files.createDirectory(regionsDirectory.toPath());

        // Written now as import.json with state IMPORTING, then extended with counters and written
        // again as dataset.json with state COMPLETE.
        JsonObject manifest = new JsonObject();
        manifest.addProperty("formatVersion", XFEarthGeoDataset.VERSION);
        manifest.addProperty("projectionVersion", 1);
        manifest.addProperty("classificationVersion", CLASSIFICATION_VERSION);
        manifest.addProperty("minecraftVersion", "1.7.10");
        manifest.addProperty("datasetId", destination.getName());
        manifest.addProperty("datasetIdentity", datasetIdentity);
        manifest.addProperty("profileIdentity", profileIdentity);
        manifest.add("profile", XFEarthGeoJson.GSON.toJsonTree(profile));
        manifest.add("source", source);
        manifest.addProperty("sourceSha256", sourceSha256);
        manifest.addProperty("coverage", "SOURCE_CONTENT_ONLY_UNVERIFIED");
        manifest.addProperty("license", LICENSE);
        manifest.addProperty("licenseUrl", LICENSE_URL);
        manifest.add("attribution", source.get("attribution"));
        manifest.addProperty("state", "IMPORTING");
        manifest.addProperty("startedAt", Instant.now().toString());
        XFEarthGeoJson.writeNew(new File(partial, "import.json"), manifest);

        // records counts every record the stream yields; outside and unclassified are skipped
        // without an issue line, while malformed and unsupported are logged to issues.jsonl.
        long records = 0;
        long imported = 0;
        long malformed = 0;
        long unsupported = 0;
        long outside = 0;
        long unclassified = 0;
        long indexEntries = 0;
        long warnings = 0;
        Map<String, Long> categories = new TreeMap<>();
        MessageDigest sourceDigest = XFEarthGeoJson.digest();
        try {
            // Resources close in reverse order (regions, issues, binary, stream), so the buffered
            // index writers and issue log are flushed before the hash check.
            try (XFEarthGeoJson.Records stream = new XFEarthGeoJson.Records(
                         new DigestInputStream(new FileInputStream(featuresPath), sourceDigest),
                         limits.featureBytes, control);
                 RandomAccessFile binary = new RandomAccessFile(new File(partial, "features.dat"), "rw");
                 Writer issues = new BufferedWriter(
                         new OutputStreamWriter(new FileOutputStream(new File(partial, "issues.jsonl")),
                                 StandardCharsets.UTF_8));
                 RegionWriters regions = new RegionWriters(regionsDirectory, datasetIdentity,
                         limits.openRegions)) {
                byte[] record;
                while ((record = stream.next()) != null) {
                    control.check();
                    records++;
                    JsonObject original = null;
                    // Progress fires at records 256, 512 and so on; the rejected figure combines
                    // malformed and unsupported.
                    if ((records & 255L) == 0L) control.progress(records, imported, malformed + unsupported);
                    try {
                        // When Records flags the current record as over featureBytes, it is
                        // rejected before any parsing.
                        if (stream.oversize) {
                            throw new XFEarthGeoGeometry.Unsupported("Source record byte limit exceeded");
                        }
                        // original is set before feature() runs so any later issue line can
                        // include the export id.
                        original = XFEarthGeoJson.object(record, 128 * 1024);
                        XFEarthGeoDataset.Feature feature = feature(
                                original, stream.ordinal, profile, limits, control);
                        if (feature.geometry.isEmpty()) {
                            outside++;
                            continue;
                        }
                        if (feature.categories.isEmpty()) {
                            unclassified++;
                            continue;
                        }
                        double[] b = feature.bounds;
                        // Maximum corners are clamped to the profile bounds. Example: bounds x
                        // 10..600 and z -40..20 give rx 0..1 and rz -1..0, i.e. 2×2 = 4 index
                        // entries.
                        int rx0 = region(b[0]);
                        int rx1 = region(Math.min(b[2], profile.getBounds().maximumX));
                        int rz0 = region(b[1]);
                        int rz1 = region(Math.min(b[3], profile.getBounds().maximumZ));
                        // Long arithmetic avoids int overflow; a clamped maximum below the minimum
                        // yields zero or negative and is rejected too.
                        long entries = ((long) rx1 - rx0 + 1L) * ((long) rz1 - rz0 + 1L);
                        if (entries < 1L || entries > limits.regionsPerFeature) {
                            throw new XFEarthGeoGeometry.Unsupported("Feature region-index fanout limit exceeded");
                        }
                        byte[] data = XFEarthGeoJson.GSON.toJson(feature)
                                .getBytes(StandardCharsets.UTF_8);
                        if (data.length > XFEarthGeoDataset.MAX_RECORD) {
                            throw new XFEarthGeoGeometry.Unsupported("Derived record byte limit exceeded");
                        }
                        // The offset is taken before the length prefix, so each index entry points
                        // at a 4-byte big-endian length followed by data.length UTF-8 JSON bytes.
                        long offset = binary.getFilePointer();
                        binary.writeInt(data.length);
                        binary.write(data);
                        // One index entry per covered region, with cancellation checked between
                        // entries.
                        for (int rx = rx0; rx <= rx1; rx++) {
                            for (int rz = rz0; rz <= rz1; rz++) {
                                control.check();
                                regions.entry(rx, rz, offset, data.length);
                                indexEntries++;
                            }
                        }
                        imported++;
                        // TreeMap keeps category keys sorted in the manifest.
                        for (String category : feature.categories) {
                            categories.put(category, categories.containsKey(category)
                                    ? categories.get(category) + 1L : 1L);
                        }
                        // Only a warning: the feature is already imported and counted.
                        if (feature.categories.contains("business") && feature.businessLocations.isEmpty()) {
                            warnings++;
                            issue(issues, stream.ordinal, original, "warning",
                                    "Business-tagged geometry has no representative point; location remains unknown");
                        }
                    } catch (XFEarthGeoGeometry.Unsupported unsupportedRecord) {
                        // Unsupported records are counted and logged, and the loop moves on to the
                        // next record.
                        unsupported++;
                        issue(issues, stream.ordinal, original, "unsupported",
                                unsupportedRecord.getMessage());
                    } catch (IllegalArgumentException | IllegalStateException | ArithmeticException
                             | DateTimeException | ClassCastException | NullPointerException recoverable) {
                        // Runtime errors from parsing and validation, such as a fractional @id or
                        // a bad timestamp, mark this record malformed instead of stopping the
                        // import.
                        malformed++;
                        issue(issues, stream.ordinal, original, "malformed", recoverable.getMessage());
                    } catch (IOException possibleMalformedJson) {
                        // Cancellation is always rethrown. Only an IOException raised while
                        // original is still null, i.e. from XFEarthGeoJson.object, counts as
                        // malformed; later ones from feature(), writing or check abort the import.
                        if (possibleMalformedJson instanceof InterruptedIOException) throw possibleMalformedJson;
                        if (original != null) throw possibleMalformedJson;
                        malformed++;
                        issue(issues, stream.ordinal, null, "malformed", possibleMalformedJson.getMessage());
                    }
                }
                // Forces features.dat to disk before the file is closed and the dataset is
                // published.
                binary.getFD().sync();
            }

            control.check();
            // digest() here covers exactly the bytes Records consumed, which matches the earlier
            // hash only if the whole file was read unchanged.
            if (!sourceSha256.equals(XFEarthGeoJson.hex(sourceDigest.digest()))) {
                throw new IOException("Source changed during geographic import");
            }
            manifest.addProperty("records", records);
            manifest.addProperty("imported", imported);
            manifest.addProperty("malformed", malformed);
            manifest.addProperty("unsupported", unsupported);
            manifest.addProperty("outsideWorld", outside);
            manifest.addProperty("unclassified", unclassified);
            manifest.addProperty("indexEntries", indexEntries);
            manifest.add("categories", XFEarthGeoJson.GSON.toJsonTree(categories));
            manifest.addProperty("warnings", warnings);
            // True when any malformed, unsupported or warning record exists; outside and
            // unclassified records do not count.
            manifest.addProperty("importIssues", malformed + unsupported + warnings > 0);
            manifest.addProperty("upstreamCompleteness", "UNVERIFIED");
            manifest.addProperty("state", "COMPLETE");
            manifest.addProperty("completedAt", Instant.now().toString());
            XFEarthGeoJson.writeNew(new File(partial, "dataset.json"), manifest);
            control.check();
            // dataset.json is written first so the published directory is complete; the final
            // progress call comes after publishing.
            control.publish(partial, destination);
            control.progress(records, imported, malformed + unsupported);
            return manifest;
        } catch (IOException | RuntimeException failure) {
            // The partial directory is kept with a failure record for inspection; the original
            // failure is then rethrown.
            JsonObject failed = new JsonObject();
            failed.addProperty("state", failure instanceof InterruptedIOException
                    ? "CANCELLED" : "FAILED");
            failed.addProperty("error", String.valueOf(failure.getMessage()));
            failed.addProperty("partialDirectory", partial.getName());
            try {
                // If the failure record cannot be written, that error is attached as suppressed so
                // the first failure still propagates.
                XFEarthGeoJson.writeNew(new File(partial, "failure.json"), failed);
            } catch (IOException evidence) {
                failure.addSuppressed(evidence);
            }
            throw failure;
        }
    }

    /**
     * Builds one Feature from a parsed record: type check, properties and OSM metadata, tags and
     * extras, projection, then classification.
     */
    private static XFEarthGeoDataset.Feature feature(
            JsonObject original, long ordinal, XFEarthProfile profile, Limits limits,
            Control control) throws IOException {
        if (!"Feature".equals(XFEarthGeoJson.text(original, "type"))) {
            throw new XFEarthGeoGeometry.Unsupported("Only GeoJSON Feature sequence records are supported");
        }
        JsonObject properties = original.getAsJsonObject("properties");
        if (properties == null) throw new IllegalArgumentException("Missing OSM feature properties");
        XFEarthGeoDataset.Feature feature = new XFEarthGeoDataset.Feature();
        feature.sourceRecord = ordinal;
        feature.properties = properties;
        feature.sourceType = XFEarthGeoJson.text(properties, "@type");
        if (!Arrays.asList("node", "way", "relation").contains(feature.sourceType)) {
            throw new IllegalArgumentException("Invalid OSM source object type");
        }
        // longValueExact rejects fractions and out-of-range values with ArithmeticException, so
        // "12" and "-5" pass while "1.5" counts as malformed; zero is rejected separately.
        long sourceId = new BigDecimal(XFEarthGeoJson.text(properties, "@id")).longValueExact();
        if (sourceId == 0L) throw new IllegalArgumentException("Zero OSM object ID");
        feature.sourceId = Long.toString(sourceId);
        feature.sourceTimestamp = XFEarthGeoJson.text(properties, "@timestamp");
        // Timestamps may be epoch seconds or ISO-8601 instants.
        try {
            // An integer is accepted as epoch seconds; anything else, including "1.5", falls
            // through to Instant.parse, which throws DateTimeException unless it is an ISO-8601
            // instant.
            new BigDecimal(feature.sourceTimestamp).longValueExact();
        } catch (NumberFormatException | ArithmeticException notEpoch) {
            Instant.parse(feature.sourceTimestamp);
        }
        feature.tags = new JsonObject();
        feature.sourceAttributes = new JsonObject();
        feature.sourceExtras = new JsonObject();
        // Metadata keys are kept verbatim in sourceAttributes whatever their JSON type; every
        // other property is a tag and must be a JSON string, or the whole record is malformed.
        Set<String> metadata = new HashSet<>(Arrays.asList("@type", "@id", "@version",
                "@timestamp", "@changeset", "@uid", "@user", "@way_nodes"));
        for (Map.Entry<String, JsonElement> entry : properties.entrySet()) {
            if (metadata.contains(entry.getKey())) {
                feature.sourceAttributes.add(entry.getKey(), entry.getValue());
            } else if (entry.getValue().isJsonPrimitive()
                    && entry.getValue().getAsJsonPrimitive().isString()) {
                feature.tags.add(entry.getKey(), entry.getValue());
            } else {
                throw new IllegalArgumentException("OSM tag value is not a string");
            }
        }
        // Keeps every top-level member except geometry and properties, so "type" and any "id"
        // survive in sourceExtras.
        for (Map.Entry<String, JsonElement> entry : original.entrySet()) {
            if (!"geometry".equals(entry.getKey()) && !"properties".equals(entry.getKey())) {
                feature.sourceExtras.add(entry.getKey(), entry.getValue());
            }
        }
        JsonElement geometryJson = original.get("geometry");
        if (geometryJson == null || !geometryJson.isJsonObject()) {
            throw new XFEarthGeoGeometry.Unsupported("Missing geographic geometry");
        }
        // Projection receives the vertex cap and control; its Unsupported exceptions reach the
        // caller's unsupported branch.
        feature.geometry = XFEarthGeoGeometry.project(geometryJson.getAsJsonObject(), profile,
                limits.vertices, control);
        feature.bounds = XFEarthGeoGeometry.bounds(feature.geometry);

        boolean hasArea = false;
        boolean hasLine = false;
        // Part types decide which categories are possible; a Point-only feature can only become
        // "business".
        for (XFEarthGeoGeometry.Part part : feature.geometry) {
            hasArea |= "Area".equals(part.type);
            hasLine |= "LineString".equals(part.type);
        }
        feature.categories = new ArrayList<>();
        // For example, a LineString with highway=residential becomes "road", while an area with
        // building=no gets no building category because tag() rejects "no".
        if ((hasLine || hasArea) && tag(feature.tags, "highway")) feature.categories.add("road");
        if (hasArea && tag(feature.tags, "landuse")) feature.categories.add("landuse");
        if (hasArea && (tag(feature.tags, "building") || tag(feature.tags, "building:part"))) {
            feature.categories.add("building");
        }
        if ((hasArea || hasLine) && "administrative".equals(tagValue(feature.tags, "boundary"))) {
            feature.categories.add("administrative");
        }
        // Points contribute their first point; other parts contribute interiorPoint only when it
        // exists, so businessLocations can stay empty and trigger the caller's warning.
        feature.businessLocations = new ArrayList<>();
        if (business(feature.tags)) {
            feature.categories.add("business");
            for (XFEarthGeoGeometry.Part part : feature.geometry) {
                if ("Point".equals(part.type)) {
                    feature.businessLocations.add(new XFEarthGeoDataset.Location(
                            part.points[0], "source-point"));
                } else if (part.interiorPoint != null) {
                    feature.businessLocations.add(new XFEarthGeoDataset.Location(
                            part.interiorPoint, "derived-clipped-area-interior"));
                }
            }
        }
        return feature;
    }

    /**
     * True for any non-empty value except no, vacant, disused and abandoned; for example
     * shop=bakery is true and shop=vacant false.
     */
    private static boolean tag(JsonObject tags, String key) {
        String value = tagValue(tags, key);
        return !value.isEmpty() && !"no".equals(value) && !"vacant".equals(value)
                && !"disused".equals(value) && !"abandoned".equals(value);
    }

    /**
     * getAsString is reliable here because feature() admits only string primitives into tags; a
     * missing key yields "" so tag() treats it as absent.
     */
    private static String tagValue(JsonObject tags, String key) {
        return tags.has(key) ? tags.get(key).getAsString() : "";
    }

    /**
     * shop, office and craft use tag() truthiness, while tourism and amenity must match a listed
     * value exactly: amenity=cafe qualifies, amenity=school does not.
     */
    private static boolean business(JsonObject tags) {
        if (tag(tags, "shop") || tag(tags, "office") || tag(tags, "craft")) return true;
        if (Arrays.asList("hotel", "motel", "guest_house", "hostel", "apartment",
                "camp_site", "caravan_site").contains(tagValue(tags, "tourism"))) return true;
        return Arrays.asList("restaurant", "cafe", "fast_food", "bar", "pub", "biergarten",
                "ice_cream", "fuel", "bank", "pharmacy", "cinema", "theatre",
                "marketplace", "car_wash", "vehicle_inspection", "food_court",
                "internet_cafe", "nightclub", "casino").contains(tagValue(tags, "amenity"));
    }

    /**
     * Rejects NaN, infinities and values outside int range before the cast so it cannot saturate.
     * Example: -1.5 floors to -2, floorDiv(-2, 16) gives chunk -1, which goes to
     * XFEarthBounds.chunkToRegion.
     */
    public static int region(double blockCoordinate) {
        if (Double.isNaN(blockCoordinate) || Double.isInfinite(blockCoordinate)
                || blockCoordinate < Integer.MIN_VALUE || blockCoordinate >= (double) Integer.MAX_VALUE + 1D) {
            throw new IllegalArgumentException("Projected coordinate exceeds the region-index range");
        }
        return XFEarthBounds.chunkToRegion(XFEarthBounds.floorDiv((int) Math.floor(blockCoordinate), 16));
    }

    /**
     * Walks from the canonical path up to the filesystem root and fails if any level, including
     * the path itself, contains a .git entry.
     */
    public static void requireExternal(File path) throws IOException {
        File cursor = path.getCanonicalFile();
        while (cursor != null) {
            if (new File(cursor, ".git").exists()) {
                throw new IOException("Derived geographic data must be outside a Git workspace; "
                        + "configure earthGeographicDataDirectory");
            }
            cursor = cursor.getParentFile();
        }
    }

    /**
     * Appends one JSON object per line to issues.jsonl; exportId is added only when the record
     * parsed and has a top-level id.
     */
    private static void issue(Writer output, long ordinal, JsonObject original, String type,
                              String message) throws IOException {
        JsonObject issue = new JsonObject();
        issue.addProperty("sourceRecord", ordinal);
        issue.addProperty("kind", type);
        issue.addProperty("reason", message);
        if (original != null && original.has("id")) issue.add("exportId", original.get("id"));
        output.write(XFEarthGeoJson.GSON.toJson(issue));
        output.write('\n');
    }

    /**
     * Keeps at most limit region index files open, evicting the least recently used writer when
     * another region is needed.
     */
    private static final class RegionWriters implements Closeable {

        final File root;
        final byte[] identity;
        final int limit;
        /**
         * Access order (true) makes every get move the writer to the end, so iteration starts at
         * the eviction candidate.
         */
        final LinkedHashMap<String, DataOutputStream> open = new LinkedHashMap<>(16, 0.75F, true);

        RegionWriters(File root, String datasetIdentity, int limit) {
            this.root = root;
            identity = XFEarthGeoDataset.identityBytes(datasetIdentity);
            this.limit = limit;
        }

        /**
         * Appends one index entry to file r.<rx>.<rz>.xgi, opening or reopening it as needed.
         */
        void entry(int rx, int rz, long offset, int length) throws IOException {
            String name = "r." + rx + "." + rz + ".xgi";
            DataOutputStream out = open.get(name);
            if (out == null) {
                // Access-ordered map: the first entry is the least recently used writer.
                if (open.size() >= limit) {
                    Iterator<Map.Entry<String, DataOutputStream>> iterator =
                            open.entrySet().iterator();
                    DataOutputStream eldest = iterator.next().getValue();
                    iterator.remove();
                    eldest.close();
                }
                File target = new File(root, name);
                // Existence is checked before opening because FileOutputStream creates the file;
                // only a newly created file gets the header.
                boolean created = !target.exists();
                // Append mode lets a writer evicted earlier reopen and continue after its existing
                // entries without rewriting the header.
                out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(target, true)));
                open.put(name, out);
                if (created) {
                    // Index header: magic, version, region coordinates, dataset identity.
                    out.writeInt(XFEarthGeoDataset.INDEX_MAGIC);
                    out.writeInt(XFEarthGeoDataset.VERSION);
                    out.writeInt(rx);
                    out.writeInt(rz);
                    out.write(identity);
                }
            }
            // Each entry is 12 bytes: the 8-byte features.dat offset then the 4-byte record
            // length.
            out.writeLong(offset);
            out.writeInt(length);
        }

        @Override
        public void close() throws IOException {
            IOException failure = null;
            for (DataOutputStream out : open.values()) {
                try {
                    out.close();
                } catch (IOException close) {
                    if (failure == null) failure = close;
                    else failure.addSuppressed(close);
                }
            }
            open.clear();
            if (failure != null) throw failure;
        }
    }
}
