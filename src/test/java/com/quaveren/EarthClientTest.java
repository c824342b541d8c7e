/*
 * Builds Earth world files and map packs in a temporary folder, then runs client scripts against
 * them. These cover the Earth map screen with and without a profile, world creation from a pack
 * through the create-world and Customize screens, the extended-height network handshake, and the
 * JourneyMap region images. PROFILE is the shared JSON profile. The pack, nbt and tallWorld
 * helpers write the inputs, and EarthTest supplies level data, pack archives and hashes.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Earth map screen, Earth world creation from a map pack (its variant chosen by Customize), the extended-height handshake, the JourneyMap claim bridge. */
class EarthClientTest {
    /** A 1024 x 512 block profile: two 512-block regions, so the map's full view may ask for its layers. */
    private static final byte[] PROFILE = ("{\"formatVersion\":1,\"profile\":\"smallearth\",\"targetMinecraftVersion\":\"1.7.10\",\"sourceScale\":10,\"resize\":100,"
        + "\"effectiveScale\":1,\"width\":1024,\"height\":512,\"minimumX\":-512,\"maximumX\":511,\"minimumZ\":-256,\"maximumZ\":255,\"minimumSurfaceY\":40,"
        + "\"maximumSurfaceY\":120,\"seaLevel\":62,\"projection\":\"equirectangular\",\"populationMode\":\"natural\",\"caves\":false,\"ores\":false,"
        + "\"lava\":false,\"structures\":false,\"vegetation\":false,\"minimumY\":0,\"maximumY\":255,\"heightImplementation\":\"vanilla-anvil\","
        + "\"heightImplementationVersion\":\"1.7.10\",\"verticalElevationScale\":1.0}").getBytes(StandardCharsets.UTF_8);

    @Test
    void mapScreenTakesTheProfileAndLayers(@TempDir Path dir) throws Exception {
        // The profile and a level.dat that names the earthmap generator are written before launch,
        // so the world loads with a profile.
        Files.createDirectories(dir.resolve("world"));
        Files.write(dir.resolve("world/xenoearth-profile.json"), PROFILE);
        Files.write(dir.resolve("world/level.dat"), EarthTest.level("generatorName", "earthmap"));
        // Sixty ticks pass between using the map and the first screen dump, and the screen until
        // step waits for the Info page text before the next click.
        String out = Launch.run(dir, "join Op op", "/c create Blue", "/c claim Rome", "use 0 63 0", "give hfr:item.earth_map", "use", "tick 60", "screen",
            "click 213 122", "click 12", "screen until No geographic dataset selected", "click 2", "screen");
        assertTrue(out.contains("[Op] screen opened: GuiXFEarthMap"), out);
        assertTrue(out.contains("text: smallearth  1:1") && out.contains("button 4: Done"), out);
        // The layer reply (from the server's overview worker), assembled by the layer cache, shows on the Info page.
        assertTrue(out.contains("No geographic dataset selected"), out);
        // The click at the map's middle (a press, then the release, which selects) picked the claim there.
        assertTrue(out.contains("Selected: Blue / Claim"), out);
    }

    @Test
    void mapScreenOfAnOrdinaryWorldHasNoProfile(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Op op", "give hfr:item.earth_map", "use", "tick 5", "screen");
        assertTrue(out.contains("[Op] screen opened: GuiXFEarthMap") && out.contains("text: This world has no Earth map."), out);
    }

