/*
 * Drives the /xc earth commands and the claim terrain check end to end. Each test builds files
 * under a temporary game folder, passes a script of player lines to Launch.run, then searches the
 * returned output text or reads the files the run left behind. earthWorld writes the profile, a
 * level.dat naming the earthmap generator and a road config. townSource adds a local geographic
 * dataset. Tests call them before Launch.run so the files are in place when the run starts, and
 * with prepends the import-and-select script so the road and feature tests start from a selected
 * dataset.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The /xc earth commands on a small Earth world: status and check, map packs, the raster source
 * and pregeneration, the geographic import, roads and features; the claim terrain check of claimed
 * land and open water.
 */
class EarthTest {
    /** 10 blocks a degree: block x is 10 * longitude, block z is -10 * latitude. */
    private static final String PROFILE = "{\"formatVersion\":1,\"profile\":\"%s\",\"targetMinecraftVersion\":\"1.7.10\",\"sourceScale\":10,\"resize\":100,"
        + "\"effectiveScale\":1,\"width\":%d,\"height\":%d,\"minimumX\":%d,\"maximumX\":%d,\"minimumZ\":%d,\"maximumZ\":%d,\"minimumSurfaceY\":40,"
        + "\"maximumSurfaceY\":120,\"seaLevel\":62,\"projection\":\"equirectangular\",\"populationMode\":\"natural\",\"caves\":false,\"ores\":false,"
        + "\"lava\":false,\"structures\":false,\"vegetation\":false,\"minimumY\":0,\"maximumY\":255,\"heightImplementation\":\"vanilla-anvil\","
        + "\"heightImplementationVersion\":\"1.7.10\",\"verticalElevationScale\":1.0}";

    /**
     * Centres the bounds on the origin with inclusive ends: a width of 3600 gives minimumX -1800
     * and maximumX 1799, and a height of 1800 gives z -900..899, the block bounds statusAndCheck
     * expects.
     */
    private static String profile(String name, int width, int height) {
        return String.format(PROFILE, name, width, height, -width / 2, width / 2 - 1, -height / 2, height / 2 - 1);
    }

