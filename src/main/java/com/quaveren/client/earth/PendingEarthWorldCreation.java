package com.quaveren.client.earth;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaveren.world.earth.pack.XFEarthMapInstaller;

import java.util.Random;

/**
 * What the create-world screen held when its Create press was taken over for an Earth world: the
 * form's fields and the map pack its generator options name.
 */
final class PendingEarthWorldCreation {

    /** The pack installed when the generator options name none. */
    static final String DEFAULT_PACK = "xf-earth-16k-clean";

    String displayName, seedText, folderName, gameMode, generatorOptions, packId;
    boolean structures, commands, bonusChest, hardcore;

    /** The pack the generator options name ({"pack": id}); empty or other options name the default pack. */
    static String packId(String options) {
        try {
            JsonObject o = new JsonParser().parse(options).getAsJsonObject();
            if (o.has("pack") && o.get("pack").isJsonPrimitive()) return o.get("pack").getAsString();
        } catch (RuntimeException notEarthOptions) {
            // Empty or foreign options fall through to the default pack.
        }
        return DEFAULT_PACK;
    }

    static String options(String packId) {
        JsonObject o = new JsonObject();
        o.addProperty("pack", packId);
        return o.toString();
    }

    /** The level settings, as vanilla makes them: a numeric seed as written, other text by its hash, none at random. */
    XFEarthMapInstaller.Settings settings() {
        XFEarthMapInstaller.Settings s = new XFEarthMapInstaller.Settings();
        s.levelName = displayName;
        s.generatorOptions = generatorOptions;
        s.seed = new Random().nextLong();
        String seed = seedText == null ? "" : seedText.trim();
        if (!seed.isEmpty()) {
            try {
                long n = Long.parseLong(seed);
                if (n != 0L) s.seed = n;
            } catch (NumberFormatException text) {
                s.seed = seed.hashCode();
            }
        }
        s.gameType = "creative".equals(gameMode) ? 1 : "adventure".equals(gameMode) ? 2 : 0;
        s.hardcore = hardcore;
        s.structures = structures;
        s.commands = commands;
        s.bonusChest = bonusChest;
        return s;
    }
}
