/*
 * Declares the gameplay settings for cities, prestige, war, protection and stone drops as one
 * Forge config spec, and reads them by string key. The helpers number, flag and levels each define
 * a value on the builder and store its handle in a map under that same key, so getters such as n,
 * b and level look values up by the exact TOML key; an unknown key finds no entry and fails with a
 * NullPointerException. hours multiplies the stored hours by 3,600,000, so 48 becomes 172,800,000
 * milliseconds.
 */
package com.quaveren.config;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

public final class GameplayConfig {
    public static final ForgeConfigSpec SPEC;

    /**
     * These maps are declared above the static block so their initializers run first; the helper
     * calls in the block put into them and would hit null if that order were reversed. Insertion
     * order follows definition order.
     */
    private static final Map<String, ForgeConfigSpec.DoubleValue> NUMBERS = new LinkedHashMap<>();
    private static final Map<String, ForgeConfigSpec.BooleanValue> FLAGS = new LinkedHashMap<>();
    private static final Map<String, ForgeConfigSpec.ConfigValue<List<? extends Number>>> LEVELS = new LinkedHashMap<>();

    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> ALLOWED_DIMENSIONS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> BLOCKED_DIMENSIONS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("cities");
        number(b, "minimumCitySpacingChunks", 13.0D, 0.0D, 128.0D);
        number(b, "maxCityRadius", 6.0D, 1.0D, 32.0D);
        number(b, "claimNameMinLength", 1.0D, 1.0D, 64.0D);
        number(b, "claimNameMaxLength", 32.0D, 1.0D, 64.0D);
        flag(b, "claimNameRequireUnique", true);
        flag(b, "claimRenameOfficersAllowed", true);
        flag(b, "enableClaimsInAllDimensions", true);
        flag(b, "enableSurvivalRecipes", true);
        // Both lists start empty and accept only Integer elements; claims consults them.
        ALLOWED_DIMENSIONS = b.defineList("allowedClaimDimensions", Arrays.asList(), value -> value instanceof Integer);
        BLOCKED_DIMENSIONS = b.defineList("blockedClaimDimensions", Arrays.asList(), value -> value instanceof Integer);
        // Each level list holds entries for city levels 0 to 4, but the element validator only
        // checks range; the length of five is enforced when level reads it.
        levels(b, "cityRadii", Arrays.asList(2, 3, 4, 5, 6));
        levels(b, "cityUpgradeCosts", Arrays.asList(75, 150, 300, 600, 1000));
        levels(b, "cityUpkeep", Arrays.asList(10, 25, 50, 90, 140));
        number(b, "cityFoundingCostGrowth", 0.5D, 0.0D, 100.0D);
        number(b, "capitalChangeCooldownHours", 168.0D, 1.0D, 8760.0D);
        flag(b, "cityRelocationEnabled", true);
        number(b, "cityRelocationFreeDistanceBlocks", 10.0D, 0.0D, 100000.0D);
        number(b, "cityRelocationBasePrestigeCost", 0.0D, 0.0D, 1000000.0D);
        number(b, "cityRelocationPrestigePerExtraBlock", 30.0D, 0.0D, 100000.0D);
        number(b, "cityRelocationMaxDistanceBlocks", 256.0D, 0.0D, 100000.0D);
        number(b, "cityRelocationMoveLimit", 3.0D, 1.0D, 100.0D);
        number(b, "cityRelocationWindowHours", 168.0D, 1.0D, 8760.0D);
        number(b, "cityRelocationRepeatCooldownMinutes", 30.0D, 0.0D, 10080.0D);
        number(b, "cityRelocationPendingMinutes", 30.0D, 1.0D, 10080.0D);
        b.pop();

        b.push("prestige");
        // The upper bound is Integer.MAX_VALUE so that reading this through i casts without
        // overflow.
        number(b, "prestigeDelay", 72000.0D, 1.0D, Double.valueOf(Integer.MAX_VALUE));
        number(b, "territoryDelay", 5.0D, 1.0D, 1200.0D);
        number(b, "prestigeGenerationCap", 2500.0D, 0.0D, 1000000.0D);
        number(b, "cityCenterPrestigeGeneration", 0.0D, 0.0D, 100000.0D);
        number(b, "warpCreationCost", 125.0D, 0.0D, 100000.0D);
        number(b, "warpTentUpkeep", 75.0D, 0.0D, 100000.0D);
        number(b, "settlementCityUpkeep", 10.0D, 0.0D, 100000.0D);
        flag(b, "freeRaid", false);
        flag(b, "enableNegativePrestigePenalties", true);
        // These thresholds may be negative, down to minus one million.
        number(b, "financialCrisisThreshold", 0.0D, -1_000_000.0D, 1_000_000.0D);
        number(b, "nationalCollapseThreshold", -500.0D, -1_000_000.0D, 1_000_000.0D);
        number(b, "fallenNationThreshold", -1000.0D, -1_000_000.0D, 1_000_000.0D);
        number(b, "financialCrisisUpkeepMult", 1.25D, 0.0D, 100.0D);
        number(b, "nationalCollapseUpkeepMult", 1.5D, 0.0D, 100.0D);
        number(b, "fallenNationUpkeepMult", 2.0D, 0.0D, 100.0D);
        b.pop();

