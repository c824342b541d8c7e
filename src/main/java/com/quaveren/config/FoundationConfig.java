/*
 * Declares the mod's foundation, faction and protection settings as one Forge config spec, and
 * translates native dimension keys back to numeric legacy dimension IDs. The static initializer
 * defines every value on a single builder, pushing and popping a section name around each group,
 * and builds SPEC only after the last pop. The legacyDimensions list is checked entry by entry
 * with validDimension, and legacyId later scans that same list to look a key up.
 */
package com.quaveren.config;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

public final class FoundationConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.ConfigValue<String> IDENTITY_MODE;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSIONS;
    public static final ForgeConfigSpec.DoubleValue STARTING_PRESTIGE;
    public static final ForgeConfigSpec.DoubleValue BASE_PRESTIGE;
    public static final ForgeConfigSpec.BooleanValue PLAYER_PROTECTION;
    public static final ForgeConfigSpec.DoubleValue PVP_HOURS;
    public static final ForgeConfigSpec.DoubleValue KEEP_INVENTORY_HOURS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.push("foundation");
        IDENTITY_MODE = builder.comment("Faction authority: UUID, NAME, or AUTO. AUTO uses names in development/offline servers, matching 1.7.10.")
            .define("playerIdentityMode", "AUTO", value -> value instanceof String && Arrays.asList("UUID", "NAME", "AUTO").contains(((String) value).toUpperCase(Locale.ROOT)));
        DIMENSIONS = builder.comment("Explicit legacy dimension ID to native dimension key mappings. Unknown IDs are never guessed.")
            .defineList("legacyDimensions", Arrays.asList("0=minecraft:overworld", "-1=minecraft:the_nether", "1=minecraft:the_end"), FoundationConfig::validDimension);
        builder.pop();

        builder.push("factions");
        STARTING_PRESTIGE = builder.comment("Initial prestige balance.").defineInRange("startingPrestige", 250.0D, 0.0D, 1_000_000.0D);
        BASE_PRESTIGE = builder.comment("Initial hourly generation before city/building upkeep and war costs.").defineInRange("basePrestigeGeneration", 25.0D, 0.0D, 100_000.0D);
        builder.pop();

        builder.push("protection");
        PLAYER_PROTECTION = builder.comment("Enable new-player PvP grace. The runtime /xc newplayerprotection toggle starts disabled each server session, as in the legacy lifecycle.").define("enableNewPlayerProtection", false);
        // The 0 to 8760 range caps the grace at 365 days' worth of hours.
        PVP_HOURS = builder.defineInRange("pvpGraceDurationHours", 4.0D, 0.0D, 8760.0D);
        KEEP_INVENTORY_HOURS = builder.comment("Legacy keepInvUntil timestamp only: retained for compatibility, without inventory retention (the reference has no enforcement path).")
            .defineInRange("keepInventoryDurationHours", 24.0D, 0.0D, 8760.0D);
        builder.pop();

        SPEC = builder.build();
    }

    /** Accepts entries of the form "legacyId=namespace:path". */
    private static boolean validDimension(Object value) {
        if (!(value instanceof String)) return false;
        // The -1 limit keeps empty trailing pieces, so an entry with a second "=", such as
        // "0=a=b", yields three parts and fails.
        String[] parts = ((String) value).split("=", -1);
        if (parts.length != 2) return false;
        try {
            // The parsed number is discarded; this only checks that the ID is an int, and digits
            // beyond int range throw and reject the entry.
            Integer.parseInt(parts[0]);
            return ResourceLocation.func_208304_a(parts[1]) != null;
        } catch (NumberFormatException invalid) {
            return false;
        }
    }

    /** Returns the configured legacy ID without inventing an unmapped dimension mapping. */
    public static Integer legacyId(ResourceLocation key) {
        Integer result = null;

        // The first pass finds the ID for the key by comparing against its full namespace:path
        // string; two entries naming the same key throw instead of picking one.
        for (String entry : DIMENSIONS.get()) {
            String[] pair = entry.split("=", -1);
            if (key.toString().equals(pair[1])) {
                if (result != null) throw new IllegalStateException("Ambiguous legacy dimension mapping for " + key);
                result = Integer.valueOf(pair[0]);
            }
        }

        // The second pass counts entries that reuse the found ID: with "0=minecraft:overworld" and
        // "0=minecraft:the_end", looking up the overworld counts two and throws. The count is at
        // least one because the matching entry itself is included.
        if (result != null) {
            int occurrences = 0;
            for (String entry : DIMENSIONS.get()) {
                if (Integer.parseInt(entry.split("=", -1)[0]) == result.intValue()) occurrences++;
            }
            if (occurrences != 1) throw new IllegalStateException("Duplicate legacy dimension ID " + result);
        }

        // Null means the key has no mapping.
        return result;
    }

    private FoundationConfig() {}
}
