/*
 * Holds the server presence settings in static fields that other code reads, filled from a Forge
 * Configuration by load and changed one at a time by update. load keeps the Configuration, so
 * update throws IOException until load has run. update checks and normalizes the new text, stores
 * and saves it, then reloads every field and clears activity tracking when detection ends up
 * disabled.
 */
package com.quaveren.config;

import com.quaveren.main.PlayerActivityTracker;

import java.io.IOException;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;

public final class PlayerPresenceConfig {

    public static final String CATEGORY = "XENOFACTIONS_26_PLAYER_PRESENCE";
    /**
     * load, value and update pick keys by index, so reordering this array changes which field each
     * key feeds.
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
        // Stored values out of range are clamped, not rejected: 0 becomes 1 and 100000 becomes
        // 86400, whereas update refuses them.
        afkTimeoutSeconds = Math.max(1, Math.min(86_400, timeout.getInt(300)));
        enableAdminPrefix = option(config, SETTINGS[3],
                "Add a red [Admin] before operators' chat names using the server operator check. "
                        + "Cosmetic only; grants no permissions.")
                .getBoolean(true);
    }

    /**
     * Every option built here defaults to true; only the comment differs.
     */
    private static Property option(Configuration config, String key, String comment) {
        Property property = config.get(CATEGORY, key, true);
        property.comment = comment;
        return property;
    }

    /**
     * Reports the in-memory value as text; an unknown name throws, which update uses as its name
     * check.
     */
    public static String value(final String name) {
        if (SETTINGS[0].equals(name)) return Boolean.toString(enableAfkDetection);
        if (SETTINGS[1].equals(name)) return Boolean.toString(enableAfkAnnouncements);
        if (SETTINGS[2].equals(name)) return Integer.toString(afkTimeoutSeconds);
        if (SETTINGS[3].equals(name)) return Boolean.toString(enableAdminPrefix);
        throw new IllegalArgumentException(name);
    }

    public static void update(final String name, String value) throws IOException {
        if (configuration == null) throw new IOException("Configuration is unavailable");
        // Rejects unknown setting names.
        value(name);
        if (SETTINGS[2].equals(name)) {
            // Non-numeric text such as "5m" throws NumberFormatException, and reformatting turns
            // "0300" into "300".
            int timeout = Integer.parseInt(value);
            if (timeout < 1 || timeout > 86_400) throw new IllegalArgumentException(value);
            value = Integer.toString(timeout);
        } else {
            if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
                throw new IllegalArgumentException(value);
            }
            // Only true or false in any case pass, so "TRUE" is stored as "true".
            value = Boolean.toString(Boolean.parseBoolean(value));
        }

        Property property = configuration.getCategory(CATEGORY).get(name);
        String previous = property.getString();
        // If save throws, the finally block puts the previous string back and load is skipped, so
        // fields keep their old values.
        boolean saved = false;
        try {
            property.set(value);
            // Written atomically; the old value is restored on failure.
            XFConfig.save(configuration, "hfr-presence-");
            saved = true;
        } finally {
            if (!saved) property.set(previous);
        }
        // Rereading everything keeps the static fields equal to the saved properties.
        load(configuration);
        // Enabling detection leaves tracking as it is; only the disabled state clears it.
        if (!enableAfkDetection) {
            PlayerActivityTracker.clear();
        }
    }
}