        b.push("war");
        flag(b, "enableConquestFlagsCommand", true);
        number(b, "onlinePlayerThreshold", 2.0D, 0.0D, 100.0D);
        number(b, "raidGraceAfterOnlineDropMinutes", 30.0D, 0.0D, 1440.0D);
        number(b, "warDeclarationBaseCost", 150.0D, 0.0D, 1000000.0D);
        number(b, "warDeclarationTargetPrestigeFactor", 0.15D, 0.0D, 10.0D);
        number(b, "activeWarUpkeep", 75.0D, 0.0D, 1000000.0D);
        number(b, "warUpkeepHourlyGrowth", 0.25D, 0.0D, 100.0D);
        number(b, "warUpkeepHourlyGrowthSquared", 0.05D, 0.0D, 100.0D);
        number(b, "enemyKillPrestigeReward", 25.0D, 0.0D, 1000000.0D);
        // A fraction from 0 to 1, so the default 0.5 means half.
        number(b, "surrenderPrestigeTransferPercent", 0.5D, 0.0D, 1.0D);
        number(b, "surrenderTributeDurationHours", 84.0D, 0.0D, 8760.0D);
        number(b, "surrenderCooldownHours", 84.0D, 0.0D, 8760.0D);
        number(b, "peaceCooldownHours", 84.0D, 0.0D, 8760.0D);
        number(b, "ceasefireCooldownHours", 24.0D, 0.0D, 8760.0D);
        number(b, "allianceBreakCooldownHours", 24.0D, 0.0D, 8760.0D);
        flag(b, "alliesCanJoinWars", true);
        flag(b, "alliesCanDeclareWarOnEachOther", false);
        flag(b, "peaceCityTransfersEnabled", true);
        flag(b, "surrenderTransfersCities", true);
        b.pop();

        b.push("protection");
        flag(b, "graceBuildEnabled", true);
        flag(b, "graceBuildOneTimeUse", true);
        number(b, "graceBuildDurationHours", 48.0D, 0.0D, 8760.0D);
        b.pop();

        b.push("stoneDrops");
        number(b, "coalChance", 0.04D, 0.0D, 1.0D);
        number(b, "ironChance", 0.05D, 0.0D, 1.0D);
        number(b, "goldChance", 0.01D, 0.0D, 1.0D);
        b.pop();

        SPEC = b.build();
    }

    private static void number(ForgeConfigSpec.Builder b, String key, double value, double min, double max) {
        NUMBERS.put(key, b.defineInRange(key, value, min, max));
    }

    private static void flag(ForgeConfigSpec.Builder b, String key, boolean value) {
        FLAGS.put(key, b.define(key, value));
    }

    @SuppressWarnings("unchecked")
    private static void levels(ForgeConfigSpec.Builder b, String key, List<Number> values) {
        // defineList returns a handle typed for the default list, so the double cast through a
        // wildcard is needed to store it under the map's value type. Each element must be a finite
        // number from 0 to 1,000,000; NaN or a negative cost is rejected.
        LEVELS.put(key, (ForgeConfigSpec.ConfigValue<List<? extends Number>>) (ForgeConfigSpec.ConfigValue<?>) b.defineList(
            key,
            values,
            value -> value instanceof Number
                && Double.isFinite(((Number) value).doubleValue())
                && ((Number) value).doubleValue() >= 0.0D
                && ((Number) value).doubleValue() <= 1_000_000.0D
        ));
    }

    public static double n(String key) { return NUMBERS.get(key).get(); }
    /**
     * The cast truncates toward zero: 5.9 gives 5 and -500.5 gives -500.
     */
    public static int i(String key) { return (int) n(key); }
    public static boolean b(String key) { return FLAGS.get(key).get(); }
    /** Configured hours converted to milliseconds. */
    public static long hours(String key) { return (long) (n(key) * 3_600_000L); }

    /** Value for a city level clamped to 0..4; radii are further capped by maxCityRadius and 1..6. */
    public static float level(String key, int level) {
        List<? extends Number> list = LEVELS.get(key).get();
        // The length is checked on every read, so a list of four or six entries throws here rather
        // than at load.
        if (list.size() != 5) throw new IllegalStateException(key + " must contain exactly five city levels.");
        // Levels outside 0..4 are clamped, so -1 reads index 0 and 7 reads index 4.
        float value = list.get(Math.max(0, Math.min(4, level))).floatValue();
        // Radii are truncated to int, bounded by maxCityRadius, then kept within 1 to 6: with
        // defaults, level 4 gives min(6, 6) = 6, and with maxCityRadius set to 4 it gives 4. Other
        // keys return the raw value.
        return key.equals("cityRadii") ? Math.max(1, Math.min(6, Math.min(i("maxCityRadius"), (int) value))) : value;
    }

    /**
     * A blocked dimension is refused even when claims are enabled everywhere; otherwise the
     * all-dimensions flag or the allowed list grants it. The int argument is boxed to Integer for
     * contains, matching the lists' Integer elements.
     */
    public static boolean claims(int dimension) {
        return !BLOCKED_DIMENSIONS.get().contains(dimension)
            && (b("enableClaimsInAllDimensions") || ALLOWED_DIMENSIONS.get().contains(dimension));
    }

    private GameplayConfig() {}
}