    /** A valid map pack of that id under the game folder's xenofactions/earthmaps/packs, with its SHA-256 beside it. */
    private static void pack(Path dir, String id) throws Exception {
        Path archive = EarthTest.pack(dir, id, "smallearth", PROFILE, EarthTest.level("isCubicWorld", null), "hfr");
        // The checksum file sits beside the archive under the archive's name plus .sha256, in
        // sha256sum's layout: the hash, two spaces, then the pack file name id.xfmap.
        Files.write(dir.resolve(archive + ".sha256"), (EarthTest.sha256(Files.readAllBytes(archive)) + "  " + id + ".xfmap\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void earthWorldIsCreatedFromItsMapPack(@TempDir Path dir) throws Exception {
        String id = "xf-earth-16k-clean";
        pack(dir, id);
        // Nine backspaces erase the nine letters of the default name, New World, before My Earth
        // is typed. The two clicks on button 3 switch the World Type to earthmap.
        String out = Launch.run(dir, "join Op op", "createworld", "click 3", "click 3", "screen", "type \\b\\b\\b\\b\\b\\b\\b\\b\\bMy Earth", "click 0",
            "await \\(launch world\\)", "screen");
        assertTrue(out.contains("button 3: World Type: earthmap"), out);
        assertTrue(out.contains("[Op] screen opened: GuiXFEarthInstall") && out.contains("[Op] (launch world) My Earth \"My Earth\""), out);
        // level.dat is compressed NBT. Its Data compound must name the earthmap generator and the
        // typed level name.
        NBTTagCompound data = CompressedStreamTools.func_74796_a(Files.newInputStream(dir.resolve("saves/My Earth/level.dat"))).func_74775_l("Data");
        assertEquals("earthmap", data.func_74779_i("generatorName"));
        assertEquals("My Earth", data.func_74779_i("LevelName"));
        assertTrue(Files.readAllLines(dir.resolve("saves/My Earth/xfearth-install.json")).toString().contains(id));
    }

    @Test
    void customizeChoosesTheEarthVariantToInstall(@TempDir Path dir) throws Exception {
        pack(dir, "xf-earth-16k-populated");
        // The create-world screen's Customize (hidden for the default type), the second variant, Select, Create.
        String out = Launch.run(dir, "join Op op", "createworld", "click 4", "click 3", "click 3", "click 4", "click 3", "click 0", "click 0",
            "await \\(launch world\\)");
        // The first click on button 4 is refused. After the two clicks on button 3, the same
        // button opens GuiXFEarthCustomize.
        assertTrue(out.contains("Button 4 cannot be pressed.") && out.contains("[Op] screen opened: GuiXFEarthCustomize"), out);
        assertTrue(out.contains("[Op] (launch world) New World \"New World\""), out);
        assertTrue(Files.readAllLines(dir.resolve("saves/New World/xfearth-install.json")).toString().contains("xf-earth-16k-populated"), out);
    }

    /**
     * Writes one compound named root inside a top-level compound. Each key is stored with the type
     * of the value at the same index: Integer, Boolean, or otherwise String through a cast. values
     * needs at least as many entries as keys, and a value of any other type fails the cast.
     */
    private static void nbt(Path file, String root, String[] keys, Object... values) throws Exception {
        NBTTagCompound data = new NBTTagCompound(), top = new NBTTagCompound();
        for (int i = 0; i < keys.length; i++) {
            if (values[i] instanceof Integer) data.func_74768_a(keys[i], (Integer) values[i]);
            else if (values[i] instanceof Boolean) data.func_74757_a(keys[i], (Boolean) values[i]);
            else data.func_74778_a(keys[i], (String) values[i]);
        }
        top.func_74782_a(root, data);
        // Parent folders such as data are created before the write, because the write needs them.
        Files.createDirectories(file.getParent());
        CompressedStreamTools.func_244264_a(top, file.toFile());
    }

    /** A cubic Earth save of 0..511, its cube storage and identity; the native height metadata says maxHeight. */
    private static void tallWorld(Path dir, int maxHeight) throws Exception {
        Path world = dir.resolve("world");
        Files.createDirectories(world.resolve("region2d"));
        Files.createDirectories(world.resolve("region3d"));
        // The shared profile is reused with maximumY raised to 511 and the height implementation
        // changed to cubicchunks1710 at v0.1.23-alpha-pre. These changes are plain string
        // replacements, so those exact substrings in PROFILE must stay as they are.
        Files.write(world.resolve("xenoearth-profile.json"), new String(PROFILE, StandardCharsets.UTF_8).replace("\"maximumY\":255", "\"maximumY\":511")
            .replace("\"vanilla-anvil\"", "\"cubicchunks1710\"").replace("\"heightImplementationVersion\":\"1.7.10\"", "\"heightImplementationVersion\":\"v0.1.23-alpha-pre\"").getBytes(StandardCharsets.UTF_8));
        nbt(world.resolve("level.dat"), "Data", new String[] {"generatorName", "isCubicWorld"}, "earthmap", true);
        // The cubic chunks data records 0..maxHeight, while the storage identity always records
        // 0..511. The tests pass 512 to make the two agree and 256 to make them disagree.
        nbt(world.resolve("data/cubicChunksData.dat"), "data", new String[] {"minHeight", "maxHeight"}, 0, maxHeight);
        nbt(world.resolve("data/xenoearth_storage.dat"), "data", new String[] {"formatVersion", "dimension", "implementation", "implementationVersion", "minimumY", "maximumY"},
            1, 0, "cubicchunks1710", "v0.1.23-alpha-pre", 0, 511);
    }

    @Test
    void extendedHeightWorldHoldsCubesUntilTheClientAcknowledges(@TempDir Path dir) throws Exception {
        tallWorld(dir, 512);
        String out = Launch.run(dir, "join Op op", "tick 5");
        // HELLO reaches the client, which reloads its renderers and acknowledges; only then do the column and cubes come, through the codec.
        int hello = out.indexOf("[Op] (renderers reloaded)");
        // The column and the cube 0 3 0, which holds 4096 blocks (16 x 16 x 16), must both arrive
        // after the renderers reload.
        assertTrue(hello > 0 && out.indexOf("[Op] (column) 0 0") > hello && out.indexOf("[Op] (cube) 0 3 0, 4096 blocks") > hello, out);
    }

    @Test
    void extendedHeightWorldWhoseBoundsDisagreeIsNotBound(@TempDir Path dir) throws Exception {
        tallWorld(dir, 256);
        String out = Launch.run(dir, "join Op op", "tick 5");
        assertTrue(out.contains("Extended-height Earth networking refused: Native cubic height metadata disagrees with Earth storage identity"), out);
        // When the bounds disagree, the column still arrives but the renderers never reload.
        assertTrue(out.contains("[Op] (column) 0 0") && !out.contains("(renderers reloaded)"), out);
    }

    @Test
    void claimsAreHandedToJourneyMap(@TempDir Path dir) throws Exception {
        // A second city, Milan, is founded at 1000 64 1000, after the first paint has already run.
        String out = Launch.run(dir, "join Alice op", "/c create Blue", "/c claim Rome", "use 0 63 0", "tick 5",
            "tp 1000 64 1000", "/c claim Milan", "use 1000 63 1000", "tick 5");
        assertTrue(out.contains("JourneyMap: 4 claims painted into 4 regions of world"), out);
        BufferedImage region = ImageIO.read(dir.resolve("journeymap/data/sp/world/DIM0/day/0,0.png").toFile());
        // The top 8 bits of getRGB are alpha: the claimed pixel at 0,0 has 0xA0, and the unclaimed
        // pixel at 100,100 is fully transparent.
        assertEquals(0xA0, region.getRGB(0, 0) >>> 24);
        assertEquals(0, region.getRGB(100, 100) >>> 24);
        // The city founded after the first paint reaches its region too.
        assertTrue(out.contains("JourneyMap: 13 claims painted into 5 regions of world") && !out.contains("JourneyMap claim overlay stopped"), out);
        // JourneyMap regions are 512 blocks wide at one pixel per block. Milan at 1000 therefore
        // lies in region 1,1, at pixel 1000 - 512 = 488 on each axis.
        assertEquals(0xA0, ImageIO.read(dir.resolve("journeymap/data/sp/world/DIM0/day/1,1.png").toFile()).getRGB(488, 488) >>> 24);
    }
}
