package com.quaveren.config;

import com.quaveren.main.PlayerActivityTracker;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;

public final class PlayerPresenceConfig {

    public static final String CATEGORY = "XENOFACTIONS_26_PLAYER_PRESENCE";
    /**
     * Index order is relied on by load, value and update.
     */
    public static final String[] SETTINGS =
            { "enableAfkDetection", "enableAfkAnnouncements", "afkTimeoutSeconds", "enableAdminPrefix" };

    public static boolean enableAfkDetection = true;
    public static boolean enableAfkAnnouncements = true;
    public static boolean enableAdminPrefix = true;
    public static int afkTimeoutSeconds = 300;

    private static Configuration configuration;

    private PlayerPresenceConfig() {
    }

    public static void load(final Configuration config) {
        configuration = config;
        config.addCustomCategoryComment(CATEGORY, "Server AFK announcements and cosmetic operator chat prefix. "
                + "/xc presence show|set applies and saves changes immediately.");
        enableAfkDetection = option(config, SETTINGS[0],
                "Track player input on the server to detect AFK state. Passive movement and keepalives do not count. "
                        + "Disabling clears tracking silently.")
                .getBoolean(true);
        enableAfkAnnouncements = option(config, SETTINGS[1],
                "Broadcast AFK and return messages once per state transition. Detection continues silently when false.")
                .getBoolean(true);
        Property timeout = config.get(CATEGORY, SETTINGS[2], 300);
        timeout.comment = "Idle seconds before AFK (default five minutes; range 1..86400). "
                + "Independent of vanilla idle kicking; does not kick players.";
        // Out-of-range file values are clamped only in memory, without rewriting the file: 0 reads
        // as 1 and 100000 as 86400.
        afkTimeoutSeconds = Math.max(1, Math.min(86_400, timeout.getInt(300)));
        enableAdminPrefix = option(config, SETTINGS[3],
                "Add a red [Admin] before operators' chat names using the server operator check. "
                        + "Cosmetic only; grants no permissions.")
                .getBoolean(true);
    }

    private static Property option(Configuration config, String key, String comment) {
        Property property = config.get(CATEGORY, key, true);
        property.comment = comment;
        return property;
    }

    public static String value(final String name) {
        if (SETTINGS[0].equals(name)) return Boolean.toString(enableAfkDetection);
        if (SETTINGS[1].equals(name)) return Boolean.toString(enableAfkAnnouncements);
        if (SETTINGS[2].equals(name)) return Integer.toString(afkTimeoutSeconds);
        if (SETTINGS[3].equals(name)) return Boolean.toString(enableAdminPrefix);
        throw new IllegalArgumentException(name);
    }

    public static void update(final String name, String value) throws IOException {
        // Calling update before load fails here, without touching anything.
        if (configuration == null) throw new IOException("Configuration is unavailable");
        // Rejects unknown setting names.
        value(name);
        if (SETTINGS[2].equals(name)) {
            // A non-numeric value throws NumberFormatException, which is an
            // IllegalArgumentException, before anything is written.
            int timeout = Integer.parseInt(value);
            if (timeout < 1 || timeout > 86_400) throw new IllegalArgumentException(value);
            // Normalises the text, so "0300" is stored as "300".
            value = Integer.toString(timeout);
        } else {
            if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
                throw new IllegalArgumentException(value);
            }
            // Stores the lowercase form, so "TRUE" is saved as "true".
            value = Boolean.toString(Boolean.parseBoolean(value));
        }

        Property property = configuration.getCategory(CATEGORY).get(name);
        String previous = property.getString();
        Path temporary = null;
        boolean saved = false;
        try {
            property.set(value);
            // Write to a temporary file and atomically replace the config; the old value is restored on failure.
            Path target = configuration.getConfigFile().toPath().toAbsolutePath();
            // Created beside the target so the atomic move stays on one filesystem.
            temporary = Files.createTempFile(target.getParent(), "hfr-presence-", ".cfg");
            try (FileOutputStream stream = new FileOutputStream(temporary.toFile());
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(stream, StandardCharsets.UTF_8))) {
                writer.write("# Configuration file\n\n");
                for (String category : configuration.getCategoryNames()) {
                    // Child categories are written inside their parents, so writing them again
                    // here would duplicate them in the file.
                    if (!configuration.getCategory(category).isChild()) {
                        configuration.getCategory(category).write(writer, 0);
                    }
                }
                writer.flush();
                // Syncs to disk before the rename, so the replaced file never points at unwritten
                // data.
                stream.getFD().sync();
            }
            Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            saved = true;
        } finally {
            // Any failure before the move keeps the in-memory property equal to what is still on
            // disk.
            if (!saved) property.set(previous);
            if (temporary != null) {
                try {
                    // Removes a leftover temporary file after a failure. After a successful move
                    // nothing remains.
                    Files.deleteIfExists(temporary);
                } catch (IOException ignored) {
                }
            }
        }
        // Re-reads every field, so the static values always match the saved file.
        load(configuration);
        if (!enableAfkDetection) {
            PlayerActivityTracker.clear();
        }
    }
}