    private static void write(Path file, String text) throws IOException { write(file, text.getBytes(StandardCharsets.UTF_8)); }
    /**
     * Creates any absent parent folders first, so callers can write deep paths such as
     * world/data/... in a fresh temporary folder; Files.write replaces an existing file.
     */
    private static void write(Path file, byte[] bytes) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }

    static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // b & 255 gives the byte's unsigned value 0..255, so each of the 32 digest bytes prints as
        // exactly two lowercase hex digits (a byte of -1 prints as ff), giving a 64-character
        // string that can be compared with the manifests and the run's output.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b & 255));
        return hex.toString();
    }

    /** A level.dat whose Data holds the key: the text given, or false when none is. */
    static byte[] level(String key, String text) throws Exception {
        NBTTagCompound data = new NBTTagCompound(), level = new NBTTagCompound();
        if (text != null) data.func_74778_a(key, text); else data.func_74757_a(key, false);
        level.func_74782_a("Data", data);
        // Writes through a temporary file and reads the bytes back, so the result is the on-disk
        // level.dat form that a pack template or a world file needs.
        Path file = Files.createTempFile("level", ".dat");
        CompressedStreamTools.func_244264_a(level, file.toFile());
        return Files.readAllBytes(file);
    }

    /** A map pack archive of that id under the game folder's xenofactions/earthmaps/packs: its manifest, the profile and the template level.dat. */
    static Path pack(Path dir, String id, String profileName, byte[] profile, byte[] template, String requiredMod) throws Exception {
        // The manifest lists each payload file with its byte size and SHA-256, and installedSize
        // is the sum of both sizes; requiredMod lets a test declare a mod the run lacks, as
        // otherpack does with othermod.
        String manifest = "{\"formatVersion\":1,\"id\":\"" + id + "\",\"version\":\"1.0\",\"profile\":\"" + profileName + "\",\"populationMode\":\"natural\","
            + "\"installedSize\":" + (profile.length + template.length) + ",\"requiredMods\":[\"" + requiredMod + "\"],\"files\":["
            + "{\"path\":\"xenoearth-profile.json\",\"size\":" + profile.length + ",\"sha256\":\"" + sha256(profile) + "\"},"
            + "{\"path\":\"template-level.dat\",\"size\":" + template.length + ",\"sha256\":\"" + sha256(template) + "\"}]}";
        // This archive path is what /xc earth packs lists, and the test writes the .sha256 file
        // beside it.
        Path archive = dir.resolve("xenofactions/earthmaps/packs/" + id + ".xfmap");
        Files.createDirectories(archive.getParent());
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive))) {
            // The manifest entry is written first, then the two payload files under the exact
            // names the manifest lists.
            for (Object[] e : new Object[][] {{"earth-map-pack.json", manifest.getBytes(StandardCharsets.UTF_8)}, {"xenoearth-profile.json", profile}, {"template-level.dat", template}}) {
                zip.putNextEntry(new ZipEntry((String) e[0]));
                zip.write((byte[]) e[1]);
            }
        }
        return archive;
    }

    /** An adopted Earth world (level.dat names the earthmap generator, with its profile) and fast road work. */
    private static void earthWorld(Path dir) throws Exception {
        write(dir.resolve("world/xenoearth-profile.json"), profile("testearth", 3600, 1800));
        write(dir.resolve("world/level.dat"), level("generatorName", "earthmap"));
        write(dir.resolve("config/hfr.cfg"), "XENOFACTIONS_30_EARTH {\n    B:earthRoadExistingImports=true\n    B:earthFeatureExistingImports=true\n"
            + "    I:earthRoadStepsPerTick=1024\n    I:earthRoadTickMillis=50\n}\n");
    }

    /** A local OpenStreetMap extract: two roads, a building, a wheat field and one record with a non-text tag. */
    private static void townSource(Path dir) throws IOException {
        Path source = dir.resolve("xenofactions/earthmaps/geographic-sources/town");
        write(source.resolve("source.json"), "{\"formatVersion\":1,\"datasetId\":\"town\",\"source\":\"OpenStreetMap\",\"sourceFormat\":\"osmium-geojsonseq\","
            + "\"license\":\"ODbL-1.0\",\"licenseUrl\":\"https://opendatacommons.org/licenses/odbl/1-0/\",\"attribution\":\"© OpenStreetMap contributors\","
            + "\"snapshotTimestamp\":\"2026-01-01T00:00:00Z\",\"sourceUrl\":\"https://example.invalid/town.osm.pbf\",\"exporter\":\"test\"}");
        // Each record starts with the ASCII record separator U+001E, as in GeoJSON text sequences.
        // Coordinates are longitude then latitude, so at 10 blocks a degree the residential road
        // from [0.25,-0.85] to [2.85,-0.85] runs along z 8.5 from x 2.5 to 28.5.
        String head = "\u001e{\"type\":\"Feature\",\"properties\":{\"@type\":\"way\",\"@timestamp\":\"2025-06-01T00:00:00Z\",";
        // Record 5 has a number as its highway value and a null geometry, and it is the one record
        // geographicImportSelectAndInfo expects in issues.jsonl, leaving imported=4.
        write(source.resolve("features.geojsonseq"), String.join("\n",
            head + "\"@id\":1,\"highway\":\"residential\"},\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[0.25,-0.85],[2.85,-0.85]]}}",
            head + "\"@id\":2,\"highway\":\"track\"},\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[0.85,-0.9],[0.85,-3.0]]}}",
            head + "\"@id\":3,\"building\":\"yes\"},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[1.8,-1.1],[2.5,-1.1],[2.5,-1.6],[1.8,-1.6],[1.8,-1.1]]]}}",
            head + "\"@id\":4,\"landuse\":\"farmland\",\"crop\":\"wheat\"},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[1.1,-2.2],[1.7,-2.2],[1.7,-2.8],[1.1,-2.8],[1.1,-2.2]]]}}",
            head + "\"@id\":5,\"highway\":7},\"geometry\":null}") + "\n");
    }

    @Test
    void statusAndCheck(@TempDir Path dir) throws Exception {
        earthWorld(dir);
        // frobnicate is no earth subcommand, so the run answers with the usage line; check 0 0
        // must report inside the bounds and check 500 0 outside.
        String out = Launch.run(dir, "join Op op", "/xc earth status", "/xc earth check 0 0", "/xc earth check 500 0", "/xc earth frobnicate");
        assertTrue(out.contains("[Op] Current overworld terrain type: earthmap"), out);
        // The chunk bounds are the block bounds divided by 16 and floored: -1800 / 16 = -112.5
        // gives -113, 1799 gives 112, -900 / 16 = -56.25 gives -57, and 899 gives 56.
        assertTrue(out.contains("[Op] Block bounds: x -1800..1799, z -900..899") && out.contains("[Op] Chunk bounds: x -113..112, z -57..56"), out);
        assertTrue(out.contains("[Op] Correctly adopted: true"), out);
        assertTrue(out.contains("[Op] Inside profile bounds: true") && out.contains("[Op] Inside profile bounds: false"), out);
        assertTrue(out.contains("[Op] Usage: /xc earth status | packs"), out);
    }

    @Test
    void anOrdinaryWorldIsNotAdopted(@TempDir Path dir) throws Exception {
        // No earthWorld call here, so the world is flat, and both the geographic import and the
        // road preview are refused for want of an adopted Earth overworld.
        String out = Launch.run(dir, "join Op op", "/xc earth status", "/xc earth geo import town",
            "/xc earth roads preview 0 0 0 0");
        assertTrue(out.contains("[Op] Current overworld terrain type: flat") && out.contains("[Op] Correctly adopted: false"), out);
        assertTrue(out.contains("[Op] Geographic setup error: Geographic imports require an adopted Earth overworld and its validated profile"), out);
        assertTrue(out.contains("[Op] Road import: An adopted Earth overworld is required"), out);
    }

    @Test
    void mapPacksAreListedAndVerified(@TempDir Path dir) throws Exception {
        earthWorld(dir);
        byte[] profile = profile("testearth", 3600, 1800).getBytes(StandardCharsets.UTF_8);
        byte[] template = level("isCubicWorld", null);
        for (String id : new String[] {"testpack", "otherpack"}) {
            // testpack requires hfr and is listed as compatible; otherpack requires othermod and
            // is reported as lacking it.
            Path archive = pack(dir, id, "testearth", profile, template, id.equals("testpack") ? "hfr" : "othermod");
            // The other pack declares a hash its archive does not have.
            write(dir.resolve(archive + ".sha256"), (id.equals("testpack") ? sha256(Files.readAllBytes(archive)) : sha256(new byte[0])) + "  " + id + ".xfmap\n");
        }
        // Verify is run on a matching pack, a mismatching pack and an id with no archive, one line
        // each.
        String out = Launch.run(dir, "join Op op", "/xc earth packs", "/xc earth verify testpack", "/xc earth verify otherpack", "/xc earth verify nopack");
        assertTrue(out.contains("[Op] Available Earth map packs: 2"), out);
        assertTrue(out.contains("[Op] otherpack 1.0 [LOCAL_FILE] missing mods [othermod]") && out.contains("[Op] testpack 1.0 [LOCAL_FILE] compatible"), out);
        // The expected digest is recomputed from the archive on disk, so it matches whatever bytes
        // the zip writer produced.
        assertTrue(out.contains("[Op] Verified testpack archive SHA-256 " + sha256(Files.readAllBytes(dir.resolve("xenofactions/earthmaps/packs/testpack.xfmap")))), out);
        assertTrue(out.contains("[Op] Verification failed: Earth map archive SHA-256 mismatch"), out);
        assertTrue(out.contains("[Op] Unknown or unavailable Earth pack: nopack"), out);
    }

    @Test
    void rasterSourceIsVerifiedAndPregenerated(@TempDir Path dir) throws Exception {
        earthWorld(dir);
        Path source = dir.resolve("xenofactions/earthmaps/sources/earth2000");
        byte[] profile = profile("earth2000", 64, 32).getBytes(StandardCharsets.UTF_8);
        // 2 bytes per signed 16-bit sample times a 4 by 2 raster is 16 bytes, the size the source
        // manifest gives for elevation.i16; ByteBuffer writes the eight heights big-endian by
        // default.
        ByteBuffer raster = ByteBuffer.allocate(2 * 4 * 2);
        for (short metres : new short[] {-20, 0, 3, 8, 12, 5, 0, -4}) raster.putShort(metres);
        write(source.resolve("xenoearth-profile.json"), profile);
        write(source.resolve("elevation.i16"), raster.array());
        // The manifest gives the raster's 4x2 size and lists the profile and raster with sizes and
        // SHA-256; the verify output quotes the digest of this manifest file itself.
        write(source.resolve("xenoearth-source.json"), "{\"formatVersion\":1,\"profile\":\"earth2000\",\"width\":4,\"height\":2,\"elevation\":\"elevation.i16\",\"files\":["
            + "{\"path\":\"xenoearth-profile.json\",\"size\":" + profile.length + ",\"sha256\":\"" + sha256(profile) + "\"},"
            + "{\"path\":\"elevation.i16\",\"size\":16,\"sha256\":\"" + sha256(raster.array()) + "\"}]}");
        // pregen pause comes before any start, so it reports no active pregeneration; after the
        // completion marker, status must show idle, and the second start must be refused because
        // the finished world folder exists.
        String out = Launch.run(dir, "join Op op", "/xc earth source status", "/xc earth source verify earth2000", "/xc earth pregen pause",
            "/xc earth pregen start earth2000", "await \\[XF PREGEN\\] COMPLETE", "/xc earth pregen status", "/xc earth pregen start earth2000");
        assertTrue(out.contains("[Op] Manifest present: true"), out);
        assertTrue(out.contains("[Op] Verified earth2000 external source: 4x2, SHA-256 manifest " + sha256(Files.readAllBytes(source.resolve("xenoearth-source.json")))), out);
        assertTrue(out.contains("[Op] No active Earth pregeneration"), out);
        // Generation works under a name ending .xfearth-generating, and the output names
        // dir/earth2000 as the world it becomes.
        assertTrue(out.contains("earth2000.xfearth-generating; final world will be " + dir.resolve("earth2000")), out);
        assertTrue(out.contains("[Op] Earth pregenerator: idle"), out);
        assertTrue(out.contains("[Op] Cannot start Earth pregeneration: Target world already exists: " + dir.resolve("earth2000")), out);
        // The 64 by 32 profile spans blocks x -32..31 and z -16..15, that is chunks x -2..1 and z
        // -1..0, so 8 chunks are generated, the count in xfearth-pregen.json. Region r.-1.-1 holds
        // the two at x -2 and -1, z -1, and a size above its 8192-byte header means chunk data was
        // written there.
        assertTrue(Files.size(dir.resolve("earth2000/region/r.-1.-1.mca")) > 8192 && Files.isRegularFile(dir.resolve("earth2000/level.dat")), out);
        assertTrue(new String(Files.readAllBytes(dir.resolve("earth2000/xfearth-pregen.json")), StandardCharsets.UTF_8).contains("\"completedChunks\": 8"), out);
        // A chunk holds what the 1.7.10 chunk loader reads: its height map and each section's block and sky light.
        ByteBuffer region = ByteBuffer.wrap(Files.readAllBytes(dir.resolve("earth2000/region/r.-1.-1.mca")));
        // The first 4096 bytes of an Anvil region are 1024 four-byte locations, zero for an absent
        // chunk; the loop stops at the first chunk present.
        int at = 0;
        while (region.getInt(at) == 0) at += 4;
        // A location's upper three bytes are the chunk's offset in 4096-byte sectors; the extra 5
        // skips the chunk's 4-byte length and 1-byte compression type, leaving the zlib stream
        // that InflaterInputStream reads.
        region.position((region.getInt(at) >>> 8) * 4096 + 5);
        NBTTagCompound level = NBTTagCompound.of(CompressedStreamTools.func_74794_a(new DataInputStream(new InflaterInputStream(
            new ByteArrayInputStream(region.array(), region.position(), region.remaining()))))).func_74775_l("Level");
        NBTTagList sections = level.func_150295_c("Sections", 10);
        // HeightMap must be present as NBT type 11, an int array, and there must be at least one
        // section, type 10 compound, for the loop to check.
        assertTrue(level.func_150297_b("HeightMap", 11) && sections.func_74745_c() > 0, level.toString());
        for (int i = 0; i < sections.func_74745_c(); i++) {
            // A section is 16x16x16 = 4096 blocks at 4 bits of light each, so each light array
            // must be 2048 bytes.
            assertEquals(2048, sections.func_150305_b(i).func_74770_j("BlockLight").length);
            assertEquals(2048, sections.func_150305_b(i).func_74770_j("SkyLight").length);
        }
    }

    @Test
    void geographicImportSelectAndInfo(@TempDir Path dir) throws Exception {
        earthWorld(dir);
        townSource(dir);
        // Bad/Id is refused as a dataset ID before any import starts; the later lines import town,
        // read its info, select it and ask for status, each followed by an await on the output
        // that ends that step.
        String out = Launch.run(dir, "join Op op", "/xc earth geo import Bad/Id", "/xc earth geo import town", "await \\[Op\\] COMPLETE; published",
            "/xc earth geo info town", "await Coverage is unverified", "/xc earth geo select town", "await selected town;", "/xc earth geo status", "await Import output root");
        assertTrue(out.contains("[Op] Geographic setup error: Invalid geographic dataset ID"), out);
        assertTrue(out.contains("[Op] Started local geographic import: town."), out);
        assertTrue(out.contains("; imported=4"), out);
        assertTrue(out.contains("[Op] COMPLETE; selected town; source overlays available"), out);
        assertTrue(out.contains("[Op] Selected: ") && out.contains("xfearth-geography/town; identity="), out);
        String issues = new String(Files.readAllBytes(dir.resolve("world/data/xfearth-geography/town/issues.jsonl")), StandardCharsets.UTF_8);
        // Only record 5 is written to issues.jsonl, as a single malformed line with its reason.
        assertEquals("{\"sourceRecord\":5,\"kind\":\"malformed\",\"reason\":\"OSM tag value is not a string\"}\n", issues);
    }

    /**
     * The import-then-select script shared by the road and feature tests; each command is followed
     * by an await on the line that ends it.
     */
    private static final String[] SELECT = {"join Op op", "/xc earth geo import town", "await \\[Op\\] COMPLETE; published", "/xc earth geo select town", "await selected town;"};

    /**
     * Returns SELECT followed by the given lines, so a test's own steps run against an imported
     * and selected dataset.
     */
    private static String[] with(String... lines) {
        List<String> all = new ArrayList<>();
        for (String l : SELECT) all.add(l);
        for (String l : lines) all.add(l);
        return all.toArray(new String[0]);
    }

    @Test
    void roadsArePreviewedAndApplied(@TempDir Path dir) throws Exception {
        earthWorld(dir);
        townSource(dir);
        // The steps go from refused to accepted: apply with no preview, a preview outside the
        // bounds, backup before inspect and an unknown token, then inspect, backup and apply with
        // the 36-character token the await pattern captures, used as $1.
        String out = Launch.run(dir, with("/xc earth roads apply nosuchtoken", "/xc earth roads preview 500 0 500 0", "/xc earth roads status",
            "/xc earth roads preview 0 0 1 1", "await roads inspect ([0-9a-f-]{36})", "/xc earth roads backup $1", "/xc earth roads inspect nosuchtoken", "/xc earth roads inspect $1",
            "/xc earth roads backup $1", "/xc earth roads apply $1", "await roads COMPLETE", "block 10 63 8", "block 10 64 8", "block 8 63 20"));
        assertTrue(out.contains("[Op] Road import: No road preview belongs to this operator/world"), out);
        // A refused preview leaves no job behind.
        assertTrue(out.contains("[Op] Road import: Preview is outside the active Earth bounds\n[Op] Road import idle"), out);
        assertTrue(out.contains("[Op] Road import: Inspect the current preview before acknowledging backup"), out);
        assertTrue(out.contains("[Op] Road import: Preview token is stale, expired or not ready; create a new preview"), out);
        assertTrue(out.contains("[Op] Planned 0,63,6: tile.grass_block -> tile.asphalt"), out);
        assertTrue(out.contains("changes=218 placed=218"), out);
        // The residential road lies at z = -10 * -0.85 = 8.5, so block 10 63 8 is paved and the
        // block above is air.
        assertTrue(out.contains("Block at 10 63 8: hfr:tile.asphalt") && out.contains("Block at 10 64 8: minecraft:air"), out);
        // The track runs along x = 10 * 0.85 = 8.5 from z 9 to 30, so block 8 63 20 lies on it and
        // is gravel.
        assertTrue(out.contains("Block at 8 63 20: minecraft:gravel"), out);
    }

    @Test
    void featuresArePreviewedAndApplied(@TempDir Path dir) throws Exception {
        earthWorld(dir);
        townSource(dir);
        // roads inspect is given the features token and is turned away toward the features command
        // tree.
        String out = Launch.run(dir, with("/xc earth features preview 0 0 1 1", "await features inspect ([0-9a-f-]{36})",
            "/xc earth roads inspect $1", "/xc earth features inspect $1", "/xc earth features backup $1", "/xc earth features apply $1",
            "await features COMPLETE", "block 13 63 24", "block 13 64 24", "block 19 64 11", "block 20 63 13", "block 20 64 13"));
        assertTrue(out.contains("[Op] Use the current job's /xc earth features command tree"), out);
        // The wheat field spans x 11..17 and z 22..28, so 13 63 24 is farmland with wheat above
        // it.
        assertTrue(out.contains("Block at 13 63 24: minecraft:farmland") && out.contains("Block at 13 64 24: minecraft:wheat"), out);
        // The building spans x 18..25 and z 11..16: 19 64 11 sits on its z 11 edge as stone
        // bricks, while 20 63 13 inside is an oak plank floor with air above.
        assertTrue(out.contains("Block at 19 64 11: minecraft:stone_bricks") && out.contains("Block at 20 63 13: minecraft:oak_planks"), out);
        assertTrue(out.contains("Block at 20 64 13: minecraft:air"), out);
    }

    @Test
    void claimTerrainIsEligibleOnLandAndNotOnOpenWater(@TempDir Path dir) throws Exception {
        // Territory coordinate 3,3 covers x 48..63 and z 47..62: open water three deep there.
        NBTTagList blocks = new NBTTagList();
        // Three layers of water, y 61..63, fill every column of territory cell 3,3 and no other
        // cell.
        for (int x = 48; x < 64; x++) for (int z = 47; z < 63; z++) for (int y = 61; y < 64; y++) {
            NBTTagCompound b = new NBTTagCompound();
            b.func_74772_a("pos", new BlockPos(x, y, z).func_218275_a());
            b.func_74778_a("block", "minecraft:water");
            blocks.func_74742_a(b);
        }
        NBTTagCompound root = new NBTTagCompound();
        root.func_74782_a("blocks", blocks);
        Files.createDirectories(dir.resolve("world"));
        CompressedStreamTools.func_244264_a(root, dir.resolve("world/blocks.dat").toFile());
        // The safezone runs from x 16 to 63 at z 47..62, covering cells 1,3, 2,3 and 3,3, and the
        // run then lets 400 ticks pass before the saved nodes are read.
        Launch.run(dir, "join Op op", "/xc editor select safezone", "tp 16 64 47", "/xc editor point a", "tp 63 64 62", "/xc editor point b",
            "/xc editor commit", "tick 400");
        NBTTagCompound saved = NBTTagCompound.of(CompressedStreamTools.func_244263_a(dir.resolve("world/data/hfr_claim_nodes.dat").toFile()));
        NBTTagList nodes = saved.func_74775_l("ClaimNodes").func_150295_c("nodes", 10);
        StringBuilder found = new StringBuilder();
        for (int i = 0; i < nodes.func_74745_c(); i++) {
            NBTTagCompound n = nodes.func_150305_b(i);
            found.append(n.func_74762_e("x")).append(',').append(n.func_74762_e("z")).append(' ').append(n.func_74779_i("eligibility")).append(';');
        }
        // Only the water-filled cell 3,3 is INELIGIBLE; the nodes are appended in saved order, so
        // the expected string also fixes that order.
        assertEquals("1,3 ELIGIBLE;2,3 ELIGIBLE;3,3 INELIGIBLE;", found.toString());
    }
}
