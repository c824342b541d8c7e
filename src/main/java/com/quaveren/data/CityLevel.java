package com.quaveren.data;

/** City levels 0 to 4; the last is the capital tier that upgrades stop at. */
public enum CityLevel {
    OUTPOST("Outpost"),
    VILLAGE("Village"),
    TOWN("Town"),
    CITY("City"),
    CAPITAL("Capital");

    public final String display;

    CityLevel(String display) {
        this.display = display;
    }

    /** Out-of-range levels are clamped, as GameplayConfig.level clamps them. */
    public static CityLevel at(int level) {
        return values()[Math.max(0, Math.min(values().length - 1, level))];
    }
}
