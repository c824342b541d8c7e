package com.quaveren.world.earth;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import net.minecraft.world.World;

/** Finds and reads the profile of an Earth save (xenoearth-profile.json in the world folder). */
public final class XFEarthProfileLoader {
    private XFEarthProfileLoader() {}

    public static File path(File root) { return new File(root, "xenoearth-profile.json"); }
    public static boolean exists(File root) { return path(root).isFile(); }

    public static XFEarthProfile load(File root) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(path(root)), "UTF-8")) {
            XFEarthProfile profile = new Gson().fromJson(r, XFEarthProfile.class);
            if (profile == null) throw new IOException("Empty Earth profile: " + path(root));
            profile.validate("1.7.10");
            return profile;
        } catch (JsonParseException | IllegalArgumentException e) { throw new IOException(e.getMessage(), e); }
    }

    /**
     * The validated profile of an adopted Earth overworld: the server's dimension 0 whose terrain
     * type is the Earth type; null for any other world or when the profile is missing or invalid.
     */
    public static XFEarthProfile forWorld(World world) {
        if (world == null || world.field_72995_K || world.field_73011_w.field_76574_g != 0 || XFEarthRegistry.get() == null
                || world.func_72912_H().func_76067_t() != XFEarthRegistry.get()) return null;
        File root = world.func_72860_G().func_75765_b();
        try { return exists(root) ? load(root) : null; } catch (IOException e) { return null; }
    }
}
