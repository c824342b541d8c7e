/*
 * Reads and checks JSON manifests for prepared Earth map imagery and road overlays, then builds
 * tile resource paths from them. load() parses map-image.json for the image id in an
 * XFEarthMapData and rejects it unless its format, hash, size and zoom levels match the data's
 * profile. loadRoads() reads a size-capped roads.json for the selected profile, compares its
 * stored profile field by field with the requested one, and copies the mask hash and attribution
 * into the result. tile() then resolves level/x-z PNG paths under whichever directory the loader
 * chose.
 */
package com.quaveren.client.earth;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaveren.world.earth.map.XFEarthMapData;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

@SideOnly(Side.CLIENT)
public final class EarthMapImages {
    /**
     * Gson fills these public fields by name. Gson skips transient fields, so `directory` and
     * `credit` keep their initial values unless loadRoads sets them.
     */
    public int formatVersion, sourceWidth, sourceHeight, tileSize;
    public String id, sourceFile, sourceSha256, orientation;
    public Level[] levels;
    private transient String directory = "earthmaps/images/";
    public transient String credit = "";

    public static final class Level { public int width, height; }

    public static EarthMapImages load(XFEarthMapData data) throws IOException {
        if(data.imageId.isEmpty()) throw new IOException("No prepared imagery for this profile");
        Reader r = new InputStreamReader(Minecraft.func_71410_x().func_110442_L()
                .func_110536_a(path(data.imageId, "map-image.json")).func_110527_b(), "UTF-8");
        EarthMapImages value;
        try { value = new Gson().fromJson(r, EarthMapImages.class); } finally { r.close(); }
        // Any null or out-of-range field rejects the whole manifest. Only format 1, the
        // x-east-z-south orientation, 256-pixel tiles, a 64-character lowercase hex hash and 1 to
        // 3 levels are accepted.
        if(value == null || value.formatVersion != 1 || !data.imageId.equals(value.id) ||
                !"x-east-z-south".equals(value.orientation) || value.tileSize != 256 ||
                value.sourceSha256 == null || !value.sourceSha256.matches("[a-f0-9]{64}") ||
                value.sourceWidth <= 0 || value.sourceHeight <= 0 || value.levels == null ||
                value.levels.length < 1 || value.levels.length > 3) throw new IOException("Invalid Earth image manifest");
        // Level widths must not decrease, each side must be at most 2048, and each level must keep
        // the profile's aspect ratio within 0.01. Example: for a 4000x2000 profile (ratio 2.0), a
        // 1024x512 level passes, but 1024x500 (ratio 2.048) fails.
        int previous = 0;
        for(Level level : value.levels) {
            if(level == null || level.width <= 0 || level.height <= 0 || level.width > 2048 ||
                    level.height > 2048 || level.width < previous || Math.abs((double)level.width/
                    level.height - (double)data.profile.getWidth()/data.profile.getHeight()) > 0.01)
                throw new IOException("Earth image aspect ratio/level disagrees with the profile");
            previous = level.width;
        }
        // When the profile has a map image id, resize counts as 100, so the source size must equal
        // the profile size exactly. Otherwise, for example, a source width of 8000 at resize 50
        // gives 4000, which must equal getWidth().
        double resize = data.profile.getMapImageId() != null ? 100.0 : data.profile.getResize();
        if(value.sourceWidth * resize/100 != data.profile.getWidth() || value.sourceHeight * resize/100
                != data.profile.getHeight())
            throw new IOException("Earth image dimensions disagree with the profile");
        return value;
    }

    public static EarthMapImages loadRoads(XFEarthMapData data) throws IOException {
        String selected = data.profile.getProfile();
        // The name must start with a lowercase letter or digit and be at most 64 characters, with
        // no slash or dot. This keeps it to one path segment in the resource path below.
        if(!selected.matches("[a-z0-9][a-z0-9_-]{0,63}"))
            throw new IOException("Unsupported road profile name");
        ResourceLocation location = new ResourceLocation("hfr",
                "earthmaps/roads/" + selected + "/roads.json");
        JsonObject raw;
        try(InputStream input = Minecraft.func_71410_x().func_110442_L().func_110536_a(location)
                .func_110527_b()) {
            ByteArrayOutputStream output = new ByteArrayOutputStream(); byte[] b = new byte[4096]; int n;
            while((n = input.read(b)) != -1) {
                // The check runs before each write, so the buffer never holds more than 64 KiB. A
                // larger file fails as soon as a read would cross the limit.
                if(output.size() + n > 64 * 1024)
                    throw new IOException("Road manifest exceeds 64 KiB");
                output.write(b, 0, n);
            }
            raw = new Gson().fromJson(new String(output.toByteArray(), "UTF-8"), JsonObject.class);
        }
        try {
        // The requested profile is turned into a JSON tree by Gson, and each listed key is
        // compared with the manifest's stored "profile" object. A key missing from the request, or
        // any value that differs, rejects the manifest.
        JsonObject requested = new Gson().toJsonTree(data.profile).getAsJsonObject();
        JsonObject stored = raw.getAsJsonObject("profile");
        for(String key : ("formatVersion profile targetMinecraftVersion sourceScale resize " +
                "effectiveScale width height minimumX maximumX minimumZ maximumZ minimumSurfaceY " +
                "maximumSurfaceY seaLevel projection populationMode caves ores lava structures " +
                "vegetation minimumY maximumY heightImplementation heightImplementationVersion " +
                "verticalElevationScale").split(" ")) {
            JsonElement mine = requested.get(key), theirs = stored.get(key);
            if(mine == null || !mine.equals(theirs))
                throw new IOException("Road profile mismatch: " + key);
        }
        EarthMapImages value = new Gson().fromJson(raw, EarthMapImages.class);
        // A missing key makes raw.get return null, and the later getAs call then throws. The catch
        // at the end turns that into an IOException.
        if(value.formatVersion != 1 || raw.get("processingVersion").getAsInt() != 1 ||
                !"GRIP4".equals(raw.get("source").getAsString()) ||
                !"x-east-z-south".equals(value.orientation) || value.tileSize != 256 ||
                !"constant-symbolic".equals(raw.get("widthPolicy").getAsString()) ||
                raw.get("pixelsPerColumn").getAsInt() != 1 || raw.get("width").getAsInt() !=
                data.profile.getWidth() || raw.get("height").getAsInt() != data.profile.getHeight() ||
                value.sourceWidth != data.profile.getWidth() || value.sourceHeight !=
                data.profile.getHeight() || !("grip-" + selected).equals(value.id) ||
                value.levels == null || value.levels.length < 1 || value.levels.length > 2)
            throw new IOException("Invalid GRIP road manifest");
        // The mask hash replaces sourceSha256, which the road JSON does not check through Gson.
        value.sourceSha256 = raw.get("maskSha256").getAsString();
        if(!value.sourceSha256.matches("[a-f0-9]{64}"))
            throw new IOException("Invalid road mask identity");
        // Road display levels are capped at 1024 per side and must match the source aspect ratio
        // within 0.01. Unlike image levels, they may come in any width order.
        for(Level level : value.levels)
            if(level == null || level.width <= 0 || level.height <= 0 || level.width > 1024 ||
                    level.height > 1024 || Math.abs((double)level.width/level.height -
                    (double)value.sourceWidth/value.sourceHeight) > 0.01)
                throw new IOException("Invalid road display dimensions");
        value.credit = raw.get("attribution").getAsString();
        if(value.credit.length() > 2048) throw new IOException("Road attribution too long");
        // Setting `directory` here makes tile() leave out the id segment, because the path no
        // longer starts with earthmaps/images/.
        value.directory = "earthmaps/roads/" + selected + "/";
        return value;
        } catch(RuntimeException e) { throw new IOException("Malformed GRIP road manifest", e); }
    }

    /**
     * Example: an image manifest with id "abc" gives earthmaps/images/abc/2/3-4.png for level 2, x
     * 3, z 4. A road manifest for profile "p" gives earthmaps/roads/p/2/3-4.png.
     */
    public ResourceLocation tile(int level, int x, int z) {
        return new ResourceLocation("hfr", directory + (directory.startsWith("earthmaps/images/") ?
                id + "/" : "") + level + "/" + x + "-" + z + ".png");
    }
    private static ResourceLocation path(String id, String file) {
        return new ResourceLocation("hfr", "earthmaps/images/" + id + "/" + file);
    }
}
